/*
 * Identifies a user. The id is compared with the current resident id to decide ownership, the name
 * appears in rows, and headUrl is loaded as the avatar. Fields are set only in the constructor.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.bean;

public class User extends BaseBean {

    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String headUrl;

    public User(String id, String name, String headUrl) {
        this.id = id;
        this.name = name;
        this.headUrl = headUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}

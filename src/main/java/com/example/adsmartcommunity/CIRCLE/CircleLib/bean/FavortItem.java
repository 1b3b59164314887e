/*
 * Holds one like on a post: its id, which is needed to remove it, and the user who gave it.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.bean;

public class FavortItem extends BaseBean {

    private static final long serialVersionUID = 1L;
    private String id;
    private User user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

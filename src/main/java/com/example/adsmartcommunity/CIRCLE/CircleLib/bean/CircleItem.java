/*
 * Holds one post: its id, text, creation time, place, type, paging number, author, and lists of
 * likes, comments and photos. The three lists start as empty ArrayLists, so the adapter can call
 * size() and iterate them without null checks unless a setter replaces one with null.
 * getCurUserFavortId scans the likes to find the current user's like.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.bean;

import java.util.ArrayList;
import java.util.List;

public class CircleItem extends BaseBean {

    private static final long serialVersionUID = 1L;
    private String id;
    private String content;
    private String createTime;
    /**
     * Shown by the adapter as the place line under the post.
     */
    private String createAdriss;
    private String type;
    /**
     * CircleActivity uses the last loaded item's value as the cursor when it asks for the next
     * page.
     */
    private int circle_number;
    private User user;
    private List<FavortItem> favorters = new ArrayList<>();
    private List<CommentItem> comments = new ArrayList<>();
    private List<PhotoInfo> photos = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateAdriss() {
        return createAdriss;
    }

    public void setCreateAdriss(String createAdriss) {
        this.createAdriss = createAdriss;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCircle_number() {
        return circle_number;
    }

    public void setCircle_number(int circle_number) {
        this.circle_number = circle_number;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<FavortItem> getFavorters() {
        return favorters;
    }

    public void setFavorters(List<FavortItem> favorters) {
        this.favorters = favorters;
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    public void setComments(List<CommentItem> comments) {
        this.comments = comments;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }

    /**
     * 当前用户点过的赞的ID，没点过返回null
     */
    public String getCurUserFavortId(String curUserId) {
        // A linear scan that returns the first like whose user id equals curUserId, or null if
        // none match. Example: likes [(f1,u1),(f2,u2)] with curUserId u2 return "f2".
        for (FavortItem item : favorters) {
            if (item.getUser().getId().equals(curUserId)) {
                return item.getId();
            }
        }
        return null;
    }
}

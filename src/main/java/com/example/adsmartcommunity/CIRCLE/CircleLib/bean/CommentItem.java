/*
 * Holds one comment on a post: its id, text, author and optional reply target. The adapter shows
 * it as "author: text", or "author 回复 target: text" when the target has an id.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.bean;

public class CommentItem extends BaseBean {

    private static final long serialVersionUID = 1L;
    private String id;
    private String content;
    private User user;
    /**
     * A null target, or one with an empty id, means a plain comment and not a reply.
     */
    private User toReplyUser;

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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getToReplyUser() {
        return toReplyUser;
    }

    public void setToReplyUser(User toReplyUser) {
        this.toReplyUser = toReplyUser;
    }
}

/*
 * Settings for the comment box: the target row, a public comment or a reply, and the user being
 * replied to.
 */
package com.example.adsmartcommunity.CIRCLE.CircleLib.bean;

/*
    评论输入框的配置：评论哪一条说说，公开评论还是回复某人
 */
public class CommentConfig {

    public static enum Type {
        PUBLIC, REPLY
    }

    public int circlePosition;
    public Type commentType;
    public User replyUser;
}

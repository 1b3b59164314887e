/*
 * Holds one circle post as returned by the server: its text, time, community, counts, the posting
 * user, and nested lists of likes, comments and images. The class has getters only and no setters
 * or constructor, so the private fields can be filled only by reflection-based mapping whose keys
 * match the field names exactly, such as circle_id or circleDetatilType.
 */
package com.example.adsmartcommunity.CIRCLE.MODEL;

import java.util.List;

/*
    社区圈接口返回的一条说说
 */
public class CircleListModel {

    private String circle_id;
    private String circle_content;
    private String circle_time;
    private String community_name;
    /**
     * Like circleDetatilType below, this int stays 0 if the field is never set.
     */
    private int circle_number;
    private int circleDetatilType;
    private UserBean circleUser;
    /**
     * All three lists and circleUser stay null if never set, so a caller should check them before
     * iterating or dereferencing.
     */
    private List<ThumbListBean> thumbList;
    private List<CommentListBean> commentList;
    private List<CircleImgListBean> circleImgList;

    public String getCircle_id() {
        return circle_id;
    }

    public String getCircle_content() {
        return circle_content;
    }

    public String getCircle_time() {
        return circle_time;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public int getCircle_number() {
        return circle_number;
    }

    public int getCircleDetatilType() {
        return circleDetatilType;
    }

    public UserBean getCircleUser() {
        return circleUser;
    }

    public List<ThumbListBean> getThumbList() {
        return thumbList;
    }

    public List<CommentListBean> getCommentList() {
        return commentList;
    }

    public List<CircleImgListBean> getCircleImgList() {
        return circleImgList;
    }

    /**
     * One shape is used for every person here: the poster, each liker, and both users attached to
     * a comment.
     */
    public static class UserBean {
        private String resident_id;
        private String resident_name;
        private String head_portrait;

        public String getResident_id() {
            return resident_id;
        }

        public String getResident_name() {
            return resident_name;
        }

        public String getHead_portrait() {
            return head_portrait;
        }
    }

    public static class ThumbListBean {
        private String thumbs_id;
        private UserBean thumbsUser;

        public String getThumbs_id() {
            return thumbs_id;
        }

        public UserBean getThumbsUser() {
            return thumbsUser;
        }
    }

    /**
     * A comment carries its id, its text and two UserBean values, commentUser and coverUser.
     * Either one may be null if it is never set.
     */
    public static class CommentListBean {
        private String comment_id;
        private String comment_content;
        private UserBean commentUser;
        private UserBean coverUser;

        public String getComment_id() {
            return comment_id;
        }

        public String getComment_content() {
            return comment_content;
        }

        public UserBean getCommentUser() {
            return commentUser;
        }

        public UserBean getCoverUser() {
            return coverUser;
        }
    }

    /**
     * Both URLs are kept exactly as given, and neither one is derived from the other in this
     * class.
     */
    public static class CircleImgListBean {
        private String original_url;
        private String thumbnail_url;

        public String getOriginal_url() {
            return original_url;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }
    }
}

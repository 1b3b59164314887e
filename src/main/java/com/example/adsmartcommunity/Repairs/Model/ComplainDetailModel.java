/*
 * Holds the detail of a single complaint in two independent parts: a ComplainBean with the
 * complaint's own text, type and images, and a FeedbackBean with a reply's text, user name and
 * type. The outer class only stores and returns the two references, so either may be null until
 * set, and callers must check both before reading nested fields. ComplainBean nests its own
 * ImgListBean list, pairing each original URL with a thumbnail URL.
 */
package com.example.adsmartcommunity.Repairs.Model;

import java.util.List;

public class ComplainDetailModel {

    /**
     * Null until setFeedback runs and no default object is created, so
     * getFeedback().getCreate_time() on an unset instance throws a NullPointerException.
     */
    private FeedbackBean feedback;

    private ComplainBean complain;


    public FeedbackBean getFeedback() {
        return feedback;
    }

    public void setFeedback(FeedbackBean feedback) {
        this.feedback = feedback;
    }

    public ComplainBean getComplain() {
        return complain;
    }

    public void setComplain(ComplainBean complain) {
        this.complain = complain;
    }

    public static class ComplainBean {

        private String create_time;
        private String house_detail;
        private String complain_theme;
        private String complain_describe;
        private String complain_id;
        /**
         * An int here, so an unset value reads as 0 rather than null, while CompainListModel keeps
         * a field of the same name as a String.
         */
        private int complain_type;
        private String complain_type_name;
        /**
         * getImgList hands back this same list object, not a copy, so changes made through the
         * returned list show up here; it is null until setImgList runs, which is not the same as
         * an empty list.
         */
        private List<ImgListBean> imgList;

        public String getComplain_id() {
            return complain_id;
        }

        public void setComplain_id(String complain_id) {
            this.complain_id = complain_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getHouse_detail() {
            return house_detail;
        }

        public void setHouse_detail(String house_detail) {
            this.house_detail = house_detail;
        }

        public int getComplain_type() {
            return complain_type;
        }
        public void setComplain_type(int complain_type) {
            this.complain_type = complain_type;
        }
        public String getComplain_theme() {
            return complain_theme;
        }

        public void setComplain_theme(String complain_theme) {
            this.complain_theme = complain_theme;
        }

        public String getComplain_type_name() {
            return complain_type_name;
        }

        public void setComplain_type_name(String complain_type_name) {
            this.complain_type_name = complain_type_name;
        }

        public String getComplain_describe() {
            return complain_describe;
        }

        public void setComplain_describe(String complain_describe) {
            this.complain_describe = complain_describe;
        }

        public List<ImgListBean> getImgList() {
            return imgList;
        }

        public void setImgList(List<ImgListBean> imgList) {
            this.imgList = imgList;
        }

        /**
         * Each entry holds two independent URL strings, and nothing ties them together or checks
         * that either is set. This type is separate from
         * RepairsDetailModel.RepairsBean.ImgListBean despite having the same fields, so one cannot
         * be assigned to the other.
         */
        public static class ImgListBean {

            private String original_url;
            private String thumbnail_url;

            public String getOriginal_url() {
                return original_url;
            }

            public void setOriginal_url(String original_url) {
                this.original_url = original_url;
            }

            public String getThumbnail_url() {
                return thumbnail_url;
            }

            public void setThumbnail_url(String thumbnail_url) {
                this.thumbnail_url = thumbnail_url;
            }
        }
    }

    /**
     * All four fields are strings, including create_time and feedback_type, so no date or number
     * parsing happens here.
     */
    public static class FeedbackBean {

        private String create_time;
        private String feedback_describe;
        private String user_name;
        private String feedback_type;

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getFeedback_describe() {
            return feedback_describe;
        }

        public void setFeedback_describe(String feedback_describe) {
            this.feedback_describe = feedback_describe;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getFeedback_type() {
            return feedback_type;
        }

        public void setFeedback_type(String feedback_type) {
            this.feedback_type = feedback_type;
        }
    }
}

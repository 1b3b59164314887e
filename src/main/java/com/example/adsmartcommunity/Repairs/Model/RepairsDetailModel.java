/*
 * Holds the detail of a single repair in three independently set parts: the repair itself in
 * RepairsBean, and two reply records in FeedbackBean and ResultBean. The outer getters return
 * whatever reference was last set, so each part may be null and must be checked before use.
 * FeedbackBean and ResultBean carry the same four string fields yet are distinct types, so one
 * cannot stand in for the other without copying field by field. RepairsBean nests its own
 * ImgListBean list of original and thumbnail URL pairs.
 */
package com.example.adsmartcommunity.Repairs.Model;

import java.util.List;

public class RepairsDetailModel {

    private FeedbackBean feedback;
    /**
     * Separate from feedback, so setting one leaves the other untouched: both can be present, both
     * can be null, or one of each.
     */
    private ResultBean result;
    private RepairsBean repairs;



    public FeedbackBean getFeedback() {
        return feedback;
    }

    public void setFeedback(FeedbackBean feedback) {
        this.feedback = feedback;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public RepairsBean getRepairs() {
        return repairs;
    }

    public void setRepairs(RepairsBean repairs) {
        this.repairs = repairs;
    }

    /**
     * Has the same fields and accessors as FeedbackBean below but is a different class, so a
     * change to one shape must be repeated in the other by hand.
     */
    public static class ResultBean {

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

    /**
     * Beyond the fields of RepairListModel it also carries repairs_describe and the image list;
     * the shared fields have the same names and String types, so values from a list entry can be
     * copied across field by field.
     */
    public static class RepairsBean {

        private String create_time;
        private String house_detail;
        private String repairs_theme;
        /**
         * A String here, as in RepairListModel, while ComplainDetailModel.ComplainBean holds its
         * complain_type as an int.
         */
        private String repairs_type;
        private String repairs_type_name;
        private String repairs_describe;
        private String repairs_id;
        /**
         * getImgList returns this very list, not a copy, so edits made through it change the bean;
         * it is null until set, which differs from an empty list.
         */
        private List<ImgListBean> imgList;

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

        public String getRepairs_theme() {
            return repairs_theme;
        }

        public void setRepairs_theme(String repairs_theme) {
            this.repairs_theme = repairs_theme;
        }

        public String getRepairs_type() {
            return repairs_type;
        }

        public void setRepairs_type(String repairs_type) {
            this.repairs_type = repairs_type;
        }

        public String getRepairs_type_name() {
            return repairs_type_name;
        }

        public void setRepairs_type_name(String repairs_type_name) {
            this.repairs_type_name = repairs_type_name;
        }

        public String getRepairs_id() {
            return repairs_id;
        }

        public void setRepairs_id(String repairs_id) {
            this.repairs_id = repairs_id;
        }

        public String getRepairs_describe() {
            return repairs_describe;
        }

        public void setRepairs_describe(String repairs_describe) {
            this.repairs_describe = repairs_describe;
        }

        public List<ImgListBean> getImgList() {
            return imgList;
        }

        public void setImgList(List<ImgListBean> imgList) {
            this.imgList = imgList;
        }

        /**
         * Independent of ComplainDetailModel.ComplainBean.ImgListBean even though both hold the
         * same two URL fields, so a list of one type cannot be set where the other is expected.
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
     * All four fields, including create_time and feedback_type, are plain strings with no parsing,
     * and each stays null until its setter runs.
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

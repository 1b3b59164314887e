/*
 * Holds the detail of one community activity in two parts: the activity itself and the sign-up
 * record that goes with it. Both parts are plain mutable holders. Their getters and setters only
 * read and write fields, with no checks or conversions, so any field never set stays null, zero or
 * false.
 */
package com.example.adsmartcommunity.Activity.Model;

/**
 * Neither part is created by this class, so either may be null until its setter runs; callers must
 * check before reaching into it.
 */
public class CommunityActivitiesDetailModel {

    /**
     * Sign-up data is kept apart from the activity fields, so the two can be filled or replaced
     * independently.
     */
    private ApplyRecordBean applyRecord;
    private ActivityBean activity;

    public ActivityBean getActivity() {
        return activity;
    }

    public void setActivity(ActivityBean activity) {
        this.activity = activity;
    }

    public ApplyRecordBean getApplyRecord() {
        return applyRecord;
    }

    public void setApplyRecord(ApplyRecordBean applyRecord) {
        this.applyRecord = applyRecord;
    }

    /**
     * When never filled, applyCount reads 0, haveApply reads false and activity_apply_id reads
     * null, so an absent record looks the same as one with no sign-ups.
     */
    public static class ApplyRecordBean {

        private int applyCount;
        private boolean haveApply;
        /**
         * The accessor names follow the field name, underscore included, so the JavaBean property
         * is named activity_apply_id as well.
         */
        private String activity_apply_id;

        public int getApplyCount() {
            return applyCount;
        }

        public void setApplyCount(int applyCount) {
            this.applyCount = applyCount;
        }

        public boolean isHaveApply() {
            return haveApply;
        }

        public void setHaveApply(boolean haveApply) {
            this.haveApply = haveApply;
        }

        public String getActivity_apply_id() {
            return activity_apply_id;
        }

        public void setActivity_apply_id(String activity_apply_id) {
            this.activity_apply_id = activity_apply_id;
        }
    }

    /**
     * Every field is a String, times included, so no date parsing or validation happens here;
     * comparing or formatting times is left to callers.
     */
    public static class ActivityBean {

        private String originalUrl;
        /**
         * The field and accessor names keep this spelling, and renaming either renames the
         * JavaBean property.
         */
        private String activity_adress;
        private String activity_theme;
        /**
         * The state is held twice, as activity_state and activity_state_name, each with its own
         * setter. Nothing keeps the two in step.
         */
        private String activity_state;
        private String activity_id;
        /**
         * Two image URLs are kept side by side, and neither is derived from the other.
         */
        private String thumbnailUrl;
        private String activity_state_name;
        private String create_time;
        private String activity_describe;
        private String activity_start_time;
        private String activity_end_time;
        private String activity_organizer;
        private String community_name;

        public String getActivity_end_time() {
            return activity_end_time;
        }

        public void setActivity_end_time(String activity_end_time) {
            this.activity_end_time = activity_end_time;
        }

        public String getActivity_describe() {
            return activity_describe;
        }

        public void setActivity_describe(String activity_describe) {
            this.activity_describe = activity_describe;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getActivity_organizer() {
            return activity_organizer;
        }

        public void setActivity_organizer(String activity_organizer) {
            this.activity_organizer = activity_organizer;
        }

        public String getCommunity_name() {
            return community_name;
        }

        public void setCommunity_name(String community_name) {
            this.community_name = community_name;
        }

        public String getActivity_state_name() {
            return activity_state_name;
        }

        public void setActivity_state_name(String activity_state_name) {
            this.activity_state_name = activity_state_name;
        }

        public String getActivity_start_time() {
            return activity_start_time;
        }

        public void setActivity_start_time(String activity_start_time) {
            this.activity_start_time = activity_start_time;
        }

        public String getOriginalUrl() {
            return originalUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }

        public String getActivity_adress() {
            return activity_adress;
        }

        public void setActivity_adress(String activity_adress) {
            this.activity_adress = activity_adress;
        }

        public String getActivity_theme() {
            return activity_theme;
        }

        public void setActivity_theme(String activity_theme) {
            this.activity_theme = activity_theme;
        }

        public String getActivity_state() {
            return activity_state;
        }

        public void setActivity_state(String activity_state) {
            this.activity_state = activity_state;
        }

        public String getActivity_id() {
            return activity_id;
        }

        public void setActivity_id(String activity_id) {
            this.activity_id = activity_id;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }
    }
}

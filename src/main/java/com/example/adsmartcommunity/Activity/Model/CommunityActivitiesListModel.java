/*
 * Holds one entry of a community activity list: theme, state code and name, creation time,
 * community, two image URLs and a havePicture flag. It is a plain mutable holder whose setters
 * store values as given, so unset Strings stay null and havePicture stays false.
 */
package com.example.adsmartcommunity.Activity.Model;

public class CommunityActivitiesListModel {

    /**
     * The field names, underscores included, are used as they stand for the accessor names and so
     * for the JavaBean property names.
     */
    private String originalUrl;
    private String activity_theme;
    private String thumbnailUrl;
    private String activity_state;

    private String activity_id;
    private String activity_state_name;

    /**
     * The creation time is kept as text, so sorting list entries by it compares strings, not
     * dates.
     */
    private String create_time;
    private String community_name;
    /**
     * havePicture is set separately from the URL fields, so nothing here makes it agree with
     * whether thumbnailUrl or originalUrl is null.
     */
    private boolean havePicture;

    public boolean isHavePicture() {
        return havePicture;
    }

    public void setHavePicture(boolean havePicture) {
        this.havePicture = havePicture;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getActivity_state_name() {
        return activity_state_name;
    }

    public void setActivity_state_name(String activity_state_name) {
        this.activity_state_name = activity_state_name;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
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

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

}

/*
 * Holds the same string fields as NoticeDetailModel except announcement_describe, so a list entry
 * carries theme, time, community, read state and ids but no body text. No field is checked or
 * converted. Each field starts null and is changed only by its setter.
 */
package com.example.adsmartcommunity.Main.MODEL.NoticeModel;

public class NoticeListModel {

    // 创建时间
    private String create_time;
    // 推送信息名称
    private String announcement_theme;
    // 已读未读
    private String is_read_name;
    // 小区名称
    private String community_name;
    private String announcement_read_id;
    private String announcement_id;
    /**
     * is_read and is_read_name are separate fields, and no code in this class keeps them
     * consistent with each other.
     */
    private String is_read;

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getAnnouncement_theme() {
        return announcement_theme;
    }

    public void setAnnouncement_theme(String announcement_theme) {
        this.announcement_theme = announcement_theme;
    }

    public String getIs_read_name() {
        return is_read_name;
    }

    public void setIs_read_name(String is_read_name) {
        this.is_read_name = is_read_name;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public String getAnnouncement_read_id() {
        return announcement_read_id;
    }

    public void setAnnouncement_read_id(String announcement_read_id) {
        this.announcement_read_id = announcement_read_id;
    }

    public String getAnnouncement_id() {
        return announcement_id;
    }

    public void setAnnouncement_id(String announcement_id) {
        this.announcement_id = announcement_id;
    }
}

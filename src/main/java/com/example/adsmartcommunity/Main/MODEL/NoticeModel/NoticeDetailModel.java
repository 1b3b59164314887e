/*
 * Plain holder of string fields for one notice: its description, theme, creation time, community
 * name, read state and two ids. No conversion or validation happens here, so each getter returns
 * exactly what its setter stored. Every field starts null because no constructor is declared, and
 * a field stays null until its setter is called.
 */
package com.example.adsmartcommunity.Main.MODEL.NoticeModel;

public class NoticeDetailModel {

    // 通知描述
    private String announcement_describe;
    // 创建时间
    private String create_time;
    // 推送信息名称
    private String announcement_theme;
    // 已读未读
    private String is_read_name;
    // 小区名称
    private String community_name;
    /**
     * Both ids are kept as strings and passed through unchanged, not parsed as numbers.
     */
    private String announcement_read_id;
    private String announcement_id;
    /**
     * is_read is stored apart from is_read_name, and nothing in this class keeps the two in
     * agreement, so a caller that changes one must set the other as well.
     */
    private String is_read;

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getAnnouncement_describe() {
        return announcement_describe;
    }

    public void setAnnouncement_describe(String announcement_describe) {
        this.announcement_describe = announcement_describe;
    }

    /**
     * create_time is an unparsed string; this class enforces no date format.
     */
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

/*
 * Holds one list row: a title plus either an icon resource id or a detail string, depending on
 * which constructor is used.
 */
package com.example.adsmartcommunity.Myself.Model;

public class MyselfItem {
    private int aIcon;
    private String title;
    private String detail;

    public MyselfItem() {
    }

    /**
     * Leaves detail null; the title-and-detail constructor instead leaves aIcon at 0, so each
     * instance carries only one of the two.
     */
    public MyselfItem(String title,int icon) {
        this.title = title;
        this.aIcon = icon;
    }

    public MyselfItem(String title,String detail) {
        this.title = title;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getaIcon() {
        return aIcon;
    }

    public void setaIcon(int aIcon) {
        this.aIcon = aIcon;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}

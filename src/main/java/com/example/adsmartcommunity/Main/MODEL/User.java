/*
 * Carries one resident's profile as plain strings: id, name, phone, channel id, a sex value with
 * its display name, identity card, and two head portrait values. Each accessor stores or returns
 * its field as given, with no validation, and every field starts null. BindPhoneActivity reads
 * resident_phone through the shared client's user and treats a null user or an empty phone as no
 * number.
 */
package com.example.adsmartcommunity.Main.MODEL;

public class User {
    // 住户信息
    private String resident_id;
    private String resident_name;
    private String resident_phone;
    private String channel_id;
    /**
     * sex and sex_name are kept apart; setting one does not update the other.
     */
    private String sex;
    private String sex_name;
    private String head_portrait;
    private String identity_card;
    /**
     * head_portrait_h5 is a separate value from head_portrait, and neither is derived from the
     * other here.
     */
    private String head_portrait_h5;

    public void setHead_portrait_h5(String head_portrait_h5) {
        this.head_portrait_h5 = head_portrait_h5;
    }

    public String getHead_portrait_h5() {
        return head_portrait_h5;
    }

    public String getResident_name() {
        return resident_name;
    }

    public void setResident_name(String resident_name) {
        this.resident_name = resident_name;
    }

    public String getResident_phone() {
        return resident_phone;
    }

    public void setResident_phone(String resident_phone) {
        this.resident_phone = resident_phone;
    }

    public String getSex_name() {
        return sex_name;
    }

    public void setSex_name(String sex_name) {
        this.sex_name = sex_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getResident_id() {
        return resident_id;
    }

    public void setResident_id(String resident_id) {
        this.resident_id = resident_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getIdentity_card() {
        return identity_card;
    }

    public void setIdentity_card(String identity_card) {
        this.identity_card = identity_card;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }
}

package com.example.adsmartcommunity.Room.model;

/*
    房间成员（租客）列表的model
 */
public class RoomMemberListModel {

    private String resident_house_id;
    private String resident_name;
    private String sex;
    private String sex_name;
    private String identity_card;
    private String resident_phone;
    private String tenement_contract_id;
    private String contract_start_time;
    private String contract_end_time;

    public String getResident_house_id() {
        return resident_house_id;
    }

    public void setResident_house_id(String resident_house_id) {
        this.resident_house_id = resident_house_id;
    }

    public String getResident_name() {
        return resident_name;
    }

    public void setResident_name(String resident_name) {
        this.resident_name = resident_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSex_name() {
        return sex_name;
    }

    public void setSex_name(String sex_name) {
        this.sex_name = sex_name;
    }

    public String getIdentity_card() {
        return identity_card;
    }

    public void setIdentity_card(String identity_card) {
        this.identity_card = identity_card;
    }

    public String getResident_phone() {
        return resident_phone;
    }

    public void setResident_phone(String resident_phone) {
        this.resident_phone = resident_phone;
    }

    public String getTenement_contract_id() {
        return tenement_contract_id;
    }

    public void setTenement_contract_id(String tenement_contract_id) {
        this.tenement_contract_id = tenement_contract_id;
    }

    public String getContract_start_time() {
        return contract_start_time;
    }

    public void setContract_start_time(String contract_start_time) {
        this.contract_start_time = contract_start_time;
    }

    public String getContract_end_time() {
        return contract_end_time;
    }

    public void setContract_end_time(String contract_end_time) {
        this.contract_end_time = contract_end_time;
    }
}

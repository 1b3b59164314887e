package com.example.adsmartcommunity.Room.model;

/*
    房间列表的model
 */
public class RoomListModel {

    private String community_id;
    private String issue_id;
    private String building_id;
    private String unit_id;
    private String house_number_id;
    private String house_detail;
    private String identity_type;
    private String identity_type_name;
    private String house_tpye;
    private String contract_end_time;

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(String issue_id) {
        this.issue_id = issue_id;
    }

    public String getBuilding_id() {
        return building_id;
    }

    public void setBuilding_id(String building_id) {
        this.building_id = building_id;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public String getHouse_number_id() {
        return house_number_id;
    }

    public void setHouse_number_id(String house_number_id) {
        this.house_number_id = house_number_id;
    }

    public String getHouse_detail() {
        return house_detail;
    }

    public void setHouse_detail(String house_detail) {
        this.house_detail = house_detail;
    }

    public String getIdentity_type() {
        return identity_type;
    }

    public void setIdentity_type(String identity_type) {
        this.identity_type = identity_type;
    }

    public String getIdentity_type_name() {
        return identity_type_name;
    }

    public void setIdentity_type_name(String identity_type_name) {
        this.identity_type_name = identity_type_name;
    }

    public String getHouse_tpye() {
        return house_tpye;
    }

    public void setHouse_tpye(String house_tpye) {
        this.house_tpye = house_tpye;
    }

    public String getContract_end_time() {
        return contract_end_time;
    }

    public void setContract_end_time(String contract_end_time) {
        this.contract_end_time = contract_end_time;
    }
}

/*
 * Holds one house entry as a house_detail string plus five string ids, each read and written
 * through a plain getter and setter.
 */
package com.example.adsmartcommunity.Repairs.Model;

public class HouseListModel {

    /**
     * All ids are kept as strings, so compare them with equals rather than ==, and expect null for
     * any id whose setter never ran.
     */
    private String building_id;
    private String community_id;
    private String house_number_id;
    private String issue_id;
    /**
     * The only field that is not an id; nothing here builds it from the ids or keeps it in step
     * with them.
     */
    private String house_detail;
    private String unit_id;

    public String getBuilding_id() {
        return building_id;
    }

    public void setBuilding_id(String building_id) {
        this.building_id = building_id;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getHouse_number_id() {
        return house_number_id;
    }

    public void setHouse_number_id(String house_number_id) {
        this.house_number_id = house_number_id;
    }

    public String getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(String issue_id) {
        this.issue_id = issue_id;
    }

    public String getHouse_detail() {
        return house_detail;
    }

    public void setHouse_detail(String house_detail) {
        this.house_detail = house_detail;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }
}

/*
 * Holds one house linked to the user as returned by the server: community, issue, building, unit
 * and house ids, a readable house description, an identity type code with its name, a house type
 * and a contract end time. Only identity_type_name and house_tpye have setters, so those two are
 * the only fields that can change after the object is filled.
 */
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
    /**
     * The code and its display name arrive as separate strings and are not checked against each
     * other here.
     */
    private String identity_type;
    private String identity_type_name;
    private String house_tpye;
    private String contract_end_time;

    public String getCommunity_id() {
        return community_id;
    }

    public String getIssue_id() {
        return issue_id;
    }

    public String getBuilding_id() {
        return building_id;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getHouse_number_id() {
        return house_number_id;
    }

    public String getHouse_detail() {
        return house_detail;
    }

    public String getIdentity_type() {
        return identity_type;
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
}

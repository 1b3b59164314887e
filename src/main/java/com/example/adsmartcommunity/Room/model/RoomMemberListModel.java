/*
 * Holds one member of a house as received: the resident-house id, name, sex code and its label,
 * identity card number, phone, and the tenancy contract id with its start and end times. Every
 * field is a String with a getter only, so the object is read-only once filled.
 */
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

    public String getResident_name() {
        return resident_name;
    }

    public String getSex() {
        return sex;
    }

    public String getSex_name() {
        return sex_name;
    }

    public String getIdentity_card() {
        return identity_card;
    }

    public String getResident_phone() {
        return resident_phone;
    }

    public String getTenement_contract_id() {
        return tenement_contract_id;
    }

    public String getContract_start_time() {
        return contract_start_time;
    }

    public String getContract_end_time() {
        return contract_end_time;
    }
}

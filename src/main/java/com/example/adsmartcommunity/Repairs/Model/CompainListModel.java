/*
 * Holds one entry of a complaint list as six string fields, each read and written through a plain
 * getter and setter with no checks or conversion.
 */
package com.example.adsmartcommunity.Repairs.Model;

public class CompainListModel {

    /**
     * Every field starts as null and changes only through its setter, so an instance with no
     * setter calls is legal and holds nulls throughout.
     */
    private String complain_id;

    private String create_time;
    private String house_detail;
    /**
     * Kept as a String here, whereas ComplainDetailModel.ComplainBean stores complain_type as an
     * int, so values moving between the two need converting.
     */
    private String complain_type;
    private String complain_theme;
    private String complain_type_name;

    public String getComplain_id() {
        return complain_id;
    }

    public void setComplain_id(String complain_id) {
        this.complain_id = complain_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getHouse_detail() {
        return house_detail;
    }

    public void setHouse_detail(String house_detail) {
        this.house_detail = house_detail;
    }

    public String getComplain_type() {
        return complain_type;
    }

    public void setComplain_type(String complain_type) {
        this.complain_type = complain_type;
    }

    public String getComplain_theme() {
        return complain_theme;
    }

    public void setComplain_theme(String complain_theme) {
        this.complain_theme = complain_theme;
    }

    public String getComplain_type_name() {
        return complain_type_name;
    }

    public void setComplain_type_name(String complain_type_name) {
        this.complain_type_name = complain_type_name;
    }
}

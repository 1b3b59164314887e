/*
 * Holds one entry of a repair list as six string fields with plain getters and setters that
 * neither validate nor convert values.
 */
package com.example.adsmartcommunity.Repairs.Model;

public class RepairListModel {

    private String create_time;
    private String house_detail;
    private String repairs_theme;
    /**
     * Both repairs_type and repairs_type_name are stored, and nothing keeps them consistent, so
     * calling the setter for one leaves the other unchanged.
     */
    private String repairs_type;
    private String repairs_type_name;
    /**
     * Set independently like the other fields; an instance with no setter calls has every field
     * null.
     */
    private String repairs_id;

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

    public String getRepairs_theme() {
        return repairs_theme;
    }

    public void setRepairs_theme(String repairs_theme) {
        this.repairs_theme = repairs_theme;
    }

    public String getRepairs_type() {
        return repairs_type;
    }

    public void setRepairs_type(String repairs_type) {
        this.repairs_type = repairs_type;
    }

    public String getRepairs_type_name() {
        return repairs_type_name;
    }

    public void setRepairs_type_name(String repairs_type_name) {
        this.repairs_type_name = repairs_type_name;
    }

    public String getRepairs_id() {
        return repairs_id;
    }

    public void setRepairs_id(String repairs_id) {
        this.repairs_id = repairs_id;
    }
}

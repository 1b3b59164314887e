/*
 * Wraps a complaint detail, a repair detail and a URL string under one int type that is chosen at
 * construction.
 */
package com.example.adsmartcommunity.Repairs.Model;

public class RepairModel {
    /**
     * This is the only constructor, so Java supplies no no-argument constructor and every instance
     * starts with a type, while the other three fields start as null.
     */
    public RepairModel(int type){
        this.type = type;
    }

    private int type;

    private ComplainDetailModel complainDetailModel;
    private RepairsDetailModel repairsDetailModel;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ComplainDetailModel getComplainDetailModel() {
        return complainDetailModel;
    }

    public void setComplainDetailModel(ComplainDetailModel complainDetailModel) {
        this.complainDetailModel = complainDetailModel;
    }

    public RepairsDetailModel getRepairsDetailModel() {
        return repairsDetailModel;
    }

    public void setRepairsDetailModel(RepairsDetailModel repairsDetailModel) {
        this.repairsDetailModel = repairsDetailModel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

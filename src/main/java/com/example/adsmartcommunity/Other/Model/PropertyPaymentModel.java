/*
 * Holds four strings for one property payment record (a house number id, receivables, an
 * assessment id and an assessment month), each read and written through a plain getter and setter
 * with no checks or conversion.
 */
package com.example.adsmartcommunity.Other.Model;

/*
    物业缴费的model
 */
public class PropertyPaymentModel {

    private String house_number_id;
    /**
     * Kept as a String, so any amount is stored exactly as given and parsing is left to callers.
     */
    private String property_receivables;
    private String assessment_id;
    private String assessment_month;


    public String getHouse_number_id() {
        return house_number_id;
    }
    public void setHouse_number_id(String house_number_id) {
        this.house_number_id = house_number_id;
    }
    public String getProperty_receivables() {
        return property_receivables;
    }
    public void setProperty_receivables(String property_receivables) {
        this.property_receivables = property_receivables;
    }
    public String getAssessment_id() {
        return assessment_id;
    }
    public void setAssessment_id(String assessment_id) {
        this.assessment_id = assessment_id;
    }
    public String getAssessment_month() {
        return assessment_month;
    }
    public void setAssessment_month(String assessment_month) {
        this.assessment_month = assessment_month;
    }


}

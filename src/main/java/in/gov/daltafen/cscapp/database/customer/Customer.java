/*
 * A plain data holder for one customer feedback entry. Rows read from the database are built with
 * the empty constructor and filled through setters. New entries use the field constructor, which
 * leaves sno unset.
 */
package in.gov.daltafen.cscapp.database.customer;

/**
 * Holds one customer row with name and mobile in plain form. CustomerDatabase encrypts those two
 * on write and decrypts them on read. feedbackTime is kept in the mobileno column.
 */
public class Customer {

    /**
     * Stays 0 on new objects. It is only set from a stored row, because saveCustomer does not
     * write it and SQLite assigns the key.
     */
    int sno;
    String name;
    String feedbackTime;
    String rating;
    String service;
    String mobile;
    String vleId;

    /**
     * Used by CustomerDatabase.getCustomers, which fills every field with setters.
     */
    public Customer(){

    }
    /**
     * sno is not a parameter, since the database assigns it on insert.
     */
    public Customer(String name,String feedbackTime,String rating,String service,String mobile,String vleId){
        this.name=name;
        this.feedbackTime=feedbackTime;
        this.rating=rating;
        this.service=service;
        this.mobile=mobile;
        this.vleId=vleId;
    }

    public String getFeedbackTime() {
        return feedbackTime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String getService() {
        return service;
    }

    public int getSno() {
        return sno;
    }

    public String getVleId() {
        return vleId;
    }

    public void setFeedbackTime(String feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public void setVleId(String vleId) {
        this.vleId = vleId;
    }
}

/*
 * Carries one profile record as 27 string fields, each with its own getter and setter, and adds
 * nothing else. Values come in either all at once through the positional constructor or one at a
 * time through the setters, and they are read back unchanged. Codes and names, coordinates, dates
 * and flags all stay plain text. Nothing here parses, validates, trims or cross-checks them, so a
 * caller that needs a number, a date or a boolean must convert the value itself and handle null or
 * malformed text.
 */
package in.gov.daltafen.cscapp.model;

public class ProfileData {
    /**
     * Kept as text and set only through setSrNo(String).
     */
    private String srNo;
    private String profileId;
    private String fullName;
    private String gender;
    /**
     * Any string is accepted; no date format is checked, so consumers must not assume one.
     */
    private String dob;
    /**
     * Held as a String, so leading zeros and a plus sign survive where an int or long would drop
     * or reject them.
     */
    private String mobile;
    private String email;
    /**
     * stateCode and districtCode sit beside the state and district names further down. All four
     * are set independently, and nothing keeps a name matched to its code.
     */
    private String stateCode;
    private String districtCode;
    private String locType;
    /**
     * Coordinates are strings, so no numeric parsing or range check happens here. A value outside
     * -90..90, or a non-number, is stored as given.
     */
    private String geoLat;
    private String geoLong;
    private String vleGroup;
    /**
     * Both timestamps are opaque text; lastUpdated is never refreshed automatically when a setter
     * runs.
     */
    private String creationDate;
    private String lastUpdated;
    /**
     * A free-form string rather than a boolean, so any text, including null, is stored; callers
     * decide what counts as verified.
     */
    private String panVerified;
    private String pan;
    private String panchayatName;
    private String address;
    /**
     * Kept as text, so a code with leading zeros keeps them.
     */
    private String pincode;
    private String survey;
    /**
     * Stored as text; no numeric scale or bound is applied.
     */
    private String rating;
    private String state;
    private String district;
    private String status;
    private String initial;
    private String designation;

    public ProfileData() {
    }

    /**
     * All 27 parameters are Strings taken in field-declaration order. A call that transposes two
     * neighbours, such as geoLat and geoLong, still compiles and silently stores the wrong values.
     */
    public ProfileData(String srNo, String profileId, String fullName, String gender, String dob, String mobile, String email, String stateCode, String districtCode, String locType, String geoLat, String geoLong, String vleGroup, String creationDate, String lastUpdated, String panVerified, String pan, String panchayatName, String address, String pincode, String survey, String rating, String state, String district, String status, String initial, String designation) {
        this.srNo = srNo;
        this.profileId = profileId;
        this.fullName = fullName;
        this.gender = gender;
        this.dob = dob;
        this.mobile = mobile;
        this.email = email;
        this.stateCode = stateCode;
        this.districtCode = districtCode;
        this.locType = locType;
        this.geoLat = geoLat;
        this.geoLong = geoLong;
        this.vleGroup = vleGroup;
        this.creationDate = creationDate;
        this.lastUpdated = lastUpdated;
        this.panVerified = panVerified;
        this.pan = pan;
        this.panchayatName = panchayatName;
        this.address = address;
        this.pincode = pincode;
        this.survey = survey;
        this.rating = rating;
        this.state = state;
        this.district = district;
        this.status = status;
        this.initial = initial;
        this.designation = designation;
    }

    /**
     * @return the vleGroup
     */
    public String getVleGroup() {
        return vleGroup;
    }

    /**
     * Getters and setters are interleaved rather than grouped, but each one reads or writes only
     * the field it is named after.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGeoLat(String geoLat) {
        this.geoLat = geoLat;
    }

    public void setGeoLong(String geoLong) {
        this.geoLong = geoLong;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setLocType(String locType) {
        this.locType = locType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPanVerified(String panVerified) {
        this.panVerified = panVerified;
    }

    public void setPanchayatName(String panchayatName) {
        this.panchayatName = panchayatName;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSno(int sno) {
    }

    public void setSrNo(String srNo) {
        this.srNo = srNo;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getAddress() {
        return address;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setSurvey(String survey) {
        this.survey = survey;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setVleGroup(String vleGroup) {
        this.vleGroup = vleGroup;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDistrict() {
        return district;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getInitial() {
        return initial;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGender() {
        return gender;
    }

    public String getGeoLat() {
        return geoLat;
    }

    public String getGeoLong() {
        return geoLong;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getLocType() {
        return locType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPan() {
        return pan;
    }

    public String getPanVerified() {
        return panVerified;
    }

    public String getPanchayatName() {
        return panchayatName;
    }

    public String getPincode() {
        return pincode;
    }

    public String getRating() {
        return rating;
    }

    public String getSrNo() {
        return srNo;
    }

    public String getState() {
        return state;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getStatus() {
        return status;
    }

    public String getSurvey() {
        return survey;
    }
}

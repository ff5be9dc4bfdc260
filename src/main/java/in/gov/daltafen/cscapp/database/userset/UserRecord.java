/*
 * Plain data holder for one user_set row, with one private field per column and a getter and
 * setter for each. Nothing here validates, trims or converts a value, and every column except sno
 * is held as a String, dates included. The full constructor sets every column except sno, so a
 * record built that way reads sno as 0 until setSno is called. The no-argument constructor and the
 * setters let a record be filled one column at a time.
 */
package in.gov.daltafen.cscapp.database.userset;

/**
 * One row of user_set: one field per column, in column order.
 */
public class UserRecord {
    /**
     * The only int column, and the only one the 25-argument constructor does not set.
     */
    private int sno;
    private String usrId;
    private String userGroup;
    private String hashKey;
    private String applicantName;
    private String gender;
    /**
     * Held as text; no date format is checked or parsed here.
     */
    private String dob;
    private String mobile;
    private String email;
    private String stateCode;
    private String districtCode;
    private String locType;
    /**
     * Key and token values are kept as plain Strings, and the getters return the stored reference
     * as is.
     */
    private String aesKey;
    private String token;
    private String empId;
    private String empGroup;
    private String vleGroup;
    /**
     * Both timestamps are plain text, so ordering or comparing them is left to the caller.
     */
    private String creationDate;
    private String lastUpdated;
    private String state;
    private String district;
    /**
     * The key pair columns are stored exactly as given, with no decoding here.
     */
    private String privateKey;
    private String publicKey;
    private String regTxn;
    private String appStage;
    /**
     * The last column; it is also the last constructor parameter.
     */
    private String stateCharge;

    /**
     * Leaves every String null and sno at 0; callers fill the record through the setters.
     */
    public UserRecord() {
    }

    /**
     * Takes 25 Strings in field order, from usrId to stateCharge. Because every parameter has the
     * same type, swapping two arguments still compiles and silently stores them under the wrong
     * columns.
     */
    public UserRecord(String usrId, String userGroup, String hashKey, String applicantName, String gender, String dob, String mobile, String email, String stateCode, String districtCode, String locType, String aesKey, String token, String empId, String empGroup, String vleGroup, String creationDate, String lastUpdated, String state, String district, String privateKey, String publicKey, String regTxn, String appStage, String stateCharge) {
        this.usrId = usrId;
        this.userGroup = userGroup;
        this.hashKey = hashKey;
        this.applicantName = applicantName;
        this.gender = gender;
        this.dob = dob;
        this.mobile = mobile;
        this.email = email;
        this.stateCode = stateCode;
        this.districtCode = districtCode;
        this.locType = locType;
        this.aesKey = aesKey;
        this.token = token;
        this.empId = empId;
        this.empGroup = empGroup;
        this.vleGroup = vleGroup;
        this.creationDate = creationDate;
        this.lastUpdated = lastUpdated;
        this.state = state;
        this.district = district;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.regTxn = regTxn;
        this.appStage = appStage;
        this.stateCharge = stateCharge;
    }

    public int getSno() {
        return sno;
    }

    /**
     * Setters store the value as given, null included, with no checks.
     */
    public void setSno(int sno) {
        this.sno = sno;
    }

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(String userGroup) {
        this.userGroup = userGroup;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getLocType() {
        return locType;
    }

    public void setLocType(String locType) {
        this.locType = locType;
    }

    public String getAesKey() {
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getEmpGroup() {
        return empGroup;
    }

    public void setEmpGroup(String empGroup) {
        this.empGroup = empGroup;
    }

    public String getVleGroup() {
        return vleGroup;
    }

    public void setVleGroup(String vleGroup) {
        this.vleGroup = vleGroup;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getRegTxn() {
        return regTxn;
    }

    public void setRegTxn(String regTxn) {
        this.regTxn = regTxn;
    }

    public String getAppStage() {
        return appStage;
    }

    public void setAppStage(String appStage) {
        this.appStage = appStage;
    }

    public String getStateCharge() {
        return stateCharge;
    }

    public void setStateCharge(String stateCharge) {
        this.stateCharge = stateCharge;
    }
}

/*
 * Bundles one person's registration profile as a flat set of String fields: identity, family and
 * contact details, and a postal address split into village, city, district, state and pincode. It
 * also holds identity and bank numbers and account bookkeeping such as status, role and
 * registration date. Every field is set and read through a plain setter and getter with no
 * validation, parsing or derived values, so the object carries whatever text the caller supplies.
 * It can be built empty and filled field by field, or built in one step through the all-arguments
 * constructor.
 */
package in.gov.daltafen.cscapp.model;

public class ProfileData {
    private String customerId;
    private String email;
    private String mobile;
    private String address;
    private String dob;
    private String gender;
    private String fatherName;
    private String pincode;
    private String district;
    private String state;
    private String city;
    private String village;
    private String firstName;
    private String lastName;
    private String panNumber;
    private String aadhaarNumber;
    private String bankAccount;
    private String ifsc;
    private String fullName;
    private String photo;
    private String status;
    private String regDate;
    private String role;
    private String phone;
    private String occupation;
    private String education;
    private String remarks;

    public ProfileData() {
    }

    /**
     * Takes twenty-seven Strings and assigns them strictly by position. Because every parameter
     * has the same type, reordering arguments compiles without error and stores values in the
     * wrong fields, so calls must follow this exact order.
     */
    public ProfileData(String customerId, String email, String mobile, String address, String dob, String gender, String fatherName, String pincode, String district, String state, String city, String village, String firstName, String lastName, String panNumber, String aadhaarNumber, String bankAccount, String ifsc, String fullName, String photo, String status, String regDate, String role, String phone, String occupation, String education, String remarks) {
        this.customerId = customerId;
        this.email = email;
        this.mobile = mobile;
        this.address = address;
        this.dob = dob;
        this.gender = gender;
        this.fatherName = fatherName;
        this.pincode = pincode;
        this.district = district;
        this.state = state;
        this.city = city;
        this.village = village;
        this.firstName = firstName;
        this.lastName = lastName;
        this.panNumber = panNumber;
        this.aadhaarNumber = aadhaarNumber;
        this.bankAccount = bankAccount;
        this.ifsc = ifsc;
        this.fullName = fullName;
        this.photo = photo;
        this.status = status;
        this.regDate = regDate;
        this.role = role;
        this.phone = phone;
        this.occupation = occupation;
        this.education = education;
        this.remarks = remarks;
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * fullName is stored on its own and is never built from firstName and lastName, so setting the
     * parts leaves it unchanged and the two may disagree.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String emailId) {
        this.email = emailId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * phone is a separate field from mobile; this setter changes only phone, and setMobile changes
     * only mobile.
     */
    public void setPhone(String landline) {
        this.phone = landline;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * Dates are kept as raw text; no format is parsed or enforced here, and the same holds for
     * regDate.
     */
    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    /**
     * PAN, Aadhaar, bank account and IFSC values are held as plain strings, stored exactly as
     * passed, with no checksum or length check in this class.
     */
    public void setPanNumber(String panNumber) {
        this.panNumber = panNumber;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBankAccount(String bankAccountNumber) {
        this.bankAccount = bankAccountNumber;
    }

    public void setAadhaarNumber(String aadhaarNumber) {
        this.aadhaarNumber = aadhaarNumber;
    }

    public void setIfsc(String ifscCode) {
        this.ifsc = ifscCode;
    }

    /**
     * Stores the given value as it is; this class never loads or checks what it refers to.
     */
    public void setPhoto(String photoPath) {
        this.photo = photoPath;
    }

    public void setRegDate(String registrationDate) {
        this.regDate = registrationDate;
    }

    public void setReserved(int i) {
    }

    /**
     * customerId is an ordinary mutable field; nothing here prevents it from changing after the
     * object is built or shared.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * pincode is kept as a String, so leading zeros survive and no numeric range is checked.
     */
    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getFullName() {
        return fullName;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * status and role are free text here; no set of allowed values is checked.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getPhone() {
        return phone;
    }

    public String getDistrict() {
        return district;
    }

    public String getDob() {
        return dob;
    }

    public String getFatherName() {
        return fatherName;
    }

    public String getEducation() {
        return education;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getVillage() {
        return village;
    }

    public String getPanNumber() {
        return panNumber;
    }

    public String getState() {
        return state;
    }

    public String getGender() {
        return gender;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getAadhaarNumber() {
        return aadhaarNumber;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getRole() {
        return role;
    }

    public String getPincode() {
        return pincode;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getStatus() {
        return status;
    }
}

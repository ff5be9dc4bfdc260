package in.gov.daltafen.cscapp.model;

public class ContactInfo {
    private String line1;
    private String phone;
    private String email;
    private String zip;
    private String alternatePhone;
    private String fax;

    public ContactInfo() {
    }

    public ContactInfo(String line1, String phone, String email, String zip, String alternatePhone, String fax) {
        this.line1 = line1;
        this.phone = phone;
        this.email = email;
        this.zip = zip;
        this.alternatePhone = alternatePhone;
        this.fax = fax;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getFax() {
        return fax;
    }

    public String getAlternatePhone() {
        return alternatePhone;
    }

    public String getLine1() {
        return line1;
    }

    public String getZip() {
        return zip;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setAlternatePhone(String alternatePhone) {
        this.alternatePhone = alternatePhone;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setReserved(int i) {
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}

/*
 * Mutable holder for one otp row. Its nine String columns are set by the constructor in field
 * order or by the setters, and sno is write-only here: setSno sets it, but nothing reads it back.
 */
package in.gov.daltafen.cscapp.model;

/**
 * One row of the otp table: an OTP message filled into its template.
 */
public class MessageItem {
    /**
     * Left at 0 by both constructors until setSno is called.
     */
    private int sno;
    private String srNo;
    private String usrId;
    private String txn;
    private String content;
    private String address;
    private String title;
    private String loc;
    /**
     * The date-time and validity are plain text; nothing here compares them or decides whether a
     * message has expired.
     */
    private String dateTime;
    private String validity;

    public MessageItem() {
    }

    /**
     * All nine parameters are Strings in field order, srNo through validity, so a swapped pair
     * compiles and lands in the wrong columns.
     */
    public MessageItem(String srNo, String usrId, String txn, String content, String address, String title, String loc, String dateTime, String validity) {
        this.srNo = srNo;
        this.usrId = usrId;
        this.txn = txn;
        this.content = content;
        this.address = address;
        this.title = title;
        this.loc = loc;
        this.dateTime = dateTime;
        this.validity = validity;
    }

    /**
     * The only way to give a row its number once it has been built.
     */
    public void setSno(int sno) {
        this.sno = sno;
    }

    public String getSrNo() {
        return srNo;
    }

    public void setSrNo(String srNo) {
        this.srNo = srNo;
    }

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public String getTxn() {
        return txn;
    }

    public void setTxn(String txn) {
        this.txn = txn;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}

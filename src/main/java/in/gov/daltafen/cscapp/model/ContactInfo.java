/*
 * Holds six string fields that come in through the all-arguments constructor or one setter each,
 * and go back out through matching getters. No field is parsed, checked or derived, so nulls and
 * empty strings pass through unchanged.
 */
package in.gov.daltafen.cscapp.model;

public class ContactInfo {
    private String secureCode;
    private String dateTime;
    private String refNo;
    private String userId;
    private String respCode;
    private String resHash;

    public ContactInfo() {
    }

    /**
     * All arguments are positional strings, so swapping two of them, for example refNo and userId,
     * still compiles. The order is secureCode, dateTime, refNo, userId, respCode, resHash.
     */
    public ContactInfo(String secureCode, String dateTime, String refNo, String userId, String respCode, String resHash) {
        this.secureCode = secureCode;
        this.dateTime = dateTime;
        this.refNo = refNo;
        this.userId = userId;
        this.respCode = respCode;
        this.resHash = resHash;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getRefNo() {
        return refNo;
    }

    public String getResHash() {
        return resHash;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getSecureCode() {
        return secureCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public void setResHash(String resHash) {
        this.resHash = resHash;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }

    public void setSno(int sno) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Holds one notice: its title and text, an optional image as raw bytes, and several dates and
 * labels kept as strings. Values arrive through the constructor or setters and are returned as
 * stored. The image array is kept by reference rather than copied, so this object and whoever
 * supplied or fetched the array share it.
 */
package in.gov.daltafen.cscapp.model.device;

public class DeviceInfo {
    private String title;
    private String notice;
    /**
     * The array passed in is stored as is, so changes the caller makes to it afterwards are
     * visible through getNoticeImage. The field may be null.
     */
    private byte[] noticeImage;
    private String priority;

    private String endDate;
    private String creationDate;
    private String postedBy;

    /**
     * Set independently of creationDate and endDate; nothing here derives one date from another.
     */
    private String displayDate;

    /**
     * Stored as given; it is not computed from the title or any other field.
     */
    private String firstCharacter;
    private String srNo;

    public DeviceInfo() {
    }

    /**
     * Parameters follow field order; noticeImage is the only one that is not a String.
     */
    public DeviceInfo(String title, String notice, byte[] noticeImage, String priority, String endDate, String creationDate, String postedBy, String displayDate, String firstCharacter, String srNo) {
        this.title = title;
        this.notice = notice;
        this.noticeImage = noticeImage;
        this.priority = priority;
        this.endDate = endDate;
        this.creationDate = creationDate;
        this.postedBy = postedBy;
        this.displayDate = displayDate;
        this.firstCharacter = firstCharacter;
        this.srNo = srNo;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getFirstCharacter() {
        return firstCharacter;
    }

    public String getNotice() {
        return notice;
    }

    /**
     * Returns the stored array itself, so writing into the result changes this object's image.
     */
    public byte[] getNoticeImage() {
        return noticeImage;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public String getPriority() {
        return priority;
    }

    public String getSrNo() {
        return srNo;
    }

    public String getTitle() {
        return title;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setFirstCharacter(String firstCharacter) {
        this.firstCharacter = firstCharacter;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setNoticeImage(byte[] noticeImage) {
        this.noticeImage = noticeImage;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setSno(int sno) {
    }

    public void setSrNo(String srNo) {
        this.srNo = srNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

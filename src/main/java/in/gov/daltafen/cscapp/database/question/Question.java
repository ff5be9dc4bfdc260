/*
 * Holds one row of the question table as strings. QuestionDatabase builds it in two ways: empty
 * and filled through setters in getAll, or in one step through the constructor taking a serial
 * number in its type lookups. It reads the values back through the getters in add and
 * updateByType. The serial number given either way is dropped, so a Question never carries the
 * table's sno.
 */
package in.gov.daltafen.cscapp.database.question;

public class Question {
    /**
     * Every field is text, matching the TEXT columns, so counts, priority and dates arrive exactly
     * as stored, with no parsing.
     */
    String srNo;
    String qId;
    /**
     * Written to the qtype column by add and updateByType. Updating with a value here that differs
     * from the type argument moves the matched rows to the new type.
     */
    String qType;
    String title;
    String question;
    String ansFrequency;
    String ansCount;
    String priority;
    /**
     * The three date fields hold whatever date text was stored; no format is checked here.
     */
    String endDate;
    String creationDate;
    String displayDate;
    String postedBy;
    String description;

    /**
     * Used by getAll, which then calls every setter in column order.
     */
    public Question() {
    }

    // The serial number is accepted but not kept.
    public Question(int sno, String srNo, String qId, String qType, String title, String question, String ansFrequency, String ansCount, String priority, String endDate, String creationDate, String displayDate, String postedBy, String description) {
        this.srNo = srNo;
        this.qId = qId;
        this.qType = qType;
        this.title = title;
        this.question = question;
        this.ansFrequency = ansFrequency;
        this.ansCount = ansCount;
        this.priority = priority;
        this.endDate = endDate;
        this.creationDate = creationDate;
        this.displayDate = displayDate;
        this.postedBy = postedBy;
        this.description = description;
    }

    /**
     * Matches the constructor above without the ignored serial number; the argument order follows
     * the table's columns after sno.
     */
    public Question(String srNo, String qId, String qType, String title, String question, String ansFrequency, String ansCount, String priority, String endDate, String creationDate, String displayDate, String postedBy, String description) {
        this.srNo = srNo;
        this.qId = qId;
        this.qType = qType;
        this.title = title;
        this.question = question;
        this.ansFrequency = ansFrequency;
        this.ansCount = ansCount;
        this.priority = priority;
        this.endDate = endDate;
        this.creationDate = creationDate;
        this.displayDate = displayDate;
        this.postedBy = postedBy;
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // The serial number is not stored.
    public void setSno(int sno) {
    }

    public String getSrNo() {
        return srNo;
    }

    public void setSrNo(String srNo) {
        this.srNo = srNo;
    }

    public String getQId() {
        return qId;
    }


    public void setQId(String qId) {
        this.qId = qId;
    }

    public String getQType() {
        return qType;
    }

    public void setQType(String qType) {
        this.qType = qType;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnsFrequency() {
        return ansFrequency;
    }

    public void setAnsFrequency(String ansFrequency) {
        this.ansFrequency = ansFrequency;
    }

    public String getAnsCount() {
        return ansCount;
    }

    public void setAnsCount(String ansCount) {
        this.ansCount = ansCount;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

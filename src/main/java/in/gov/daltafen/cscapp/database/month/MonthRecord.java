package in.gov.daltafen.cscapp.database.month;

/**
 * Holds the date of the last survey. The sno read from the table is not kept.
 */
public class MonthRecord {
    String surveyDate;

    public MonthRecord() {
    }

    public MonthRecord(String surveyDate) {

        this.surveyDate = surveyDate;
    }


    public String getSurveyDate() {
        return surveyDate;
    }

    public void setSurveyDate(String surveyDate) {
        this.surveyDate = surveyDate;
    }

    // The row id is not kept
    public void setSno(int sno) {
    }
}

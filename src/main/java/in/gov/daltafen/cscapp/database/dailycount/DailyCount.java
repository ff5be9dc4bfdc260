/*
 * Holds one day's row of the daily_count table: the day split into date, month and year strings,
 * plus three integer tallies. DailyCountDatabase writes these objects column by column and
 * rebuilds them from query rows.
 */
package in.gov.daltafen.cscapp.database.dailycount;

public class DailyCount {
    /**
     * Row number assigned by SQLite. The public constructor leaves it at 0, and only setSno fills
     * it, as happens when rows are read back.
     */
    int sno;
    String date;
    String month;
    String year;
    int feedbackCount,surveyAndDailyCount,otpCount;

    /**
     * Package-private so DailyCountDatabase can create an empty object and fill it through the
     * setters while reading rows.
     */
    DailyCount(){}

    public DailyCount(String date, String month, String year, int feedbackCount, int surveyAndDailyCount,
                      int otpCount) {
        // updateDailyCount later matches on this date string, so it must be written in the same
        // form that those updates pass as day.
        this.date = date;
        this.month = month;
        this.year = year;
        this.feedbackCount = feedbackCount;
        this.surveyAndDailyCount = surveyAndDailyCount;
        this.otpCount = otpCount;
    }

    public String getDate() {
        return date;
    }

    public int getFeedbackCount() {
        return feedbackCount;
    }

    public String getMonth() {
        return month;
    }

    public int getOtpCount() {
        return otpCount;
    }

    public int getSno() {
        return sno;
    }

    public int getSurveyAndDailyCount() {
        return surveyAndDailyCount;
    }

    public String getYear() {
        return year;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFeedbackCount(int feedbackCount) {
        this.feedbackCount = feedbackCount;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setOtpCount(int otpCount) {
        this.otpCount = otpCount;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public void setSurveyAndDailyCount(int surveyAndDailyCount) {
        this.surveyAndDailyCount = surveyAndDailyCount;
    }

    public void setYear(String year) {
        this.year = year;
    }
}

/*
 * Holds one daily_reporting row: an integer count and a date string. DailyReportDatabase stores
 * the count as text and turns it back into an int when it reads the row.
 */
package in.gov.daltafen.cscapp.database.dailyreport;

public class DailyReport {

    int count;
    String date;

    public DailyReport(){

    }

    public DailyReport(int count,String date){
        this.count=count;
        this.date=date;
    }

    public int getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSno(int sno) {
    }
}

package in.gov.daltafen.cscapp.database.hour;

/**
 * One row of the hour table: how many secure codes were made in the hour window that starts at time on date.
 */
public class HourRecord {
    private int sno;
    private int count;
    private String time;
    private String date;

    public HourRecord() {
    }

    public HourRecord(int count, String time, String date) {
        this.count = count;
        this.time = time;
        this.date = date;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

/*
 * Carries one days_count row for DaysHelper: a count and a date string, the date being stored in
 * the column id; setSno keeps nothing.
 */
package in.gov.daltafen.cscapp.database.days;

public class DayCount {

    int count;
    String date;

    DayCount() {
    }

    public DayCount(int count, String date) {
        this.count = count;
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public void setSno(int sno) {
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

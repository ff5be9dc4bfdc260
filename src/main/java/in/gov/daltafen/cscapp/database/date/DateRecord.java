/*
 * Holds one reporting date string passed to and from DateHelper; setSno accepts the row key but
 * stores nothing.
 */
package in.gov.daltafen.cscapp.database.date;

public class DateRecord {

    String date;

    public DateRecord() {
    }

    public DateRecord(String date) {
        this.date = date;
    }


    public String getDate() {
        return date;
    }

    public void setSno(int sno) {
    }

    public void setDate(String date) {
        this.date = date;
    }
}

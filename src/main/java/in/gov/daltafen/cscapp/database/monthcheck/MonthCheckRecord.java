package in.gov.daltafen.cscapp.database.monthcheck;

/**
 * Holds one month value (MM). The sno read from the table is not kept.
 */
public class MonthCheckRecord {
    String month;

    public MonthCheckRecord() {
    }

    public MonthCheckRecord(String month) {

        this.month = month;
    }


    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    // The row id is not kept
    public void setSno(int sno) {
    }
}

package in.gov.daltafen.cscapp.database.month;

/**
 * Holds one monthdate value. The sno read from the table is not kept.
 */
public class MonthRecord {
    String monthDate;

    public MonthRecord() {
    }

    public MonthRecord(String monthDate) {

        this.monthDate = monthDate;
    }


    public String getMonthDate() {
        return monthDate;
    }

    public void setMonthDate(String monthDate) {
        this.monthDate = monthDate;
    }

    // The row id is not kept
    public void setSno(int sno) {
    }
}

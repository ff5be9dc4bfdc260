package in.gov.daltafen.cscapp.database.monthcheck;

/**
 * Holds one monthdate value. The sno read from the table is not kept.
 */
public class MonthCheckRecord {
    String monthDate;

    public MonthCheckRecord() {
    }

    public MonthCheckRecord(String monthDate) {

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

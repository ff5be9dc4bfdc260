package in.gov.daltafen.cscapp.database.days;

public class DayCount {

    int count;
    String id;

    /**
     * Package-private, so only code in this package, such as DaysHelper, builds an empty one.
     */
    DayCount() {
    }

    public DayCount(int count, String id) {
        this.count = count;
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public void setSno(int sno) {
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }
}

/*
 * Holds one row of the count table: an integer count and a date string, either built whole before
 * saving or built empty and filled through setters when rows are read back.
 */
package in.gov.daltafen.cscapp.data.securecount;

public class CountRecord {

    int count;
    String date;

    public CountRecord() {
    }

    public CountRecord( int count,String date) {
        this.count = count;
        this.date = date;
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

/*
 * Plain holder for a count and its id, built by SecureCountDatabase when rows are read back and
 * handed to it when a row is saved.
 */
package in.gov.daltafen.cscapp.data.securecount;

public class CountRecord {

    int count;
    String id;

    public CountRecord() {
    }

    public CountRecord( int count,String id) {
        this.count = count;
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSno(int sno) {

    }

}

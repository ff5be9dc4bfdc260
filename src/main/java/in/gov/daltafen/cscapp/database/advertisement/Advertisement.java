/*
 * Holds one advertisement row as it is read from or written to the advertisement table: a numeric
 * sno, then type, text, raw image bytes and an end date kept as a string. The no-argument
 * constructor and the setters fill an object column by column from a cursor. The full constructor
 * builds a row before it is saved.
 */
package in.gov.daltafen.cscapp.database.advertisement;

public class Advertisement {

    private int sno;
    String advertiseType;
    String advertise;
    /**
     * Matches the BLOB column. The getter and setter pass this array straight through.
     */
    byte[] advertiseImage;
    String endDate;

    public Advertisement(){

    }


    public Advertisement(int sno,String advertiseType,String advertise,byte[] advertiseImage,String endDate) {
        this.sno = sno;
        this.advertiseType=advertiseType;
        this.advertise=advertise;
        this.advertiseImage=advertiseImage;
        this.endDate=endDate;
    }

    public byte[] getAdvertiseImage() {
        return advertiseImage;
    }

    public String getAdvertise() {
        return advertise;
    }

    public String getAdvertiseType() {
        return advertiseType;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getSno() {
        return sno;
    }

    public void setAdvertiseImage(byte[] advertiseImage) {
        this.advertiseImage = advertiseImage;
    }

    public void setAdvertise(String advertise) {
        this.advertise = advertise;
    }

    public void setAdvertiseType(String advertiseType) {
        this.advertiseType = advertiseType;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }
}

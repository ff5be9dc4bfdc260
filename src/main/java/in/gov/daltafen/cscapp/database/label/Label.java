/*
 * Plain holder for one label row: serial number, key, display value and active status, all kept as
 * strings.
 */
package in.gov.daltafen.cscapp.database.label;

public class Label {
    String sno;
    String lblKey;
    String lblValue;
    String activeStatus;

    public Label() {
    }


    /**
     * Arguments follow the column order sno, key, value, status, which is the order
     * LabelDatabase.getLabel reads from its cursor.
     */
    public Label(String sno, String lblKey, String lblValue, String activeStatus) {
        this.sno = sno;
        this.lblKey = lblKey;
        this.lblValue = lblValue;
        this.activeStatus = activeStatus;
    }


    public String getActiveStatus() {
        return activeStatus;
    }

    public String getLblKey() {
        return lblKey;
    }

    public String getLblValue() {
        return lblValue;
    }

    public String getSno() {
        return sno;
    }

    public void setActiveStatus(String activeStatus) {
        this.activeStatus = activeStatus;
    }

    public void setLblKey(String lblKey) {
        this.lblKey = lblKey;
    }

    public void setLblValue(String lblValue) {
        this.lblValue = lblValue;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

}

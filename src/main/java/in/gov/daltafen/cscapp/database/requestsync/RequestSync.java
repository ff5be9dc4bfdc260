/*
 * Holds one queued request row: a target url, its request body, a tag and a status string, plus
 * the row number. RequestSyncDatabase stores these objects and rebuilds them when reading.
 */
package in.gov.daltafen.cscapp.database.requestsync;

public class RequestSync {
    /**
     * Stays 0 until setSno is called during a read. deleteRequest needs this stored value to
     * remove the row.
     */
    int sno;
    String url,reqData,tag,status;
    /**
     * Package-private so RequestSyncDatabase can build an empty object and fill it from a row.
     */
    RequestSync(){}

    public RequestSync(String url, String reqData, String tag, String status)
    {
        this.url = url;
        this.reqData = reqData;
        this.tag = tag;
        this.status = status;
    }

    public String getReqData() {
        return reqData;
    }

    public int getSno() {
        return sno;
    }

    public String getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public void setReqData(String reqData) {
        this.reqData = reqData;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

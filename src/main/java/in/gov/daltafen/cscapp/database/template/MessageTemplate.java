package in.gov.daltafen.cscapp.database.template;

/**
 * One row of the message template table.
 */
public class MessageTemplate {
    private int sno;
    private String msgTpl;
    private String app;
    private String addedAt;
    private String activeStatus;

    public MessageTemplate() {
    }

    public MessageTemplate(String msgTpl, String app, String addedAt, String activeStatus) {
        this.msgTpl = msgTpl;
        this.app = app;
        this.addedAt = addedAt;
        this.activeStatus = activeStatus;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public String getMsgTpl() {
        return msgTpl;
    }

    public void setMsgTpl(String msgTpl) {
        this.msgTpl = msgTpl;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getAddedAt() {
        return addedAt;
    }

    public void setAddedAt(String addedAt) {
        this.addedAt = addedAt;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(String activeStatus) {
        this.activeStatus = activeStatus;
    }
}

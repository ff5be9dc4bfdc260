/*
 * Carries one row of the app_config table: an sno and nine string settings, all kept as text,
 * including values that look numeric such as the delay. The nine-argument constructor leaves sno
 * at 0 because the table assigns it on insert. AppConfigDatabase then fills sno and each string
 * through the setters when it reads rows back.
 */
package in.gov.daltafen.cscapp.database.appconfig;

public class AppConfig {

    /**
     * Set only when a row is read back from the table. A freshly built object keeps the default 0
     * until then.
     */
    int sno;
    String appName;
    String appMenu;
    String appVer;
    String masterData;
    String appFunction;
    String appReverify;
    String apiPullset;
    /**
     * Held as a string, so any parsing into a number is left to the reader. A null here is stored
     * as NULL and comes back as null.
     */
    String apiDelay;
    String otherSet;

    public AppConfig(){}

    /**
     * The arguments are assigned in the same order as the table columns that follow sno.
     */
    public AppConfig(String appName, String appMenu, String appVer, String masterData, String appFunction, String appReverify, String apiPullset, String apiDelay, String otherSet) {
        this.appName = appName;
        this.appMenu = appMenu;
        this.appVer = appVer;
        this.masterData = masterData;
        this.appFunction = appFunction;
        this.appReverify = appReverify;
        this.apiPullset = apiPullset;
        this.apiDelay = apiDelay;
        this.otherSet = otherSet;
    }

    public String getApiDelay() {
        return apiDelay;
    }

    public String getApiPullset() {
        return apiPullset;
    }

    public String getAppFunction() {
        return appFunction;
    }

    public String getAppMenu() {
        return appMenu;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppReverify() {
        return appReverify;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getMasterData() {
        return masterData;
    }

    public String getOtherSet() {
        return otherSet;
    }

    public int getSno() {
        return sno;
    }

    public void setApiDelay(String apiDelay) {
        this.apiDelay = apiDelay;
    }

    public void setApiPullset(String apiPullset) {
        this.apiPullset = apiPullset;
    }

    public void setAppFunction(String appFunction) {
        this.appFunction = appFunction;
    }

    public void setAppMenu(String appMenu) {
        this.appMenu = appMenu;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppReverify(String appReverify) {
        this.appReverify = appReverify;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setMasterData(String masterData) {
        this.masterData = masterData;
    }

    public void setOtherSet(String otherSet) {
        this.otherSet = otherSet;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }
}

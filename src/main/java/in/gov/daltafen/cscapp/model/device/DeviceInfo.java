/*
 * Carries a description of the client device and session: user and device identifiers, a token, a
 * signature as raw bytes, a timestamp, and app, platform, model, OS and IP details. All fields are
 * plain values set through setters or the all-arguments constructor and returned unchanged by
 * getters, with no validation or conversion.
 */
package in.gov.daltafen.cscapp.model.device;

public class DeviceInfo {
    private String userId;
    private String token;
    private byte[] signature;
    private String deviceId;

    private String timestamp;
    private String appVersion;
    private String platform;

    private String deviceModel;

    private String ipAddress;
    private String osVersion;

    public DeviceInfo() {
    }

    /**
     * Ten arguments are assigned by position; the nine String parameters can be swapped without a
     * compile error, so argument order matters.
     */
    public DeviceInfo(String userId, String token, byte[] signature, String deviceId, String timestamp, String appVersion, String platform, String deviceModel, String ipAddress, String osVersion) {
        this.userId = userId;
        this.token = token;
        this.signature = signature;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.appVersion = appVersion;
        this.platform = platform;
        this.deviceModel = deviceModel;
        this.ipAddress = ipAddress;
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the stored array reference, not a copy, so changing the returned bytes changes this
     * object's signature; setSignature and the constructor likewise keep the caller's own array.
     */
    public byte[] getSignature() {
        return signature;
    }

    public String getPlatform() {
        return platform;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceModel(String model) {
        this.deviceModel = model;
    }

    /**
     * timestamp is kept as text and never parsed here.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setReserved(int i) {
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

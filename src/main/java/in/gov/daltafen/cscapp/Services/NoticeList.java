/*
 * An event object that carries the stored notice list MyService posts on the EventBus.
 */
package in.gov.daltafen.cscapp.Services;

import in.gov.daltafen.cscapp.model.device.DeviceInfo;

import java.util.List;

public class NoticeList {
    List<DeviceInfo> notices;

    public NoticeList(List<DeviceInfo> notices) {
        this.notices = notices;
    }

    public List<DeviceInfo> getNotices() {
        return notices;
    }
}

/*
 * An event object that holds the stored OTP message list OtpService posts on the EventBus.
 */
package in.gov.daltafen.cscapp.Services;

import in.gov.daltafen.cscapp.model.MessageItem;

import java.util.List;

public class OtpList {
    List<MessageItem> otps;

    public OtpList(List<MessageItem> otps) {
        this.otps = otps;
    }

    public List<MessageItem> getOtps() {
        return otps;
    }
}

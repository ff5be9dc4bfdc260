package in.gov.daltafen.cscapp.Services;

import in.gov.daltafen.cscapp.model.Otp;

import java.util.List;

/**
 * EventBus event carrying the full stored OTP list from OtpService.
 */
public class OtpList {
    List<Otp> otps;

    public OtpList(List<Otp> otps) {
        this.otps = otps;
    }

    public List<Otp> getOtps() {
        return otps;
    }
}

/*
 * Holds the backend endpoint URLs as public static strings that callers read directly; on class
 * load it can rebase all of them onto another server.
 */
package in.gov.daltafen.cscapp.network.endpoint;

/**
 * Endpoint URLs of the backend. The fields are mutable.
 */
public class ApiUrls {
    public static String fetchUrl = "https://api.example/app/fetch";
    public static String fetchBrowseUrl = "https://api.example/app/fetch/browse";
    public static String otpSmsUrl = "https://api.example/app/otp/sms";
    public static String otpUrl = "https://api.example/app/otp";
    public static String otpValidateUrl = "https://api.example/app/otp/validate";
    public static String registerUrl = "https://api.example/app/register";
    public static String pullUrl = "https://api.example/app/pull";
    public static String masterConfigUrl = "https://api.example/app/master/config";
    public static String pullSecureUrl = "https://api.example/app/pull/secure";
    public static String userUrl = "https://api.example/app/user";
    public static String masterUrl = "https://api.example/app/master";
    public static String userAnswerUrl = "https://api.example/app/user/answer";

    // The setting vlesurvey.api (a system property, read once) points every URL at another base.
    static {
        String base = System.getProperty("vlesurvey.api");
        if (base != null) {
            // getFields returns only public fields, and each must be a static String. Each one is
            // read and written with a null instance and cast to String, so any other kind of
            // public field would make class initialization fail.
            for (java.lang.reflect.Field field : ApiUrls.class.getFields()) {
                try {
                    // replace swaps every occurrence of the default base; with base B, otpUrl
                    // becomes B followed by /otp.
                    field.set(null, ((String) field.get(null)).replace("https://api.example/app", base));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

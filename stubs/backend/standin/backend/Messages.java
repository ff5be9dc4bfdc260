// Stand-in backend for this project: notices, OTP messages and secure codes.
package standin.backend;

/** Routes for notices, OTP messages and secure codes. */
final class Messages {
    private Messages() {
    }

    static void install(StandInBackend backend) {
    }
}

// Stand-in backend for this project: the dashboard's requests (issue: dashboard).
package standin.backend;

/** Routes for the dashboard's requests (issue: dashboard). */
final class Dashboard {
    private Dashboard() {
    }

    static void install(StandInBackend backend) {
    }
}

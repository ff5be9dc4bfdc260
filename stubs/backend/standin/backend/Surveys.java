// Stand-in backend for this project: survey answers and feedback.
package standin.backend;

/** Routes for survey answers and feedback. */
final class Surveys {
    private Surveys() {
    }

    static void install(StandInBackend backend) {
    }
}

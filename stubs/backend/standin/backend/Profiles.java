// Stand-in backend for this project: browsing VLE and employee profiles and their QC lock.
package standin.backend;

/** Routes for browsing VLE and employee profiles and their QC lock. */
final class Profiles {
    private Profiles() {
    }

    static void install(StandInBackend backend) {
    }
}

/*
 * Declares a single unit of work with no arguments or result.
 */
package in.gov.daltafen.cscapp.task;

public interface Task {
    void run();
}

/*
 * Small helpers for an external Process: a completion check that does not block and a destroy that
 * accepts null.
 */
package talvotia.videolib.libffmpeg;

public class Util {

    /**
     * True once the process has exited, false while it still runs.
     */
    public static boolean isProcessCompleted(Process process) {
        try {
            // exitValue throws IllegalThreadStateException while the process runs, so the catch is
            // the not-finished branch and the call never blocks.
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /**
     * Ends the process; a null process (exec failed) is left alone.
     */
    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}

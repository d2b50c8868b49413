/*
 * Value object that the trimming screen keeps across configuration changes; getDuration and
 * isValid are derived from start and stop.
 */
package talvotia.videotompthree.model;

/**
 * The video being cut and the chosen slice, in milliseconds.
 */
public class VideoPlayerState {

    private String filename;
    private int start;
    private int stop;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public int getDuration() {
        // For example, start 1000 and stop 2000 give 1000; the result is negative when stop lies
        // before start.
        return stop - start;
    }

    /**
     * A slice is valid when it ends after it starts.
     */
    public boolean isValid() {
        // Equal values, which make a zero-length slice, count as invalid.
        return stop > start;
    }
}

/*
 * Checked exception that loadBinary throws before any copying starts, so callers must handle it.
 */
package talvotia.videolib.libffmpeg.exceptions;

/**
 * Thrown when the app carries no ffmpeg binary for this device.
 */
public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}

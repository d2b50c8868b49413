/*
 * Implementations get both overloads of each outcome, so logic placed in both of them runs twice.
 */
package talvotia.videolib.libffmpeg;

/**
 * Told how FFmpeg.loadBinary went: onStart, then onSuccess or onFailure (each in both forms),
 * then onFinish.
 */
public interface FFmpegLoadBinaryResponseHandler {

    void onStart();

    void onSuccess();

    void onSuccess(String message);

    void onFailure();

    void onFailure(String message);

    void onFinish();
}

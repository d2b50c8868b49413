/*
 * Installs a bundled executable from the app's assets into internal storage so it can be run
 * later. getInstance keeps one object per process and gives it an application context. loadBinary
 * checks on the calling thread that the asset exists, throwing FFmpegNotSupportedException if it
 * does not, and then starts LoadBinaryTask. The task calls the handler's onStart, copies on a
 * background thread, and on the main thread reports success or failure followed by onFinish.
 */
package talvotia.videolib.libffmpeg;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import talvotia.videolib.libffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * Installs the ffmpeg binary that the app carries as the asset "ffmpeg" into the app's files
 * folder, where FileUtils.getFFmpeg finds it.
 */
public class FFmpeg {

    /**
     * Shared by all callers; created lazily under the class lock in getInstance.
     */
    private static FFmpeg instance;

    private Context context;

    /**
     * One instance per process; it takes the caller's application context each time.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        // Replaced on every call with the application context, so the singleton holds no Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Copies the binary off the main thread and reports to the handler on the main thread.
     */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        try {
            // list("") lists the asset root, so only a top-level asset named FFMPEG_FILE_NAME
            // counts.
            String[] assets = context.getAssets().list("");
            if (assets == null || !Arrays.asList(assets).contains(FileUtils.FFMPEG_FILE_NAME)) {
                throw new FFmpegNotSupportedException("No ffmpeg binary for this device");
            }
        } catch (IOException e) {
            // An IOException while listing the assets is reported the same way, with its message.
            throw new FFmpegNotSupportedException("No ffmpeg binary for this device: " + e.getMessage());
        }
        // The asset check above runs synchronously so the caller gets the exception; only the copy
        // runs in the task.
        new LoadBinaryTask(context, handler).execute();
    }

    private static class LoadBinaryTask extends AsyncTask<Void, Void, String> {

        private final Context context;
        private final FFmpegLoadBinaryResponseHandler handler;

        LoadBinaryTask(Context context, FFmpegLoadBinaryResponseHandler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            // Runs before the copy starts.
            handler.onStart();
        }

        /**
         * Returns null on success, else the reason it failed. The binary is written to a
         * temporary file and renamed, so a running ffmpeg is never overwritten in place.
         */
        @Override
        protected String doInBackground(Void... params) {
            File target = new File(FileUtils.getFFmpeg(context));
            // The temporary file sits beside the target in the same folder, so renameTo stays
            // inside one file system.
            File temp = new File(target.getPath() + ".tmp");
            try (InputStream in = context.getAssets().open(FileUtils.FFMPEG_FILE_NAME);
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A partial copy is removed so a later attempt starts clean.
                temp.delete();
                return "Could not copy ffmpeg: " + e.getMessage();
            }
            // If setExecutable fails, the rename is skipped. Either failure deletes the temporary
            // file and leaves any earlier target untouched.
            if (!temp.setExecutable(true) || !temp.renameTo(target)) {
                temp.delete();
                return "Could not install ffmpeg at " + target;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            // A null result from doInBackground means success.
            if (error == null) {
                handler.onSuccess();
                handler.onSuccess("ffmpeg installed at " + FileUtils.getFFmpeg(context));
            } else {
                handler.onFailure();
                handler.onFailure(error);
            }
            // onFinish is always called last, after either outcome.
            handler.onFinish();
        }
    }
}

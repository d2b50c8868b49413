/*
 * Resolves the install path shared by FFmpeg's load task and by callers that run the binary.
 */
package talvotia.videolib.libffmpeg;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * Used both as the asset name and as the installed file's name.
     */
    static final String FFMPEG_FILE_NAME = "ffmpeg";

    /**
     * Where loadBinary puts the ffmpeg binary: the app's files folder.
     */
    public static String getFFmpeg(Context context) {
        return new File(context.getFilesDir(), FFMPEG_FILE_NAME).getAbsolutePath();
    }
}

/*
 * Paths for the app's MP3 output, kept in one fixed folder on shared external storage.
 */
package talvotia.videotompthree.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The folder on external storage that holds the MP3s the app makes; created when missing.
     */
    public static File getOutputFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoToMP3");
        // The result of mkdirs is ignored; it is also false when the folder already exists.
        folder.mkdirs();
        return folder;
    }

    /**
     * A new MP3 path in the output folder, named after the video and numbered so that no earlier
     * cut is overwritten: "clip.mp4" gives "clip_1.mp3", then "clip_2.mp3".
     */
    public static String getTargetFileName(String video) {
        String name = new File(video).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot, such as ".clip", whole, and a name with no
        // dot is left unchanged.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File folder = getOutputFolder();
        File target;
        int number = 1;
        // Numbers are tried from 1 upward and the first free name wins, so if clip_1.mp3 was
        // deleted while clip_2.mp3 remains, clip_1.mp3 is used again.
        do {
            target = new File(folder, name + "_" + number++ + ".mp3");
        } while (target.exists());
        return target.getAbsolutePath();
    }
}

/*
 * A screen with no UI that acts on the file named by the intent's data path and then closes.
 * onCreate checks that the path names a regular file. It inserts a MediaStore audio row marked as
 * a ringtone, copies the bytes into that row, and makes the row the default ringtone. Each outcome
 * is reported with a toast.
 */
package talvotia.videotompthree;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Opened with ACTION_EDIT and an MP3's path as data: makes that MP3 the phone's ringtone and
 * finishes.
 */
public class EditAudioActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data uri's path is used as a file path, so a bare path uri such as one parsed from
        // "/no/such.mp3" works.
        File file = new File(getIntent().getData().getPath());
        if (!file.isFile()) {
            Toast.makeText(this, "No such file: " + file, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // registerRingtone runs first, so if it throws IOException the setting is left
                // unchanged. SecurityException comes from writing the system setting without
                // permission.
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, registerRingtone(file));
                Toast.makeText(this, file.getName() + " is now the ringtone", Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                Toast.makeText(this, "Allow this app to modify system settings", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Toast.makeText(this, "Could not make the ringtone: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // Reached on every path, so the activity always closes after its one action.
        finish();
    }

    /**
     * Adds the MP3 to MediaStore's ringtones, as a copy that the media store owns, and returns
     * its row.
     */
    private Uri registerRingtone(File file) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        ContentResolver resolver = getContentResolver();
        // The row must exist before writing, because its uri is what openOutputStream takes.
        Uri row = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // try-with-resources closes the stream, which ends the write before the row's uri is
        // returned.
        try (OutputStream out = resolver.openOutputStream(row)) {
            Files.copy(file.toPath(), out);
        }
        return row;
    }
}

/*
 * Robolectric tests for the screen that plays a finished MP3 and for the two screens it opens.
 * Each test starts from a small file, clip_1.mp3, written into the output folder and passed to
 * VideoViewActivity under the "videourl" extra. The tests reach the activity's package-visible
 * fields directly and fake player events through Robolectric shadows. They also drive the main
 * looper by hand, so posted work and delays run only when a test says.
 */
package talvotia.videotompthree.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import talvotia.videotompthree.EditAudioActivity;
import talvotia.videotompthree.MyCreationActivity;
import talvotia.videotompthree.R;
import talvotia.videotompthree.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    /**
     * Application context, used for intents, the content resolver and ringtone settings outside
     * any activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private File mp3;
    private VideoViewActivity activity;

    private static File mp3(String name) throws IOException {
        // Written into the real output folder, so MyCreationActivity, which reads that folder,
        // finds it.
        File file = new File(FileUtils.getOutputFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is never played; it only has to exist and to be compared byte for byte
            // in the ringtone test.
            out.write(new byte[]{'I', 'D', '3', 3, 0});
        }
        return file;
    }

    @Before
    public void open() throws IOException {
        mp3 = mp3("clip_1.mp3");
        Intent intent = new Intent(context, VideoViewActivity.class).putExtra("videourl", mp3.getPath());
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready.
        activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    private int imageOf(int id) {
        // Gives the resource id the view's drawable was built from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playFollowsPlaybackAndBackCloses() {
        assertEquals(mp3.getPath(), text(R.id.txt_path));
        assertEquals(R.drawable.audio_thumb_2, imageOf(R.id.ivScreen));
        // The shadow player has no real media, so the duration is set and onPrepared is fired by
        // hand; the end label then shows 5000 ms as "00:05".
        shadowOf(activity.videoview).setDuration(5000);
        shadowOf(activity.videoview).getOnPreparedListener().onPrepared(null);
        assertEquals("00:05", text(R.id.tvEndVideo));

        activity.btnPlayVideo.performClick();
        assertTrue(activity.videoview.isPlaying());
        assertEquals(R.drawable.pause, imageOf(R.id.btnPlayVideo));
        activity.videoview.seekTo(2000);
        // 200 ms of main-looper time lets the activity's position updates run and copy 2000 ms to
        // the seek bar and the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2000, activity.seekVideo.getProgress());
        assertEquals("00:02", text(R.id.tvStartVideo));

        activity.btnPlayVideo.performClick();
        assertFalse(activity.videoview.isPlaying());
        assertEquals(R.drawable.play, imageOf(R.id.btnPlayVideo));
        // Called as a user drag, with fromUser true, while paused: the video seeks to 3000 and the
        // start label follows.
        activity.onProgressChanged(activity.seekVideo, 3000, true);
        assertEquals(3000, activity.videoview.getCurrentPosition());
        assertEquals("00:03", text(R.id.tvStartVideo));

        activity.btnBack.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersTheMp3() {
        activity.btnShareVideo.performClick();
        // The share button starts a chooser that wraps an ACTION_SEND whose stream is the MP3's
        // file uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(mp3), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksThenDeletesFileAndRowAndReturnsOk() {
        // Robolectric's own media store deletes by a row's uri only; without it the delete is
        // recorded as it was asked.
        ShadowContentResolver.registerProviderInternal("media", null);
        activity.btnDeleteVideo.performClick();
        // Cancelling leaves the file in place; idle runs the dialog's posted work before the
        // check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mp3.exists());

        activity.btnDeleteVideo.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mp3.exists());
        // This is the only recorded delete, since the cancelled dialog deleted nothing. It targets
        // the audio table with the file path as its selection argument.
        ShadowContentResolver.DeleteStatement delete = shadowOf(context.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, delete.getUri());
        assertArrayEquals(new String[]{mp3.getPath()}, delete.getSelectionArgs());
        // Closing is delayed: the activity stays open right after the delete, then closes within 2
        // s with RESULT_OK, which makes MyCreationActivity reload.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A column of a MediaStore row, or null when the row is gone. */
    private String data(Uri row, String column) {
        try (Cursor cursor = context.getContentResolver().query(row, new String[]{column}, null, null, null)) {
            // Index 0 is the single column asked for.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void makeRingtoneSetsTheMp3AsRingtone() throws IOException {
        // The ringtone button hands the file to EditAudioActivity with ACTION_EDIT.
        activity.btn_makering.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(EditAudioActivity.class.getName(), edit.getComponent().getClassName());

        // Running that intent sets the ringtone and closes the activity at once.
        assertTrue(Robolectric.buildActivity(EditAudioActivity.class, edit).setup().get().isFinishing());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone now points at a MediaStore row flagged as a ringtone ("1"), and its
        // content is a byte copy of the MP3.
        assertEquals("1", data(ringtone, MediaStore.Audio.Media.IS_RINGTONE));
        try (InputStream in = context.getContentResolver().openInputStream(ringtone)) {
            assertArrayEquals(Files.readAllBytes(mp3.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void makeRingtoneOfMissingFileChangesNothing() {
        // Uri.parse of a bare path gives a uri whose getPath is that path, the form
        // EditAudioActivity reads.
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse("/no/such.mp3"))
                .setClass(context, EditAudioActivity.class);
        assertTrue(Robolectric.buildActivity(EditAudioActivity.class, edit).setup().get().isFinishing());
        // For a missing file the activity still closes, and the ringtone setting stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void myAlbumListsMp3sAndOpensThem() throws IOException {
        activity.findViewById(R.id.btn_visit_my_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), album.getComponent().getClassName());

        // Created before the album opens, so the list holds clip_1.mp3 and clip_2.mp3 in sorted
        // order.
        File second = mp3("clip_2.mp3");
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class, album).setup().get();
        ListView list = creations.findViewById(R.id.lvMyCreation);
        assertEquals(2, list.getCount());
        // Position 1 is the second sorted file, clip_2.mp3.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(creations).getNextStartedActivity();
        assertEquals(second.getPath(), open.getStringExtra("videourl"));

        assertTrue(second.delete());
        // RESULT_OK makes the album read the folder again; the list shrinks because the file was
        // deleted, not because of the position extra.
        shadowOf(creations).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("position", 0));
        assertEquals(1, list.getCount());
    }
}

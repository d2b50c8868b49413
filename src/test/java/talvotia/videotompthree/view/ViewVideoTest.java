/*
 * Robolectric tests for ViewVideo, the screen that cuts an audio slice out of a video, and for a
 * few helpers it uses. Every test generates a real three-second clip with the host's ffmpeg, and
 * the shadow VideoView is given its duration so the slice bar spans 0 to 3000 ms. Drags are sent
 * as real touch events at x positions computed the way the bar computes them, so the bar's mapping
 * and clamping are exercised. Conversion tests wait for the background ffmpeg run and measure the
 * result with ffprobe, so both tools must be on the host PATH.
 */
package talvotia.videotompthree.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import talvotia.videolib.libffmpeg.FileUtils;
import talvotia.videolib.libffmpeg.Util;
import talvotia.videotompthree.R;
import talvotia.videotompthree.model.VideoPlayerState;

@RunWith(RobolectricTestRunner.class)
public class ViewVideoTest {

    /**
     * Length of the generated clip in milliseconds, and the duration given to the shadow player.
     */
    private static final int CLIP_MS = 3000;

    private String clip;
    private ViewVideo activity;

    /** Makes a real clip with Debian's ffmpeg and opens ViewVideo on it, as Android would. */
    private ActivityController<ViewVideo> open() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // A lavfi test pattern and a sine tone, both 3 s long, encoded as mpeg4 and aac; -shortest
        // ends at the shorter input, and -y overwrites any clip left from an earlier run.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-shortest", "-c:v", "mpeg4", "-c:a", "aac",
                video.getPath());
        clip = video.getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewVideo.class)
                .putExtra("videofilename", clip);
        ActivityController<ViewVideo> controller = Robolectric.buildActivity(ViewVideo.class, intent).setup();
        activity = controller.get();
        return controller;
    }

    private static String run(String... command) throws IOException, InterruptedException {
        // stderr is merged into stdout, so a failure message carries the tool's error text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read in full before waitFor, so a process with a lot of output cannot block on
        // a full pipe.
        String output = new String(process.getInputStream().readAllBytes()).trim();
        // The output is the assertion message and is shown when the exit code is not 0.
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** The player reports itself prepared with the clip's duration. */
    private void prepare() throws IOException {
        // Registers the clip with the shadow media player so a real MediaPlayer can prepare on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip);
        player.prepare();
        ShadowVideoView video = shadowOf(activity.videoView);
        video.setDuration(CLIP_MS);
        // Fires the activity's own OnPreparedListener, which is where it sets up the bar for the
        // 3000 ms clip.
        video.getOnPreparedListener().onPrepared(player);
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private float xOf(int progress) {
        VideoSliceSeekBar bar = activity.videoSliceSeekBar;
        // Must equal VideoSliceSeekBar's 12 dp thumbRadius, or the computed x positions miss the
        // thumbs.
        float pad = 12 * bar.getResources().getDisplayMetrics().density;
        // Mirrors the bar's toX with maxValue CLIP_MS: with a 324 px bar and a pad of 12, progress
        // 1000 gives 12 + 300 * 1000 / 3000 = 112.
        return pad + (bar.getWidth() - 2 * pad) * progress / CLIP_MS;
    }

    private void drag(float fromX, float toX) {
        VideoSliceSeekBar bar = activity.videoSliceSeekBar;
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The press at fromX selects the nearest thumb, the single move sets its value, and the
        // release lets it go.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits for FFmpeg's load task to copy the binary into the files folder. */
    private File loadedFfmpeg() throws InterruptedException {
        File ffmpeg = new File(FileUtils.getFFmpeg(activity));
        // Polls up to 100 times at 50 ms, about 5 s, and idling the looper lets the load task's
        // main-thread callbacks run. The file is returned even if it never appeared, so the
        // caller's assertion reports that.
        for (int i = 0; i < 100 && !ffmpeg.exists(); i++) {
            Thread.sleep(50);
            idle(Duration.ZERO);
        }
        return ffmpeg;
    }

    @Test
    public void openSpansWholeClipAndLoadsFfmpeg() throws Exception {
        open();
        prepare();
        assertEquals(0, activity.videoSliceSeekBar.getLeftProgress());
        assertEquals(CLIP_MS, activity.videoSliceSeekBar.getRightProgress());
        assertEquals("00:00", label(R.id.left_pointer));
        assertEquals("00:03", label(R.id.right_pointer));
        File ffmpeg = loadedFfmpeg();
        // The load task sets the execute bit before renaming the file into place.
        assertTrue(ffmpeg.canExecute());
    }

    @Test
    public void draggingThumbsChoosesSliceWithinBounds() throws Exception {
        open();
        prepare();
        drag(xOf(0), xOf(1000));
        assertEquals(1000, activity.videoSliceSeekBar.getLeftProgress());
        // Moving the left thumb also seeks the video to its position.
        assertEquals(1000, activity.videoView.getCurrentPosition());
        drag(xOf(CLIP_MS), xOf(2000));
        assertEquals("00:01", label(R.id.left_pointer));
        assertEquals("00:02", label(R.id.right_pointer));
        VideoPlayerState state = (VideoPlayerState) activity.onRetainNonConfigurationInstance();
        assertEquals(1000, state.getStart());
        // Start 1000 and stop 2000 give a duration of 1000.
        assertEquals(1000, state.getDuration());

        // The right thumb dragged past the left one stops at it, so 500 is clamped up to 1000.
        drag(xOf(2000), xOf(500));
        assertEquals(1000, activity.videoSliceSeekBar.getRightProgress());
        // Both thumbs now sit at 1000 and the press lands exactly on them, so the tie rule picks
        // the left thumb; -50 maps below the track and clamps to 0.
        drag(xOf(1000), -50);
        assertEquals(0, activity.videoSliceSeekBar.getLeftProgress());
        // The left thumb is at 0 now, so the press at 1000 picks the right thumb, and a position
        // past the bar's end clamps to CLIP_MS.
        drag(xOf(1000), activity.videoSliceSeekBar.getWidth() + 50);
        assertEquals(CLIP_MS, activity.videoSliceSeekBar.getRightProgress());
    }

    @Test
    public void rotationKeepsVideo() throws Exception {
        ActivityController<ViewVideo> controller = open();
        prepare();
        drag(xOf(0), xOf(1000));
        // recreate hands the retained VideoPlayerState to the new instance, which reopens the same
        // path and keeps the slice start.
        activity = controller.recreate().get();
        assertEquals(clip, shadowOf(activity.videoView).getVideoPath());
        assertEquals(1000, ((VideoPlayerState) activity.onRetainNonConfigurationInstance()).getStart());
    }

    @Test
    public void previewPlaysSliceAndPausesAtRightThumb() throws Exception {
        open();
        prepare();
        drag(xOf(0), xOf(1000));
        drag(xOf(CLIP_MS), xOf(2000));
        activity.videoControlBtn.performClick();
        assertTrue(activity.videoView.isPlaying());
        // Preview starts playing from the left thumb.
        assertEquals(1000, activity.videoView.getCurrentPosition());
        assertEquals(R.drawable.pause, shadowOf(activity.videoControlBtn.getDrawable()).getCreatedFromResId());
        drag(xOf(1000), xOf(0));
        // While previewing, the bar is blocked and drags are ignored.
        assertEquals("blocked while playing", 1000, activity.videoSliceSeekBar.getLeftProgress());

        activity.videoView.seekTo(2000);
        // Within 100 ms of looper time the activity sees the position reach the right thumb and
        // pauses.
        idle(Duration.ofMillis(100));
        assertFalse(activity.videoView.isPlaying());
        assertEquals(R.drawable.play, shadowOf(activity.videoControlBtn.getDrawable()).getCreatedFromResId());

        activity.videoControlBtn.performClick();
        // The first click plays and the second pauses again.
        activity.videoControlBtn.performClick();
        assertFalse(activity.videoView.isPlaying());
    }

    /** Clicks convert and waits until the progress dialog has gone. */
    private Intent convertAndWait() throws Exception {
        activity.findViewById(R.id.trimbut).performClick();
        // Polls up to 600 times at 50 ms, about 30 s, while the progress dialog shows; idling lets
        // the conversion's main-thread callbacks run.
        for (int i = 0; i < 600 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            idle(Duration.ZERO);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Null when the conversion started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void convertWritesMp3OfSliceAndOpensIt() throws Exception {
        open();
        prepare();
        drag(xOf(0), xOf(1000));
        drag(xOf(CLIP_MS), xOf(2000));
        Intent started = convertAndWait();
        // The latest dialog is the progress dialog, recognised by its progress bar view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.aclv_progress_bar));
        assertNotNull(started);
        assertEquals(VideoViewActivity.class.getName(), started.getComponent().getClassName());
        String mp3 = started.getStringExtra("videourl");
        assertEquals(talvotia.videotompthree.util.FileUtils.getOutputFolder(), new File(mp3).getParentFile());
        // The new file was handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp3));
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", mp3));
        // The 1000 to 2000 ms slice should give about one second of audio, checked with a 0.2 s
        // tolerance.
        assertEquals(1.0, seconds, 0.2);
    }

    @Test
    public void convertFailureOpensNothing() throws Exception {
        open();
        prepare();
        // Waiting for the load first means the binary exists, so the later delete succeeds and the
        // task is no longer copying.
        File ffmpeg = loadedFfmpeg();
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120:rate=10",
                "-c:v", "mpeg4", clip);
        assertNull("no audio track", convertAndWait());
        assertTrue(ffmpeg.delete());
        // With the binary gone the run fails as well, and again nothing is opened.
        assertNull("no ffmpeg", convertAndWait());
    }

    @Test
    public void convertWithEmptySliceRunsNothing() throws Exception {
        open();
        prepare();
        // The left thumb dragged to the right end stops at 3000, which leaves a zero-length slice;
        // convert refuses it without showing a dialog.
        drag(xOf(0), xOf(CLIP_MS));
        activity.findViewById(R.id.trimbut).performClick();
        idle(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void interstitialShownOnceAndBackCloses() throws Exception {
        ActivityController<ViewVideo> controller = open();
        idle(Duration.ofSeconds(4));
        // One log line under the "InterstitialAd" tag appears within 4 s of opening.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        controller.pause().resume();
        idle(Duration.ofSeconds(5));
        // Pausing and resuming does not log it again.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        activity.btnBack.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeFormats() {
        assertEquals("00:00:05", ViewVideo.getTimeForTrackFormat(5000, true));
        // 3725000 ms is 1 h 2 min 5 s.
        assertEquals("01:02:05", ViewVideo.getTimeForTrackFormat(3725000, true));
        assertEquals("02:05", ViewVideo.getTimeForTrackFormatMinSec(125000, true));
        // The minute-second form folds hours into minutes, giving 62:05.
        assertEquals("62:05", ViewVideo.getTimeForTrackFormatMinSec(3725000, true));
    }

    @Test
    public void processCompletionIsSeen() throws Exception {
        Process process = new ProcessBuilder("sleep", "5").start();
        // sleep 5 is still running, so exitValue throws and the check reads false.
        assertFalse(Util.isProcessCompleted(process));
        Util.destroyProcess(process);
        // waitFor after destroy makes sure the process has exited before the second check.
        process.waitFor();
        assertTrue(Util.isProcessCompleted(process));
        // Passing null must not throw.
        Util.destroyProcess(null);
    }

    @Test
    public void targetNamesDoNotOverwriteEarlierCuts() throws Exception {
        String first = talvotia.videotompthree.util.FileUtils.getTargetFileName("/videos/clip.mp4");
        assertEquals("clip_1.mp3", new File(first).getName());
        // Creating clip_1.mp3 makes the next call move on to clip_2.mp3.
        assertTrue(new File(first).createNewFile());
        assertEquals("clip_2.mp3", new File(talvotia.videotompthree.util.FileUtils.getTargetFileName("/videos/clip.mp4")).getName());
    }
}

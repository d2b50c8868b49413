/*
 * Previews a video whose path arrives in the "videofilename" extra, lets the user pick a start and
 * end point on a slice seek bar, and runs an ffmpeg command that writes that span of the input,
 * without its video stream, to a new file. The seek bar's thumbs store start and stop in
 * milliseconds in videoPlayerState, which TrimTask reads on a background thread. ffmpeg's stderr
 * lines are posted to the main thread, where durationToProgress turns them into a percentage for
 * the progress circle. During preview, StateObserver polls the player every 50 ms and pauses once
 * the right thumb is reached. After a successful run the output is handed to the media scanner and
 * opened in VideoViewActivity, and each resume schedules an interstitial ad until one has been
 * dismissed.
 */
package talvotia.videotompthree.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import talvotia.videolib.libffmpeg.FFmpeg;
import talvotia.videolib.libffmpeg.FFmpegLoadBinaryResponseHandler;
import talvotia.videolib.libffmpeg.Util;
import talvotia.videolib.libffmpeg.exceptions.FFmpegNotSupportedException;
import talvotia.videotompthree.R;
import talvotia.videotompthree.model.VideoPlayerState;
import talvotia.videotompthree.service.VideoTrimmingService;
import talvotia.videotompthree.util.ContentUtill;
import talvotia.videotompthree.util.FileUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields below are shared by the inner listener classes, the observer and the background task,
 * so changing one of them affects several code paths at once.
 */
public class ViewVideo extends Activity {

    ImageView  ivScreen;
    VideoView videoView;
    ImageView videoControlBtn;
    ImageView btnBack;
    VideoSliceSeekBar videoSliceSeekBar;
    private TextView textViewLeft;
    private TextView textViewRight;
    /**
     * Last percentage returned by durationToProgress. Lines without a time token return it
     * unchanged, so the progress circle does not drop back to zero between ffmpeg's progress
     * lines.
     */
    int last = 0;
    ProgressDialog pd;
    /**
     * Only AlertOkListener reads this. While it is false, pressing Ok on the alert also finishes
     * the activity.
     */
    boolean ok = false;
    /**
     * Starts as the input video path and is replaced by the output path inside TrimTask, which
     * onPostExecute then scans and opens.
     */
    String path = null;
    double progressPercent = 0.0;
    /**
     * True while playback was started from the play button. The touch listener and the trim click
     * check it before pausing.
     */
    Boolean playPushed = false;
    String endTime;
    String startTime = "00";
    /**
     * Matches ffmpeg's progress token, such as "time=00:01:23.45". durationToProgress converts the
     * part after '=' into seconds.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Keeps the input path after path has been overwritten by the output name, so SearchVideo
     * still queries the source video.
     */
    String videoPath;
    private VideoPlayerState videoPlayerState = new VideoPlayerState();
    /**
     * Created while the activity is constructed on the main thread, so its messages and delayed
     * runnables run on the main looper where VideoView can be used.
     */
    private StateObserver videoStateObserver = new StateObserver();

    /**
     * Acquired in every onResume and released in every onPause, so the two calls must stay paired.
     * A release without a matching acquire throws.
     */
    private PowerManager.WakeLock wl;
    private PowerManager pm;


    private InterstitialAd interstitialAdFB;
    /**
     * Once true, onResume stops scheduling the delayed ad show, but a new ad is still loaded on
     * each resume.
     */
    private boolean interstitialDismissed = false;
    Handler handler = new Handler();
    /**
     * Posted with a 4000 ms delay from onResume and removed again when the ad is dismissed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showFBInterstitial1();
        }
    };
    /**
     * Builds a new ad object on each call, replacing the previous reference, with the placement id
     * read from string resources.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_intrestitial2));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            // Dismissing reloads the ad, cancels any pending delayed show, and sets
            // interstitialDismissed so later resumes don't schedule another.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
                interstitialDismissed = true;
            }


        });

        // Loading is asynchronous, so a show request only succeeds after isAdLoaded turns true.
        interstitialAdFB.loadAd();
    }

    /**
     * When the 4-second timer fires before the ad has loaded, nothing is shown and nothing retries
     * until the next resume.
     */
    private void showFBInterstitial1() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }


    /**
     * Formats milliseconds as minutes:seconds without an hour field. For example, 125000 ms gives
     * minutes 2 and seconds 5, so "02:05" with formatMinSec and "2:05" without it. Minutes are not
     * wrapped, so 3725000 ms gives "62:05".
     */
    public static String getTimeForTrackFormatMinSec(int timeInMills, boolean formatMinSec) {

        int minutes = timeInMills / (60 * 1000);
        int seconds = (timeInMills - minutes * 60 * 1000) / 1000;

        StringBuilder timeString = new StringBuilder();

        if (formatMinSec && minutes < 10) {
            timeString.append("0");
        }
        timeString.append(minutes).append(":");
        if (seconds < 10) {
            timeString.append("0").append(seconds);
        } else {
            timeString.append(seconds);
        }

        return timeString.toString();
    }

    /**
     * Returns true when an active network exists and is connected or connecting. A null active
     * network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Asks the ffmpeg wrapper to prepare its binary. Results only reach FFmpegLoadHandler, which
     * logs them.
     */
    private void loadLib() throws FFmpegNotSupportedException {

        FFmpeg fFmpeg = FFmpeg.getInstance(this);
        fFmpeg.loadBinary(new FFmpegLoadHandler());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cut_view);
        // If the device is not supported, the exception is only printed, and the trim button is
        // still wired below.
        try {
            loadLib();
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }

        textViewLeft = findViewById(R.id.left_pointer);
        textViewRight = findViewById(R.id.right_pointer);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new BackClickListener());
        videoControlBtn = findViewById(R.id.buttonply);
        ivScreen = findViewById(R.id.ivScreen);
        videoSliceSeekBar = findViewById(R.id.seek_bar);

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-dim lock keeps the screen on, at reduced brightness, while the preview is in
        // the foreground.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");


        // After a configuration change, this returns the VideoPlayerState handed back by
        // onRetainNonConfigurationInstance, so the filename and thumb positions survive.
        Object object = getLastNonConfigurationInstance();
        videoView = findViewById(R.id.videoView);
        if (object != null) {
            videoPlayerState = (VideoPlayerState) object;
            path = videoPlayerState.getFilename();
            videoPath = videoPlayerState.getFilename();
        } else {
            // Precondition: the starting intent must carry extras with "videofilename", otherwise
            // bundle is null and this line throws.
            Bundle bundle = getIntent()
                    .getExtras();
            videoPlayerState.setFilename(bundle.getString("videofilename"));
            path = bundle.getString("videofilename");
            videoPath = bundle.getString("videofilename");
        }
        // Runs after ivScreen is looked up, because ThumbVideo writes the thumbnail into it. Any
        // failure is swallowed and the preview simply has no thumbnail.
        try {
            ThumbVideo(getApplicationContext(), videoPath);
        } catch (Exception e) {
        }

        // Must follow the path assignment above, because initVideoView hands path to the
        // VideoView.
        initVideoView();

        TextView button = findViewById(R.id.trimbut);
        button.setOnClickListener(trimClickListener());

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Log.i("VideoView", "In on retain");
        return videoPlayerState;
    }

    private void initVideoView() {
        videoView.setVideoPath(path);

        try {
            // VideoView remembers a seek requested before preparation and applies it once
            // prepared, so the preview opens about 200 ms in.
            videoView.seekTo(200);
        } catch (Exception e) {
        }
        videoView.setOnErrorListener(new VideoErrorListener());
        videoView.setOnCompletionListener(new VideoCompletionListener());
        videoView.setOnTouchListener(new VideoTouchListener());
        videoView.setOnPreparedListener(new VideoPreparedListener());
        // Before preparation the player reports -1, which formats as "00:00:00".
        // VideoPreparedListener replaces it with the real duration.
        endTime = getTimeForTrackFormat(videoView.getDuration(), true);
    }

    /**
     * Toggles playback from the player's own state. Starting always begins at the left thumb, so
     * each play replays the selected span from its start.
     */
    private void performVideoViewClick() {

        if (videoView.isPlaying()) {
            videoView.pause();
            videoSliceSeekBar.setSliceBlocked(false);
            videoSliceSeekBar.removeVideoStatusThumb();
        } else {
            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
            videoView.start();
            videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
            // The observer stops playback when the position reaches the right thumb. Without it,
            // playback would run past the selection.
            videoStateObserver.startVideoProgressObserving();
        }
    }

    /**
     * Formats milliseconds as hh:mm:ss. For 3725000 ms, hours = 1, minutes = 62 (shown as 62 % 60
     * = 2) and seconds = (3725000 - 3720000) / 1000 = 5, giving "01:02:05". Hours are not capped
     * at two digits.
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean formatMinSec) {

        int hours = timeInMills / (60 * 60 * 1000);
        int minutes = timeInMills / (60 * 1000);
        int seconds = (timeInMills - minutes * 60 * 1000) / 1000;

        StringBuilder timeString = new StringBuilder();

        if (formatMinSec && hours < 10) {
            timeString.append("0");
        }
        timeString.append(hours).append(":");

        if (formatMinSec && minutes % 60 < 10) {
            timeString.append("0");
        }
        timeString.append(minutes % 60).append(":");
        if (seconds < 10) {
            timeString.append("0").append(seconds);
        } else {
            timeString.append(seconds);
        }


        return timeString.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume loads a fresh ad and, until one has been dismissed, tries to show it 4
        // seconds later.
        loadFBInterstitialAd();
        if (!interstitialDismissed) {
            handler.postDelayed(runnable, 4000L);
        }
        wl.acquire();
        Log.i("VideoView", "In on resume");
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the screen can dim as soon as the activity leaves the
        // foreground.
        wl.release();
        super.onPause();
        Log.i("VideoView", "In on pause");
    }

    private View.OnClickListener trimClickListener() {
        return new TrimClickListener();
    }

    /**
     * Converts one ffmpeg stderr line into a percentage of the preview's duration. It runs on the
     * main thread because it reads videoView and its result feeds a view.
     */
    private int durationToProgress(String line) {
        Pattern p = Pattern.compile(timeRe);

        Matcher searcher = p.matcher(line);

        // With several time tokens in one line, the loop keeps the percentage of the last one.
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int percent = 0;
            while (searcher.find()) {
                String time = searcher.group();
                String duration = time.substring(time.lastIndexOf('=') + 1);

                String[] timeShort = duration.split(":");

                // For "time=00:01:23.45", the parts are 00, 01 and 23.45, so 0 * 3600 + 1 * 60 +
                // 23.45 = 83.45 seconds.
                float totalSecond = Float.valueOf(timeShort[0]) * 3600 + Float.valueOf(timeShort[1]) * 60 + Float.valueOf(timeShort[2]);

                Log.e("time", "totalSecond:" + totalSecond);
                // The whole-second duration is stored in a field because updateProgressPercent
                // reads it later, on the main thread.
                videoDurationSecond = videoView.getDuration() / 1000;
                // With a 120000 ms video, videoDurationSecond is 120, so 83.45 * 100 / 120 =
                // 69.54, truncated to 69.
                percent = (int) (totalSecond * 100 / videoDurationSecond);
                updateProgressPercent(totalSecond);
            }
            // A line that contains "time=" without a matching token leaves percent at 0, so 0 is
            // stored and returned.
            last = percent;
            return percent;
        } else {
            Log.e("time", "not contain time " + line);
            return last;
        }
    }

    private float videoDurationSecond;

    /**
     * Sets progressPercent to the progress plus 15, capped at 100. For example, 45 s of 60 s gives
     * 75 + 15 = 90, while 55 s of 60 s gives 91.67 + 15, which exceeds 100 and becomes 100. The
     * value is written on the main looper, not on the thread that read the line.
     */
    private void updateProgressPercent(final float time) {
        Handler handler1 = new Handler(Looper.getMainLooper());
        handler1.post(new Runnable() {
            @Override
            public void run() {

                progressPercent = (double) time * 100 / videoDurationSecond;
                if ((progressPercent + 15) > 100) {
                    progressPercent = 100;
                } else {
                    progressPercent = progressPercent + 15;
                }

            }
        });

    }


    /**
     * Reacts only to the string overloads, by logging. The other callbacks do nothing, so a failed
     * binary load is visible only in the log.
     */
    class FFmpegLoadHandler implements FFmpegLoadBinaryResponseHandler {

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onSuccess(String log) {
            Log.e("ffmpeg", log);
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onFailure(String log) {
            Log.e("ffmpeg", log);
        }

        @Override
        public void onStart() {
        }
    }

    class TrimClickListener implements View.OnClickListener {

        /**
         * Pauses playback first so the preview and the observer stop before ffmpeg reads the same
         * file. The trim runs only when videoPlayerState.isValid() agrees.
         */
        public void onClick(View v) {
            v.startAnimation(AnimationUtils.loadAnimation(ViewVideo.this,
                    R.anim.viewpush));
            if (videoView.isPlaying()) {
                videoView.pause();
                videoControlBtn.setImageResource(R.drawable.play);
                playPushed = false;
            }
            if (videoPlayerState.isValid()) {
                new TrimTask().execute();
            }
        }
    }

    private Intent videoTrimmingServiceIntent() {
        return new Intent(this, VideoTrimmingService.class);
    }

    /**
     * Runs ffmpeg as a child process off the main thread, shows a determinate progress circle, and
     * opens the result when the exit code is 0.
     */
    class TrimTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog dialog;
        private AnimatedCircleLoadingView aclv_progress_bar;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(ViewVideo.this);
            dialog.setContentView(R.layout.custom_progress_dialog);
            aclv_progress_bar = dialog.findViewById(R.id.aclv_progress_bar);

            aclv_progress_bar.startDeterminate();
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it after ffmpeg
            // has ended.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... values) {
            // Start and length are passed to ffmpeg as whole seconds taken from the millisecond
            // values in videoPlayerState.
            String start = "" + Math.round(videoPlayerState.getStart() / 1000);
            String duration = "" + Math.round(videoPlayerState.getDuration() / 1000);
            String file = videoPlayerState.getFilename();
            try {
                // From here on, path holds the output name. If anything in this block throws, it
                // is swallowed and ffmpeg still runs with whatever path holds at that moment.
                path = FileUtils.getTargetFileName(file);
                // For "/dir/clip.mp3", vidname becomes "clip.mp3" and then "clip", the base name
                // SearchVideo uses for the thumbnail jpg.
                String vidname = path.substring(path.lastIndexOf("/") + 1);
                vidname = vidname.substring(0, vidname.lastIndexOf("."));
                SearchVideo(getApplicationContext(), videoPath, vidname);
            } catch (Exception e) {
            }

            // -y overwrites an existing output, -ss before -i seeks the input to start, -t limits
            // the length, and -vn leaves the video stream out of the output.
            final String[] cmd = new String[]{talvotia.videolib.libffmpeg.FileUtils.getFFmpeg(ViewVideo.this), "-y", "-ss", start, "-i", file, "-t", duration, "-vn",
                    "-vcodec", "copy", "-preset", "ultrafast", path};
            System.gc();
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(cmd);
                // readLine blocks until ffmpeg writes to or closes stderr, so the inner loop
                // normally ends only when the stream closes. Reading it also keeps the stderr pipe
                // drained while the process runs.
                while (!Util.isProcessCompleted(process)) {
                    // read ffmpeg's progress output from the error stream
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String line = reader.readLine();
                    while (line != null) {
                        if (line != null) {
                            Log.e("process", line);
                            final String finalLine = line;
                            // Each line is posted to the main thread, because durationToProgress
                            // reads videoView and setPercent changes a view.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    aclv_progress_bar.setPercent(durationToProgress(finalLine));
                                }
                            });

                            line = reader.readLine();
                        }
                    }
                }
                // Exit code 0 means success. An IOException from exec or reading returns false,
                // and onPostExecute then only closes the dialog.
                return process.exitValue() == 0;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on both the success and failure paths. With process still null after a
                // failed exec, it is given null.
                Util.destroyProcess(process);
            }
        }


        /**
         * Asks the media scanner to index the new file so other apps can see it, then opens
         * VideoViewActivity on the output with CLEAR_TOP. When ffmpeg could not run or failed, only
         * the dialog is dismissed.
         */
        @Override
        protected void onPostExecute(Boolean status) {

            dialog.dismiss();
            if (!status) {
                return;
            }
            // Asks the media scanner, by broadcast, to index the output file.
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileContentUri = Uri.fromFile(new File(path));
            mediaScannerIntent.setData(fileContentUri);
            sendBroadcast(mediaScannerIntent);

            // On KitKat and later a second scan broadcast for the same file follows. Older
            // versions get a MEDIA_MOUNTED broadcast on the file's URI instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(path));
                intent.setData(uri);
                sendBroadcast(intent);
            } else {
                File file = new File(path);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
            }

            // Scans through a media scanner connection as well. The callback only logs the scanned
            // path and its content URI.
            MediaScannerConnection.scanFile(
                    ViewVideo.this,
                    new String[]{path}, null,
                    new ScanCompletedListener());


            // Passes the output path under "videourl" and sets "isfrommain" to true for the player
            // screen.
            Intent intent = new Intent(ViewVideo.this, VideoViewActivity.class);
            intent.putExtra("videourl", path);
            intent.putExtra("isfrommain", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }


        class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        }
    }
    /**
     * Drives preview progress on the main looper. alreadyStarted keeps at most one pending
     * message, so repeated start calls do not create parallel polling loops.
     */
    private class StateObserver extends Handler {

        private boolean alreadyStarted = false;
        private Runnable observerWork = new ObserverWorkRunnable();

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared first so that the delayed observerWork can schedule the next message through
            // startVideoProgressObserving.
            alreadyStarted = false;
            videoSliceSeekBar.videoPlayingProgress(videoView.getCurrentPosition());
            // For example, with the right thumb at 30000 ms, polling continues at 29980 ms, and at
            // 30020 ms playback pauses. Pausing elsewhere also ends the loop on the next tick.
            if (videoView.isPlaying() &&
                    videoView.getCurrentPosition() < videoSliceSeekBar.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                // Reached either at the right thumb or after playback has stopped. The play icon
                // and playPushed are reset only if the player was still running.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPushed = false;
                    videoControlBtn.setImageResource(R.drawable.play);
                }
                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();
            }
        }

        class ObserverWorkRunnable implements Runnable {
            public void run() {
                startVideoProgressObserving();
            }
        }
    }

    class AlertOkListener implements DialogInterface.OnClickListener {
        @SuppressLint("NewApi")
        public void onClick(DialogInterface dialog, int whichButton) {
            // Removes managed dialog id 1, the progress dialog built in onCreateDialog.
            removeDialog(1);
            if (!ok) {
                ViewVideo.this.finish();
            }
        }
    }

    /**
     * Builds an alert with one Ok button. Being cancelable, it can be dismissed with Back, which
     * does not run AlertOkListener.
     */
    private Dialog simpleAlertDialog(String dialogMessage) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setMessage(dialogMessage).setCancelable(true).setPositiveButton("Ok", new AlertOkListener());
        return alertBox.create();
    }

    /**
     * Supplies the managed dialog for id 1 only. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Log.i("VideoView", "In on create dialog");
        switch (id) {
            case 1: {
                ProgressDialog progressDialog = ProgressDialog.show(this, "", "Video To MP3 Converting...", true, true);
                // this blocks "BACK" button
                progressDialog.setCancelable(false);
                return progressDialog;
            }
        }
        return null;
    }

    class VideoErrorListener implements MediaPlayer.OnErrorListener {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
            // Returning true marks the error as handled, so the player does not also call
            // VideoCompletionListener.
            return true;
        }
    }

    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mp) {
            // Only the icon is reset here. playPushed is left as it was.
            videoView.pause();
            videoControlBtn.setImageResource(R.drawable.play);
        }
    }

    /**
     * Consumes every touch on the video. A touch only pauses when playPushed says playback was
     * started from the button.
     */
    class VideoTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (playPushed) {
                videoView.pause();
                playPushed = false;
                videoControlBtn.setImageResource(R.drawable.play);
            }
            return true;
        }
    }

    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        public void onPrepared(MediaPlayer mp) {
            // The seek bar is configured only after preparation, when the real duration in
            // milliseconds is known.
            videoSliceSeekBar.setSeekBarChangeListener(new SeekBarListener());
            endTime = getTimeForTrackFormat(mp.getDuration(), true);

            // Range is 0 to the duration in ms, both thumbs start at the ends, and a minimum
            // difference of 0 lets them meet.
            videoSliceSeekBar.setMaxValue(mp.getDuration());
            videoSliceSeekBar.setLeftProgress(0);
            videoSliceSeekBar.setRightProgress(mp.getDuration());
            videoSliceSeekBar.setProgressMinDiff(0);
            // Attached here so play cannot be pressed before the player is prepared.
            videoControlBtn.setOnClickListener(new PlayButtonClickListener());
        }

        /**
         * Only dragging the left thumb (SELECT_THUMB_LEFT) seeks the preview. Both edges are stored
         * in milliseconds in videoPlayerState for the trim.
         */
        class SeekBarListener implements VideoSliceSeekBar.SeekBarChangeListener {

            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                if (videoSliceSeekBar.getSelectedThumb() == VideoSliceSeekBar.SELECT_THUMB_LEFT) {
                    videoView.seekTo(videoSliceSeekBar.getLeftProgress());
                }

                // The labels use the minutes:seconds format, while startTime and endTime use
                // hh:mm:ss.
                textViewLeft.setText(getTimeForTrackFormatMinSec(leftThumb, true));
                textViewRight.setText(getTimeForTrackFormatMinSec(rightThumb, true));
                startTime = getTimeForTrackFormat(leftThumb, true);
                videoPlayerState.setStart(leftThumb);
                endTime = getTimeForTrackFormat(rightThumb, true);
                videoPlayerState.setStop(rightThumb);
            }
        }

        /**
         * The icon and playPushed are flipped first. performVideoViewClick then decides from
         * videoView.isPlaying() whether to pause or start.
         */
        class PlayButtonClickListener implements View.OnClickListener {

            public void onClick(View v) {
                if (playPushed) {
                    // The still thumbnail in ivScreen covers the video while paused and is hidden
                    // during playback.
                    ivScreen.setVisibility(View.VISIBLE);
                    videoControlBtn.setImageResource(R.drawable.play);
                    playPushed = false;

                } else {
                    ivScreen.setVisibility(View.GONE);
                    videoControlBtn.setImageResource(R.drawable.pause);
                    playPushed = true;
                }
                performVideoViewClick();
            }

        }
    }

    class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Behaves like the system Back key.
            ViewVideo.this.onBackPressed();
        }
    }
    File mFileTemp;
    /**
     * Finds MediaStore videos whose file path contains key and saves each one's mini thumbnail as
     * outfilename + ".jpg". Every row writes the same file, so it ends up holding the last row
     * visited, which is the lowest _id because of the descending order.
     */
    public void SearchVideo(Context context, String key, String outfilename) {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media._ID};
        String selection = MediaStore.Video.Media.DATA + "  like ?";
        // The key is wrapped in % for a substring LIKE match. Any % or _ inside the path also acts
        // as a wildcard.
        String[] selectionArgs = new String[]{"%" + key + "%"};
        Cursor cursor = managedQuery(videos, projection, selection, selectionArgs, " _id DESC");
        int count = cursor.getCount();
        Log.e("", "count" + count);
        // No matching rows means no thumbnail file is written.
        if (count > 0) {
            cursor.moveToFirst();

            for (int a = 0; a < count; a++) {
                Uri withAppendedId = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUtill.getLong(cursor));
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));

                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                Bitmap bitmapThumbnailMiniKind = MediaStore.Video.Thumbnails.getThumbnail(
                        getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                SaveImage(bitmapThumbnailMiniKind, outfilename);
                cursor.moveToNext();
            }
        }

    }

    /**
     * Writes to Android/data/<package> on external storage when it is mounted, otherwise to the
     * app's internal files directory, always as name + ".jpg" at JPEG quality 90.
     */
    private void SaveImage(Bitmap bitmap, String name) {
        String state;
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName(), name + ".jpg");
        } else {
            mFileTemp = new File(this.getFilesDir(), name + ".jpg");
        }

        // An older file with the same name is deleted first, so the new image replaces it.
        if (mFileTemp.exists()) mFileTemp.delete();
        Log.e("", ":::: File name ::::" + mFileTemp);
        // A null bitmap throws inside the try, and the exception is only printed. The stream is
        // closed by try-with-resources on every path.
        try (FileOutputStream out = new FileOutputStream(mFileTemp)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the same path query as SearchVideo, but puts each row's mini thumbnail into ivScreen
     * instead of saving it.
     */
    public void ThumbVideo(Context context, String key) {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media._ID};
        String selection = MediaStore.Video.Media.DATA + "  like ?";
        String[] selectionArgs = new String[]{"%" + key + "%"};
        Cursor cursor = managedQuery(videos, projection, selection, selectionArgs, " _id DESC");
        int count = cursor.getCount();
        Log.e("", "count" + count);
        if (count > 0) {
            cursor.moveToFirst();

            for (int a = 0; a < count; a++) {
                Uri withAppendedId = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUtill.getLong(cursor));
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                Bitmap bitmapThumbnailMiniKind = MediaStore.Video.Thumbnails.getThumbnail(
                        getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                // Each row replaces the previous bitmap, so the preview shows the thumbnail of the
                // last row, the lowest _id among the matches.
                ivScreen.setImageBitmap(bitmapThumbnailMiniKind);
                cursor.moveToNext();
            }
        }
    }

}

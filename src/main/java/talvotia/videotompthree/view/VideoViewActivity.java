/*
 * Plays back a converted media file whose path arrives in the "videourl" extra, and offers share,
 * delete, ringtone editing and a jump to the album list. onCreate binds the views and loads a
 * cached .jpg thumbnail named after the file, and the VideoView listeners drive the play state. A
 * single Handler ties it together: SeekUpdater re-posts itself every 200 ms to move the seek bar,
 * and a delayed runnable closes the screen after a delete. The shared isPlay flag must be reset by
 * every path that pauses or ends playback, or the next tap on the play button would do the
 * opposite of what the icon shows.
 */
package talvotia.videotompthree.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import talvotia.videotompthree.MyCreationActivity;
import talvotia.videotompthree.R;
import talvotia.videotompthree.util.ContentUtill;

import java.io.File;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class VideoViewActivity extends Activity implements OnSeekBarChangeListener{
	
	VideoView videoview;
	ImageView btnShareVideo,btnDeleteVideo,btnBack;
	ImageView btnPlayVideo,ivScreen;
	SeekBar seekVideo;
	TextView tvStartVideo,tvEndVideo;
	RelativeLayout flVideoView;
	/**
	 * Length of the loaded media in milliseconds, filled in onPrepared; the seek bar's max and
	 * progress use the same millisecond units.
	 */
	int duration = 0;
	File mFileTemp;
	/**
	 * Created with the activity on the main thread, so the posted runnables may touch views
	 * directly.
	 */
	Handler handler = new Handler();
	boolean isFromMain = false;
	Bitmap myBitmap ;
	TextView btn_makering;
	TextView txt_path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Keeps the display awake while this screen is open; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.act_video_view);
		
		Intent intent= getIntent();
		videoPath= intent.getStringExtra("videourl");
		
		isFromMain = intent.getBooleanExtra("isfrommain", false);
		
		videoview = findViewById(R.id.vvScreen);
		seekVideo = findViewById(R.id.sbVideo);
		seekVideo.setOnSeekBarChangeListener(this);
		tvStartVideo = findViewById(R.id.tvStartVideo);
		tvEndVideo = findViewById(R.id.tvEndVideo);
		btnShareVideo = findViewById(R.id.btnShareVideo);
		btnShareVideo.setOnClickListener(onclicksharevideo);
		btnDeleteVideo = findViewById(R.id.btnDeleteVideo);
		btnDeleteVideo.setOnClickListener(onclickdeletevideo);
		btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new BackClickListener());
		videoview.setVideoPath(videoPath);
		// Seeking slightly past zero gives the VideoView an initial frame before the user presses
		// play.
		videoview.seekTo(100);
		
		Log.e("", "name ::"+videoPath);
		
		// The path must contain a dot after its last slash, or the second substring throws.
		// Example: "/x/out/song_1.mp3" gives lastname "song_1.mp3" and strname "song_1", so the
		// thumbnail looked up is "song_1.jpg".
		String lastname = videoPath.substring(videoPath.lastIndexOf("/") + 1);
		String strname = lastname.substring(0, lastname.lastIndexOf("."));
		
		ivScreen = findViewById(R.id.ivScreen);
		
		try {
			// The thumbnail lives under the app's folder on external storage when it is mounted,
			// otherwise in internal files; any failure is swallowed and the image view keeps
			// whatever it showed.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				
				mFileTemp = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName(), strname +".jpg");
			} else {
				mFileTemp = new File(getFilesDir(), strname + ".jpg");
			}
			
			
			if (mFileTemp.exists()) {

				 myBitmap = BitmapFactory.decodeFile(mFileTemp.getAbsolutePath());
				 // An existing file that fails to decode leaves the layout's default image in
				 // place rather than the fallback drawable.
				 if (myBitmap != null) {
					ivScreen.setImageBitmap(myBitmap);
				}				
			} else {
				ivScreen.setImageResource(R.drawable.audio_thumb_2);
			}
		} catch (Exception e) {}
		

		videoview.setOnErrorListener(new ErrorListener());
		videoview.setOnPreparedListener(new PreparedListener());
		videoview.setOnCompletionListener(new CompletionListener());
		
		btnPlayVideo = findViewById(R.id.btnPlayVideo);
		// VideoView keeps a single completion listener, so this call replaces CompletionListener
		// and ResetOnCompletionListener is the one that runs at the end of playback.
		videoview.setOnCompletionListener(new ResetOnCompletionListener());

		flVideoView = findViewById(R.id.flVideoView);
		
		File file = new File(videoPath);
		
		if (file.exists()) {
			file.getName().split("_", 2);
		}
		
		btnPlayVideo.setOnClickListener(onclickplayvideo);
		flVideoView.setOnClickListener(onclickplayvideo);
	
		btn_makering  = findViewById(R.id.btn_makering);
		btn_makering.setOnClickListener(new RingtoneClickListener());

		TextView visitMyAlbum = findViewById(R.id.btn_visit_my_album);
		visitMyAlbum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// CLEAR_TOP brings an existing album screen to the front instead of stacking
				// another copy, and finish drops this screen from the back stack.
				startActivity(new Intent(VideoViewActivity.this,MyCreationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP ));
				finish();
			}
		});
		
		txt_path = findViewById(R.id.txt_path);
		txt_path.setText(videoPath);
		
	}
	
	private void startRingEditor() {
		try {

			// The file path is passed as the intent data, and the class name is set explicitly so
			// the edit request goes to the app's own editor rather than an outside chooser.
			final Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(videoPath));
			intent.putExtra("was_get_content_intent", false);
			intent.setClassName(getPackageName(), "talvotia.videotompthree.EditAudioActivity");
			startActivity(intent);
		} catch (final Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
		}
	}
	
	class RingtoneClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			Log.e("", "Ring tone path "+videoPath);
			startRingEditor();
		}
		
	}

	OnClickListener onclickdeletevideo = new OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View ov) {
			// Playback is paused before the dialog opens so the seek updates stop and isPlay
			// matches the play icon once the dialog closes.
			if (videoview.isPlaying()) {
				videoview.pause();
				handler.removeCallbacks(seekrunnable);
				btnPlayVideo.setImageResource(R.drawable.play);
				isPlay = false;
			}

			
			DialogInterface.OnClickListener confirm = new DeleteConfirmListener();
			// Both buttons share one listener, which tells them apart by the button constant it
			// receives.
			new AlertDialog.Builder(ov.getContext())
					.setMessage("Delete this MP3?")
					.setPositiveButton("Yes", confirm)
					.setNegativeButton("No", confirm).show();
		}

		class DeleteConfirmListener implements DialogInterface.OnClickListener{

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					// The file and its media-store row are removed at once; the progress dialog
					// and the 2000 ms delay only hold the screen before runnable returns the
					// result and finishes.
					deleteTmpFile(videoPath);
					pd = new ProgressDialog(VideoViewActivity.this);
					pd.setMessage("Deleting...");
					pd.show();
					 
					handler.postDelayed(runnable, 2000);

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			
			}
			
		}
	};
	
	class PlayClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			Log.e("","play status "+isPlay);
			
			// Pausing shows the still image and play icon again; resuming first seeks to the seek
			// bar's position so a drag made while paused takes effect.
			if (isPlay) {
				videoview.pause();
				handler.removeCallbacks(seekrunnable);
				btnPlayVideo.setVisibility(View.VISIBLE);
				ivScreen.setVisibility(View.VISIBLE);
				btnPlayVideo.setImageResource(R.drawable.play);
			}
			else{
				videoview.seekTo(seekVideo.getProgress());
				videoview.start();
				handler.postDelayed(seekrunnable, 200);
				// Needed because the completion listener hides the video view when playback ends.
				videoview.setVisibility(View.VISIBLE);
				btnPlayVideo.setVisibility(View.VISIBLE);
				btnPlayVideo.setImageResource(R.drawable.pause);
			}
			
			isPlay=!isPlay;
		}
	}
	
	class  BackClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
		
	}
	
	OnClickListener onclickplayvideo = new PlayClickListener();
	
	class ErrorListener implements OnErrorListener{

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
			// Returning true marks the error as handled, so the player neither shows its own error
			// dialog nor calls the completion listener.
			return true;
		}
		
	}
	
	class PreparedListener implements OnPreparedListener{

		@Override
		public void onPrepared(MediaPlayer player) {
			duration = videoview.getDuration();
			// With max set to the duration, seek bar progress equals the play position in
			// milliseconds.
			seekVideo.setMax(duration);
			tvStartVideo.setText("00:00");
			try {
				tvEndVideo.setText(formatTimeUnit(duration));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	OnClickListener onclicksharevideo = new ShareClickListener();
	
	class ShareClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			
			

			if (videoview.isPlaying()) {
				videoview.pause();
				handler.removeCallbacks(seekrunnable);
				btnPlayVideo.setImageResource(R.drawable.play);
				isPlay = false;
			}
			
			Intent intent = new Intent(Intent.ACTION_SEND);  
			intent.putExtra(Intent.EXTRA_SUBJECT, "Video To MP3");
			intent.setType("audio/*");  
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));  
			intent.putExtra(Intent.EXTRA_TEXT, "video");  
			startActivity(Intent.createChooser(intent, "Where to Share?"));  
		}
	}
	
	
	String videoPath="";
	
	@Override
	public void onBackPressed() {
		if (videoview != null && videoview.isPlaying()) {
			videoview.pause();
		}
		finish();
	}
	
	ProgressDialog pd = null;
	int pos = 0;
	
	/**
	 * Posted 2000 ms after a confirmed delete; it returns RESULT_OK with pos under "position" to
	 * the caller and closes the screen.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			pd.dismiss();
			handler.removeCallbacks(runnable);
			Intent intent =new Intent();
			intent.putExtra("position", pos);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	
	
	

	/**
	 * Rewinds to the start, hides the video behind the still image, and clears isPlay so the next
	 * tap starts playback again.
	 */
	class ResetOnCompletionListener implements OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer mp) {
			videoview.setVisibility(View.GONE);
			ivScreen.setVisibility(View.VISIBLE);
			btnPlayVideo.setImageResource(R.drawable.play);
			videoview.seekTo(0);
			seekVideo.setProgress(0);
			tvStartVideo.setText("00:00");
			handler.removeCallbacks(seekrunnable);
			isPlay =false;
		}
		
	}
	
	class CompletionListener implements OnCompletionListener{

		@Override
		public void onCompletion(MediaPlayer arg0) {
			videoview.setVisibility(View.GONE);
			ivScreen.setVisibility(View.VISIBLE);
			btnPlayVideo.setImageResource(R.drawable.play);
			btnPlayVideo.setVisibility(View.VISIBLE);
			videoview.seekTo(0);
			seekVideo.setProgress(0);
			tvStartVideo.setText("00:00");
			handler.removeCallbacks(seekrunnable);
		}
		
	}
	
	
	Runnable seekrunnable = new SeekUpdater();
	
	class SeekUpdater implements Runnable{

		@Override
		public void run() {
			// Re-posts itself every 200 ms while playing and stops when the position equals the
			// duration exactly. Once playback is no longer running, it moves the bar and label to
			// the end instead.
			if (videoview.isPlaying()) {
				int currentPos = videoview.getCurrentPosition();
				seekVideo.setProgress(currentPos);
				
					try {
						tvStartVideo.setText(formatTimeUnit(currentPos));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				
				// The position has to match the duration to the millisecond for this branch to
				// run.
				if (currentPos == duration) {
					seekVideo.setProgress(0);
					tvStartVideo.setText("00:00");
					handler.removeCallbacks(seekrunnable);
				} else {
					handler.postDelayed(seekrunnable, 200);
				}
				
			} else {
				seekVideo.setProgress(duration);
				try {
					tvStartVideo.setText(formatTimeUnit(duration));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				handler.removeCallbacks(seekrunnable);
			}
		}
		
	}
	
	
	public void deleteTmpFile(String path) {
		
		File file = new File(path);
		if (file.exists()) {
			file.delete();
			// The row is matched on the DATA column equal to the full path, so only a media-store
			// entry stored under that exact path is removed.
			getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + " =?", new String[]{ path });
		}
	}
	
	boolean isPlay = false;
	
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Cancels a pending post-delete runnable so it cannot call finish or dismiss a dialog
		// after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	
	  
	  public void SearchSong(Context context,String path){

		  String[] projection = {
			      MediaStore.Audio.Media.DATA,
			      MediaStore.Audio.Media._ID,
			      MediaStore.Audio.Media.ALBUM,
			      MediaStore.Audio.Media.ALBUM_ID
			      };

			  // Matches any audio row whose stored path contains the given path, newest _ID first.
			  Cursor cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,projection,MediaStore.Audio.Media.DATA + "  like ?",
					  new String[]{"%" +path  + "%"}, " " + MediaStore.Audio.Media._ID + " DESC");
			
			  
			  int counter = cursor.getCount();
			  Log.e("", "count"+counter);

			  if (counter>0) {
				  cursor.moveToFirst();

				  for (int i = 0; i < counter ; i++) {

				    Uri.withAppendedPath(
				       MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,

				    		ContentUtill.getLong(cursor));

				  String strpath =  cursor.getString(
						  cursor.getColumnIndex(MediaStore.Audio.Media.DATA));


				  String album = cursor.getString(
				     cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

				  long albumId = cursor.getLong(
						     cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
				  
				  Log.e("", "path"+strpath);
				  Log.e("", "album "+album);
				  Log.e("", "album_id"+albumId);
				  
				  
				  // Builds the album-art URI from the row's album id; each row overwrites the
				  // image, so the last row read, the one with the lowest matching _ID, is the one
				  // left on screen.
				  Uri album_uri = ContentUris.withAppendedId(
							      Uri.parse("content://media/external/"
							        + "audio/albumart"), albumId);
				  
				  Log.e("", "album_uri"+album_uri.toString());
				  
				  try {
					  Bitmap bm =  MediaStore.Images.Media.getBitmap(context.getContentResolver(), album_uri);
					  ivScreen.setImageBitmap(bm);
					} catch (Exception e){
						 e.printStackTrace();
						
						// When the album art cannot be loaded, a bundled player image is shown
						// instead.
						Bitmap originalImg =BitmapFactory.decodeResource(context.getResources(), R.drawable.mp3_player);
						ivScreen.setImageBitmap(originalImg);
					} 
				  
				
				  cursor.moveToNext();
				  }
				}
			  }


	@Override
	public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
		// Only drags by the user seek the player; the SeekUpdater's own setProgress calls arrive
		// with fromUser false and are ignored, so they do not seek back into the playback.
		if(fromUser){
			videoview.seekTo(progress);
			try {
				tvStartVideo.setText(formatTimeUnit(progress));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		
	}
	
	public static String formatTimeUnit(long millis) throws ParseException {
		
	    // Minutes are not wrapped at an hour. Example: 125000 ms gives 2 minutes and 125 - 120 = 5
	    // seconds, "02:05"; 3725000 ms gives "62:05".
	    return String.format("%02d:%02d",
	        TimeUnit.MILLISECONDS.toMinutes(millis),
	        TimeUnit.MILLISECONDS.toSeconds(millis) - 
	        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
	        );
	}
	
}

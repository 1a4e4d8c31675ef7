/*
 * Runs a foreground service that uploads recorded video parts in order on its own handler thread,
 * then polls the server until the finished video can be downloaded. The activity drives it through
 * LocalBinder: uploadPart queues each part with a rising part number, and each server reply
 * carries the uuid used for the next upload. When a reply is marked final, its url is polled every
 * 4 seconds, and the downloaded file's path, page url and promo code are saved in the "prefs"
 * shared preferences. RecordingState is shared with the activity through the binder and is set to
 * 1 while rendering and 2 once downloaded. onStartCommand must run before any upload, since it
 * creates the thread and handler that every upload and poll posts to.
 */
package nl.galvotor.selfideoclip.shared;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import nl.galvotor.selfideoclip.shared.data.RecordingState;

import org.apache.commons.io.FileUtils;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class UploadService extends Service {

	private static final String TAG = "UploadService";
	/**
	 * Id of the ongoing foreground notification; the finished-video notification uses 1002, so the
	 * two do not replace each other.
	 */
	private static final int ONGOING_NOTIFICATION_ID = 1001;
	/**
	 * Created in onStartCommand; uploads and polls all run serially on this one thread, so parts
	 * go out one at a time in queue order.
	 */
	private HandlerThread mHandlerThread;
	private Handler mHandler;
	private APIService mAPI;
	private RecordingState mState;
	private LocalBinder mBinder = new LocalBinder();
	/**
	 * Activity currently attached, or null; when null at download time a notification is sent
	 * instead.
	 */
	private VideoRecordActivity mActivity;
	/**
	 * Next part number handed out by uploadPart, starting at 1 after reset.
	 */
	private int mCurrentPart;
	/**
	 * Final upload result, kept so the poll can save its page url and promo code.
	 */
	private Result mResult;
	/**
	 * Guards onStartCommand so repeated startService calls do not create a second thread.
	 */
	private boolean mStarted;
	private VideoRecordApplication mApp;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}


	/**
	 * Parsed from the result JSON of each upload; "final" marks the last part, after which url
	 * points to the video to poll.
	 */
	public static class Result {
		@SerializedName("final")
		public boolean isFinal;
		public String uuid;
		public String url;
		public String promocode;
		public String pageurl;
	}

	/**
	 * Schedules one check of the video url 4 s later on the upload thread; a non-200 reply or an
	 * I/O error schedules the next check, so polling goes on until an HTTP 200.
	 */
	private void pollVideoFile() {
		// Poll every 4 seconds
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.v(TAG, "POLL: " + mState.getVideoUrl());
				Request request = new Request.Builder()
				.url(mState.getVideoUrl()).build();
				
				try {
					Response response = new OkHttpClient().newCall(request).execute();
					if (response.code() == 200) {
						Log.v(TAG, "Downloading...");
						// The target name comes from the current uuid, which the last upload reply
						// set.
						FileUtils.copyInputStreamToFile(response.body().byteStream(), getOutputVideoFile());
						Log.v(TAG, "Download done.");
						// State 2 marks the video as downloaded.
						mState.setState(2);
						getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
							.putString("videofile", getOutputVideoFile().getAbsolutePath())
							.putString("pageurl", mResult.pageurl)
							.putString("promocode", mResult.promocode)
							.commit()
							;
						// An attached activity switches to playback at once; otherwise a
						// notification lets the user reopen it.
						if (mActivity != null) {
							mActivity.videoDone();
						}
						else {
							Log.v(TAG, "Send notification?");
							sendNotification();
						}
						// Ends the service and its thread, so no further poll or upload runs after
						// the download. A bound service outlives stopSelf, so a later start sets up
						// a new thread.
						stopSelf();
						mHandlerThread.quit();
						mStarted = false;
					} else {
						Log.v(TAG, "Video not ready yet, HTTP: " + response.code());
						// Closing the body releases the connection before the next poll.
						response.body().close();
						pollVideoFile();
					}
				} catch (IOException e) {
					e.printStackTrace();
					pollVideoFile();
				}
			}
		}, 4000);
	}

    /**
     * Posts a tappable notification with id 1002 that cancels itself on tap and brings
     * VideoRecordActivity to the front.
     */
    private void sendNotification() {
		Intent startIntent = new Intent(this, VideoRecordActivity.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		PendingIntent p = PendingIntent.getActivity(this, 101, startIntent, 0);
		Notification notification = new Notification.Builder(this)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentIntent(p)
			.setAutoCancel(true)
			.setContentTitle("Videoclip ready!")
			.setContentText("Click to watch your video")
			.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
			.build();
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(
				1002,
				notification
				);
	}


	/**
	 * Handed to the activity in the same process; its methods run on the caller's thread and pass
	 * upload work to mHandler.
	 */
	public class LocalBinder extends Binder {
		
		public RecordingState getState() {
			return mState;
		}
		
		/**
		 * Quitting the thread drops any queued uploads and polls before the service is stopped.
		 */
		public void stop() {
			mHandlerThread.quit();
			stopSelf();
		}

		public void uploadPart(final String file) {
			// The number is taken on the caller's thread when queued, so parts keep their
			// recording order even when one is retried.
			final int part = mCurrentPart++;
			mHandler.post(
				new Runnable() {
					@Override
					public void run() {
						Log.v(TAG, "Upload part " + part);

						for (String k : mApp.getUploadParameters().keySet()) {
							Log.v(TAG, "- " + k + ": " + mApp.getUploadParameters().get(k));
						}

						APIResponse r = null;
						try {
							// The uuid from the previous reply ties this part to the same
							// recording; the first part uses the uuid of a fresh RecordingState.
							r = mAPI.addFile(
								mApp.getProject(), 
								mState.getUuid(), 
								new TypedFile("video/mp4", new File(file)), 
								part,
								mApp.getUploadParameters()
							);
						} catch (RetrofitError e) {
							e.printStackTrace();
						}
						
						System.out.println(r);
						// Without an answer or its "result" the local part is kept and sent again
						// after 4 s, ahead of the later parts.
						if (r == null || !r.hasResult()) {
							// Sleeping on the upload thread holds back every other queued upload
							// and poll for those 4 s.
							SystemClock.sleep(4000);
							mHandler.postAtFrontOfQueue(this);
							return;
						}
						Log.v(TAG, "...done");
						// The local file is deleted only after a reply with a result.
						if (!new File(file).delete()) {
							Log.e(TAG, "Error deleting file " + file);
						}
						Result result = new Gson().fromJson(r.getResult(), Result.class);
						// Update UUID for next upload
						mState.setUuid(result.uuid);
						
						// All done?
						if (result.isFinal) {
							// State 1 means rendering; the activity shows the progress screen when
							// it rebinds in this state.
							mState.setVideoUrl(result.url);
							mState.setState(1);
							pollVideoFile();

							Log.v(TAG, "Uploads done");
							// Set after pollVideoFile is queued, but the poll runs on this same
							// thread at least 4 s later, so mResult is set by then.
							mResult = result;
						}
					}
				}
				);
		}
		
		public void reset() {
			UploadService.this.reset();
		}

		/**
		 * The activity registers itself on connect and clears this with null on pause.
		 */
		public void setActivity(VideoRecordActivity activity) {
			mActivity = activity;
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();
		mStarted = false;
		mAPI = new APIServiceBuilder(this).build();
		mApp = (VideoRecordApplication)getApplication();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart by the system delivers a null intent, which sets nothing up here.
		if (!mStarted && intent != null) {
			Notification notification = buildServiceNotification();
			startForeground(ONGOING_NOTIFICATION_ID, notification);
			mHandlerThread = new HandlerThread("Uploader");
			mHandlerThread.start();
			mHandler = new Handler(mHandlerThread.getLooper());
			reset();
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}


	/**
	 * Begins a new recording: part numbers from 1, a fresh RecordingState, and all queued uploads
	 * and polls dropped; mHandler must already exist, so onStartCommand has to run first.
	 */
	public void reset() {
		mCurrentPart = 1;
		mState = new RecordingState();
		mStarted = true;
		mHandler.removeCallbacksAndMessages(null);
	}


	private Notification buildServiceNotification() {
		Intent startIntent = new Intent(this, VideoRecordActivity.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		PendingIntent p = PendingIntent.getActivity(this, 101, startIntent, 0);
		Notification notification = new NotificationCompat.Builder(this)
			.setOngoing(true)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentIntent(p)
			.setContentTitle("Uploading")
			.setContentText("Videoclip is processing, please wait")
			.build();
		return notification;
	}

	
	/**
	 * Builds <external storage>/<project>/<uuid>.mp4, creating the folder when absent; the name
	 * follows the current uuid.
	 */
	public File getOutputVideoFile() {
		File mediaStorageDir = new File(Environment
				.getExternalStorageDirectory(), mApp.getProject());
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				System.out.println("Failed to create dir");
			}
		}
		File mediaFile = new File(mediaStorageDir, mState.getUuid() + ".mp4");
		System.out.println(mediaFile.toString());
		return mediaFile;
	}

}

/*
 * Hosts the recording flow in one container, swapping fragments under the tag "main" as the flow
 * moves on. On first creation it asks the server whether the project's service is up: if not it
 * shows an offline screen, if a downloaded video is already saved in "prefs" it shows playback,
 * otherwise it starts and binds UploadService. Once bound it registers itself with the service,
 * sends recorded files through the binder and gets videoDone when the clip is ready. onPause
 * detaches from the service and finishes the activity unless playback is shown.
 */
package nl.galvotor.selfideoclip.shared;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.JsonObject;

import java.io.File;

import nl.galvotor.selfideoclip.shared.ui.GenericPlaybackFragment;
import nl.galvotor.selfideoclip.shared.ui.UploadProgressFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VideoRecordActivity extends BaseActivity {
	private static final String TAG = "VideoRecordActivity";
	private ServiceConnection mServiceConnection;
	private UploadService.LocalBinder mServiceInterface;
	private APIService mAPI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_record);
		mAPI = new APIServiceBuilder(this).build();
		if (savedInstanceState == null) {
			start();
		}
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	public VideoRecordApplication getApp() {
		return mApp;
	}
	
	private void start() {
		mAPI.checkService(
				mApp.getProject(),
				new Callback<APIResponse>() {
					@Override
					public void success(APIResponse apiResponse, Response response) {
						JsonObject r = apiResponse.getResult();
						// A missing result, a missing "service" key or a false value all count as
						// offline.
						if (r == null || !r.has("service") || !r.get("service").getAsBoolean()) {
							showFragment(new AppOfflineFragment());
						} else {
							// A saved video path means an earlier run already downloaded the clip.
							if (getVideoFile() != null) {
								showFragment(mApp.getPlaybackFragment());
							} else {
								ensureUploadService();
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						error.printStackTrace();
						showFragment(new AppOfflineFragment());
					}
				}
				);
	}
	
	/**
	 * Make sure the upload service is running and bind to it.
	 */
	private void ensureUploadService() {
		Intent service = new Intent(this, UploadService.class);
		startService(service);
		mServiceConnection = new ServiceConnection() {
			
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mServiceInterface = (UploadService.LocalBinder)binder;
				Log.v(TAG, "Bound to service!");
				mServiceInterface.setActivity(VideoRecordActivity.this);
				
				// Restore state machine: a service that is rendering keeps its state, any other starts afresh.
				if (mServiceInterface.getState().getState() == 1) {
					showFragment(new UploadProgressFragment());
				} else {
					// Reset drops queued uploads and starts part numbering at 1 for the new
					// recording.
					mServiceInterface.reset();
					showFragment(mApp.getAppStartFragment());
				}
				
			}
			
			public void onServiceDisconnected(ComponentName name) {
				mServiceInterface.setActivity(null);
				mServiceInterface = null;
			}
		};
		// With flags 0 the bind does not create the service, so the startService call above is
		// what makes it exist and run onStartCommand.
		bindService(service, mServiceConnection, 0);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mServiceConnection != null) {
			if (mServiceInterface != null) {
				mServiceInterface.setActivity(null);
				// Stop the service if it is still in its initial state
				if (mServiceInterface.getState().getState() == 0) {
					// Only state 0 stops the service; while rendering it keeps polling in the
					// background.
					mServiceInterface.stop();
				}
			}
			// unbindService throws when this connection is not bound, which the catch absorbs.
			try {
				unbindService(mServiceConnection);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		}
		// Any other screen finishes the activity on pause, so returning later creates a new
		// activity that runs start() again.
		if (!(getSupportFragmentManager().findFragmentByTag("main") instanceof GenericPlaybackFragment)) {
			// Keep the activity alive while playback is shown
			finish();
		}
	}

	
	public void recordingDone() {
		showFragment(new UploadProgressFragment());
	}
	
	
	public int showFragment(Fragment fragment) {
		// commitAllowingStateLoss lets fragment swaps from network and service callbacks go
		// through even after state is saved.
		return getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "main").commitAllowingStateLoss();
	}



	/**
	 * Forgets the saved video and restarts the activity, which checks the service again and leads
	 * to a new recording.
	 */
	public void reset() {
		getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
		.remove("videofile")
		.apply();
		finish();
		startActivity(new Intent(this, getClass()));
	}



	public void videoRecorded(File file) {
		// The service deletes the file after a successful upload.
		mServiceInterface.uploadPart(file.getAbsolutePath());
	}



	/**
	 * Called by the service once the video is downloaded and its path saved.
	 */
	public void videoDone() {
		System.out.println("Video done!");
		showFragment(mApp.getPlaybackFragment());
	}


	public void startRecordingFlow() {
		showFragment(VideoRecordFragment.newInstance(mApp.getRecordFragmentLayout()));
	}



	/**
	 * Returns null when no video has been saved yet.
	 */
	public File getVideoFile() {
		String file = getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("videofile", null);
		if (file != null) {
			return new File(file);
		} return null;
	}

	public String getPageURL() {
		return getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("pageurl", null);
	}


	public APIService getAPI() {
		return mAPI;
	}


}

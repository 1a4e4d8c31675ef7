/*
 * Base application class that each app extends to supply its project name, fragments, layouts,
 * resources and share texts through abstract methods. It also holds a map of extra upload
 * parameters, created in onCreate, that UploadService sends with every uploaded part.
 */
package nl.galvotor.selfideoclip.shared;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Locale;

import nl.galvotor.selfideoclip.shared.data.VideoConfig;
import nl.galvotor.selfideoclip.shared.ui.GenericPlaybackFragment;

public abstract class VideoRecordApplication extends Application {
	/**
	 * Filled through setUploadParameter; a repeated key replaces its earlier value.
	 */
	private HashMap<String, String> mUploadParameters;

	/**
	 * Returns the map itself, so later changes show up in later uploads.
	 */
	public HashMap<String, String> getUploadParameters() {
		return mUploadParameters;
	}

	public abstract Fragment getAppStartFragment();
	/**
	 * Sent by the services in API calls and used as the storage folder name for downloaded videos.
	 */
	public abstract String getProject();
	public abstract int getCountdownResource();
	public abstract String getCountdownSound(int index);
	public abstract String getTwitterShareText(String pageurl);
	public abstract String getInstagramShareText(String pageurl);
	public abstract GenericPlaybackFragment getPlaybackFragment();
	public abstract int getRecordFragmentLayout();
	public abstract int getProgressFragmentLayout();
	public abstract Uri getWaitingVideoURI(Context context);
	public abstract Locale getLocale();
	public abstract VideoConfig buildConfiguration();

	@Override
	public void onCreate() {
		super.onCreate();

		mUploadParameters = new HashMap<String, String>();
	}

	public void setUploadParameter(String key, String value) {
		mUploadParameters.put(key, value);
	}
}

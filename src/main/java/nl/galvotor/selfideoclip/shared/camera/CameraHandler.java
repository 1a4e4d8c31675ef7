package nl.galvotor.selfideoclip.shared.camera;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
* Handles the camera and recording.
*/
public class CameraHandler {

    private static final String TAG = "CameraHandler";
    /**
     * Subfolder of the external storage root where recordings go; shared by getMediaFilename and
     * getOutputMediaFile.
     */
    private static final String FOLDER_NAME = "Temporary";


    /** Must be acted upon by the calling activity */
    public interface Callback {

        /**
         * Is invoked after the time limit of the recording has reached.
         *
         * @param file    the video
         */
        void videoRecorded(File file);

    }

    private final CameraHandler.Callback callback;

    private boolean isPreviewing;
    private boolean isRecording;

    private Camera mCamera;
    private int mCameraId;
    private File mMediaFile;
    private MediaRecorder mMediaRecorder;
    private CamcorderProfile mProfile;

    private int cameraType;
    private final TextureView mPreview;
    private int mUsedCameraType;
    private final Handler mPrepareHandler = new Handler();
    private CameraPrepareTask mPrepareTask;

    /**
     * Only stores its arguments; the camera opens later through onResume or prepareCameraAsync.
     * Must be called from a thread with a Looper, which runs the delayed camera preparation.
     * cameraType is 0 or 1, and 1 gets the 270 degree orientation hint.
     */
    public CameraHandler(CameraHandler.Callback main, TextureView preview, int cameraType) {
        this.callback = main;
        this.mPreview = preview;
        this.cameraType = cameraType;
    }

    /** Call in onResume */
    public void onResume() {
        prepareCameraAsync();
    }

    /**
     * The camera is reopened only when the type actually changes; passing the current value does
     * nothing.
     */
    public void setCameraType(int cameraType) {
        if(cameraType != this.cameraType) {
            this.cameraType = cameraType;
            prepareCameraAsync();
        }
    }

    /**
     * After 400 ms, any open camera is released and a fresh one is opened on a background thread.
     */
    public void prepareCameraAsync() {
        mPrepareHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Release first so this object no longer holds the camera that prepareCamera is
                // about to open.
                releaseCamera();
                mPrepareTask = new CameraPrepareTask();
                mPrepareTask.execute(null, null, null);
            }
        }, 400);
    }

    /** Call in onPause. A preparation still to come is dropped, one under way releases its camera. */
    public void onPause() {
        mPrepareHandler.removeCallbacksAndMessages(null);
        if (mPrepareTask != null) {
            mPrepareTask.cancel(false);
        }
        releaseMediaRecorder();
        isRecording = false;
        releaseCamera();
    }

    /**
     * Runs on the AsyncTask worker thread. Returns false when no camera, no supported profile or
     * no usable preview texture is found.
     */
    private boolean prepareCamera() {
        mUsedCameraType = cameraType;
        mCameraId = CameraHelper.getDefaultCamera(mUsedCameraType);
        // -1 means no camera of the requested type. Falls back to the other type, and
        // mUsedCameraType records the type that was actually opened.
        if (mCameraId == -1) {
            // try the other camera
            mUsedCameraType = cameraType == 0 ? 1 : 0;
            mCameraId = CameraHelper.getDefaultCamera(mUsedCameraType);
        }
        if (mCameraId != -1) {
            try {
                mCamera = Camera.open(mCameraId);
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera is in use or unavailable: " + e.getMessage());
                return false;
            }
            // Only the preview is rotated here; the recorded video's rotation is set separately
            // with setOrientationHint.
            mCamera.setDisplayOrientation(90); // portrait

            // Listed in order of preference; the first profile the camera supports is used.
            final int[] qualityPrefs =
                    {
                        CamcorderProfile.QUALITY_480P,
                        CamcorderProfile.QUALITY_LOW,
                        CamcorderProfile.QUALITY_CIF,
                        CamcorderProfile.QUALITY_QVGA,
                        CamcorderProfile.QUALITY_QCIF,
                    };
            int qualityPref = -1;
            for (int i : qualityPrefs) {
                if (CamcorderProfile.hasProfile(mCameraId, i)) {
                    qualityPref = i;
                    break;
                }
            }
            if (qualityPref == -1) {
                System.err.println("No supported camcorder profile found!!!");
                return false;
            }
            else {
                mProfile = CamcorderProfile.get(mCameraId, qualityPref);
                System.out.println(String.format("Will record video at %sx%s",
                        mProfile.videoFrameWidth, mProfile.videoFrameHeight));
            }

            // The preview size equals the recorded frame size, so the preview crop matches the
            // video.
            Camera.Parameters parameters = mCamera.getParameters();
            // Sets the recording size
            parameters.setPreviewSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
            mCamera.setParameters(parameters);
            try {
                mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
            }
            catch (IOException e) {
                Log.e(TAG, "Surface texture is unavailable or unsuitable" + e.getMessage());
                return false;
            }

            mCamera.startPreview();
            // Depends on mProfile having been set above.
            setPreviewCrop();

            return true;
        } else {
            System.err.println("No usable camera found.");
            return false;
        }

    }

    /**
     * The display is rotated 90 degrees, so the view's width shows the frame height. Example: a
     * 1080x1920 view and a 720x480 profile give 1080/480 = 2.25, then 2.25 / (1920/720) = 0.84375
     * as the vertical scale about the centre.
     */
    private void setPreviewCrop() {
        // Crop preview to match aspect ratio
        // Note that frame height & width have been swapped
        // Also, the width is determined by the remaining surface width (due to the 90 degree orientation)
        mPreview.post(new Runnable() {
            @Override
            public void run() {
                int viewWidth = mPreview.getWidth();
                int viewHeight = mPreview.getHeight();
                float scaleY = (float) viewWidth / mProfile.videoFrameHeight; // scale to fill height
                scaleY /= (float) viewHeight / mProfile.videoFrameWidth; // crop it relative to width

                Matrix m = new Matrix();
                m.setScale(1,scaleY, viewWidth / 2.0F, viewHeight / 2.0F);
                mPreview.setTransform(m);
            }
        });
    }

    public CamcorderProfile getRecordingProfile() {
        return mProfile;
    }

    /**
     * Can be called repeatedly; it does nothing once the camera is released.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Only flips the stored type. The open camera stays unchanged until prepareCameraAsync runs.
     */
    public void toggleFrontFacing() {
        cameraType = cameraType == 0 ? 1 : 0;
    }

    /**
     * Relocks the camera that startRecording handed to the recorder, so the preview can use it
     * again.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            mCamera.lock();           // lock camera for later use
        }
    }

    /**
     * Returns false when there is no preview, a recording is already running, no camera is open,
     * no file can be made, or prepare or start fails. When durationMS is reached, the recording
     * stops and the callback receives the file.
     */
    public boolean startRecording(int durationMS) {
        if (!isPreviewing) {
            return false;
        }
        if (isRecording) {
            return false;
        }
        mMediaFile = getMediaFilename();
        if (mCamera == null || mMediaFile == null) {
            return false;
        }
        mMediaRecorder = new MediaRecorder();
        // The camera must be unlocked before setCamera so MediaRecorder can take it;
        // releaseMediaRecorder relocks it.
        mCamera.unlock();

        // Step 1: Unlock and set camera to MediaRecorder
        mMediaRecorder.setCamera(mCamera);

        // Step 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // The sources must be set before setProfile. Type 1 gets 270 degrees and the other type 90
        // degrees, matching the portrait preview.
        mMediaRecorder.setOrientationHint(mUsedCameraType == 1 ? 270 : 90);

        // Step 4: Set a CamcorderProfile
        mMediaRecorder.setProfile(mProfile);

        // Step 5: Set the output file
        mMediaRecorder.setOutputFile(mMediaFile.toString());

        // Set the duration
        mMediaRecorder.setMaxDuration(durationMS);

        // Register callbacks
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int i, int i2) {
                if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    System.out.println("reached end");
                    // The recorder is released before the file is handed to the callback.
                    stopRecording();
                    callback.videoRecorded(mMediaFile);
                }
            }
        });


        // Step 6: Prepare configured MediaRecorder
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            // Releasing here also relocks the camera for the preview.
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }

        System.out.println("started!");
        // start is only valid after a successful prepare.
        try {
            mMediaRecorder.start(); // Camera is available and unlocked, MediaRecorder is prepared for recording
        } catch (RuntimeException e) {
            Log.d(TAG, "RuntimeException starting MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        System.out.println("started ok");
        isRecording = true;

        return true;
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be created. This
     * builds a path only, for example VID_a_2.mp4 for timeID "a" and part "2", and creates no
     * file.
     */
    public File getOutputMediaFile(String timeID, String part) {

        /** Check if we see the SDCARD */
        String state = Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        else {
            File mediaFile = null;

            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);

            if(!mediaStorageDir.exists()) {

                /** Give up if the directory can't be created */
                if(!mediaStorageDir.mkdirs()) {

                    /** Logging the error */
                    Log.d("CameraSample", "failed to create directory");
                    return null;
                }
            }

            /** Naming a file after the given ids */
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeID + "_" + part + ".mp4");


            System.out.println(mediaFile.toString());

            /** Returns the media file */
            return mediaFile;
        }
    }

    /**
     * Returns false when no recording is running.
     */
    private boolean stopRecording() {
        if(isRecording) {
            releaseMediaRecorder();
            mCamera.lock();
            System.out.println("stopped!");
            isRecording = false;
            return true;
        }
        return false;
    }

    public boolean isPreviewing() { return isPreviewing; }
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Async Camera Loading Task
     */
    private class CameraPrepareTask  extends AsyncTask<Void, Void, Void> {
        /**
         * Camera Loading Task Constructor
         */
        public CameraPrepareTask() {
        }

        /**
         * Async Camera Loading Background Process
         */
        @Override
        protected Void doInBackground(Void... param) {
            // Written from the worker thread; startRecording reads it to decide whether recording
            // may start.
            isPreviewing = prepareCamera();
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            super.onPostExecute(arg);
        }

        /** Paused while the camera opened: onPause found none to release, so it is released here. */
        @Override
        protected void onCancelled() {
            releaseCamera();
        }
    }

    /**
     * Creates a new timestamped video file in the temporary folder.
     */
    public File getMediaFilename() {
        File mediaFile = null;

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);

        if(!mediaStorageDir.exists()) {

            /** Give up if the directory can't be created */
            if(!mediaStorageDir.mkdirs()) {

                /** Logging the error */
                Log.d("CameraSample", "failed to create directory");
                return null;
            }
        }

        /** Naming a file based on date timing */
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + new Date().getTime() + ".mp4");


        System.out.println(mediaFile.toString());

        /** Returns the media file */
        return mediaFile;
    }


    /**
     * Requires an open camera, because mCamera is used without a check.
     */
    public void setPreview(SurfaceTexture surfaceTexture) {
        try {
            mCamera.setPreviewTexture(surfaceTexture);
        }
        catch (IOException e) {
            Log.e(TAG, "Surface texture is unavailable or unsuitable" + e.getMessage());
            e.printStackTrace();
        }
    }
}

/*
 * Runs a guided recording session as a sequence of configured stages, each of which first plays an
 * instruction video and then, depending on the stage type, waits for a continue tap, records a
 * camera clip after a spoken countdown, or asks for a code that a remote API checks. currentStage
 * is the shared cursor: determineNext advances it and loads and plays the stage video, and the
 * video's completion listener chooses the next step, which again ends in determineNext. The
 * sequence cannot start until the video TextureView delivers its surface, so
 * onSurfaceTextureAvailable makes the first call. Finished clips arrive through the CameraHandler
 * callback videoRecorded, which hands them to the parent and moves on; after the last stage the
 * parent is told recording is done. System, notification and DTMF sounds are muted while the
 * camera records and restored afterwards.
 */
package nl.galvotor.selfideoclip.shared;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;

import nl.galvotor.selfideoclip.driefm.AskUrlCodeStage;
import nl.galvotor.selfideoclip.shared.camera.CameraHandler;
import nl.galvotor.selfideoclip.shared.data.PlaybackStage;
import nl.galvotor.selfideoclip.shared.data.RecordingStage;
import nl.galvotor.selfideoclip.shared.data.Stage;
import nl.galvotor.selfideoclip.shared.data.VideoConfig;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the camera handler's callback for finished recordings and as the listener for the
 * instruction video's TextureView.
 */
public class VideoRecordFragment extends BaseFragment implements CameraHandler.Callback, TextureView.SurfaceTextureListener {
  private static final String TAG = "VideoRecordFragment";
  TextureView cameraSurface;
  private Timer videoTimer;
  private Handler videoHandler;
  private MediaPlayer videoPlayer;
  private View askUrlCodeContainer;
  private TextureView videoSurface;
  View playbackContinueButton;
  View playbackContainer;
  private View recordingContainer;
  ProgressBar progressBar;
  private View recordContinueButton;
  private Handler recordingHandler;
  /**
   * Countdown step still to be played; it starts at 3 and drops by one on each 600 ms tick until
   * it goes below zero.
   */
  private int countdownCount;
  private AudioManager mAudioManager;
  /**
   * Volume of each muted stream, keyed by AudioManager stream constant, saved by setMuteAll(true)
   * and read back by setMuteAll(false).
   */
  private HashMap<Integer, Integer> mVolumes;
  private VideoConfig mConfig;
  /**
   * Index into the configured stage list: -1 before the first stage, and equal to the list size
   * once every stage has run.
   */
  private int currentStage;
  View countdownView;
  private CameraHandler mCameraHandler;
  private MediaPlayer countdownMediaPlayer;
  private EditText urlCode;
  private View urlErrorText;
  /**
   * Set while a code check is in flight, so repeated Go presses send only one request; a failed
   * check clears it to allow a retry.
   */
  private boolean mValidating;
  private View cameraFlipButton;
  /**
   * The layout resource id travels in the arguments bundle, which onCreateView reads, so the same
   * fragment can inflate different screens.
   */
  public static Fragment newInstance(int layout){
    Fragment f = new VideoRecordFragment();
    Bundle args = new Bundle();
    args.putInt("layout", layout);
    f.setArguments(args);
    return f;
  }
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mVolumes = new HashMap<Integer, Integer>();
  }
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return getActivity().getLayoutInflater().inflate(getArguments().getInt("layout"), container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    videoPlayer = new MediaPlayer();
    if(videoPlayer.isPlaying()){
      videoPlayer.reset();
    }
    videoSurface = (TextureView) view.findViewById(R.id.videoSurface);
    videoSurface.setSurfaceTextureListener(this);
    cameraSurface = (TextureView) view.findViewById(R.id.textureView);
    playbackContinueButton = view.findViewById(R.id.playbackContinueButton);
    playbackContainer = view.findViewById(R.id.playbackContainer);
    recordingContainer = view.findViewById(R.id.recordingContainer);
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    recordContinueButton = view.findViewById(R.id.recordContinueButton);
    countdownView = view.findViewById(R.id.countdownView);
    countdownMediaPlayer = new MediaPlayer();
    cameraFlipButton = view.findViewById(R.id.cameraFlipButton);
    cameraFlipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The handler is paused and resumed right after the toggle, which cycles it with the new
        // facing setting.
        mCameraHandler.toggleFrontFacing();
        mCameraHandler.onPause();
        mCameraHandler.onResume();
      }
    });
    askUrlCodeContainer = view.findViewById(R.id.askUrlCodeContainer);
    askUrlCodeContainer.setVisibility(View.GONE);
    mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    // No stage has started yet; onSurfaceTextureAvailable checks for -1 so it makes only one first
    // call to determineNext.
    currentStage = -1;
    videoHandler = new Handler();
    videoTimer = new Timer();
    playbackContinueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handleVideoClick();
      }
    });
    playbackContinueButton.setVisibility(View.GONE);
    mConfig = mParent.getApp().buildConfiguration();
    // Starts with the front camera; a recording stage can switch the camera type in determineNext.
    mCameraHandler = new CameraHandler(this, cameraSurface, Camera.CameraInfo.CAMERA_FACING_FRONT);
    mParent.trackScreen("Record Page");
  }
  @Override
  public void onResume() {
    super.onResume();
    mCameraHandler.onResume();
  }

  /**
   * Moves to the next stage, or reports completion after the last one. It prepares the stage video
   * synchronously, sets up what the stage type needs, and attaches a completion listener that
   * decides what follows once the video ends.
   */
  private void determineNext(){
    currentStage++;
    // With three stages, the calls reach indices 0, 1 and 2, and the fourth call reaches 3, which
    // ends the session.
    if(currentStage == mConfig.getStages().size()){
      mParent.recordingDone();
    } else {
      final Stage stage = mConfig.getStages().get(currentStage);
      // A MediaPlayer must be reset before it can take a new data source, so each stage begins
      // from a reset.
      videoPlayer.reset();
      playbackContainer.setVisibility(View.GONE);
      try {
        videoPlayer.setDataSource(getActivity(), stage.getVideoURI(getActivity()));
        videoPlayer.prepare();
      } catch (IOException e) {
        e.printStackTrace();
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        return;
      }
      playbackContainer.setVisibility(View.VISIBLE);
      recordingContainer.setVisibility(View.GONE);
      if(stage instanceof PlaybackStage){
        playbackContinueButton.setVisibility(View.VISIBLE);
      } else if(stage instanceof RecordingStage){
        // The camera type is set while the instruction video plays, so it is in place before the
        // countdown.
        mCameraHandler.setCameraType(((RecordingStage) stage).getCameraType());
      }

      mParent.trackEvent("Recording stage" + (currentStage + 1), "Play video");
      videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          if(stage instanceof PlaybackStage){
            // With pause-at-end set, the video stays on screen and the continue button shown above
            // calls determineNext through handleVideoClick.
            if(!((PlaybackStage)stage).doPauseAtEnd()){
              determineNext();
            }

          } else if(stage instanceof RecordingStage){

            if(((RecordingStage) stage).waitBeforeCountdown()){
              showRecordingButton();
            } else {
              startRecordingCountdown();
            }

          } else if(stage instanceof AskUrlCodeStage){
            showUrlCodeEntry();
          }
        }
      });
      videoPlayer.start();

    }
  }

  /**
   * Swaps the video for the code-entry form and focuses it with the keyboard open. The Go action
   * on the keyboard triggers validation.
   */
  private void showUrlCodeEntry() {
    playbackContainer.setVisibility(View.GONE);
    askUrlCodeContainer.setVisibility(View.VISIBLE);
    urlErrorText = getView().findViewById(R.id.errorText);
    urlCode = (EditText) getView().findViewById(R.id.urlCode);
    urlCode.requestFocus();
    showKeyboard(urlCode);
    mValidating = false;
    urlCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // The event is consumed only for the Go action; other actions fall through to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_GO){
          result = true;
          if(!mValidating) {
            mValidating = true;
            validateUrlCode();
          }
        }
        return result;
      }});
  }

  /**
   * Sends the trimmed code to the API for the current project. A positive answer stores it and
   * continues to the next stage; a negative answer or a network failure shows the error text.
   */
  private void validateUrlCode(){
    final String actieid = urlCode.getText().toString().trim();
    mParent.getAPI().checkValidActieID(mApp.getProject(), actieid, new Callback<APIResponse>() {
      @Override
      public void success(APIResponse apiResponse, Response response) {
        JsonObject r = apiResponse.getResult();
        // A missing result or a missing flag counts as invalid, the same as an explicit false.
        if(r != null && r.has("validactieid") && r.get("validactieid").getAsBoolean()){
          System.out.println("go");
          askUrlCodeContainer.setVisibility(View.GONE);
          // The accepted code is saved under "actieid" in the app's upload parameters before the
          // next stage starts.
          mApp.getUploadParameters().put("actieid", actieid);
          hideKeyboard(urlCode);
          determineNext();
        } else {
          mValidating = false;
          urlErrorText.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void failure(RetrofitError error) {
        urlErrorText.setVisibility(View.VISIBLE);
        mValidating = false;
        error.printStackTrace();
      }
    });
  }

  /**
   * Lets the user choose when recording starts. The camera flip button is made visible here and
   * hidden again when the countdown begins.
   */
  private void showRecordingButton() {
    cameraFlipButton.setVisibility(View.VISIBLE);
    playbackContainer.setVisibility(View.GONE);
    recordingContainer.setVisibility(View.VISIBLE);
    countdownView.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
    recordContinueButton.setVisibility(View.VISIBLE);
    recordContinueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startRecordingCountdown();
      }
    });
    mParent.trackEvent("Recording stage" + (currentStage + 1), "Show start record button");

  }

  private void startRecordingCountdown(){
    cameraFlipButton.setVisibility(View.GONE);
    playbackContainer.setVisibility(View.GONE);
    recordingContainer.setVisibility(View.VISIBLE);
    recordContinueButton.setVisibility(View.GONE);
    countdownView.setVisibility(View.VISIBLE);
    // The countdown frame animation comes from the app's resource; it starts here and stops in
    // startRecording.
    countdownView.setBackgroundResource(mParent.getApp().getCountdownResource());
    AnimationDrawable frameAnimation =
        (AnimationDrawable) countdownView.getBackground();
    frameAnimation.start();
    progressBar.setVisibility(View.GONE);
    recordingHandler = new Handler();
    // Ticks play samples for 3, 2, 1 and 0 at 0, 600, 1200 and 1800 ms, and startRecording runs at
    // the 1800 ms tick.
    countdownCount = 3;
    nextCountdown();
    mParent.trackEvent("Recording stage" + (currentStage + 1), "Start countdown");
    System.out.println("start CD");
    // The camera starts at 1200 ms, while the last two countdown ticks are still running, and the
    // progress bar starts at 1800 ms.
    recordingHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        new AsyncTask<Void, Void, Void>(){
          @Override
          protected Void doInBackground(Void... voids) {
            // Sounds are muted before recording starts. The record time is read from the stage at
            // currentStage when this task runs.
            setMuteAll(true);
            int t = ((RecordingStage) mConfig.getStages().get(currentStage)).getRecordTime();
            mCameraHandler.startRecording(t);
            System.out.println("go!");
            return null;
          }
        }.execute();


      }
    }, 1200);

  }

  /**
   * Plays the sample for the current step, if the app has one, then either schedules the next tick
   * or ends the countdown.
   */
  private void nextCountdown() {
    String sample = mApp.getCountdownSound(countdownCount);
    if(sample!=null) {
      countdownMediaPlayer.reset();
      try {
    	  System.out.println(sample);
        // The sample name is resolved as a raw resource in this app's package.
        countdownMediaPlayer.setDataSource(mParent, Uri.parse("android.resource://" + mParent.getPackageName() + "/raw/" + sample));
        countdownMediaPlayer.prepare();
        countdownMediaPlayer.start();
      } catch (Throwable e){
        e.printStackTrace();
      }
    }
    countdownCount--;
    if(countdownCount < 0){
      startRecording();
    } else {
      recordingHandler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              nextCountdown();
            }
          }, 600
      );
    }
  }

  /**
   * Stops the countdown visuals and starts the progress bar. The camera was already started by the
   * delayed task in startRecordingCountdown.
   */
  private void startRecording() {
    AnimationDrawable frameAnimation =
        (AnimationDrawable) countdownView.getBackground();
    frameAnimation.stop();
    progressBar.setVisibility(View.VISIBLE);
    countdownView.setVisibility(View.GONE);
    int t = ((RecordingStage) mConfig.getStages().get(currentStage)).getRecordTime();
    progressBar.startAnimation(new ProgressBarAnimation(t));
    mParent.trackEvent("Recording stage" + (currentStage + 1), "Start recording");

  }
  @Override
  public void videoRecorded(File file) {
    System.out.println("recorded: " + file);
    mParent.videoRecorded(file);
    setMuteAll(false);
    determineNext();
  }
  /**
   * Drives the progress bar linearly over the stage's record time.
   */
  public class ProgressBarAnimation extends Animation {
    public ProgressBarAnimation(int milliseconds){
      setDuration(milliseconds);
      setInterpolator(new LinearInterpolator());
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      super.applyTransformation(interpolatedTime, t);
      // For a 5000 ms recording, 2500 ms in gives an interpolated time of 0.5, so the progress is
      // set to 50.
      float value = interpolatedTime * 100.0f;
      progressBar.setProgress((int) value);
    }
  }

  /**
   * Hides the button so it cannot advance the same stage twice, then moves on.
   */
  private void handleVideoClick(){
    playbackContinueButton.setVisibility(View.GONE);
    determineNext();
  }

  @Override
  public void onPause() {
    mCameraHandler.onPause();
    videoPlayer.pause();
    videoTimer.cancel();
    // Null until the first countdown has started.
    if(recordingHandler != null) {
      recordingHandler.removeCallbacksAndMessages(null);
    }
    if(videoHandler!=null){
      videoHandler.removeCallbacksAndMessages(null);
    }
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    // The players made in onViewCreated are released with their view.
    videoPlayer.release();
    countdownMediaPlayer.release();
    super.onDestroyView();
  }


  /**
   * Mutes or restores the system, notification and DTMF streams. When muting, it saves each
   * stream's current volume and then sets it to zero.
   */
  private void setMuteAll(boolean mute){
    int[] mutedStreams = { AudioManager.STREAM_SYSTEM, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_DTMF };
    for (int stream : mutedStreams) {
      mAudioManager.setStreamMute(stream, mute);
      if(mute) {
        mVolumes.put(stream, mAudioManager.getStreamVolume(stream));
        mAudioManager.setStreamVolume(stream, 0, 0);
      } else {
        // Restoring reads the volume saved by a previous muting call, so each stream must have
        // been muted first.
        mAudioManager.setStreamVolume(stream, mVolumes.get(stream), 0);
      }
    }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
    System.out.println("Surface texture available, " + w + "x" + h);
    // The MediaPlayer draws to a Surface wrapped around the TextureView's texture.
    Surface surface = new Surface(surfaceTexture);
    videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    videoPlayer.setSurface(surface);
    // Stretch the 640x1136 video vertically to fill the surface
    float scale = w / 640.0f;
    // For a 640x1000 surface, the scale is 1.0 and 1000/1136 is about 0.88, so the stretch is
    // about 1.136.
    float stretch = scale / (h / 1136.0f);
    Matrix matrix = new Matrix();
    // Only the vertical axis is scaled, about the centre of the view, so the horizontal width
    // stays as it is.
    matrix.setScale(1, stretch, w / 2.0f, h / 2.0f);
    videoSurface.setTransform(matrix);
    // The first stage starts only here, once the video has a surface to draw on. A surface that
    // comes back later only takes over the drawing.
    if(currentStage == -1) {
      determineNext();
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    // Returning true lets the view release the texture; a new one comes with the next surface.
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
  }
}

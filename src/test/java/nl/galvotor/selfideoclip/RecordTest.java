/*
 * Records the clip stage by stage after passing the action code. Each stage plays its video, hides
 * the flip button once continue is tapped, plays a countdown, mutes the system stream while the
 * front camera records for the stage time, restores the volume, and uploads one part. Other tests
 * cover flipping the camera, a device with only a back camera, a surface that is handed over
 * twice, pausing before the camera opens, and an external storage path that is a plain file.
 */
package nl.galvotor.selfideoclip;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.galvotor.selfideoclip.driefm.R;
import nl.galvotor.selfideoclip.shared.VideoRecordFragment;
import nl.galvotor.selfideoclip.shared.camera.CameraHandler;
import nl.galvotor.selfideoclip.shared.ui.UploadProgressFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: each recording stage counts down, records a part from the camera and uploads it. */
public class RecordTest extends AppTest {
    /**
     * Read from the test application so volume changes made by the app are visible here.
     */
    private final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

    @Test
    public void recordsEveryStageFromTheFrontCamera() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Back camera at id 0 and front at id 1, so choosing the front camera can be told apart by
        // id.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // A known starting volume of 5 shows both the muting and the restoring.
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        VideoRecordFragment fragment = passCode(record(R.id.buttonC));
        // The a video belongs to the code stage, so the recording stages play b, c and d.
        String[] videos = {"driefm_dj3_b", "driefm_dj3_c", "driefm_dj3_d"};
        int[] times = {1300, 4500, 1700};
        for (int stage = 0; stage < 3; stage++) {
            assertEquals(raw(videos[stage]), playing(fragment));
            host.waitFor(() -> view(R.id.recordContinueButton).isShown());
            assertEquals(View.VISIBLE, view(R.id.cameraFlipButton).getVisibility());
            click(R.id.recordContinueButton);

            assertEquals(View.GONE, view(R.id.cameraFlipButton).getVisibility());
            assertTrue(view(R.id.countdownView).getBackground() instanceof AnimationDrawable);
            MediaPlayer countdown = ReflectionHelpers.getField(fragment, "countdownMediaPlayer");
            // The first countdown sound is a step-3 sound, in any of the three variants.
            assertTrue(Arrays.asList(raw("driefm_dj3_1_3"), raw("driefm_dj3_2_3"), raw("driefm_dj3_3_3"))
                    .contains(shadowOf(countdown).getDataSource()));

            ShadowMediaRecorder recorder = recording(fragment);
            // The recorder's limit equals the stage time, such as 4500 ms for the second stage.
            assertEquals(times[stage], recorder.getMaxDuration());
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            // The system stream is muted while recording and restored to 5 once the part ends.
            assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
            // A final copy of the part count, so the wait lambda can use it; after stage 0 one
            // upload is expected.
            final int parts = stage + 1;
            finish(recorder);
            assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
            host.waitFor(() -> server.getUploads().size() == parts);
        }
        // After the third part the upload progress screen shows.
        assertTrue(host.screen() instanceof UploadProgressFragment);
    }

    @Test
    public void flipOpensTheOtherCamera() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        VideoRecordFragment fragment = passCode(record(R.id.buttonA));
        host.waitFor(() -> view(R.id.cameraFlipButton).isShown());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.cameraFlipButton);
        // The flip opens camera 0 asynchronously, so the test waits instead of asserting at once.
        host.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0);
        click(R.id.recordContinueButton);
        recording(fragment);
        // Recording uses the flipped camera, not the front default.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void usesTheOnlyCamera() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraHandler camera = ReflectionHelpers.getField(record(R.id.buttonA), "mCameraHandler");
        host.waitFor(camera::isPreviewing);
        // With no front camera, the only camera, id 0, is used.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aSurfaceThatComesBackKeepsTheStage() {
        VideoRecordFragment fragment = record(R.id.buttonA);
        // A second surface for the same fragment must not restart or skip the first stage.
        fragment.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        assertEquals(raw("driefm_dj1_a"), playing(fragment));
    }

    @Test
    public void leavingBeforeTheCameraOpensReleasesCameraAndPlayers() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        VideoRecordFragment fragment = record(R.id.buttonA);
        host.controller.pause();
        // Advancing 1000 ms and waiting for background tasks lets any pending camera open finish
        // before the checks.
        host.advance(1000);
        backgroundDone();
        // No camera is held, and both players have reached END, meaning they were released.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "mCameraHandler"), "mCamera"));
        for (String player : new String[] {"videoPlayer", "countdownMediaPlayer"}) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(fragment, player)).getState());
        }
    }

    @Test
    public void noFolderForThePartRecordsNothingAndKeepsTheCamera() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // createTempFile makes a regular file, so a folder cannot be created under this storage
        // path.
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", "").toPath());
        Object camera = ReflectionHelpers.getField(passCode(record(R.id.buttonA)), "mCameraHandler");
        host.waitFor(() -> view(R.id.recordContinueButton).isShown());
        click(R.id.recordContinueButton);
        host.advance(1200);
        backgroundDone();
        assertNull(ReflectionHelpers.getField(camera, "mMediaRecorder"));
        // No recorder is left, and the camera is still locked for the preview.
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(camera, "mCamera")).isLocked());
    }

    /** Waits until the background tasks queued so far have run. */
    private void backgroundDone() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks in order, so this marker runs only after every task queued
        // before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        host.waitFor(done::get);
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        // Registers a 480p profile for the camera id, so recorder setup finds a profile for it.
        ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 128000, 44100, 2));
    }

    private VideoRecordFragment passCode(VideoRecordFragment fragment) {
        host.waitFor(() -> view(R.id.askUrlCodeContainer).getVisibility() == View.VISIBLE);
        enter("SR14");
        // Waiting for the prompt to hide proves that SR14 was accepted before recording starts.
        host.waitFor(() -> view(R.id.askUrlCodeContainer).getVisibility() == View.GONE);
        return fragment;
    }

    /** Waits for the camera to record; the host's recorder writes no file, so the test does. */
    private ShadowMediaRecorder recording(VideoRecordFragment fragment) throws Exception {
        Object camera = ReflectionHelpers.getField(fragment, "mCameraHandler");
        host.waitFor(() -> ReflectionHelpers.getField(camera, "mMediaRecorder") != null
                && shadowOf((MediaRecorder) ReflectionHelpers.getField(camera, "mMediaRecorder")).getState() == ShadowMediaRecorder.STATE_RECORDING);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(camera, "mMediaRecorder"));
        // Writes 3 bytes to the output path so the upload has a non-empty part to send.
        Files.write(new File(recorder.getOutputPath()).toPath(), new byte[] {1, 2, 3});
        return recorder;
    }

    private void finish(ShadowMediaRecorder recorder) {
        // Reports that the maximum duration was reached, as the recorder would, and step runs the
        // work that follows.
        recorder.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        host.step();
    }
}

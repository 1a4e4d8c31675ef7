/*
 * Registers fake media data for the raw waiting video with Robolectric's media player and metadata
 * retriever: 8000 ms long, 640 by 1136. It then reaches the progress screen by finishing a
 * recording with template 3. It checks that the video keeps looping from the 6 s mark and that the
 * reset button leads back to the start screen.
 */
package nl.galvotor.selfideoclip;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import nl.galvotor.selfideoclip.driefm.AppStartFragment;
import nl.galvotor.selfideoclip.driefm.R;
import nl.galvotor.selfideoclip.shared.VideoRecordApplication;
import nl.galvotor.selfideoclip.shared.ui.UploadProgressFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: the waiting screen loops the DJ's waiting video from 6 s; reset starts the app afresh. */
public class WaitingTest extends AppTest {

    @Test
    public void waitingVideoLoopsAndResetStartsAgain() {
        DataSource waiting = raw("driefm_dj3_waiting");
        // MediaInfo(8000, 0) gives a duration of 8000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(waiting, new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaMetadataRetriever.addMetadata(waiting, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(waiting, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1136");
        launchToStartScreen();
        ((VideoRecordApplication) RuntimeEnvironment.getApplication()).setUploadParameter("templateid", "3");
        host.activity().recordingDone();
        host.step();

        UploadProgressFragment fragment = (UploadProgressFragment) host.screen();
        // The test calls the surface callback itself so the fragment creates and starts its
        // player.
        fragment.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        assertEquals(waiting, playing(fragment));
        // The fragment's private videoPlayer field is read by reflection to inspect its position.
        MediaPlayer player = ReflectionHelpers.getField(fragment, "videoPlayer");
        // 8100 ms runs past the 8000 ms end. A jump back to 6000 leaves the position near 6100,
        // inside the asserted window of 6000 to 7000. A restart from 0 would give about 100.
        host.advance(8100);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 6000 && player.getCurrentPosition() < 7000);

        click(R.id.resetButton);
        host.waitFor(() -> host.screen() instanceof AppStartFragment);
    }
}

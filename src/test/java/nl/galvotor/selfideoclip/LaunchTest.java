/*
 * Checks which screen comes first. With the normal server the start screen shows a Start button. A
 * server without 3fm, or one that does not answer, leads to the offline screen. A clip file saved
 * in prefs leads to playback.
 */
package nl.galvotor.selfideoclip;

import java.io.File;
import java.util.Collections;

import nl.galvotor.selfideoclip.driefm.PlaybackFragment;
import nl.galvotor.selfideoclip.shared.AppOfflineFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import videoserver.VideoServer;

import static org.junit.Assert.assertTrue;

/** Job 1: the service check decides the first screen. */
public class LaunchTest extends AppTest {

    @Test
    public void serviceOnShowsStartScreen() {
        launchToStartScreen();
        // Buttons appear in brackets in describe, so this finds the button with the text Start.
        assertTrue(host.describe().contains("[Start]"));
    }

    @Test
    public void serviceOffShowsOfflineScreen() throws Exception {
        server.stop();
        // A new server that serves only other, with no action codes, replaces the default one
        // before launch.
        server = new VideoServer(Collections.singletonMap("other", 3), Collections.<String>emptySet());
        System.setProperty("videoapi.endpoint", server.start());
        host.launch();
        host.waitFor(() -> host.screen() instanceof AppOfflineFragment);
    }

    @Test
    public void noAnswerShowsOfflineScreen() {
        server.stop();
        host.launch();
        host.waitFor(() -> host.screen() instanceof AppOfflineFragment);
        assertTrue(host.describe().contains("niet beschikbaar"));
    }

    @Test
    public void savedClipShowsPlayback() throws Exception {
        // A real temp file is used, so the saved path points to a file that exists.
        File clip = File.createTempFile("clip", ".mp4");
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit()
                .putString("videofile", clip.getAbsolutePath()).commit();
        host.launch();
        host.waitFor(() -> host.screen() instanceof PlaybackFragment);
    }
}

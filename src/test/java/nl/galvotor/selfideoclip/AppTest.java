package nl.galvotor.selfideoclip;

import android.net.Uri;

import java.lang.reflect.Field;
import java.util.Collections;

import nl.galvotor.selfideoclip.driefm.R;
import nl.galvotor.selfideoclip.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import videoserver.VideoServer;

/**
 * Runs the app against a fresh video server that serves "3fm" and knows the action code SR14.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Host host = new Host();
    protected VideoServer server;

    @Before
    public void startServer() throws Exception {
        server = new VideoServer(Collections.singletonMap("3fm", 3), Collections.singleton("SR14"));
        System.setProperty("videoapi.endpoint", server.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Each raw media file plays for a second; the media player does nothing without this. */
    protected static void addMedia() {
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse("android.resource://nl.galvotor.selfideoclip.driefm/raw/" + f.getName())),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }
}

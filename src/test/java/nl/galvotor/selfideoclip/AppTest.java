/*
 * The base of the app tests. Before each test it starts a fresh video server and sets
 * videoapi.endpoint, and after each test it stops the server. Its helpers build on Host: record
 * registers media, launches, taps start and a DJ button, and hands the recording fragment a
 * surface. click and view reach into the current activity, and playing and raw compare media data
 * sources.
 */
package nl.galvotor.selfideoclip;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.Collections;

import nl.galvotor.selfideoclip.driefm.AppStartFragment;
import nl.galvotor.selfideoclip.driefm.R;
import nl.galvotor.selfideoclip.shared.VideoRecordFragment;
import nl.galvotor.selfideoclip.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import videoserver.VideoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against a fresh video server that serves "3fm" and knows the action code SR14.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new Host per test instance, so controllers and services never carry over between tests.
     */
    protected final Host host = new Host();
    protected VideoServer server;

    @Before
    public void startServer() throws Exception {
        server = new VideoServer(Collections.singletonMap("3fm", 3), Collections.singleton("SR14"));
        // The property is set before any launch, so the app always sees this test's server.
        System.setProperty("videoapi.endpoint", server.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app and waits for the start screen. */
    protected void launchToStartScreen() {
        host.launch();
        host.waitFor(() -> host.screen() instanceof AppStartFragment);
    }

    /** Launches the app, chooses the DJ with that button and gives the recording screen a surface. */
    protected VideoRecordFragment record(int djButton) {
        addMedia();
        launchToStartScreen();
        click(R.id.startButton);
        click(djButton);
        VideoRecordFragment fragment = (VideoRecordFragment) host.screen();
        // No real surface exists under Robolectric, so the test calls the fragment's texture
        // callback itself with a 720 by 1280 surface.
        fragment.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        return fragment;
    }

    protected void click(int id) {
        host.activity().findViewById(id).performClick();
        // step serves what the click caused, such as a fragment transaction, before the next
        // assertion.
        host.step();
    }

    /** Types an action code and presses GO. */
    protected void enter(String code) {
        EditText field = (EditText) view(R.id.urlCode);
        field.setText(code);
        // Fires the editor action as the keyboard's GO key would. No step follows, so callers wait
        // for the result with waitFor.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    protected View view(int id) {
        return host.activity().findViewById(id);
    }

    /** The data source that the fragment's video player plays. */
    protected static DataSource playing(Object fragment) {
        // Reads the private videoPlayer field by reflection, so renaming that field breaks these
        // tests.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(fragment, "videoPlayer")).getDataSource();
    }

    protected static DataSource raw(String name) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://nl.galvotor.selfideoclip.driefm/raw/" + name));
    }

    /** Each raw media file plays for a second; the media player does nothing without this. */
    protected static void addMedia() {
        for (Field f : R.raw.class.getFields()) {
            // Each raw resource found by reflection on R.raw gets a duration of 1000 ms and no
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(raw(f.getName()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }
}

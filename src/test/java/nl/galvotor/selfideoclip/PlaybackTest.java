/*
 * Launches with a saved clip, page URL and templateid 2 in prefs, so the app opens on playback. It
 * checks play, pause and replay with the icon for each, and the 14 s paused position after a
 * resume. It covers sharing through an installed Twitter app, the Instagram and save toasts, and
 * reset removing the clip and returning to the start screen.
 */
package nl.galvotor.selfideoclip;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;

import nl.galvotor.selfideoclip.driefm.AppStartFragment;
import nl.galvotor.selfideoclip.driefm.PlaybackFragment;
import nl.galvotor.selfideoclip.driefm.R;
import nl.galvotor.selfideoclip.shared.ui.GenericPlaybackFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9, 10 and 11: the saved clip plays, is shared or saved, and reset forgets it. */
public class PlaybackTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private File clip;

    @Before
    public void saveClip() throws Exception {
        // Runs before every test, so each launch finds a clip, a page URL and DJ template 2 in
        // prefs.
        clip = File.createTempFile("clip", ".mp4");
        app.getSharedPreferences("prefs", 0).edit().putString("videofile", clip.getAbsolutePath())
                .putString("pageurl", "http://127.0.0.1/page").putString("templateid", "2").commit();
    }

    @Test
    public void playsPausesRewindsAndReturnsPausedAt14s() {
        ShadowVideoView video = launch();
        assertEquals(Uri.fromFile(clip).toString(), video.getVideoURIString());
        // Playback starts on its own, with the play button hidden.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        ImageView button = (ImageView) view(R.id.movieButton);
        assertEquals(View.GONE, button.getVisibility());

        ((VideoView) view(R.id.videoView)).seekTo(3000);
        click(R.id.clickArea);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // While paused, the button shows the play drawable.
        assertEquals(R.drawable.btn_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        click(R.id.clickArea);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(3000, ((VideoView) view(R.id.videoView)).getCurrentPosition());
        assertEquals(View.GONE, button.getVisibility());

        // Calls the completion listener directly with a null player, because the shadow video
        // never ends by itself.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, button.getVisibility());
        // After the end, the button shows the rewind drawable.
        assertEquals(R.drawable.btn_rewind, shadowOf(button.getDrawable()).getCreatedFromResId());

        host.controller.pause();
        // Unlike the start screen in LeaveTest, pausing on playback does not finish the activity.
        assertFalse(host.activity().isFinishing());
        host.controller.resume();
        // On resume the video is paused at 14000 ms, not at the 3000 ms it had reached.
        assertEquals(14000, ((VideoView) view(R.id.videoView)).getCurrentPosition());
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void sharesThroughInstalledAppsAndSaves() {
        // Facebook and Twitter are installed, but only Twitter resolves a text/plain ACTION_SEND,
        // so only Twitter can take the share.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        install(packages, GenericPlaybackFragment.PKG_FACEBOOK);
        install(packages, GenericPlaybackFragment.PKG_TWITTER);
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = GenericPlaybackFragment.PKG_TWITTER;
        twitter.activityInfo.name = "Composer";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setPackage(GenericPlaybackFragment.PKG_TWITTER), twitter);
        launch();

        // The Facebook button is gone even though its package is installed.
        assertEquals(View.GONE, view(R.id.facebookButton).getVisibility());
        click(R.id.twitterButton);
        // The share intent stays queued because Host relaunches only VideoRecordActivity.
        Intent shared = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals(GenericPlaybackFragment.PKG_TWITTER, shared.getPackage());
        // Template 2 from the setup gives the DJ name in the share text, which ends with the saved
        // page URL.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Gerard"));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1/page"));

        click(R.id.instagramButton);
        // Instagram was never installed, so the app shows this toast instead of sharing.
        assertEquals("Installeer eerst de Instagram app", ShadowToast.getTextOfLatestToast());
        click(R.id.shareButton);
        assertEquals("Video opgeslagen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetForgetsTheClipAndStartsAgain() {
        launch();
        click(R.id.resetButton);
        host.waitFor(() -> host.screen() instanceof AppStartFragment);
        // Reset removes videofile from prefs, so the next launch would not reach playback.
        assertNull(app.getSharedPreferences("prefs", 0).getString("videofile", null));
    }

    /**
     * Launches and waits for playback, returning the video view's shadow for state checks.
     */
    private ShadowVideoView launch() {
        host.launch();
        host.waitFor(() -> host.screen() instanceof PlaybackFragment);
        return shadowOf((VideoView) view(R.id.videoView));
    }

    /**
     * Installing only needs a package name; whether the package resolves intents is set apart.
     */
    private static void install(ShadowPackageManager packages, String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        packages.installPackage(info);
    }
}

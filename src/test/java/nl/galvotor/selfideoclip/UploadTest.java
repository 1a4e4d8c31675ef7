/*
 * Runs three recorded parts through the activity and checks what follows once the upload service
 * reports state 1 with three accepted uploads. The shared helper uploadThreeParts writes temp
 * files holding "part1", "part2" and "part3" and passes each to the activity's videoRecorded. The
 * tests then check four things: the fields sent with each part, that a refused part is sent again,
 * the notification shown when the activity is paused, and the progress screen shown after the
 * activity is rebuilt.
 */
package nl.galvotor.selfideoclip;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import nl.galvotor.selfideoclip.driefm.PlaybackFragment;
import nl.galvotor.selfideoclip.shared.UploadService;
import nl.galvotor.selfideoclip.shared.VideoRecordApplication;
import nl.galvotor.selfideoclip.shared.ui.UploadProgressFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: parts go up in order, the server renders the clip and the app downloads it. */
public class UploadTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void partsGoUpAndClipIsShown() throws Exception {
        File[] parts = uploadThreeParts();
        List<Map<String, String>> uploads = server.getUploads();
        // All three parts must carry the uuid of the first accepted upload, which ties them to one
        // clip.
        String uuid = uploads.get(0).get("uuid");
        for (int i = 0; i < 3; i++) {
            // Parts are numbered from 1, so upload i must be part i + 1; this also proves they
            // arrived in order.
            assertEquals(String.valueOf(i + 1), uploads.get(i).get("part"));
            assertEquals("3fm", uploads.get(i).get("project"));
            assertEquals("2", uploads.get(i).get("templateid"));
            assertEquals("SR14", uploads.get(i).get("actieid"));
            assertEquals(uuid, uploads.get(i).get("uuid"));
            // The app deletes each temp file once its part is accepted.
            assertFalse(parts[i].exists());
        }

        host.waitFor(() -> host.screen() instanceof PlaybackFragment);
        // The clip is expected under external storage as 3fm/<uuid>.mp4; the folder matches the
        // project field.
        File clip = new File(Environment.getExternalStorageDirectory(), "3fm/" + uuid + ".mp4");
        // The expected bytes are the three part bodies joined in part order 1, 2, 3.
        assertEquals("part1part2part3", new String(Files.readAllBytes(clip.toPath()), StandardCharsets.UTF_8));
        SharedPreferences prefs = app.getSharedPreferences("prefs", 0);
        assertEquals(clip.getAbsolutePath(), prefs.getString("videofile", null));
        // Only presence is checked for the page url and promo code, not their values.
        assertNotNull(prefs.getString("pageurl", null));
        assertNotNull(prefs.getString("promocode", null));
    }

    @Test
    public void aRefusedPartIsSentAgainBeforeTheNext() throws Exception {
        // Exactly one upload is refused.
        server.refuseUploads(1);
        uploadThreeParts();
        // The first accepted upload is still part 1, so the refused part was retried before part 2
        // went up. The helper's size check of 3 also shows the refused attempt is not counted.
        assertEquals("1", server.getUploads().get(0).get("part"));
    }

    @Test
    public void withoutActivityTheClipIsNotified() throws Exception {
        uploadThreeParts();
        // The activity is only paused, not destroyed, so the clip has to be announced by
        // notification id 1002.
        host.controller.pause();
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        host.waitFor(() -> notifications.getNotification(1002) != null);
        Notification notification = notifications.getNotification(1002);
        // The clip path is stored even though no screen showed it.
        assertNotNull(app.getSharedPreferences("prefs", 0).getString("videofile", null));
        assertEquals("Videoclip ready!", shadowOf(notification).getContentTitle());
    }

    @Test
    public void returningWhileRenderingShowsProgressAndTheClipStillArrives() throws Exception {
        uploadThreeParts();
        // Full teardown and a fresh launch. The progress screen must appear first, then playback
        // once the clip arrives.
        host.controller.pause().stop().destroy();
        host.launch();
        host.waitFor(() -> host.screen() instanceof UploadProgressFragment);
        host.waitFor(() -> host.screen() instanceof PlaybackFragment);
    }

    /** Uploads three parts through the activity, with template 2 and code SR14, until the last is accepted. */
    private File[] uploadThreeParts() throws Exception {
        launchToStartScreen();
        ((VideoRecordApplication) app).setUploadParameter("templateid", "2");
        ((VideoRecordApplication) app).setUploadParameter("actieid", "SR14");
        File[] parts = new File[3];
        for (int i = 0; i < 3; i++) {
            parts[i] = File.createTempFile("part", ".mp4");
            Files.write(parts[i].toPath(), ("part" + (i + 1)).getBytes(StandardCharsets.UTF_8));
            host.activity().videoRecorded(parts[i]);
        }
        // The binder is obtained by calling onBind directly on the running service, so the test
        // can poll its state object.
        final UploadService.LocalBinder binder = (UploadService.LocalBinder) host.service.get().onBind(null);
        // Waits for state 1, the value this helper treats as the last part being accepted.
        host.waitFor(() -> binder.getState().getState() == 1);
        assertEquals(3, server.getUploads().size());
        return parts;
    }
}

/*
 * Walks from the first stage to the action-code prompt. A wrong code shows the error and leaves
 * actieid unset. SR14 stores actieid, hides the prompt and moves playback from the a video to the
 * b video. A second test stops the server before entering the code, so the check gets no answer
 * and shows the error.
 */
package nl.galvotor.selfideoclip;

import android.view.View;

import nl.galvotor.selfideoclip.driefm.R;
import nl.galvotor.selfideoclip.shared.VideoRecordApplication;
import nl.galvotor.selfideoclip.shared.VideoRecordFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 4: the action code is checked with the server before the recording stages. */
public class ActionCodeTest extends AppTest {

    @Test
    public void wrongCodeShowsErrorAndGoodCodeGoesOn() {
        VideoRecordFragment fragment = record(R.id.buttonA);
        assertEquals(raw("driefm_dj1_a"), playing(fragment));
        host.waitFor(() -> view(R.id.askUrlCodeContainer).getVisibility() == View.VISIBLE);

        enter("WRONG");
        host.waitFor(() -> view(R.id.errorText).getVisibility() == View.VISIBLE);
        VideoRecordApplication app = (VideoRecordApplication) RuntimeEnvironment.getApplication();
        // A rejected code must not reach the upload parameters.
        assertNull(app.getUploadParameters().get("actieid"));

        enter("SR14");
        // Waits on the stored parameter, since the server's answer arrives on another thread.
        host.waitFor(() -> "SR14".equals(app.getUploadParameters().get("actieid")));
        assertEquals(View.GONE, view(R.id.askUrlCodeContainer).getVisibility());
        assertEquals(raw("driefm_dj1_b"), playing(fragment));
    }

    @Test
    public void noAnswerShowsError() {
        record(R.id.buttonB);
        host.waitFor(() -> view(R.id.askUrlCodeContainer).getVisibility() == View.VISIBLE);
        // The server is stopped only after the prompt is shown, so it is the code check itself
        // that gets no answer.
        server.stop();
        enter("SR14");
        host.waitFor(() -> view(R.id.errorText).getVisibility() == View.VISIBLE);
    }
}

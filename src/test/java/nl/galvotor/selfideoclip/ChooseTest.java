/*
 * Taps start and then each DJ button in turn. It checks that templateid 1 to 3 goes to both the
 * upload parameters and prefs, and that the recording fragment gets four stages: an action-code
 * stage with the DJ's a video, then three recording stages. Between DJs it shows the choice screen
 * again in the same activity.
 */
package nl.galvotor.selfideoclip;

import java.util.List;

import nl.galvotor.selfideoclip.driefm.AppChooseFragment;
import nl.galvotor.selfideoclip.driefm.AskUrlCodeStage;
import nl.galvotor.selfideoclip.driefm.R;
import nl.galvotor.selfideoclip.shared.VideoRecordApplication;
import nl.galvotor.selfideoclip.shared.VideoRecordFragment;
import nl.galvotor.selfideoclip.shared.data.RecordingStage;
import nl.galvotor.selfideoclip.shared.data.Stage;
import nl.galvotor.selfideoclip.shared.data.VideoConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 2 and 3: the start button leads to the DJ choice, and each DJ to its recording stages. */
public class ChooseTest extends AppTest {

    @Test
    public void eachDjStoresItsTemplateAndOpensItsStages() {
        VideoRecordApplication app = (VideoRecordApplication) RuntimeEnvironment.getApplication();
        launchToStartScreen();
        click(R.id.startButton);
        int[] buttons = {R.id.buttonA, R.id.buttonB, R.id.buttonC};
        for (int i = 0; i < 3; i++) {
            // Button index 0 maps to templateid 1, 1 to 2, and 2 to 3.
            String templateid = String.valueOf(i + 1);
            assertTrue(host.screen() instanceof AppChooseFragment);
            click(buttons[i]);
            assertEquals(templateid, app.getUploadParameters().get("templateid"));
            assertEquals(templateid, app.getSharedPreferences("prefs", 0).getString("templateid", null));

            // Reads the private mConfig field by reflection, since the fragment does not expose
            // its configuration.
            VideoConfig config = ReflectionHelpers.getField(host.screen(), "mConfig");
            List<Stage> stages = config.getStages();
            assertTrue(host.screen() instanceof VideoRecordFragment);
            assertEquals(4, stages.size());
            assertTrue(stages.get(0) instanceof AskUrlCodeStage);
            assertEquals("android.resource://nl.galvotor.selfideoclip.driefm/raw/driefm_dj" + templateid + "_a",
                    stages.get(0).getVideoURI(app).toString());
            // Record times of the three recording stages, the same for every DJ.
            int[] times = {1300, 4500, 1700};
            for (int s = 1; s < 4; s++) {
                assertEquals(times[s - 1], ((RecordingStage) stages.get(s)).getRecordTime());
            }
            // Shows the choice screen directly instead of relaunching, and step commits the
            // transaction before the next button is tapped.
            host.activity().showFragment(new AppChooseFragment());
            host.step();
        }
    }
}

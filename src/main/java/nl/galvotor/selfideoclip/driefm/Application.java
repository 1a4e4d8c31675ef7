/*
 * Specializes the shared video-record application for one flavor: on startup it sets the default
 * Calligraphy font, and its overrides supply the stage list, layouts, countdown drawable and
 * sounds, share texts, locale and waiting video. Most choices hinge on the "templateid" picked in
 * AppChooseFragment and read from the upload parameters, except getDJName, which reads the same id
 * from the "prefs" shared preferences. The three templates share one stage layout and differ only
 * in the resource prefix driefm_dj1, driefm_dj2 or driefm_dj3.
 */
package nl.galvotor.selfideoclip.driefm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.Locale;

import nl.galvotor.selfideoclip.shared.VideoRecordApplication;
import nl.galvotor.selfideoclip.shared.data.RecordingStage;
import nl.galvotor.selfideoclip.shared.data.Stage;
import nl.galvotor.selfideoclip.shared.data.VideoConfig;
import nl.galvotor.selfideoclip.shared.ui.GenericPlaybackFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class Application extends VideoRecordApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers the bundled font and the fontPath attribute as Calligraphy's default, after
        // the base class's setup.
        CalligraphyConfig.initDefault("fonts/Flyer_Harcore.otf", R.attr.fontPath);
    }

    @Override
    public VideoConfig buildConfiguration() {
        // Each call builds a fresh VideoConfig; a templateid other than "1", "2" or "3", including
        // none, leaves vc null, and null is returned.
        String templateid = getUploadParameters().get("templateid");

        VideoConfig vc = null;

        if ("1".equals(templateid)) {
            vc = new VideoConfig();
            // Stages run in the order added: one AskUrlCodeStage, then three RecordingStages,
            // named with suffixes a to d.
            Stage as = new AskUrlCodeStage("driefm_dj1_a");
            vc.getStages().add(as);

            RecordingStage rs = new RecordingStage("driefm_dj1_b", 1300, true, 1);
            vc.getStages().add(rs);

            RecordingStage rs2 = new RecordingStage("driefm_dj1_c", 4500, true, 1);
            vc.getStages().add(rs2);

            RecordingStage rs3 = new RecordingStage("driefm_dj1_d", 1700, true, 1);
            vc.getStages().add(rs3);
        }

        if ("2".equals(templateid)) {
            vc = new VideoConfig();
            Stage as = new AskUrlCodeStage("driefm_dj2_a");
            vc.getStages().add(as);

            RecordingStage rs = new RecordingStage("driefm_dj2_b", 1300, true, 1);
            vc.getStages().add(rs);

            RecordingStage rs2 = new RecordingStage("driefm_dj2_c", 4500, true, 1);
            vc.getStages().add(rs2);

            RecordingStage rs3 = new RecordingStage("driefm_dj2_d", 1700, true, 1);
            vc.getStages().add(rs3);
        }

        if ("3".equals(templateid)) {
            vc = new VideoConfig();
            Stage as = new AskUrlCodeStage("driefm_dj3_a");
            vc.getStages().add(as);

            RecordingStage rs = new RecordingStage("driefm_dj3_b", 1300, true, 1);
            vc.getStages().add(rs);

            RecordingStage rs2 = new RecordingStage("driefm_dj3_c", 4500, true, 1);
            vc.getStages().add(rs2);

            RecordingStage rs3 = new RecordingStage("driefm_dj3_d", 1700, true, 1);
            vc.getStages().add(rs3);
        }

        return vc;
    }

    @Override
    public String getProject() {
        return "3fm";
    }

    @Override
    public Fragment getAppStartFragment() {
        return new AppStartFragment();
    }

    @Override
    public GenericPlaybackFragment getPlaybackFragment() {
        return new PlaybackFragment();
    }

    @Override
    public int getCountdownResource() {
        return R.drawable.driefm_countdown;
    }

    @Override
    public int getRecordFragmentLayout() {
        return R.layout.fragment_driefm_video_record;
    }

    @Override
    public int getProgressFragmentLayout() {
        return R.layout.fragment_driefm_upload_progress;
    }

    @Override
    public String getCountdownSound(int countdown) {
        // Countdown step 0 has no sound, so null is returned before the template is read.
        if (countdown == 0) return null;

        String templateid = getUploadParameters().get("templateid");

        // Picks one of three recorded variants for this DJ and countdown step
        int rand = (int)(Math.random() * 3) + 1;
        // Example: templateid "2", countdown 3 and rand 2 give "driefm_dj2_2_3"; rand lies from 1
        // to 3 because Math.random() is below 1.
        return "driefm_dj" + templateid + "_" + rand + "_" + countdown;
    }

    @Override
    public String getInstagramShareText(String pageURL) {
        // Both share texts are fixed Dutch strings that insert getDJName() and the page URL.
        return "Ik kom in actie voor 3FM Serious Request. Check de video die ik samen met " + getDJName() + " heb gemaakt en steun mij via " + pageURL;
    }

    @Override
    public String getTwitterShareText(String pageURL) {
        return "Ik kom in actie voor 3FM Serious Request. Check de video die ik met " + getDJName() + " heb gemaakt en steun mij. #3FM #SR14 " + pageURL;
    }

    public String getDJName() {
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String templateid = prefs.getString("templateid", null);
        // Maps "1", "2" and "3" to a display name, and anything else, including a missing key, to
        // "?".
        return "1".equals(templateid) ? "Giel" : ("2".equals(templateid) ? "Gerard" : ("3".equals(templateid) ? "Coen & Sander" : "?"));
    }

    @Override
    public Locale getLocale() {
        // Dutch language with no country, built anew on each call.
        return new Locale("nl");
    }

    @Override
    public Uri getWaitingVideoURI(Context context) {
        String templateid = getUploadParameters().get("templateid");

        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/driefm_dj" + templateid + "_waiting");
    }
}

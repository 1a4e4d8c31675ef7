/*
 * Checks application rules without any screens. A missing or unknown templateid gives no
 * configuration. Countdown sounds for template 2 are named by step, with a variant from 1 to 3,
 * and name real raw resources. The DJ name and the share texts come from templateid in the prefs
 * file, with ? as the fallback.
 */
package nl.galvotor.selfideoclip;

import nl.galvotor.selfideoclip.driefm.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: templates, countdown sounds and the DJ's name. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    @Test
    public void unknownTemplateHasNoConfiguration() {
        assertNull(app.buildConfiguration());
        app.setUploadParameter("templateid", "4");
        // Template 4 is as unknown as no template at all.
        assertNull(app.buildConfiguration());
    }

    @Test
    public void countdownSoundsAreTheDjsOwn() {
        app.setUploadParameter("templateid", "2");
        // Step 0 has no sound.
        assertNull(app.getCountdownSound(0));
        for (int step = 1; step <= 3; step++) {
            // Draws 20 times per step, since the variant may change between calls and each one
            // must match.
            for (int i = 0; i < 20; i++) {
                String sound = app.getCountdownSound(step);
                assertTrue(sound, sound.matches("driefm_dj2_[123]_" + step));
                // getIdentifier returns 0 for a missing resource, so this proves the file exists.
                assertNotEquals(0, app.getResources().getIdentifier(sound, "raw", app.getPackageName()));
            }
        }
    }

    @Test
    public void djNameComesFromPrefsWithFallback() {
        assertEquals("?", app.getDJName());
        // Writes straight to prefs, not to the upload parameters, so the name must be read from
        // prefs.
        app.getSharedPreferences("prefs", 0).edit().putString("templateid", "3").commit();
        assertEquals("Coen & Sander", app.getDJName());
        assertTrue(app.getInstagramShareText("url").contains("Coen & Sander"));
        assertTrue(app.getTwitterShareText("url").contains("Coen & Sander"));
    }
}

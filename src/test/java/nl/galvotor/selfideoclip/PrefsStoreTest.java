/*
 * Stores an UploadService.Result and checks the JSON in the prefs file. It reads the result back
 * twice to prove get returns the cached instance and getNoCache builds a new one. It overwrites
 * the result and checks that get sees the new value, and that a missing key gives null.
 */
package nl.galvotor.selfideoclip;

import android.content.Context;

import nl.galvotor.selfideoclip.shared.UploadService;
import nl.galvotor.selfideoclip.shared.prefs.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 13: objects are kept as JSON in the prefs file and read back, cached. */
@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void keepsObjectsAsJsonAndReadsThemBack() {
        Context app = RuntimeEnvironment.getApplication();
        PrefsStore store = PrefsStore.getInstance(app);
        store.set("result", result("u1"));
        String json = app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("result", null);
        // The JSON key is final, not the Java field name isFinal.
        assertTrue(json, json.contains("\"final\":true") && json.contains("\"uuid\":\"u1\""));

        UploadService.Result read = store.get("result", UploadService.Result.class);
        assertEquals("u1", read.uuid);
        assertTrue(read.isFinal);
        // Same instance on the second get: the first read is cached.
        assertSame(read, store.get("result", UploadService.Result.class));
        UploadService.Result again = store.getNoCache("result", UploadService.Result.class);
        // getNoCache parses again, so it gives an equal but separate object.
        assertNotSame(read, again);
        assertEquals("u1", again.uuid);

        store.set("result", result("u2"));
        // set replaces the cached value, so get does not return the stale u1.
        assertEquals("u2", store.get("result", UploadService.Result.class).uuid);
        assertNull(store.get("missing", UploadService.Result.class));
    }

    private static UploadService.Result result(String uuid) {
        UploadService.Result result = new UploadService.Result();
        result.uuid = uuid;
        result.isFinal = true;
        return result;
    }
}

/*
 * Pausing on the start screen must unbind one service connection, make the idle upload service
 * stop itself, and finish the activity.
 */
package nl.galvotor.selfideoclip;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: leaving the app unbinds, stops the idle upload service and finishes. */
public class LeaveTest extends AppTest {

    @Test
    public void leavingUnbindsStopsIdleServiceAndFinishes() {
        launchToStartScreen();
        // Only pause is called, so unbinding, stopping and finishing all come from onPause.
        host.controller.pause();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        assertTrue(host.activity().isFinishing());
    }
}

/*
 * Starts a video server that maps 3fm to 3 and knows action code SR14, and publishes its address
 * in videoapi.endpoint before launch. It then runs the app until any fragment shows, prints the
 * screen's description, and stops the server.
 */
package nl.galvotor.selfideoclip.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import videoserver.VideoServer;

/**
 * The start command: starts the video server replacement, points the app at it, launches the app
 * under Robolectric and prints what the screen shows. Run it alone: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        VideoServer server = new VideoServer(Collections.singletonMap("3fm", 3), Collections.singleton("SR14"));
        // start returns the endpoint, which is stored as a system property for the app to read.
        System.setProperty("videoapi.endpoint", server.start());
        Host host = new Host();
        host.launch();
        host.waitFor(() -> host.screen() != null);
        System.out.println("Screen: " + host.describe());
        server.stop();
    }
}

/*
 * Serializable stage that passes a video filename to Stage and records whether playback should
 * pause when the video ends.
 */
package nl.galvotor.selfideoclip.shared.data;

import java.io.Serializable;

public class PlaybackStage extends Stage implements Serializable {
    private boolean pauseAtEnd;

    public PlaybackStage(String videoFilename, boolean pauseAtEnd) {
        super(videoFilename);
        this.pauseAtEnd = pauseAtEnd;
    }

    public boolean doPauseAtEnd() {
        return pauseAtEnd;
    }
}

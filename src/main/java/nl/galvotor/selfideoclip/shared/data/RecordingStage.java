/*
 * Serializable stage describing one recording: the destination filename goes to Stage, plus the
 * record time, whether to wait before the countdown starts, and a camera type. The constructor
 * sets every field, and this class only reads them afterwards.
 */
package nl.galvotor.selfideoclip.shared.data;

import java.io.Serializable;

public class RecordingStage extends Stage implements Serializable {
    private final int cameraType;
    private boolean waitBeforeCountdown;
    private int recordTime;

    public RecordingStage(String destinationFile, int recordTime, boolean waitBeforeCountdown, int cameraType) {
        super(destinationFile);
        this.recordTime = recordTime;
        this.waitBeforeCountdown = waitBeforeCountdown;
        this.cameraType = cameraType;
    }

    public int getCameraType() {
        return cameraType;
    }

    public boolean waitBeforeCountdown() {
        return waitBeforeCountdown;
    }

    public int getRecordTime() {
        return recordTime;
    }
}

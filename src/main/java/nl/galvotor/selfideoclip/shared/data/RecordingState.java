/*
 * A plain mutable holder with no checks. A state outside 0 to 2 is kept as given, and uuid and
 * videoUrl stay null until they are set.
 */
package nl.galvotor.selfideoclip.shared.data;

/**
 * The upload service's state: 0 idle, 1 rendering, 2 downloaded; with the clip's uuid and URL.
 */
public class RecordingState {
    private int state;
    private String uuid;
    private String videoUrl;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}

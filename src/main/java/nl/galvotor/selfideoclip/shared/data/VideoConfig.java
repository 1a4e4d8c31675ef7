package nl.galvotor.selfideoclip.shared.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of stages to create a video for this app.
 */
public class VideoConfig {
    /**
     * getStages returns this live list, so callers add stages to it directly.
     */
    private List<Stage> stages = new ArrayList<>();

    public List<Stage> getStages() {
        return stages;
    }
}

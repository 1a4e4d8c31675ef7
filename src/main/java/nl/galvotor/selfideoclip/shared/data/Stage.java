package nl.galvotor.selfideoclip.shared.data;

import android.content.Context;
import android.net.Uri;

/**
 * One step of a video configuration, with the raw video that it plays.
 */
public class Stage {
    private final String videoFilename;

    public Stage(String videoFilename) {
        this.videoFilename = videoFilename;
    }

    public Uri getVideoURI(Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + videoFilename);
    }
}

/*
 * Scans cameras in id order with one reused CameraInfo, so the lowest matching id wins: with front
 * cameras at ids 1 and 2 it returns 1.
 */
package nl.galvotor.selfideoclip.shared.camera;

import android.hardware.Camera;

public class CameraHelper {

    /**
     * Returns the id of the first camera with the given facing, or -1 when there is none.
     */
    public static int getDefaultCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}

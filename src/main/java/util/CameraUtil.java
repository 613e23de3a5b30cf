/*
 * Translates between this class's own front and back constants and the android.hardware.Camera
 * facing values, finds camera ids by facing, and summarises a camera's abilities as a bit mask.
 * getFunctionality combines a device-wide check for a back camera with flash-mode checks on the
 * given open camera.
 */
package util;

import android.hardware.Camera;

import java.util.List;

public class CameraUtil {

    public static final int MODE_VIDEO      = 0;
    public static final int MODE_PICTURE    = 1;

    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_MEDIUM = 1;
    public static final int QUALITY_HIGH = 2;
    public static final int QUALITY_HIGHEST = 3;

    public static final int FACING_DIRECTION_FRONT = 0;
    public static final int FACING_DIRECTION_BACK = 1;

    public static final int FUNCTIONALITY_BACK_CAMERA = 1;
    public static final int FUNCTIONALITY_FLASH = 2;
    public static final int FUNCTIONALITY_TORCH = 4;

    /**
     * Returns the lowest camera index whose facing matches, or -1 when none does; any direction
     * other than FACING_DIRECTION_BACK is treated as front.
     */
    public static int getCameraIdForFacingDirection(final int direction) {
        int camera = -1;
        int facing = direction == FACING_DIRECTION_BACK ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                camera = i;
                break;
            }
        }
        return camera;
    }


    /**
     * Any facing that is not CAMERA_FACING_FRONT is reported as FACING_DIRECTION_BACK.
     */
    public static int getFacingForCameraId(final int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? FACING_DIRECTION_FRONT : FACING_DIRECTION_BACK;
    }

    /**
     * Any value other than FACING_DIRECTION_FRONT yields FACING_DIRECTION_FRONT.
     */
    public static int getOppositeFacingDirection(int facing) {
        return facing == FACING_DIRECTION_FRONT ? FACING_DIRECTION_BACK: FACING_DIRECTION_FRONT ;
    }

    /**
     * Flags are OR-ed together; for example, a back camera with torch but no flash-on mode gives 1
     * | 4 = 5.
     */
    public static int getFunctionality(final Camera camera) {
        int functionality = 0;
        if (getCameraIdForFacingDirection(FACING_DIRECTION_BACK) >= 0) {
            functionality = functionality | FUNCTIONALITY_BACK_CAMERA;
        }
        if (isFlashModeSupported(camera, Camera.Parameters.FLASH_MODE_ON)) {
            functionality = functionality | FUNCTIONALITY_FLASH;
        }
        if (isFlashModeSupported(camera, Camera.Parameters.FLASH_MODE_TORCH)) {
            functionality = functionality | FUNCTIONALITY_TORCH;
        }
        return functionality;
    }

    /**
     * getSupportedFlashModes gives null on cameras with no flash control, which counts as not
     * supported.
     */
    public static boolean isFlashModeSupported(final Camera camera, final String flashModeParam) {
        boolean exists = false;
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null) {
            if (flashModes.contains(flashModeParam)) {
                exists = true;
            }
        }
        return exists;
    }
}

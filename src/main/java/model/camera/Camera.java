/*
 * Integer constants for camera mode, quality level, facing direction and camera features.
 */
package model.camera;

public class Camera {

    public static final int
        MODE_VIDEO = 0,
        MODE_PICTURE = 1,
        MODE_LOCKED = -1;

    public static final int
        QUALITY_LOW = 0,
        QUALITY_MEDIUM = 1,
        QUALITY_HIGH = 2,
        QUALITY_HIGHEST = 3;

    public static final int
        FACING_DIRECTION_FRONT = 0,
        FACING_DIRECTION_BACK = 1;

    /**
     * These are powers of two, so features combine into one bitmask: back camera plus torch gives
     * 5.
     */
    public static final int
            FUNCTIONALITY_BACK_CAMERA = 1,
            FUNCTIONALITY_FLASH = 2,
            FUNCTIONALITY_TORCH = 4;

}

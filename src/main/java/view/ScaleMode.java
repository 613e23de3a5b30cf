/*
 * Integer constants 0 to 3 naming content scaling modes.
 */
package view;

public class ScaleMode {
    public static final int CENTER_CROP = 0;
    public static final int CENTER = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;
}

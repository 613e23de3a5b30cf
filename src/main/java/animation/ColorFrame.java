/*
 * Keyframe that pairs a frame number with a packed ARGB color integer.
 */
package animation;

public class ColorFrame extends Frame<Integer> {
    public ColorFrame(int frameNum, Integer value) {
        super(frameNum, value);
    }
}

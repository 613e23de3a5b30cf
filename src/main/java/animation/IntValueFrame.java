/*
 * Keyframe that pairs a frame number with an Integer value.
 */
package animation;

public class IntValueFrame extends Frame<Integer> {
    public IntValueFrame(int frameNum, Integer value) {
        super(frameNum, value);
    }
}

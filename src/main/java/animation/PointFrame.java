/*
 * Keyframe that pairs a frame number with a PointF value.
 */
package animation;

import util.PointF;

public class PointFrame extends Frame<PointF> {
    public PointFrame(int frameNum, PointF value) {
        super(frameNum, value);
    }
}

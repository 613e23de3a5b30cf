/*
 * Keyframe that pairs a frame number with a LineSegmentF value.
 */
package animation;

import util.LineSegmentF;

public class LineSegmentFrame extends Frame<LineSegmentF> {
    public LineSegmentFrame(int frameNum, LineSegmentF value) {
        super(frameNum, value);
    }
}

/*
 * Interpolates a line segment by running PointFrameInterpolator on each endpoint in turn. The
 * point interpolator is fed two reusable PointFrames that take the segment keyframes' frame
 * numbers.
 */
package animation;

import util.LineSegmentF;
import util.PointF;

public class LineSegmentFrameInterpolator extends FrameInterpolator<LineSegmentF> {
    private PointFrameInterpolator pointInterpolator = new PointFrameInterpolator();
    /**
     * Scratch keyframes that are overwritten on every blended call and keep references to the last
     * endpoints used.
     */
    private PointFrame prevPointFrame = new PointFrame(0, null);
    private PointFrame nextPointFrame = new PointFrame(0, null);

    @Override
    public LineSegmentF interpolate(float frameNum, Frame<LineSegmentF> previousDef, Frame<LineSegmentF> nextDef) {
        LineSegmentF result;
        // Before any keyframe the result is null, so callers must handle a missing segment.
        if(previousDef == null) {
            result = null;
        }
        else if(frameNum < previousDef.frameNum) {
            result = null;
        }
        else if(frameNum == previousDef.frameNum || nextDef == null) {
            result = previousDef.value;
        }
        else if(frameNum > nextDef.frameNum) {
            result = nextDef.value;
        }
        else {
            // Frame numbers are copied first so both endpoint passes use the same bracket and
            // offset.
            prevPointFrame.frameNum = previousDef.frameNum;
            nextPointFrame.frameNum = nextDef.frameNum;
            prevPointFrame.value = previousDef.value.a;
            nextPointFrame.value = nextDef.value.a;
            PointF intermediateA = pointInterpolator.interpolate(frameNum, prevPointFrame, nextPointFrame);
            // Endpoint a is finished before the scratch frames are repointed at b. Each blended
            // result is a new PointF, so reusing the frames does not change it.
            prevPointFrame.value = previousDef.value.b;
            nextPointFrame.value = nextDef.value.b;
            PointF intermediateB = pointInterpolator.interpolate(frameNum, prevPointFrame, nextPointFrame);
            result = new LineSegmentF(intermediateA, intermediateB);
        }
        return result;
    }
}

/*
 * Interpolates a PointF's x and y linearly between the keyframes around a fractional frame. A new
 * point is created only when blending.
 */
package animation;

import util.PointF;

public class PointFrameInterpolator extends FrameInterpolator<PointF> {
    @Override
    public PointF interpolate(float frameNum, Frame<PointF> previousDef, Frame<PointF> nextDef) {
        PointF result;
        // With no earlier keyframe, or a frame before it, the result is null.
        if(previousDef == null) {
            result = null;
        }
        else if(frameNum < previousDef.frameNum) {
            result = null;
        }
        else if(frameNum == previousDef.frameNum || nextDef == null) {
            // Outside the blend range the keyframe's own PointF instance is returned, not a copy.
            result = previousDef.value;
        }
        else if(frameNum > nextDef.frameNum) {
            result = nextDef.value;
        }
        else {
            float deltaFrames = nextDef.frameNum - previousDef.frameNum;
            float frameOffset = frameNum - previousDef.frameNum;
            float interFrameOffset = frameOffset / deltaFrames;

            float deltaX = nextDef.value.x - previousDef.value.x;
            float deltaY = nextDef.value.y - previousDef.value.y;
            // For example, (0,0) at frame 0 and (4,8) at frame 4 give offset 0.25 and point (1,2)
            // at frame 1.
            float dX = previousDef.value.x + (interFrameOffset * deltaX);
            float dY = previousDef.value.y + (interFrameOffset * deltaY);
            result = new PointF(dX, dY);
        }
        return result;
    }
}

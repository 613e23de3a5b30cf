/*
 * Finds the Arc to draw at a possibly fractional frame from the keyframes on either side of it.
 * Angle and sweep are blended linearly between them, and fixed results are used outside that
 * range.
 */
package animation;

import util.Arc;

public class ArcFrameInterpolator extends FrameInterpolator<Arc> {
    @Override
    public Arc interpolate(float frameNum, Frame<Arc> previousDef, Frame<Arc> nextDef) {
        Arc arc;
        // With no earlier keyframe, or a frame before it, the result is a full circle: angle 0,
        // sweep 360.
        if(previousDef == null) {
            arc = new Arc(0, 360);
        }
        else if(frameNum < previousDef.frameNum) {
            arc = new Arc(0, 360);
        }
        else if(frameNum == previousDef.frameNum || nextDef == null) {
            arc = previousDef.value;
        }
        else if(frameNum > nextDef.frameNum) {
            arc = nextDef.value;
        }
        else {
            float deltaFrames = nextDef.frameNum - previousDef.frameNum;
            float frameOffset = frameNum - previousDef.frameNum;
            float interFrameOffset = frameOffset / deltaFrames;

            float deltaAngle = nextDef.value.angle - previousDef.value.angle;
            float deltaSweep = nextDef.value.sweep - previousDef.value.sweep;
            // Each offset is rounded to a whole number. For example, frames 10 to 20 with angles 0
            // to 90 give offset 0.5 and angle 45 at frame 15.
            int adjustedAngle = previousDef.value.angle + Math.round(interFrameOffset * deltaAngle);
            int adjustedSweep = previousDef.value.sweep + Math.round(interFrameOffset * deltaSweep);
            arc = new Arc(adjustedAngle, adjustedSweep);
        }
        return arc;
    }
}

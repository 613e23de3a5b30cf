/*
 * Interpolates a Float linearly between the keyframes around a fractional frame, without rounding.
 */
package animation;

public class FloatValueFrameInterpolator extends FrameInterpolator<Float> {
    @Override
    public Float interpolate(float frameNum, Frame<Float> previousDef, Frame<Float> nextDef) {
        Float result;
        // With no earlier keyframe, or a frame before it, the result is 1f rather than null.
        if(previousDef == null) {
            result = 1f;
        }
        else if(frameNum < previousDef.frameNum) {
            result = 1f;
        }
        else if(frameNum == previousDef.frameNum || nextDef == null) {
            result = previousDef.value;
        }
        else if(frameNum > nextDef.frameNum) {
            result = nextDef.value;
        }
        else {
            float deltaFrames = nextDef.frameNum - previousDef.frameNum;
            float frameOffset = frameNum - previousDef.frameNum;
            float interFrameOffset = frameOffset / deltaFrames;

            float deltaValue = nextDef.value - previousDef.value;
            // For example, values 0 to 2 over frames 0 to 4 give offset 0.25 and result 0.5 at
            // frame 1.
            result = previousDef.value + (interFrameOffset * deltaValue);
        }
        return result;
    }
}

/*
 * Interpolates an Integer linearly between the keyframes around a fractional frame and rounds the
 * result to the nearest whole number.
 */
package animation;

public class IntValueFrameInterpolator extends FrameInterpolator<Integer> {
    public IntValueFrameInterpolator() {
    }

    @Override
    public Integer interpolate(float frameNum, Frame<Integer> previousDef, Frame<Integer> nextDef) {
        Integer result;
        // With no earlier keyframe, or a frame before it, the result is 0xFF.
        if (previousDef == null) {
            result = 0xFF;
        }
        else if (frameNum < previousDef.frameNum) {
            result = 0xFF;
        }
        else if (frameNum == previousDef.frameNum || nextDef == null) {
            result = previousDef.value;
        }
        else if (frameNum > nextDef.frameNum) {
            result = nextDef.value;
        }
        else {
            float deltaFrames = nextDef.frameNum - previousDef.frameNum;
            float frameOffset = frameNum - previousDef.frameNum;
            float interFrameOffset = frameOffset / deltaFrames;

            float deltaValue = nextDef.value - previousDef.value;
            // For example, values 0 to 10 over frames 0 to 3 give 3.33 at frame 1, which
            // Math.round turns into 3.
            result = previousDef.value + Math.round(interFrameOffset * deltaValue);
        }
        return result;
    }
}

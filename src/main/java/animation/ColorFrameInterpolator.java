/*
 * Blends two packed colors at a fractional frame. Alpha, red, green and blue are each interpolated
 * between the surrounding keyframes, and the result is repacked with Color.argb.
 */
package animation;

import android.graphics.Color;

import util.MathUtils;

public class ColorFrameInterpolator extends FrameInterpolator<Integer> {
    @Override
    public Integer interpolate(float frameNum, Frame<Integer> previousDef, Frame<Integer> nextDef) {
        Integer result;
        // With no earlier keyframe, or a frame before it, the result is argb(0,0,0,0), which is
        // fully transparent.
        if(previousDef == null) {
            result = Color.argb(0, 0, 0, 0);
        }
        else if(frameNum < previousDef.frameNum) {
            result = Color.argb(0, 0, 0, 0);
        }
        else if(frameNum == previousDef.frameNum || nextDef == null) {
            // At the earlier keyframe's frame, or with no later keyframe, the earlier color is
            // held. Past the later keyframe, the later color is held.
            result = previousDef.value;
        }
        else if(frameNum > nextDef.frameNum) {
            result = nextDef.value;
        }
        else {
            float deltaFrames = nextDef.frameNum - previousDef.frameNum;
            float frameOffset = frameNum - previousDef.frameNum;
            float interFrameOffset = frameOffset / deltaFrames;

            // Channels are unpacked so that each one blends on its own; blending the packed int as
            // one number would carry values across channel boundaries.
            int prevA = Color.alpha(previousDef.value);
            int prevR = Color.red(previousDef.value);
            int prevG = Color.green(previousDef.value);
            int prevB = Color.blue(previousDef.value);
            float deltaA = Color.alpha(nextDef.value) - prevA;
            float deltaR = Color.red(nextDef.value) - prevR;
            float deltaG = Color.green(nextDef.value) - prevG;
            float deltaB = Color.blue(nextDef.value) - prevB;
            // Each rounded channel passes through MathUtils.constrain with 0 and 255. For example,
            // alpha going from 255 to 0 at offset 0.5 gives round(-127.5) = -127, so alpha 128.
            int adjustedA = MathUtils.constrain(prevA + Math.round(interFrameOffset * deltaA), 0, 255);
            int adjustedR = MathUtils.constrain(prevR + Math.round(interFrameOffset * deltaR), 0, 255);
            int adjustedG = MathUtils.constrain(prevG + Math.round(interFrameOffset * deltaG), 0, 255);
            int adjustedB = MathUtils.constrain(prevB + Math.round(interFrameOffset * deltaB), 0, 255);
            result = Color.argb(adjustedA, adjustedR, adjustedG, adjustedB);
        }
        return result;
    }
}

/*
 * Keyframe that pairs a frame number with an Arc value.
 */
package animation;

import util.Arc;

public class ArcFrame extends Frame<Arc> {
    public ArcFrame(int frameNum, Arc value) {
        super(frameNum, value);
    }
}

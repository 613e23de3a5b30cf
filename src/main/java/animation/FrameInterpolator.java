/*
 * Base for typed interpolators. The node overload unpacks a FrameNode's two bracketing keyframes
 * and passes them to the abstract form.
 */
package animation;

public abstract class FrameInterpolator<T> {
    public <U extends FrameNode<V>, V extends Frame<T>> T interpolate(float frameNum, U node) {
        return interpolate(frameNum, node.prevDefinedFrame, node.nextDefinedFrame);
    }
    public abstract T interpolate(float frameNum, Frame<T> prevFrameDef, Frame<T> nextFrameDef);
}

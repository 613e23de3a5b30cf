/*
 * Holds the defined keyframes before and after a position, which FrameInterpolator uses as the
 * previous and next frames.
 */
package animation;

public class FrameNode<T extends Frame> {
    public T prevDefinedFrame;
    public T nextDefinedFrame;

    public FrameNode(T prevDefinedFrame, T nextDefinedFrame) {
        this.prevDefinedFrame = prevDefinedFrame;
        this.nextDefinedFrame = nextDefinedFrame;
    }
}

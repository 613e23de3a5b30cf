/*
 * Generic keyframe that holds a frame number and the value defined at that frame, in public
 * mutable fields.
 */
package animation;

public class Frame<T> {
    public int frameNum;
    public T value;

    public Frame(int frameNum, T value) {
        this.frameNum = frameNum;
        this.value = value;
    }
}

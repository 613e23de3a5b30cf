package util;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import animation.Frame;
import animation.FrameNode;

public class AnimationUtils {

    public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Fills nodes[i], for every frame i, with the last keyframe at or before i and the first one
     * after i. Either is null past the ends. The keyframes must be sorted by frame number.
     */
    public static <T extends Frame> void createNodes(T[] keyframes, FrameNode<T>[] nodes) {
        int next = 0;
        for (int frame = 0; frame < nodes.length; frame++) {
            while (next < keyframes.length && keyframes[next].frameNum <= frame) {
                ++next;
            }
            nodes[frame] = new FrameNode<>(next > 0 ? keyframes[next - 1] : null,
                    next < keyframes.length ? keyframes[next] : null);
        }
    }

    /**
     * Runs the given action when the animation ends; start and repeat are ignored.
     */
    public static class AnimationOnEndListenerAdapter implements Animation.AnimationListener {

        private final Runnable onEnd;

        public AnimationOnEndListenerAdapter(Runnable onEnd) {
            this.onEnd = onEnd;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onEnd.run();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}

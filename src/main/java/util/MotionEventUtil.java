package util;

import android.graphics.Matrix;
import android.view.MotionEvent;

/** Utilities for working with motion events. */
public class MotionEventUtil {
  private static final Matrix INVERT_MATRIX = new Matrix();
  static {
    INVERT_MATRIX.setRotate(180f);
  }

  /** Source bit marking an event that has already been inverted. */
  private static final int SOURCE_TRANSFORM_APPLIED_MASK = 0x80000000;

  /** Returns an inverted copy of the event, or the event itself if it was already inverted. */
  public static MotionEvent invertMotion(MotionEvent motion) {
    // The high source bit marks an inverted event. Inverting twice returns the same event instead
    // of flipping it back.
    if ((motion.getSource() & SOURCE_TRANSFORM_APPLIED_MASK) == 0) {
      // The caller owns this new copy; the original is left unchanged.
      MotionEvent rotated = MotionEvent.obtain(motion);
      rotated.transform(INVERT_MATRIX);
      rotated.setSource(motion.getSource() | SOURCE_TRANSFORM_APPLIED_MASK);
      return rotated;
    } else {
      return motion;
    }
  }

  public static void revertMotion(MotionEvent motionEvent) {
    if ((motionEvent.getSource() & SOURCE_TRANSFORM_APPLIED_MASK) != 0) {
      motionEvent.setSource(motionEvent.getSource() & ~SOURCE_TRANSFORM_APPLIED_MASK);
      // Rotates about the origin, as invertMotion does, so the inversion is undone.
      motionEvent.transform(INVERT_MATRIX);
    }
  }
}

/*
 * Adapts the player to ValueAnimator's update listener, so each animation frame of the animator it
 * is attached to calls the player's onRecordStopAnimationUpdate with that animator.
 */
package view;

import android.animation.ValueAnimator;

final class AnimationUpdate implements ValueAnimator.AnimatorUpdateListener {
  private final DumbstruckPlayer player;

  private AnimationUpdate(DumbstruckPlayer player) {
    this.player = player;
  }

  public static ValueAnimator.AnimatorUpdateListener create(DumbstruckPlayer player) {
    return new AnimationUpdate(player);
  }

  @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
    player.onRecordStopAnimationUpdate(valueAnimator);
  }
}

/*
 * Adapts the player to View.OnClickListener, passing each clicked view to
 * onRevealOverlayReactClicked without checking which view it is.
 */
package view;

import android.view.View;

final class RevealOverlayReactClick implements View.OnClickListener {
  private final DumbstruckPlayer player;

  private RevealOverlayReactClick(DumbstruckPlayer player) {
    this.player = player;
  }

  public static View.OnClickListener create(DumbstruckPlayer player) {
    return new RevealOverlayReactClick(player);
  }

  @Override public void onClick(View view) {
    player.onRevealOverlayReactClicked(view);
  }
}

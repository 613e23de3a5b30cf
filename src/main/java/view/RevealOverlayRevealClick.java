/*
 * Adapts the player to View.OnClickListener, passing each clicked view to
 * onRevealOverlayRevealClicked without checking which view it is.
 */
package view;

import android.view.View;

final class RevealOverlayRevealClick implements View.OnClickListener {
  private final DumbstruckPlayer player;

  private RevealOverlayRevealClick(DumbstruckPlayer player) {
    this.player = player;
  }

  public static View.OnClickListener create(DumbstruckPlayer player) {
    return new RevealOverlayRevealClick(player);
  }

  @Override public void onClick(View view) {
    player.onRevealOverlayRevealClicked(view);
  }
}

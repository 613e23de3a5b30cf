/*
 * Adapts the player to View.OnClickListener, passing each clicked view to
 * onRevealOverlayRecordClicked without checking which view it is.
 */
package view;

import android.view.View;

final class RevealOverlayRecordClick implements View.OnClickListener {
  private final DumbstruckPlayer player;

  private RevealOverlayRecordClick(DumbstruckPlayer player) {
    this.player = player;
  }

  public static View.OnClickListener create(DumbstruckPlayer player) {
    return new RevealOverlayRecordClick(player);
  }

  @Override public void onClick(View view) {
    player.onRevealOverlayRecordClicked(view);
  }
}

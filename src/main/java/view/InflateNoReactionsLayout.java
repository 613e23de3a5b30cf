/*
 * Packages the player's rebuildNoReactionsView call as a Runnable, so it can be handed off and run
 * later.
 */
package view;

final class InflateNoReactionsLayout implements Runnable {
  private final DumbstruckPlayer player;

  private InflateNoReactionsLayout(DumbstruckPlayer player) {
    this.player = player;
  }

  public static Runnable create(DumbstruckPlayer player) {
    return new InflateNoReactionsLayout(player);
  }

  @Override public void run() {
    player.rebuildNoReactionsView();
  }
}

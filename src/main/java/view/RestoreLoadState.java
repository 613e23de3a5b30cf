/*
 * Packages the player's restorePreservedLoadState call as a Runnable, so it can be handed off and
 * run later.
 */
package view;

final class RestoreLoadState implements Runnable {
  private final DumbstruckPlayer player;

  private RestoreLoadState(DumbstruckPlayer player) {
    this.player = player;
  }

  public static Runnable create(DumbstruckPlayer player) {
    return new RestoreLoadState(player);
  }

  @Override public void run() {
    player.restorePreservedLoadState();
  }
}

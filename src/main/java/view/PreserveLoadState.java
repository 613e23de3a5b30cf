package view;

/**
 * Packages a call to the player's clampAndPreserveLoadState as a Runnable, fixing the boolean at
 * creation so every run passes that same value.
 */
final class PreserveLoadState implements Runnable {
  private final DumbstruckPlayer player;
  private final boolean preserve;

  private PreserveLoadState(DumbstruckPlayer player, boolean preserve) {
    this.player = player;
    this.preserve = preserve;
  }

  public static Runnable create(DumbstruckPlayer player, boolean preserve) {
    return new PreserveLoadState(player, preserve);
  }

  @Override public void run() {
    player.clampAndPreserveLoadState(preserve);
  }
}

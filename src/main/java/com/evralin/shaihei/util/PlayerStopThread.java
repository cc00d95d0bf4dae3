/*
 * Thread that waits three seconds, then stops the notifier's player if it is still playing.
 */
package com.evralin.shaihei.util;

class PlayerStopThread extends Thread {
  final Notifier notifier;

  PlayerStopThread(Notifier notifier) {
    super();
    this.notifier = notifier;
  }

  @Override
  public void run() {
    // Any exception, interruption of the sleep included, is swallowed and leaves the player as it
    // is.
    try {
      Thread.sleep(3000);
      if (notifier.player.isPlaying()) {
        notifier.player.stop();
      }
    } catch (Exception e) {
    }
  }
}

/*
 * Turns the player's touch gestures into click and double-click callbacks. Both detector callbacks
 * post their work to the player's main handler. The single-tap path then schedules a delayed
 * check, and the canDoubleTap and doubleTapped flags, shared with the double-tap path, decide
 * whether that check reports a single click.
 */
package view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import util.ThreadUtil;

class DumbstruckPlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

	final DumbstruckPlayer player;

	boolean wasRevealedOnDown;
	boolean canDoubleTap;
	boolean doubleTapped;

	DumbstruckPlayerGestureListener(final DumbstruckPlayer player) {
		this.player = player;
	}

	@Override
	public boolean onDown(final MotionEvent e) {
		// Saved at touch-down so that a tap outside the bottom half is still reported when the
		// player was revealed at that moment.
		wasRevealedOnDown = player.revealed;
		return false;
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		ThreadUtil.postOnHandler(player.mainHandler, DumbstruckPlayerSingleTapUpRunnable.of(this, e));
		return true;
	}

	final void handleSingleTapUp(final MotionEvent e) {
		doubleTapped = false;
		// Double taps are honoured only when a double-click callback is set; without one, the
		// delay below drops to 0 ms.
		canDoubleTap = player.onDoubleClick != null;

		final boolean tappedBottomHalf = e.getY() > player.binding.playerTopHalf.getBottom();
		if (player.bottomViewState == 1 && player.loadState == 3) {
			if (tappedBottomHalf || wasRevealedOnDown) {
				// Wait for a possible double tap before reporting a single click
				player.mainHandler.postDelayed(DumbstruckPlayerDelayedClickRunnable.of(this), canDoubleTap ? 300 : 0);
			}
		}
	}

	final void onDelayedSingleTap() {
		// Closes the double-tap window, so a double tap arriving after this check is ignored by
		// handleDoubleTap.
		canDoubleTap = false;
		if (!doubleTapped) {
			player.onPlayerClicked(player);
		}
	}

	@Override
	public boolean onDoubleTap(final MotionEvent e) {
		ThreadUtil.postOnHandler(player.mainHandler, DumbstruckPlayerDoubleTapRunnable.of(this));
		return true;
	}

	final void handleDoubleTap() {
		if (canDoubleTap) {
			doubleTapped = true;
			player.onPlayerDoubleClicked(player);
		}
	}
}

/*
 * Drives the game headlessly under Robolectric, in three steps that SokoBallActivityTest reuses.
 * start builds the activity and calls the renderer's surface callbacks itself. frame advances the
 * main looper by 16 ms and then draws one frame. press sends a key down, draws frames while the
 * key is held, sends key up and keeps drawing until ControlEle reports the ball at rest. Game
 * state lives in static fields such as Ball and LevelsManager, so every call reads and changes the
 * same shared state.
 */
package com.alterex.sokoBall;

import android.os.Looper;
import android.view.KeyEvent;

import com.alterex.sokoBall.Level.Level;
import com.alterex.sokoBall.Level.LevelsManager;
import com.alterex.sokoBall.Menu.ControlEle;
import com.alterex.sokoBall.ModelTools.Ball;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not one of the tests: builds the activity, does the GL thread's part and presses the
 * keys of the property keys, each word a key (DPAD_UP, MENU...), KEY:N holding it N frames, and
 * prints the board after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	static SokoBallActivity start() {
		SokoBallActivity activity = Robolectric.buildActivity(SokoBallActivity.class).setup().get();
		// Robolectric runs no GL thread, so the surface callbacks are called directly with null GL
		// arguments and an 800x480 size.
		activity.renderer.onSurfaceCreated(null, null);
		activity.renderer.onSurfaceChanged(null, 800, 480);
		return activity;
	}

	static void frame(SokoBallActivity activity) {
		// Idling the looper first lets queued main-thread work, such as posted key handling, run
		// before the frame is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		activity.renderer.onDrawFrame(null);
	}

	/**
	 * Presses a key, holds it the given frames, releases it and runs frames until the ball rests.
	 */
	static void press(SokoBallActivity activity, int keyCode, int frames) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// The loop starts at 1, so frames=1 sends down and up with no frame between, and frames=30
		// draws 29 frames while the key is held.
		for (int i = 1; i < frames; i++) {
			frame(activity);
		}
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// A do-while always draws at least one frame after release, even if the ball already
		// rests; a ball that never rests keeps this looping.
		do {
			frame(activity);
		} while (!ControlEle.isBallAtRest());
	}

	@Test
	public void play() {
		SokoBallActivity activity = start();
		frame(activity);
		print("start");
		// An absent property splits to a single empty word, which the isEmpty check skips;
		// "DPAD_UP:30" becomes KEYCODE_DPAD_UP held for 30 frames, and a non-integer count throws
		// NumberFormatException.
		for (String word : System.getProperty("keys", "").trim().split("\\s+")) {
			if (!word.isEmpty()) {
				String[] key = word.split(":");
				press(activity, KeyEvent.keyCodeFromString("KEYCODE_" + key[0]), key.length > 1 ? Integer.parseInt(key[1]) : 1);
				print(word);
			}
		}
	}

	static void print(String after) {
		Level level = LevelsManager.getCurrLevel();
		StringBuilder board = new StringBuilder();
		// Rows run along z and columns along x; rounding places a ball between cells in the
		// nearest one, so [1.4, 0, 4.6] shows at x 1, z 5.
		for (int z = 0; z < level.getDepth(); z++) {
			for (int x = 0; x < level.getWidth(); x++) {
				float[] cell = { x, 0, z };
				boolean ball = Math.round(Ball.pos[0]) == x && Math.round(Ball.pos[2]) == z;
				board.append(ball ? 'O' : level.getKeyBoxId(cell) != null ? '$' : level.getGroundId(cell) != null ? '-' : ' ');
			}
			board.append('\n');
		}
		// Status 8 is the one MENU enters in SokoBallActivityTest.
		System.out.println("after " + after + ": level " + LevelsManager.getCurrLevelNr() + ", ball at [" + Ball.pos[0] + ", "
				+ Ball.pos[2] + "] facing " + Ball.angleY + ", steps " + Ball.getStepCount() + ", reverts "
				+ Ball.getRevertCount() + (GameEngine.equalsStatus(8) ? ", map view" : "") + "\n" + board);
	}
}

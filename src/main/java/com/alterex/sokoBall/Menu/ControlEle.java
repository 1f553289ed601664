/*
 * Turns D-pad key events into ball actions by writing Ball's static flags and angles. A key-down
 * on up, left or right sets its held flag and starts the move only while the ball is at rest;
 * key-up clears just those three flags. Centre starts a jump, down an undo, and menu toggles the
 * map view.
 */
package com.alterex.sokoBall.Menu;

import android.view.KeyEvent;

import com.alterex.sokoBall.GameEngine;
import com.alterex.sokoBall.ModelTools.Ball;

/**
 * The keys. The push flags stay set while a key is held, so Ball chains rolls and turns; a press
 * starts its move only while the ball is at rest.
 */
public class ControlEle {

	public static boolean isPushTop = false;
	public static boolean isPushLeft = false;
	public static boolean isPushRight = false;

	public static boolean isBallAtRest() {
		// At rest means no roll, jump, undo or turn is in progress.
		return !Ball.isRun() && !Ball.isJump() && !Ball.isMoveBack() && !Ball.isChangeAngleY;
	}

	public static boolean onKeyDown(int keyCode) {
		boolean atRest = isBallAtRest();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			isPushTop = true;
			if (atRest) {
				Ball.setRun(true);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			isPushLeft = true;
			if (atRest) {
				turn(1);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			isPushRight = true;
			if (atRest) {
				turn(-1);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (atRest) {
				Ball.setJump(true);
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (atRest) {
				Ball.moveBack();
			}
			return true;
		case KeyEvent.KEYCODE_MENU:
			// Toggles whatever the ball is doing; any status other than 8 switches to 8.
			GameEngine.setStatus(GameEngine.equalsStatus(8) ? 0 : 8);
			return true;
		}
		// Unhandled keys return false, so the activity hands them to the default handling.
		return false;
	}

	public static boolean onKeyUp(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			isPushTop = false;
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			isPushLeft = false;
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			isPushRight = false;
			return true;
		}
		return false;
	}

	/**
	 * A quarter turn, left (1) +90 and right (-1) -90, the destination wrapped to 0, 90, 180 or 270
	 * as Ball.calcRotateEvent wraps it.
	 */
	private static void turn(int direction) {
		Ball.angleYDirectionChange = direction;
		// Adding 360 before the modulo keeps the result non-negative: at angleY 0 a right turn
		// gives (0 - 90 + 360) % 360 = 270, and at 270 a left turn gives (270 + 90 + 360) % 360 =
		// 0.
		Ball.angleYDestination = (Ball.angleY + 90 * direction + 360) % 360;
		// While this flag is set, isBallAtRest is false, so no other move can start until the turn
		// ends.
		Ball.isChangeAngleY = true;
	}
}

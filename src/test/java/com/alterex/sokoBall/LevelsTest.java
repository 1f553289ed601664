/*
 * Plays the shipped world1 levels through the real activity and key handling. Each test starts an
 * activity with Play, places the ball or boxes directly, presses keys through Play and checks ball
 * and box positions, counters and level changes. The expected numbers come from the level files,
 * so editing those files changes these tests.
 */
package com.alterex.sokoBall;

import com.alterex.sokoBall.Level.Level;
import com.alterex.sokoBall.Level.LevelsManager;
import com.alterex.sokoBall.ModelTools.Ball;
import com.alterex.sokoBall.RenderTools.Render2dModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the board through Ball, on the shipped levels of world1.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	SokoBallActivity activity;

	@Before
	public void setUp() {
		activity = Play.start();
	}

	void placeBall(float x, float z, float angleY) {
		// Writes Ball's static position and facing directly, with no movement; y is 0.
		Ball.pos = new float[] { x, 0, z };
		Ball.angleY = angleY;
	}

	@Test
	public void pushingTheLastBoxOntoADestinationStartsTheNextLevel() {
		Level first = LevelsManager.getCurrLevel();
		// Facing 0 rolls towards -z, so from (2, 3) the ball pushes b1 to z = 1.
		placeBall(2, 3, 0);
		Play.press(activity, KEYCODE_DPAD_UP, 1);
		assertArrayEquals(new float[] { 2, 1 }, first.getKeyBoxPos("b1"), 0f);
		assertTrue(first.isFinished());
		assertEquals(2, LevelsManager.getCurrLevelNr());
		// The ball now stands at level 2's start, since finishing loads the next level and resets
		// the ball.
		assertArrayEquals(new float[] { 3, 0, 4 }, Ball.pos, 0f);
		assertEquals(0, Ball.getStepCountInt());
		// The counts' texts went with the counts, to be drawn again as 0.
		assertFalse(Render2dModel.staticTexts.containsKey("steps_score_count"));
	}

	@Test
	public void afterTheLastLevelTheFirstStarts() throws Exception {
		LevelsManager.loadLevel(2);
		// Each setter re-checks the level, so a single frame finds it finished and wraps to level
		// 1.
		LevelsManager.getCurrLevel().setKeyBoxPos("b1", new float[] { 1, 1 });
		LevelsManager.getCurrLevel().setKeyBoxPos("b2", new float[] { 5, 1 });
		Play.frame(activity);
		assertEquals(1, LevelsManager.getCurrLevelNr());
	}

	@Test
	public void aBoxWithABoxBehindItDoesNotMove() throws Exception {
		LevelsManager.loadLevel(2);
		Play.press(activity, KEYCODE_DPAD_UP, 1);
		// The unchanged start and zero steps show the blocked push moved nothing.
		assertArrayEquals(new float[] { 3, 0, 4 }, Ball.pos, 0f);
		assertArrayEquals(new float[] { 3, 3 }, LevelsManager.getCurrLevel().getKeyBoxPos("b2"), 0f);
		assertEquals(0, Ball.getStepCountInt());
	}

	@Test
	public void aHeldPushStopsWhereNoGroundIsBehindTheBox() {
		// Facing 90 rolls towards -x; holding the key keeps pushing until the box reaches x = 1
		// with no ground beyond it.
		placeBall(3, 2, 90);
		Play.press(activity, KEYCODE_DPAD_UP, 40);
		assertArrayEquals(new float[] { 2, 0, 2 }, Ball.pos, 0f);
		assertArrayEquals(new float[] { 1, 2 }, LevelsManager.getCurrLevel().getKeyBoxPos("b1"), 0f);
		assertEquals(1, Ball.getStepCountInt());
	}

	@Test
	public void undoRollsTheBallAndThePushedBoxBack() {
		placeBall(1, 2, 270);
		// Facing 270 rolls towards +x, pushing b1 from 2 to 3.
		Play.press(activity, KEYCODE_DPAD_UP, 1);
		assertArrayEquals(new float[] { 3, 2 }, LevelsManager.getCurrLevel().getKeyBoxPos("b1"), 0f);
		Play.press(activity, KEYCODE_DPAD_DOWN, 1);
		assertArrayEquals(new float[] { 1, 0, 2 }, Ball.pos, 0f);
		assertArrayEquals(new float[] { 2, 2 }, LevelsManager.getCurrLevel().getKeyBoxPos("b1"), 0f);
		// The undo takes the step off the count and adds one revert.
		assertEquals(0, Ball.getStepCountInt());
		assertEquals(1, Ball.getRevertCountInt());
	}

	@Test
	public void aJumpIntoNothingRestartsTheLevel() {
		// b1 is moved first, so its return to (2, 2) shows that the level was reset.
		LevelsManager.getCurrLevel().setKeyBoxPos("b1", new float[] { 3, 2 });
		placeBall(2, 5, 180);
		Play.press(activity, KEYCODE_DPAD_CENTER, 1);
		// Position, facing 0 and b1 back at its start together show the level restarted.
		assertArrayEquals(new float[] { 2, 0, 5 }, Ball.pos, 0f);
		assertEquals(0f, Ball.angleY, 0f);
		assertArrayEquals(new float[] { 2, 2 }, LevelsManager.getCurrLevel().getKeyBoxPos("b1"), 0f);
	}
}

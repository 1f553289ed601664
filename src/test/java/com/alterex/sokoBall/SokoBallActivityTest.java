/*
 * Checks through the activity and renderer that key presses change the static state in Ball,
 * Camera, MapScreen, Render2dModel, StaticVboModels and Textures as expected. setUp gives each
 * test a new activity that has already drawn one frame. Play.press draws frames until the ball
 * rests, so every assertion sees the settled result of a move. Positions are compared with delta
 * 0, so the ball must stop on whole cell coordinates. Tests that load no level run on the starting
 * level, where the ball begins at [2, 0, 5].
 */
package com.alterex.sokoBall;

import android.opengl.Matrix;
import android.view.KeyEvent;

import com.alterex.sokoBall.Level.LevelsManager;
import com.alterex.sokoBall.Menu.MapScreen;
import com.alterex.sokoBall.ModelTools.Ball;
import com.alterex.sokoBall.ModelTools.StaticVboModels;
import com.alterex.sokoBall.ModelTools.Textures;
import com.alterex.sokoBall.RenderTools.Camera;
import com.alterex.sokoBall.RenderTools.Render2dModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_MENU;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The keys as a player presses them, through the activity and the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class SokoBallActivityTest {

	/**
	 * This field is reassigned by setUp before every test, so no activity carries over between
	 * tests.
	 */
	SokoBallActivity activity;

	@Before
	public void setUp() {
		activity = Play.start();
		Play.frame(activity);
	}

	@Test
	public void aFrameDrawsTheLevelTheBallAndTheCounts() throws Exception {
		// The single frame drawn in setUp must already have loaded these models and textures.
		for (String model : new String[] { "plane_1x1_h003_clobj", "ballb_clobj", "box_clobj" }) {
			assertNotNull(model, StaticVboModels.getVboModel(model));
		}
		assertTrue(Textures.isTextureLoaded("balls/star.jpg"));
		assertTrue(Textures.isTextureLoaded("shadows/sphere_shadow.jpg"));
		assertTrue(Textures.isTextureLoaded("levels/world1/red_box.jpg"));
		// The count texts are stored under these keys; later tests compare their Integer values to
		// tell when a text was rebuilt.
		assertTrue(Render2dModel.staticTexts.containsKey("steps_score_count"));
		assertTrue(Render2dModel.staticTexts.containsKey("revert_score_count"));
	}

	@Test
	public void heldUpRollsCellAfterCellUntilTheBorder() throws Exception {
		LevelsManager.loadLevel(2);
		Play.press(activity, KEYCODE_DPAD_LEFT, 1);
		// After 29 held frames the ball has counted two steps and stopped at z 4 on level 2.
		Play.press(activity, KEYCODE_DPAD_UP, 30);
		assertArrayEquals(new float[] { 1, 0, 4 }, Ball.pos, 0f);
		assertEquals(2, Ball.getStepCountInt());
	}

	@Test
	public void aHoleStopsTheRollAndAJumpCrossesIt() {
		// UP leaves the ball at z 5 with no step counted, because the hole blocks the roll. CENTER
		// then moves it two cells, from z 5 to z 3.
		Play.press(activity, KEYCODE_DPAD_UP, 1);
		assertArrayEquals(new float[] { 2, 0, 5 }, Ball.pos, 0f);
		assertEquals(0, Ball.getStepCountInt());
		Play.press(activity, KEYCODE_DPAD_CENTER, 1);
		assertArrayEquals(new float[] { 2, 0, 3 }, Ball.pos, 0f);
	}

	@Test
	public void turnsAQuarterAndHeldKeepsTurningWithTheCamera() {
		// The clone keeps the old values, because the view is compared against the same static
		// array after the turn.
		float[] view = Camera.mViewMatrix.clone();
		Play.press(activity, KEYCODE_DPAD_RIGHT, 1);
		assertEquals(270f, Ball.angleY, 0f);
		assertFalse(Arrays.equals(view, Camera.mViewMatrix));
		Play.press(activity, KEYCODE_DPAD_LEFT, 1);
		assertEquals(0f, Ball.angleY, 0f);
		// 40 frames of 16 ms pass the first quarter turn of 0.6 s, so a second one follows.
		Play.press(activity, KEYCODE_DPAD_LEFT, 40);
		assertEquals(180f, Ball.angleY, 0f);
	}

	@Test
	public void aKeyPressedWhileTheBallMovesStartsNothing() {
		Play.press(activity, KEYCODE_DPAD_LEFT, 1);
		// Both events are dispatched with only one frame after them, and the later assertion shows
		// the ball stays at z 5.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_DPAD_UP));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KEYCODE_DPAD_UP));
		Play.frame(activity);
		Play.press(activity, KEYCODE_DPAD_RIGHT, 1);
		assertEquals(90f, Ball.angleY, 0f);
		assertArrayEquals(new float[] { 1, 0, 5 }, Ball.pos, 0f);
	}

	@Test
	public void downUndoesTheLastMoveAndTheCountsAreRebuilt() {
		// A changed Integer under a key means that count's text was built again.
		Integer stepsText = Render2dModel.staticTexts.get("steps_score_count");
		Play.press(activity, KEYCODE_DPAD_LEFT, 1);
		Play.press(activity, KEYCODE_DPAD_UP, 1);
		assertNotEquals(stepsText, Render2dModel.staticTexts.get("steps_score_count"));
		Integer revertsText = Render2dModel.staticTexts.get("revert_score_count");
		// Down undoes the UP move: the ball returns to [2, 0, 5], the steps drop to 0 and the
		// reverts rise to 1.
		Play.press(activity, KEYCODE_DPAD_DOWN, 1);
		assertNotEquals(revertsText, Render2dModel.staticTexts.get("revert_score_count"));
		assertArrayEquals(new float[] { 2, 0, 5 }, Ball.pos, 0f);
		assertEquals(0, Ball.getStepCountInt());
		assertEquals(1, Ball.getRevertCountInt());
		// With no history left, undo does nothing.
		Play.press(activity, KEYCODE_DPAD_DOWN, 1);
		assertEquals(1, Ball.getRevertCountInt());
	}

	@Test
	public void menuLooksDownOnTheLevelAndBack() {
		Play.press(activity, KEYCODE_MENU, 1);
		assertTrue(GameEngine.equalsStatus(8));
		// The map camera is centred over x 2, z 3; y is set to 0 on both sides because its height
		// is not fixed here.
		assertArrayEquals(new float[] { 2, 0, 3 }, new float[] { MapScreen.cameraPos[0], 0, MapScreen.cameraPos[2] }, 0f);
		float[] view = new float[16];
		// The expected view looks straight down from height cameraPos[1] onto (2, 0, 3), with up
		// vector (0, 0, -1) so that minus z points up the screen.
		Matrix.setLookAtM(view, 0, 2, MapScreen.cameraPos[1], 3, 2, 0, 3, 0, 0, -1);
		assertArrayEquals(view, Camera.mViewMatrix, 0f);
		Play.press(activity, KEYCODE_MENU, 1);
		assertFalse(GameEngine.equalsStatus(8));
	}

	@Test
	public void aNewSurfaceRebuildsModelsTexturesAndCounts() throws Exception {
		Object ball = StaticVboModels.getVboModel("ballb_clobj");
		int star = Textures.getTextureId("balls/star.jpg");
		// A second onSurfaceCreated clears the count texts and models and reloads textures at once
		// with new ids; the next frame rebuilds the models as new objects and restores the count
		// texts.
		activity.renderer.onSurfaceCreated(null, null);
		assertTrue(Render2dModel.staticTexts.isEmpty());
		assertFalse(StaticVboModels.isModelLoaded("ballb_clobj"));
		assertTrue(Textures.isTextureLoaded("balls/star.jpg"));
		assertNotEquals(star, Textures.getTextureId("balls/star.jpg"));
		Play.frame(activity);
		assertNotSame(ball, StaticVboModels.getVboModel("ballb_clobj"));
		assertTrue(Render2dModel.staticTexts.containsKey("steps_score_count"));
	}
}

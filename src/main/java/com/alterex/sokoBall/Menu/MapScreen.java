/*
 * Places a top-down camera over the current level for the map view: setDefaultPosCamera derives
 * the position from the level's size, and setCamera builds the view matrix from it.
 */
package com.alterex.sokoBall.Menu;

import android.opengl.Matrix;

import com.alterex.sokoBall.Level.Level;
import com.alterex.sokoBall.Level.LevelsManager;
import com.alterex.sokoBall.RenderTools.Camera;

/**
 * The map view, game status 8: the camera looks straight down on the level.
 */
public class MapScreen {

	public static float[] cameraPos = new float[3];

	/**
	 * Above the level's centre, high enough for a 45 degree view to hold the whole board.
	 */
	public static void setDefaultPosCamera() {
		Level level = LevelsManager.getCurrLevel();
		// A 6 by 4 level gives height 1.5 * 6 + 1 = 10 and a camera at (2.5, 10, 1.5).
		float height = 1.5f * Math.max(level.getWidth(), level.getDepth()) + 1f;
		cameraPos = new float[] { (level.getWidth() - 1) / 2f, height, (level.getDepth() - 1) / 2f };
	}

	/**
	 * Row 0 of the level is at the top of the screen.
	 */
	public static void setCamera() {
		// The eye is straight above its target, so +y could not serve as up; -z as up puts row 0
		// at the top.
		Matrix.setLookAtM(Camera.mViewMatrix, 0, cameraPos[0], cameraPos[1], cameraPos[2], cameraPos[0], 0f, cameraPos[2], 0f, 0f, -1f);
	}
}

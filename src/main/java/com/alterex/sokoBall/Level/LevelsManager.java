/*
 * Keeps the single current level and its number in static state, loads levels by number from the
 * current world, and moves on once the current one is finished and the ball has stopped. Every
 * load ends by handing over to Ball, so level and ball are switched together.
 */
package com.alterex.sokoBall.Level;

import com.alterex.sokoBall.Menu.ControlEle;
import com.alterex.sokoBall.ModelTools.Ball;
import com.alterex.sokoBall.RenderTools.ObjectRenderer;

import java.io.IOException;

/**
 * The levels of one world, assets/levels/<worldName>/1.txt, 2.txt and on; the world's textures lie
 * in textures/levels/<worldName>/.
 */
public class LevelsManager {

	public static String worldName = "world1";

	private static int currLevelNr;
	private static Level currLevel;

	public static Level getCurrLevel() {
		return currLevel;
	}

	public static int getCurrLevelNr() {
		return currLevelNr;
	}

	public static float[] getCurrStartPos() {
		return currLevel.getStartPos();
	}

	public static void loadLevel(int levelNr) throws IOException {
		currLevel = new Level(worldName, levelNr);
		currLevelNr = levelNr;
		// Runs once currLevel and currLevelNr already hold the new level.
		Ball.setBallStartPosAndResetLevel();
	}

	/**
	 * Once the ball rests on a finished level the next one starts, after the last the first.
	 */
	public static void startNextLevelIfFinished() throws IOException {
		if (currLevel.isFinished() && ControlEle.isBallAtRest()) {
			// The number of entries in the world's asset folder is taken as the level count. With
			// 2 levels, level 2 gives 2 % 2 + 1 = 1 and level 1 gives 1 % 2 + 1 = 2.
			int levelsCount = ObjectRenderer.context.getAssets().list("levels/" + worldName).length;
			loadLevel(currLevelNr % levelsCount + 1);
		}
	}
}

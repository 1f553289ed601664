/*
 * Builds the follow camera's view matrix from Ball's position and facing into the shared
 * mViewMatrix that drawing code reads.
 */
package com.alterex.sokoBall.RenderTools;

import android.opengl.Matrix;

import com.alterex.sokoBall.ModelTools.Ball;

/**
 * A camera behind and above the ball, looking along its facing (Ball.angleY).
 */
public class Camera {

	public static float[] mViewMatrix = new float[16];

	private static float distance = 3f;
	private static float height = 2.5f;

	/**
	 * Facing 0 looks towards -z, so the camera stands on +z of the ball; each 90 degrees turns it
	 * a quarter round the ball.
	 */
	public static void calcPositionForBall() {
		double angle = Math.toRadians(Ball.angleY);
		// angleY 90 puts the eye at x + 3, z + 0, looking towards -x; angleY 180 puts it at z - 3,
		// looking towards +z.
		float eyeX = Ball.pos[0] + distance * (float) Math.sin(angle);
		float eyeZ = Ball.pos[2] + distance * (float) Math.cos(angle);
		Matrix.setLookAtM(mViewMatrix, 0, eyeX, height, eyeZ, Ball.pos[0], 0f, Ball.pos[2], 0f, 1f, 0f);
	}
}

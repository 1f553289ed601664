/*
 * Draws the step and revert counters as text over the 3D scene. Each text is painted onto a
 * bitmap, uploaded as a GL texture and cached by name, then drawn on the plane model under an
 * orthographic projection, with depth testing off and alpha blending. A cached texture never
 * changes, so a new counter value appears only after removeStaticText drops the entry;
 * removeAllStaticTexts frees them all, as the renderer does for a new GL context.
 */
package com.alterex.sokoBall.RenderTools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.alterex.sokoBall.ModelTools.Ball;
import com.alterex.sokoBall.ModelTools.StaticVboModels;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts drawn over the game. A static text is rendered into a texture once and kept under its
 * name until removeStaticText drops it.
 */
public class Render2dModel {

	/**
	 * GL texture ids keyed by the text's name.
	 */
	public static Map<String, Integer> staticTexts = new HashMap<String, Integer>();

	private static float[] modelMatrix = new float[16];
	private static float[] viewMatrix = new float[16];
	private static float[] projectionMatrix = new float[16];

	public static void draw() throws Exception {
		Matrix.setIdentityM(viewMatrix, 0);
		// x spans -ratio to ratio so screen units are square, y spans -1 to 1, and the -1 to 1
		// depth range keeps the flat plane inside the clip volume.
		Matrix.orthoM(projectionMatrix, 0, -ObjectRenderer.ratio, ObjectRenderer.ratio, -1f, 1f, -1f, 1f);
		drawStaticText("steps_score_count", "Steps: " + Ball.getStepCount(), 0.9f);
		drawStaticText("revert_score_count", "Reverts: " + Ball.getRevertCount(), 0.75f);
	}

	/**
	 * Draws the text at the left edge at height y, -1 being the bottom of the screen and 1 the top,
	 * on the plane model turned to face the screen.
	 */
	private static void drawStaticText(String name, String text, float y) throws Exception {
		// The texture is built only on a cache miss; while the name is cached, the text passed in
		// is ignored.
		if (!staticTexts.containsKey(name)) {
			staticTexts.put(name, createTextTexture(text));
		}
		Matrix.setIdentityM(modelMatrix, 0);
		// Puts the text's centre 0.3 in from the left edge at -ratio.
		Matrix.translateM(modelMatrix, 0, 0.3f - ObjectRenderer.ratio, y, 0f);
		// The plane lies in x-z, as the board uses it; 90 degrees about x turns it to face the
		// screen.
		Matrix.rotateM(modelMatrix, 0, 90f, 1f, 0f, 0f);
		// Scaling comes before the rotation, so z becomes the on-screen height: 0.5 wide and 0.125
		// tall, the 4 to 1 shape of the 128 by 32 bitmap.
		Matrix.scaleM(modelMatrix, 0, 0.5f, 1f, 0.125f);
		ObjectRenderer.setMatrices(modelMatrix, viewMatrix, projectionMatrix);

		GLES20.glUniform1i(ObjectRenderer.mObjType, 0);
		// Off so the scene can never hide the text, and back on at once for the next 3D drawing.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		StaticVboModels.getVboModel("plane_1x1_h003_clobj").render(staticTexts.get(name), GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}

	private static int createTextTexture(String text) {
		// Text wider than 128 pixels at size 24 is cut off.
		Bitmap bmp = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
		// White on a dark backing stays readable over the board.
		bmp.eraseColor(Color.argb(160, 0, 0, 0));
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(24f);
		paint.setAntiAlias(true);
		// A baseline at y 25 keeps most of the 24 pixel text inside the 32 pixel height.
		new Canvas(bmp).drawText(text, 4f, 25f, paint);

		int[] textureId = new int[1];
		GLES20.glGenTextures(1, textureId, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		// Unbinding stops later texture calls from changing this texture; the bitmap is freed once
		// its pixels are uploaded.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		bmp.recycle();
		return textureId[0];
	}

	public static void removeStaticText(String name) {
		// An unknown name does nothing; a GL texture is deleted only when one was cached.
		Integer textureId = staticTexts.remove(name);
		if (textureId != null) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
		}
	}

	public static void removeAllStaticTexts() {
		// The keys are copied first because removeStaticText changes the map; walking the key set
		// directly would throw ConcurrentModificationException.
		for (Object name : staticTexts.keySet().toArray()) {
			removeStaticText((String) name);
		}
	}
}

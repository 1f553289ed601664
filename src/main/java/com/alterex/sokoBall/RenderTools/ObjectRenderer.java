/*
 * Runs the GL frame loop. onSurfaceCreated builds the shader program, keeps its attribute and
 * uniform locations in static fields and reloads GPU resources; onSurfaceChanged sets the viewport
 * and the perspective projection; onDrawFrame picks the camera, draws level, ball and text
 * overlay, then may start the next level. Other classes read its context, handles and matrices and
 * upload per-object matrices through setMatrices, so nothing can draw before onSurfaceCreated.
 * Exceptions from setup or drawing are rethrown unchecked out of the callback.
 */
package com.alterex.sokoBall.RenderTools;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.alterex.sokoBall.GameEngine;
import com.alterex.sokoBall.Level.LevelsManager;
import com.alterex.sokoBall.Menu.MapScreen;
import com.alterex.sokoBall.ModelTools.Ball;
import com.alterex.sokoBall.ModelTools.StaticVboModels;
import com.alterex.sokoBall.ModelTools.Textures;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ObjectRenderer implements GLSurfaceView.Renderer {

	/**
	 * Set by the activity before any level loads; asset and resource lookups elsewhere go through
	 * it.
	 */
	public static Context context;

	/**
	 * Scratch array: setMatrices first holds the modelview in it, then overwrites it with the full
	 * MVP.
	 */
	public static float[] mMVPMatrix = new float[16];
	public static float[] mProjectionMatrix = new float[16];
	/**
	 * Width over height of the surface, also used by the text overlay's orthographic projection.
	 */
	public static float ratio = 1f;

	public static int mMVPMatrixHandle;
	public static int mMVMatrixHandle;
	/**
	 * Location of u_ObjType, set with glUniform1i before each group of draws.
	 */
	public static int mObjType;
	public static int mPositionHandle;
	public static int mTextureCoordinateHandle;
	public static int mNormalHandle;

	/**
	 * The normal is turned into eye space with w = 0, so translation is ignored, dotted with a
	 * fixed eye-space direction, and kept at least 0.3 so faces turned away stay visible.
	 */
	private static final String VERTEX_SHADER = "uniform mat4 u_MVPMatrix;\n"
			+ "uniform mat4 u_MVMatrix;\n"
			+ "attribute vec4 a_Position;\n"
			+ "attribute vec3 a_Normal;\n"
			+ "attribute vec2 a_TexCoordinate;\n"
			+ "varying vec2 v_TexCoordinate;\n"
			+ "varying float v_Light;\n"
			+ "void main() {\n"
			+ "  v_TexCoordinate = a_TexCoordinate;\n"
			+ "  v_Light = max(dot(normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0))), vec3(0.0, 0.6, 0.8)), 0.3);\n"
			+ "  gl_Position = u_MVPMatrix * a_Position;\n"
			+ "}\n";

	// objType 1 lights the texture by the normals, 0 draws it plain.
	private static final String FRAGMENT_SHADER = "precision mediump float;\n"
			+ "uniform sampler2D u_Texture;\n"
			+ "uniform int u_ObjType;\n"
			+ "varying vec2 v_TexCoordinate;\n"
			+ "varying float v_Light;\n"
			+ "void main() {\n"
			+ "  vec4 color = texture2D(u_Texture, v_TexCoordinate);\n"
			+ "  gl_FragColor = u_ObjType == 1 ? vec4(color.rgb * v_Light, color.a) : color;\n"
			+ "}\n";

	private Ball ball;
	private long lastFrameTime;

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		// Depth test stays on for the scene; the text overlay switches it off only around its own
		// draws.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		// The program stays bound from here on, and every location below belongs to it.
		GLES20.glUseProgram(program);

		mMVPMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		mMVMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVMatrix");
		mObjType = GLES20.glGetUniformLocation(program, "u_ObjType");
		mPositionHandle = GLES20.glGetAttribLocation(program, "a_Position");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
		mNormalHandle = GLES20.glGetAttribLocation(program, "a_Normal");

		// Buffers and textures of an earlier GL context are gone with it: drop their ids and
		// load the same again in this one.
		StaticVboModels.removeAllModels();
		Textures.loadTextures(Textures.deleteAllTexture(), true);
		// Text textures are only dropped here; Render2dModel creates them again on its next draw.
		Render2dModel.removeAllStaticTexts();
		try {
			// Only the first surface creates the ball; later surfaces keep the same instance and
			// its state.
			if (ball == null) {
				ball = new Ball();
			}
			Textures.loadLevelTextures(LevelsManager.worldName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Restarts the frame clock, so the first frame's deltaT leaves out setup time and time
		// spent paused.
		lastFrameTime = SystemClock.uptimeMillis();
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// A 1080 by 1920 surface gives ratio 0.5625.
		ratio = (float) width / height;
		// 45 degree vertical field of view; anything nearer than 0.1 or farther than 100 units is
		// clipped.
		Matrix.perspectiveM(mProjectionMatrix, 0, 45f, ratio, 0.1f, 100f);
	}

	@Override
	public void onDrawFrame(GL10 glUnused) {
		long now = SystemClock.uptimeMillis();
		// Milliseconds since the previous frame, which ball.draw receives.
		long deltaT = now - lastFrameTime;
		lastFrameTime = now;

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		try {
			// The view matrix is rebuilt every frame, so switching between map and follow camera
			// needs no further state.
			if (GameEngine.equalsStatus(8)) {
				MapScreen.setCamera();
			} else {
				Camera.calcPositionForBall();
			}
			LevelsManager.getCurrLevel().draw();
			// The shadow is drawn before Ball.draw picks the ball's objType.
			GLES20.glUniform1i(mObjType, 0);
			ball.draw(deltaT);
			Render2dModel.draw();
			// Checked after drawing, so the frame that finishes the level still shows it before
			// currLevel is replaced.
			LevelsManager.startNextLevelIfFinished();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uploads view * model as the modelview matrix and projection * view * model as the MVP
	 * matrix, as Ball.draw does.
	 */
	public static void setMatrices(float[] modelMatrix, float[] viewMatrix, float[] projectionMatrix) {
		Matrix.multiplyMM(mMVPMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		// Uploaded before the next multiply overwrites mMVPMatrix, so these four lines must stay
		// in this order.
		GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
	}
}

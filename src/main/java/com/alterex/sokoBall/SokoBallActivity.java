/*
 * Entry activity: sets the shared context, loads level 1 before the GL view exists, hosts a GLES 2
 * surface driven by ObjectRenderer, passes pause and resume on to that surface, and routes key
 * events to ControlEle, falling back to the default handling for keys it leaves unhandled.
 */
package com.alterex.sokoBall;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alterex.sokoBall.Level.LevelsManager;
import com.alterex.sokoBall.Menu.ControlEle;
import com.alterex.sokoBall.Others.MyLog;
import com.alterex.sokoBall.RenderTools.ObjectRenderer;

/**
 * The start: a full screen GL view drawn by ObjectRenderer, the first level loaded.
 */
public class SokoBallActivity extends Activity {

	private static String tag = "[SokoBallActivity]";

	/**
	 * Its int-offset glVertexAttribPointer reads from the bound buffer, as VboModel uses it.
	 */
	public static GLES20 mGlEs20 = new GLES20();

	private GLSurfaceView glSurfaceView;
	ObjectRenderer renderer = new ObjectRenderer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, because loading a level reads assets through this context.
		ObjectRenderer.context = this;
		try {
			LevelsManager.loadLevel(1);
		} catch (Exception e) {
			// A failed load is only logged, and no current level is set.
			MyLog.e(tag, e.getMessage(), e);
		}
		glSurfaceView = new GLSurfaceView(this);
		// Must come before setRenderer and asks for an OpenGL ES 2.0 context, which the GLES20
		// calls need.
		glSurfaceView.setEGLContextClientVersion(2);
		glSurfaceView.setRenderer(renderer);
		setContentView(glSurfaceView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The GL context can be lost while paused, which is why onSurfaceCreated reloads every
		// resource.
		glSurfaceView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glSurfaceView.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return ControlEle.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return ControlEle.onKeyUp(keyCode) || super.onKeyUp(keyCode, event);
	}
}

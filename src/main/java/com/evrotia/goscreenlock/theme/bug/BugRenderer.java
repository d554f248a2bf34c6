package com.evrotia.goscreenlock.theme.bug;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * Runs on the GL thread and hands all drawing to RGE. initOpenGL runs on every surface creation,
 * including after EGL context loss.
 */
final class BugRenderer implements GLSurfaceView.Renderer {
	@Override
	public final void onDrawFrame(final GL10 gl) {
		com.evrotia.rge.RGE.draw();
	}

	@Override
	public final void onSurfaceChanged(final GL10 gl, final int width,
			final int height) {
		com.evrotia.rge.RGE.resize(width, height);
	}

	@Override
	public final void onSurfaceCreated(final GL10 gl,
			final javax.microedition.khronos.egl.EGLConfig config) {
		com.evrotia.rge.RGE.initOpenGL();
	}
}

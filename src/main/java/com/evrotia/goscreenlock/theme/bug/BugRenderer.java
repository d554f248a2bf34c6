/*
 * Forwards each GLSurfaceView renderer callback, which runs on the GL thread, to the RGE engine:
 * surface creation initializes OpenGL, size changes resize it, and each frame draws.
 */
package com.evrotia.goscreenlock.theme.bug;

import android.opengl.GLSurfaceView;

import com.evrotia.rge.RGE;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class BugRenderer implements GLSurfaceView.Renderer {
	@Override
	public final void onDrawFrame(final GL10 gl) {
		RGE.draw();
	}

	@Override
	public final void onSurfaceChanged(final GL10 gl, final int width,
			final int height) {
		RGE.resize(width, height);
	}

	@Override
	public final void onSurfaceCreated(final GL10 gl,
			final EGLConfig config) {
		RGE.initOpenGL();
	}
}

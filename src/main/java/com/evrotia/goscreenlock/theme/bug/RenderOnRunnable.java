/*
 * Switches the view to continuous rendering; onResume queues it onto the GL thread.
 */
package com.evrotia.goscreenlock.theme.bug;

import android.opengl.GLSurfaceView;

final class RenderOnRunnable implements Runnable {
	private BugView view;

	RenderOnRunnable(BugView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
}

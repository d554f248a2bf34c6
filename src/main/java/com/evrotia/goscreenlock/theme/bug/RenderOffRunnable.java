/*
 * Switches the view to on-demand rendering; onPause queues it onto the GL thread.
 */
package com.evrotia.goscreenlock.theme.bug;

import android.opengl.GLSurfaceView;

final class RenderOffRunnable implements Runnable {
	private BugView view;

	RenderOffRunnable(BugView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
}

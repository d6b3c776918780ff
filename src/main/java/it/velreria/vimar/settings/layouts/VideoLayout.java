package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import it.velreria.vimar.settings.utils.CameraManager;

/**
 * Live picture of the door camera the door-entry library switched on: the video input is shown
 * while the surface exists and released by destroy. CameraManager.init must have run.
 */
public class VideoLayout extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = VideoLayout.class.getSimpleName();

	public VideoLayout(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
		} catch (Exception e) {
			Log.e(TAG, "no video: " + e.getMessage());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraManager.get().closeDriver();
	}

	public void destroy() {
		getHolder().removeCallback(this);
		CameraManager.get().closeDriver();
	}
}

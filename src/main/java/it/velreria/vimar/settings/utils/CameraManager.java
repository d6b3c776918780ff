package it.velreria.vimar.settings.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Single owner of the panel's video input (the door camera picture, switched by the door-entry
 * library and seen by Android as a camera). init once, then get() opens and closes it for a
 * preview surface.
 */
public final class CameraManager {
	private static final String TAG = CameraManager.class.getSimpleName();
	private static CameraManager cameraManager;

	private Camera camera;

	public static void init(Context context) {
		if (cameraManager == null)
			cameraManager = new CameraManager();
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** Opens the video input if needed and starts showing it on the holder's surface. */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null)
				throw new IOException("no video input");
		}
		camera.setPreviewDisplay(holder);
		camera.startPreview();
		Log.i(TAG, "preview started");
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			Log.i(TAG, "video input released");
		}
	}
}

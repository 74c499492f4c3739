// Stand-in for the zxing Android sample's camera helper (com.google.zxing.camera.CameraManager),
// over android.hardware.Camera: opens the back camera, previews and hands single preview frames to a Handler.
package com.google.zxing.camera;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

public final class CameraManager {
	private static CameraManager cameraManager;
	private Camera camera;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;
	private Camera.Size size;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			Camera.Parameters p = camera.getParameters();
			// The default preview size is kept; the sample's configuration manager chooses one to
			// suit the screen.
			size = p.getPreviewSize();
			List<String> modes = p.getSupportedFocusModes();
			if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(p);
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** The open camera (null when closed); tests feed it frames through ShadowCamera.invokePreviewCallback. */
	public Camera getCamera() {
		return camera;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			previewing = false;
		}
	}

	/** The next preview frame goes to handler as message what with arg1 width, arg2 height, obj the NV21 bytes. */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera c) {
					Handler h = previewHandler;
					if (h != null) {
						previewHandler = null;
						h.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
					}
				}
			});
		}
	}
}

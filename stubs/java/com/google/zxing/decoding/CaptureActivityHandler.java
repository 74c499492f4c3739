// Stand-in for the zxing Android sample's scan handler (com.google.zxing.decoding.CaptureActivityHandler).
// Runs on the main thread: asks CameraManager for a preview frame, decodes it with zxing core on a decode
// thread (the whole frame, PlanarYUVLuminanceSource + HybridBinarizer + MultiFormatReader) and hands the
// Result with a grey thumbnail to MipcaActivityCapture.handleDecode; a failed frame asks for the next one.
package com.google.zxing.decoding;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.coder.kzxt.activity.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

public final class CaptureActivityHandler extends Handler {
	private static final int DECODE = 1, SUCCEEDED = 2, FAILED = 3;
	private final MipcaActivityCapture activity;
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean previewing;

	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS,
				decodeFormats == null ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
				false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			obtainMessage(SUCCEEDED, new Object[] { result, thumbnail }).sendToTarget();
		} catch (Exception e) {
			sendEmptyMessage(FAILED);
		} finally {
			reader.reset();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (!previewing) {
			return;
		}
		if (msg.what == SUCCEEDED) {
			previewing = false;
			Object[] o = (Object[]) msg.obj;
			activity.handleDecode((Result) o[0], (Bitmap) o[1]);
		} else if (msg.what == FAILED) {
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	/** Stops preview and decoding, waits for the decode thread and drops every pending message and callback. */
	public void quitSynchronously() {
		previewing = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
		}
		removeCallbacksAndMessages(null);
	}

	/** Scans again (after a result). */
	public void restartPreviewAndDecode() {
		if (!previewing) {
			previewing = true;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			activity.drawViewfinder();
		}
	}
}

/*
 * Formatting and QR helpers. Numbers become strings with two decimals, and a text becomes a
 * 400×400 black-on-white QR bitmap through ZXing, with null returned when encoding throws.
 */
package com.coder.kzxt.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Locale;

public class Utility {
	/** 保留两位小数 */
	public static String formatFloat(double value) {
		// Locale.US keeps a dot as the decimal separator whatever the device locale is, so 3.14159
		// gives "3.14" and 2 gives "2.00".
		return String.format(Locale.US, "%.2f", value);
	}

	public static String decimalForString(float value) {
		return formatFloat(value);
	}

	/** 生成二维码图片，失败返回null */
	public static Bitmap createQRImage(String content) {
		int size = 400;
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Fills the pixel array row by row, at index y*size+x: dark modules become
					// opaque black and the rest opaque white, which is the layout setPixels
					// expects with stride size.
					pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

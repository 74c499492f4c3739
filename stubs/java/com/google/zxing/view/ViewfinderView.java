// Stand-in for the zxing Android sample's overlay (com.google.zxing.view.ViewfinderView): dims the preview
// outside a centred square and draws the square's border and a scan line.
package com.google.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {
	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Static: the sample's overlay animates its scan line and draws candidate result points.
		int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 2 / 3;
		int l = (w - side) / 2, t = (h - side) / 2, r = l + side, b = t + side;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, w, t, paint);
		canvas.drawRect(0, t, l, b, paint);
		canvas.drawRect(r, t, w, b, paint);
		canvas.drawRect(0, b, w, h, paint);
		paint.setColor(0xFFFF3B30);
		canvas.drawRect(l + 4, t + side / 2 - 1, r - 4, t + side / 2 + 1, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(0xFF00C853);
		canvas.drawRect(l, t, r, b, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}

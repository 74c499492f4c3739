/*
 * Draws a pie inside a square that fits within the padding. The item values are summed and each
 * item becomes a wedge in proportion to its share, starting at twelve o'clock and going clockwise.
 * Colours cycle through four. If the total is zero or negative, a grey disk is drawn instead.
 * setPieItems replaces the array and requests a redraw.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼图：各项按所占比例画成扇形
 */
public class PieChartView extends View {
	private static final int[] COLORS = { 0xFF1E88E5, 0xFFFF8F00, 0xFF43A047, 0xFF8E24AA };
	private static final int EMPTY_COLOR = 0xFFBDBDBD;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private PieItemBean[] pieItems = new PieItemBean[0];

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPieItems(PieItemBean[] pieItems) {
		this.pieItems = pieItems;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The smaller inner side gives the diameter, so the pie stays round and is anchored at the
		// top-left of the padding.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		oval.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + size, getPaddingTop() + size);
		float total = 0;
		for (PieItemBean item : pieItems) {
			total += item.value;
		}
		if (total <= 0) {
			paint.setColor(EMPTY_COLOR);
			canvas.drawOval(oval, paint);
			return;
		}
		// In drawArc angles, -90 degrees points straight up.
		float start = -90;
		for (int i = 0; i < pieItems.length; i++) {
			// Worked example: values 1 and 3 give a total of 4, so the wedges are 90° and 270°,
			// and the second one starts at 0°.
			float sweep = 360 * pieItems[i].value / total;
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}

	public static class PieItemBean {
		private float value;

		public PieItemBean(float value, String name) {
			this.value = value;
		}
	}
}

/*
 * Every constructor ends in the three-argument one. It sets the content layout, widens the window
 * to 85% of the screen width, applies the gravity and gives both buttons a listener that
 * dismisses. Callers then set the message, hide the left button or replace either listener; a
 * replaced listener no longer dismisses unless it does so itself.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.coder.kzxt.activity.R;

/**
 * 通用对话框：默认布局 dlg_custom_new_view (message、leftBtn取消、rightBtn确定)，
 * 也可传入自定义布局，控件用 findViewById 获取；按钮默认关闭对话框
 */
public class CustomNewDialog extends Dialog {

	public CustomNewDialog(Context context) {
		this(context, R.layout.dlg_custom_new_view);
	}

	public CustomNewDialog(Context context, int layout) {
		this(context, layout, Gravity.CENTER);
	}

	public CustomNewDialog(Context context, int layout, int gravity) {
		super(context, R.style.custom_dialog);
		setContentView(layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The width is a share of the screen width in pixels; for example, a 1080 px wide screen
		// gives a 918 px wide dialog.
		params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		params.gravity = gravity;
		getWindow().setAttributes(params);
		View.OnClickListener dismiss = new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		};
		setLeftClick(dismiss);
		// These calls go through the null checks in the setters, so a custom layout without
		// leftBtn or rightBtn still works.
		setRightClick(dismiss);
	}

	/**
	 * The layout in use must contain a TextView with id message.
	 */
	public void setMessage(String message) {
		((TextView) findViewById(R.id.message)).setText(message);
	}

	/** 只显示一个(确定)按钮 */
	public void setButtonOne(boolean one) {
		// Needs a leftBtn in the layout; passing false shows the button again.
		findViewById(R.id.leftBtn).setVisibility(one ? View.GONE : View.VISIBLE);
	}

	public void setLeftClick(View.OnClickListener listener) {
		View view = findViewById(R.id.leftBtn);
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}

	public void setRightClick(View.OnClickListener listener) {
		View view = findViewById(R.id.rightBtn);
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}
}

/*
 * Factory for a loading dialog built from the loading_dialog style and layout; the caller shows
 * and dismisses it.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;

import com.coder.kzxt.activity.R;

public class MyPublicDialog {
	/** 加载中对话框 */
	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.loading_dialog);
		return dialog;
	}
}

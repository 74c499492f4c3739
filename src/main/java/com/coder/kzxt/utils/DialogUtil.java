/*
 * Handles an expired session: stored user data is cleared before the dialog shows, and the
 * dialog's right button closes it and opens LoginActivity.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.views.CustomNewDialog;

public class DialogUtil {
	/** 登录失效：清除用户信息，提示重新登录 */
	public static void restartLogin(final Context context) {
		new PublicUtils(context).clearUserInfo();
		final CustomNewDialog dialog = new CustomNewDialog(context);
		dialog.setMessage("登录已失效，请重新登录");
		dialog.setRightClick(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Started without a new-task flag, so context should be an Activity.
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		});
		dialog.show();
	}
}

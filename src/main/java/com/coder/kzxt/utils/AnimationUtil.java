/*
 * Toggles a dropdown view: a visible view is hidden at once, a hidden one is shown with the
 * enter_dropdown animation.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.coder.kzxt.activity.R;

/** 标题下拉选择框的显示与隐藏 */
public class AnimationUtil {
	public static void JudgeTypeView(Context context, View view) {
		if (view.getVisibility() == View.VISIBLE) {
			SetTypeViewGone(context, view);
		} else {
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.enter_dropdown));
		}
	}

	public static void SetTypeViewGone(Context context, View view) {
		// Stops any running enter animation so hiding takes effect immediately.
		view.clearAnimation();
		view.setVisibility(View.GONE);
	}
}

/*
 * Countdown that writes the remaining minutes and seconds to a TextView on each tick and, at the
 * end, shows 00:00 and broadcasts a fixed action.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * 点名倒计时：在clock上显示 分:秒，结束时广播 PHP_TIME_TO_COMPLETE
 */
public class Counter extends CountDownTimer {
	private Context context;
	private TextView clock;

	public Counter(Context context, TextView clock, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.clock = clock;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Whole seconds, rounded down: 125,400 ms gives 125 s, shown as "02:05".
		long second = millisUntilFinished / 1000;
		clock.setText(String.format(Locale.US, "%02d:%02d", second / 60, second % 60));
	}

	@Override
	public void onFinish() {
		cancel();// 提前结束时停止计时
		clock.setText("00:00");
		context.sendBroadcast(new Intent("android.intent.action.PHP_TIME_TO_COMPLETE"));
	}
}

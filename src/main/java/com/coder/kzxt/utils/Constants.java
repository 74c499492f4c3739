/*
 * Process-wide constants plus two mutable IM settings that stay 0 until assigned; exec is an
 * unbounded cached pool that reuses idle threads.
 */
package com.coder.kzxt.utils;

import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 全局常量
 */
public class Constants {
	/** 3.0以上版本 */
	public static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT >= 11;
	/** 所有异步任务使用的线程池 */
	public static final Executor exec = Executors.newCachedThreadPool();
	/** 用户信息SharedPreferences名称 */
	public static final String CACHE_FLAG = "kzxt_user";
	/** 请求成功返回码 */
	public static final Integer ASYNCTASK_SUCCESS = 1000;
	/** 腾讯IM账号类型和appid，登录IM时由服务器下发 */
	public static int ACCOUNT_TYPE;
	/**
	 * Static and mutable, so it reverts to 0 in a new process.
	 */
	public static int SDK_APPID;
}

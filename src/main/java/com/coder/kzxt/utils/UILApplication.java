/*
 * Sets up the process-wide application: onCreate stores the instance for the static getInstance
 * and initializes the image loader with its default configuration. It also holds a Handler bound
 * to the main looper, so callers on any thread can post work to the UI thread.
 */
package com.coder.kzxt.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器，提供全局Handler
 */
public class UILApplication extends Application {
	private static UILApplication instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment has run.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static UILApplication getInstance() {
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}
}

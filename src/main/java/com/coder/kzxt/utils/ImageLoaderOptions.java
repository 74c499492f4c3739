/*
 * Prebuilt image display options for course covers and avatars.
 */
package com.coder.kzxt.utils;

import com.coder.kzxt.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** 图片加载配置 */
public class ImageLoaderOptions {
	/** 课程封面 */
	public static DisplayImageOptions courseOptions = options(R.drawable.default_course_img);
	/** 用户头像 */
	public static DisplayImageOptions headerOptions = options(R.drawable.default_nojump_head);

	/**
	 * One drawable covers loading, an empty URI and failure, and images are cached in memory and
	 * on disk.
	 */
	private static DisplayImageOptions options(int image) {
		return new DisplayImageOptions.Builder().showImageOnLoading(image).showImageForEmptyUri(image)
				.showImageOnFail(image).cacheInMemory(true).cacheOnDisk(true).build();
	}
}

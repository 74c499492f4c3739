/*
 * Single no-argument hook a view calls to report a click.
 */
package com.coder.kzxt.interfaces;

/**
 * 点名页面中按钮点击后回调给Activity
 */
public interface IOnClickCallback {
	void onClickCallback();
}

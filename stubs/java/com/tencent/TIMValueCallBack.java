// Stand-in for the Tencent IM SDK (com.tencent.TIMValueCallBack): result of an IM call that returns a value.
package com.tencent;

public interface TIMValueCallBack<T> {
	void onError(int code, String desc);

	void onSuccess(T value);
}

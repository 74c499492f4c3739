// Stand-in for the Tencent IM SDK (com.tencent.TIMManager): sign-in without the IM service.
// login answers onSuccess when identifier and user signature are non-empty, else onError(6013, …), at once on the caller's thread.
package com.tencent;

import android.text.TextUtils;

public class TIMManager {
	private static final TIMManager INSTANCE = new TIMManager();
	private String loginUser;

	public static TIMManager getInstance() {
		return INSTANCE;
	}

	public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
		if (TextUtils.isEmpty(user.getIdentifier()) || TextUtils.isEmpty(userSig)) {
			loginUser = null;
			cb.onError(6013, "identifier or userSig empty");
		} else {
			loginUser = user.getIdentifier();
			cb.onSuccess();
		}
	}

	public void logout() {
		loginUser = null;
	}

	/** identifier of the signed-in user, null when signed out */
	public String getLoginUser() {
		return loginUser;
	}
}

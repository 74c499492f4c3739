// Stand-in for the Tencent IM SDK (com.tencent.TIMFriendshipManager): the stand-in keeps no black list, so
// getBlackList answers an empty list when signed in, else onError(6014, …), at once on the caller's thread.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipManager {
	private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

	public static TIMFriendshipManager getInstance() {
		return INSTANCE;
	}

	public void getBlackList(TIMValueCallBack<List<String>> cb) {
		if (TIMManager.getInstance().getLoginUser() == null) {
			cb.onError(6014, "not logged in");
		} else {
			cb.onSuccess(new ArrayList<String>());
		}
	}
}

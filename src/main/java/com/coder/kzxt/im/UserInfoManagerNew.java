/*
 * Keeps the IM user list and blacklist in one eagerly created singleton, guarded by the instance's
 * own monitor. Local adds and clears are synchronized methods, while the IM SDK callback refreshes
 * the blacklist later under the same lock.
 */
package com.coder.kzxt.im;

import android.util.Log;

import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * IM用户信息：当前的用户列表与黑名单
 */
public class UserInfoManagerNew {
	private static final UserInfoManagerNew instance = new UserInfoManagerNew();
	private final List<String> users = new ArrayList<String>();
	private final List<String> blackList = new ArrayList<String>();

	public static UserInfoManagerNew getInstance() {
		return instance;
	}

	/** 退出或切换账号时清理数据 */
	public synchronized void ClearData() {
		users.clear();
		blackList.clear();
	}

	/** 从IM服务取黑名单 */
	public void getBlackListFromServer() {
		TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {
			@Override
			public void onSuccess(List<String> identifiers) {
				synchronized (UserInfoManagerNew.this) {
					// Replaces the list rather than merging, so it mirrors the server's latest
					// answer; on error the old list stays.
					blackList.clear();
					blackList.addAll(identifiers);
				}
			}

			@Override
			public void onError(int code, String desc) {
				Log.d("ImLogin", "get black list fail " + code + ";" + desc);
			}
		});
	}

	/** 把用户加入用户列表 */
	public synchronized void UpdateUsersList(String identifier) {
		if (!users.contains(identifier)) {
			users.add(identifier);
		}
	}
}

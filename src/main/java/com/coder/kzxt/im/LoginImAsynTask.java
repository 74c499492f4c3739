/*
 * Fetches IM login credentials from the server on a background thread, then signs the current user
 * into the IM service on the main thread. doInBackground posts the device id, user id and OAuth
 * token pair and, on a success code, parses the payload into userSignImBean. onPostExecute reads
 * that field, so it relies on the background pass having succeeded first. After a successful
 * fetch, the login flag in PublicUtils stays false until the IM callback reports success.
 */
package com.coder.kzxt.im;

import android.os.AsyncTask;
import android.util.Log;

import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.UserSignImBean;
import com.coder.kzxt.entity.UserSignImResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

/**
 * 登录腾讯IM的异步多线程加载数据
 */
public class LoginImAsynTask extends AsyncTask<String, Integer, Boolean> {

	private PublicUtils pu;
	/**
	 * doInBackground writes these on the worker thread, and onPostExecute reads them afterwards on
	 * the main thread.
	 */
	BaseResult beanResult;
	UserSignImBean userSignImBean;

	public LoginImAsynTask(PublicUtils pu) {
		super();
		this.pu = pu;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		boolean isSuccess = false;
		String url = "https://api.school.example/Mobile/Index/getTencentUserSignAction";

		String jsonStrDes = new CCM_File_down_up().post(url, "deviceId", pu.getImeiNum(), "mid", pu.getUid() + "",
				"oauth_token", pu.getOauth_token(), "oauth_token_secret", pu.getOauth_token_secret());
		
		// Only the result code is checked here; the payload is parsed into UserSignImResult only
		// when that code equals Constants.ASYNCTASK_SUCCESS.
		beanResult = PublicUtils.getJsonString(jsonStrDes);
		if (beanResult.getCode() == Constants.ASYNCTASK_SUCCESS) {
			UserSignImResult resultBean = (UserSignImResult) PublicUtils.JsonToBean(
					beanResult.getAllMsg(), UserSignImResult.class);
			userSignImBean = resultBean.getData();
			isSuccess = true;
		}

		// False whenever the server code is not the success code; onPostExecute then skips the
		// whole login.
		return isSuccess ;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	
	protected void onPostExecute(Boolean result) {
		if (result) {
			pu.setIsImLogin(true);
			pu.setIsImLogin(false);
			// Any earlier IM session is logged out and cached user data is cleared before logging
			// in with the new signature.
			TIMManager.getInstance().logout();
			UserInfoManagerNew.getInstance().ClearData();//清理数据
			
			// The account type and app id are stored in global Constants, so other code sees the
			// same values used for this login.
			Constants.ACCOUNT_TYPE = userSignImBean.getaccountType();
			Constants.SDK_APPID = userSignImBean.getsdkAppID();
			final TIMUser user = new TIMUser();
			user.setIdentifier(userSignImBean.getidentifier());
			user.setAccountType(String.valueOf(Constants.ACCOUNT_TYPE));
			user.setAppIdAt3rd(String.valueOf(Constants.SDK_APPID));// App
																	// 用户使用OAuth授权体系分配的Id
			TIMManager.getInstance().login(Constants.SDK_APPID, user,// userSig
					userSignImBean.getuserSig(), new TIMCallBack() {// 回调接口
								@Override
								public void onSuccess() {
									Log.d("ImLogin", "IM login success");
									// After login, the blacklist is fetched and the user list is
									// updated for this identifier, and only then is the flag set
									// to true.
									UserInfoManagerNew.getInstance().getBlackListFromServer();
									UserInfoManagerNew.getInstance().UpdateUsersList(userSignImBean.getidentifier());
									pu.setIsImLogin(true);
								}

								@Override
								public void onError(int code, String desc) {

									pu.setIsImLogin(false);
									Log.d("ImLogin", "IM login fail "+code+";"+desc);
								}
							});
		}

		super.onPostExecute(result);
	}

}

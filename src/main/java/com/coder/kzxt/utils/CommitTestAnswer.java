/*
 * Sends test answers to the server. commit_Answer posts one question's answer to
 * testSuspendAction, and commit_All_Answer posts every answer to finishTestAction. Both send the
 * user id, the OAuth tokens, the publicCourse flag and resultId. They also send data, a JSON
 * object keyed by question type whose values are arrays of {answer, questionId} objects. The
 * dialog field is created only by commit_All_Answer, but the failure handlers of both requests
 * dismiss it. Only the full submission reports its outcome, through toasts and the caller's
 * Handler.
 */
package com.coder.kzxt.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.coder.kzxt.entity.CommitAnswer;
import com.coder.kzxt.views.MyPublicDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 测试提交答案和提交全部答案 *
 */
public class CommitTestAnswer {

	private Context context;
	private PublicUtils pu;
	/**
	 * Shared between the two requests; it stays null until commit_All_Answer has run once.
	 */
	private Dialog dialog;

	/**
	 * 测试提交答案和提交全部答案
	 */
	public CommitTestAnswer(Context context) {
		this.context = context;
		this.pu = new PublicUtils(context);
	}

	/** 提交的单个答案 **/
	public void commit_Answer(ArrayList<CommitAnswer> answerList, int i,
			String isCenter) {
		RequestParams params = new RequestParams();
		// Any exception while building the payload, such as an index i outside answerList, is only
		// printed. The request is still sent with whatever parameters were put before the failure.
		try {
			params.put("mid", "" + pu.getUid());
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			params.put("publicCourse", isCenter);

			JSONObject GroupData = new JSONObject();
			JSONObject childData = new JSONObject();
			JSONArray groupArray = new JSONArray();
			JSONArray childArray = new JSONArray();

			CommitAnswer groupObj = answerList.get(i);

			for (int j = 0; j < groupObj.getResultList().size(); j++) {
				childArray.put(groupObj.getResultList().get(j));
			}
			childData.put("answer", childArray);
			childData.put("questionId", groupObj.getQuestionId());
			groupArray.put(childData);

			// For example, a question of type t with id 5 and answers A and C gives
			// {"t":[{"answer":["A","C"],"questionId":5}]}.
			GroupData.put(groupObj.getQuestionType(), groupArray);

			params.put("resultId", groupObj.getResultId());
			L.v("tangcy", "提交的答案数据：" + GroupData.toString());
			params.put("data", GroupData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.post("http://api.school.example/Mobile/Index/testSuspendAction?deviceId="
				+ pu.getImeiNum(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				try {
					// The response body is decoded with Decrypt_Utils before it is parsed as JSON.
					String str_deco = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", str);
					L.v("tangcy", "提交返回：" + str_deco);
					JSONObject jObject = new JSONObject(str_deco);
					jObject.getString("msg");
					jObject.getInt("code");

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Dismisses the loading dialog left open by an earlier commit_All_Answer, if one
				// is still showing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				error.printStackTrace();
			}
		});

	}

	/** 提交的全部答案 **/
	public void commit_All_Answer(ArrayList<CommitAnswer> groupList,
			final Handler handler, String isCenter) {
		// The dialog is shown before the payload is built. Each callback below dismisses it.
		dialog = MyPublicDialog.createLoadingDialog(context);
		dialog.show();
		RequestParams params = new RequestParams();
		try {
			params.put("mid", "" + pu.getUid());
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			params.put("publicCourse", isCenter);
			JSONObject GroupData = new JSONObject();
			for (int i = 0; i < groupList.size(); i++) {
				JSONObject childData = new JSONObject();
				JSONArray groupArray = new JSONArray();
				JSONArray childArray = new JSONArray();

				CommitAnswer groupObj = groupList.get(i);

				for (int j = 0; j < groupObj.getResultList().size(); j++) {
					childArray.put(groupObj.getResultList().get(j));
				}
				childData.put("answer", childArray);
				childData.put("questionId", groupObj.getQuestionId());
				groupArray.put(childData);

				// Questions of the same type are merged into one array. For example, ids 1 and 2
				// of type t give {"t":[{…1},{…2}]}. The fresh groupArray is used only for the
				// first question of each type.
				if (GroupData.has(groupObj.getQuestionType())) {
					GroupData.getJSONArray(groupObj.getQuestionType()).put(
							childData);
				} else {
					GroupData.put(groupObj.getQuestionType(), groupArray);
				}

				// Overwritten on each pass, so the last entry's resultId is the one sent. An empty
				// list sends no resultId and data "{}".
				params.put("resultId", groupObj.getResultId());
			}
			L.v("tangcy", "提交的全部答案数据：" + GroupData.toString());
			params.put("data", GroupData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.post("http://api.school.example/Mobile/Index/finishTestAction?deviceId="
				+ pu.getImeiNum(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					String str_deco = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", str);
					Log.v("tangcy", "提交返回：" + str_deco);
					JSONObject jObject = new JSONObject(str_deco);
					String msg = jObject.getString("msg");
					int code = jObject.getInt("code");
					// On the success code, the caller's handler gets an empty message with what 0.
					// Any other code shows the server's msg in the failure toast.
					if (code == Constants.ASYNCTASK_SUCCESS) {

						Toast.makeText(context, "提交成功", Toast.LENGTH_LONG)
								.show();
						handler.sendEmptyMessage(0);
					} else {

						Toast.makeText(context, "提交失败" + msg, Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					// Reached when decoding or JSON parsing fails; only a generic failure toast is
					// shown, and the handler is not notified.
					Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				error.printStackTrace();
				Toast.makeText(context, "提交问题失败", Toast.LENGTH_LONG).show();
			}
		});
	}

}

/*
 * Blocking HTTP client for the app's endpoints. Each endpoint method lists its arguments as
 * alternating field names and values and hands them to post, which URL-encodes them into a form
 * body; request then sends a GET or POST on the calling thread and returns the response body
 * undecrypted. Every failure, including a non-200 status, comes back as an empty string, which
 * callers treat as failure.
 */
package com.coder.kzxt.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络请求：GET 读取接口数据，POST 以表单字段提交；返回服务器原始（加密）内容，失败返回 ""
 */
public class CCM_File_down_up {

	/**
	 * Base for class-management actions; each method appends an action name ending in "?" and
	 * sends its fields in the POST body, not the query.
	 */
	private static final String CLASS_URL = "https://school-api.example/Mobile/Index/";
	/**
	 * Base for order actions, combined the same way.
	 */
	private static final String ORDER_URL = "https://app.example/Mobile/Index/";

	/** GET 请求 */
	public String read_Json_NoThread(String url) {
		// A null form is what makes request use GET.
		return request(url, null);
	}

	/** 登录 */
	public String read_Json_Post_login(String url, String account, String password, String identity,
			String type, String platform) {
		// Field names are the server's parameter names; renaming one changes the request.
		return post(url, "account", account, "password", password, "identity", identity, "type", type,
				"platform", platform);
	}

	/** 注册 type：2 手机，1 邮箱 */
	public String read_Json_Post_register(String url, String account, String nickname, String password,
			String type, String code, String source) {
		// Every argument is sent as given; no field is checked or trimmed here.
		return post(url, "account", account, "nickname", nickname, "password", password, "type", type,
				"code", code, "source", source);
	}

	/** 获取手机验证码 */
	public String read_Json_Post_PhoneText(String url, String mobile, String type) {
		return post(url, "mobile", mobile, "type", type);
	}

	/** 获取邮箱验证码 */
	public String read_Json_Post_EmailText(String url, String email, String type) {
		return post(url, "email", email, "type", type);
	}

	/** 设置班级职位 position：1 班主任，2 班委 */
	public String setPositionAction(String mid, String oauth_token, String oauth_token_secret,
			String deviceId, String classId, String memberId, String position) {
		// The URL is fixed here, unlike the methods that take a url; position uses the codes in
		// the method comment.
		return post(CLASS_URL + "setPositionAction?", "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "deviceId", deviceId, "classId", classId,
				"memberId", memberId, "position", position);
	}

	/** 撤销班级职位 */
	public String revokePositionAction(String mid, String oauth_token, String oauth_token_secret,
			String deviceId, String classId, String memberId, String position) {
		return post(CLASS_URL + "revokePositionAction?", "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "deviceId", deviceId, "classId", classId,
				"memberId", memberId, "position", position);
	}

	/** 移出班级成员 */
	public String removeClassMemberAction(String mid, String oauth_token, String oauth_token_secret,
			String deviceId, String classId, String userId) {
		return post(CLASS_URL + "removeClassMemberAction?", "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "deviceId", deviceId, "classId", classId,
				"userId", userId);
	}

	/** 创建订单 */
	public String createOrder(String mid, String oauth_token, String oauth_token_secret, String deviceId,
			String targetId, String targetType, String publicCourse, String goodsIds, String couponId) {
		// goodsIds and couponId are sent as given; a null one becomes an empty field rather than
		// being left out.
		return post(ORDER_URL + "createOrderAction?", "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "deviceId", deviceId, "targetId", targetId,
				"targetType", targetType, "publicCourse", publicCourse, "goodsIds", goodsIds,
				"couponId", couponId);
	}

	/** 取消订单 */
	public String PostMyCourseCancel(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String orderId, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "orderId", orderId, "publicCourse", publicCourse);
	}

	/** 余额支付 */
	public String CoinPayOrder(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String sn, String publicCourse) {
		// sn is sent where the cancel and Alipay calls send orderId.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "sn", sn, "publicCourse", publicCourse);
	}

	/** 验证支付密码 */
	public String CheckPassword(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String password) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "password", password);
	}

	/** 支付宝支付（我的订单） */
	public String PostZfbPayAction(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String orderId) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "orderId", orderId);
	}

	/** 支付宝支付（课程订单） */
	public String PostZfbCoursePayAction(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String orderId, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "orderId", orderId, "publicCourse", publicCourse);
	}

	/** 发起点名 time：秒 */
	public String CreateSignNum(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String classId, String courseId, String latitude, String longitude,
			String publicCourse, String signRange, String time) {
		// Coordinates, range and duration are sent as the caller formats them; no number parsing
		// happens here.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "classId", classId, "courseId", courseId,
				"latitude", latitude, "longitude", longitude, "publicCourse", publicCourse,
				"signRange", signRange, "time", time);
	}

	/** 结束点名 */
	public String CloseSignNum(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String classId, String courseId, String number, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "classId", classId, "courseId", courseId,
				"number", number, "publicCourse", publicCourse);
	}

	/** 修改签到范围 */
	public String modifySignInRange(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String classId, String courseId, String number, String publicCourse,
			String signRange) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "classId", classId, "courseId", courseId,
				"number", number, "publicCourse", publicCourse, "signRange", signRange);
	}

	/** 修改签到位置 */
	public String ModifyPositionInAsyncTask(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String classId, String courseId, String latitude, String longitude,
			String number, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "classId", classId, "courseId", courseId,
				"latitude", latitude, "longitude", longitude, "number", number, "publicCourse", publicCourse);
	}

	/** 学生签到 */
	public String Shake_SignIn(String url, String courseId, String classId, String number, String mid,
			String userId, String type, String latitude, String longitude, String oauth_token,
			String oauth_token_secret, String role, String publicCourse) {
		// Unlike the other signed-in calls, this form carries userId and role but no deviceId.
		return post(url, "courseId", courseId, "classId", classId, "number", number, "mid", mid,
				"userId", userId, "type", type, "latitude", latitude, "longitude", longitude,
				"oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret, "role", role,
				"publicCourse", publicCourse);
	}

	/** 提交一条离线签到 type：normal / voice / teacher，data：缓存的签到 JSON */
	public String commitOffSign(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String type, String data) {
		// data is one cached entry's text, encoded like any other field; PublicUtils.commitOffSign
		// calls this once per entry.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "type", type, "data", data);
	}

	/** POST 表单：kv 为字段名、值交替 */
	public String post(String url, String... kv) {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs are read two at a time; an odd count makes kv[i + 1] go out of range, which
			// the catch turns into "".
			for (int i = 0; i < kv.length; i += 2) {
				if (i > 0) sb.append('&');
				// Only values are encoded, as UTF-8 with spaces as "+": "a b&c" becomes "a+b%26c".
				// A null value is sent as an empty field.
				sb.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], "UTF-8"));
			}
		} catch (Exception e) {
			return "";
		}
		// With no pairs the form is "" rather than null, so the request is still a POST.
		return request(url, sb.toString());
	}

	/** form 为 null 时 GET，否则 POST 表单 */
	private String request(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect waits up to 15 s and each read up to 30 s; a timeout ends in the catch.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The body must be written before getResponseCode, because asking for the code
				// sends the request.
				OutputStream os = conn.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			// Any other status, even another 2xx, is reported as "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on every path, including the early return for a bad status.
			if (conn != null) conn.disconnect();
		}
	}
}

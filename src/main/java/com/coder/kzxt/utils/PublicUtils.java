/*
 * Helpers built around the kzxt_user SharedPreferences file: typed getters and setters for the
 * logged-in user, logout clearing and a device id. Static helpers decrypt and parse server replies
 * into BaseResult and format common UI values. commitOffSign ties these together, replaying cached
 * offline sign-ins through CCM_File_down_up and Cache on Constants.exec.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.activity.R;
import com.coder.kzxt.entity.BaseResult;
import com.google.gson.Gson;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共工具：用户信息(SharedPreferences)、设备号、接口返回解析、提示等
 */
public class PublicUtils {
	private Context context;
	private SharedPreferences sp;

	public PublicUtils(Context context) {
		this.context = context;
		// Same file as getIMEI's fallback id, which clearUserInfo does not remove.
		sp = context.getSharedPreferences(Constants.CACHE_FLAG, Context.MODE_PRIVATE);
	}

	/**
	 * Picks the editor method from the runtime type; anything that is not an Integer or Boolean is
	 * cast to String, so other non-null types throw ClassCastException.
	 */
	private void put(String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit writes synchronously, so the value is stored when the setter returns.
		editor.commit();
	}

	public int getUid() {
		// 0 when no user has been stored, including after clearUserInfo.
		return sp.getInt("uid", 0);
	}

	public void setUid(int uid) {
		put("uid", uid);
	}

	public void setOpenUid(int openUid) {
		put("openUid", openUid);
	}

	public String getOauth_token() {
		return sp.getString("oauth_token", "");
	}

	public void setOauth_token(String token) {
		put("oauth_token", token);
	}

	public String getOauth_token_secret() {
		return sp.getString("oauth_token_secret", "");
	}

	public void setOauth_token_secret(String secret) {
		put("oauth_token_secret", secret);
	}

	public void setUname(String uname) {
		put("uname", uname);
	}

	public void setMotto(String motto) {
		put("motto", motto);
	}

	public void setUface(String uface) {
		put("uface", uface);
	}

	public String getAccount() {
		return sp.getString("account", "");
	}

	public void setAccount(String account) {
		put("account", account);
	}

	public void setSex(String sex) {
		put("sex", sex);
	}

	public String getBalance() {
		return sp.getString("balance", "0.00");
	}

	public void setBalance(String balance) {
		put("balance", balance);
	}

	public void setCoin(String coin) {
		put("coin", coin);
	}

	public void setPhone(String phone) {
		put("phone", phone);
	}

	public void setEmail(String email) {
		put("email", email);
	}

	/** 1--学生 2--老师 */
	public int getUserType() {
		// Defaults to 1 (student) when unset; logout keeps it.
		return sp.getInt("userType", 1);
	}

	public void setUserType(int userType) {
		put("userType", userType);
	}

	/** 登录标记 */
	public void setIsLogin(String isLogin) {
		put("isLogin", isLogin);
	}

	public void setTeachingRefresh(boolean refresh) {
		put("teachingRefresh", refresh);
	}

	public void setIdPhoto(String idPhoto) {
		put("idPhoto", idPhoto);
	}

	public void setStudentNum(String studentNum) {
		put("studentNum", studentNum);
	}

	public void setIsImLogin(boolean isImLogin) {
		put("isImLogin", isImLogin);
	}

	/** 登录页提示语 */
	public String getLoginTip() {
		return sp.getString("loginTip", "");
	}

	/** 管理员电话 */
	public String getAdminMobile() {
		return sp.getString("adminMobile", "");
	}

	/** 班级信息是否有变动 */
	public boolean getClassState() {
		return sp.getBoolean("classState", false);
	}

	/** 退出登录：清除用户信息，保留账号和身份 */
	public void clearUserInfo() {
		// account, userType, loginTip, adminMobile, classState, teachingRefresh and deviceId are
		// not listed, so they survive logout.
		String[] keys = { "uid", "openUid", "oauth_token", "oauth_token_secret", "uname", "motto", "uface", "sex",
				"balance", "coin", "phone", "email", "isLogin", "idPhoto", "studentNum", "isImLogin" };
		SharedPreferences.Editor editor = sp.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	public String getImeiNum() {
		return getIMEI(context);
	}

	/** 设备号：ANDROID_ID，取不到时用首次生成并保存的随机号 */
	public static String getIMEI(Context context) {
		// An empty ANDROID_ID falls back to a random id that is stored once and reused on later
		// calls.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences(Constants.CACHE_FLAG, Context.MODE_PRIVATE);
			id = sp.getString("deviceId", "");
			if (id.length() == 0) {
				// 32 hex characters: a UUID with its dashes removed.
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("deviceId", id).commit();
			}
		}
		return id;
	}

	/** 读取AndroidManifest中application的meta-data */
	public static String getMetaValue(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// null when the application has no meta-data or lacks the name.
			return metaData == null ? null : metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 解密并解析接口返回；返回为空或无法解析时code为-1 */
	public static BaseResult getJsonString(String body) {
		try {
			if (!TextUtils.isEmpty(body)) {
				// A failed decrypt returns "", which JSONObject rejects, so the catch below yields
				// the -1 result.
				String json = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", body);
				JSONObject jsonO = new JSONObject(json);
				// A missing code also throws; msg and data default to "" when absent, data comes
				// back as text even when it is an object or array, and the full JSON is kept as
				// well.
				return new BaseResult(jsonO.getInt("code"), jsonO.optString("msg"), json, jsonO.optString("data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new BaseResult(-1, "网络连接异常", "", "");
	}

	public static Object JsonToBean(String json, Class<?> cls) {
		return new Gson().fromJson(json, cls);
	}

	public boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static void makeToast(Context context, String msg) {
		makeToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void makeToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void showToast(Context context, String msg, int duration) {
		makeToast(context, msg, duration);
	}

	public static boolean IsEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/** 课程价格：0或空为免费 */
	public static void setCoursePrice(Context context, TextView view, String price) {
		// Any numeric zero such as "0.00" counts as free; a non-numeric price throws
		// NumberFormatException.
		if (TextUtils.isEmpty(price) || price.equals("null") || Double.valueOf(price) == 0) {
			view.setText("免费");
			view.setTextColor(context.getResources().getColor(R.color.font_green));
		} else {
			view.setText("¥ " + price);
			view.setTextColor(context.getResources().getColor(R.color.font_red));
		}
	}

	/** 支付方式 */
	public static String getPayWay(String payment) {
		// Matching is exact and case-sensitive; null or any other value gives the no-payment text.
		if (TextUtils.equals(payment, "alipay")) {
			return " 支付宝支付";
		} else if (TextUtils.equals(payment, "coin")) {
			return " 余额支付";
		}
		return " 无支付方式";
	}

	/** 班级默认图片，按班级id选取 */
	public static void SetClassImage(ImageView view, String classId) {
		int[] images = { R.drawable.class_default_0, R.drawable.class_default_1, R.drawable.class_default_2,
				R.drawable.class_default_3, R.drawable.class_default_4, R.drawable.class_default_5,
				R.drawable.class_default_6, R.drawable.class_default_7, R.drawable.class_default_8,
				R.drawable.class_default_9 };
		// The same id always gives the same image; % 10 can be negative, so abs maps, for example,
		// -23 to index 3.
		view.setImageResource(images[Math.abs(classId.hashCode() % 10)]);
	}

	/** 是否为签到二维码：签到号(数字)加类型 1(普通) 或 2(语音) */
	public boolean isSignString(String str) {
		// A run of digits ending in 1 or 2, at least two characters long: "3051" is number 305,
		// type 1.
		return str != null && str.matches("\\d+[12]");
	}

	/**
	 * 提交离线签到：缓存中的 uid+"normal"、uid+"voice"(学生扫码) 和 uid+"teacher"(老师离线语音点名)
	 * 逐条提交，服务器接受(1000)或已签到(1011)的从缓存清除，其余留待下次提交
	 */
	public void commitOffSign(final Context context) {
		// Runs the network calls on Constants.exec and reports back on the main thread.
		new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				boolean signed = false;
				Cache cache = Cache.get(context);
				String[] types = { "normal", "voice", "teacher" };
				for (String type : types) {
					// Cache keys join the uid and the type, so uid 42 gives "42normal".
					String key = getUid() + type;
					JSONArray array = cache.getAsJSONArray(key);
					if (array == null) {
						continue;
					}
					JSONArray rest = new JSONArray();
					// Entries are sent one by one, in order, each as its own request.
					for (int i = 0; i < array.length(); i++) {
						String jsonStrDes = new CCM_File_down_up().commitOffSign(
								"https://php.school-api.example/Mobile/Index/offlineSignInAction?", getImeiNum(),
								getUid() + "", getOauth_token(), getOauth_token_secret(), type, array.optString(i));
						int code = getJsonString(jsonStrDes).getCode();
						// 1011 is handled like success, so the entry is dropped; any other code,
						// including -1 for a failed request, keeps it.
						if (code == Constants.ASYNCTASK_SUCCESS || code == 1011) {
							// Teacher entries are cleared without being counted, so only student
							// sign-ins trigger the toast and broadcast.
							signed |= !type.equals("teacher");
						} else {
							rest.put(array.opt(i));
						}
					}
					if (rest.length() == 0) {
						cache.remove(key);
					} else {
						// Rewriting restarts the 72-hour expiry (259,200 s) for every entry still
						// pending.
						cache.put(key, rest, 72 * 60 * 60);
					}
				}
				return signed;
			}

			@Override
			protected void onPostExecute(Boolean signed) {
				// Shows the toast and sends the broadcast once per run, however many entries
				// succeeded.
				if (signed) {
					makeToast(context, context.getResources().getString(R.string.sign_success));
					context.sendBroadcast(new Intent("android.intent.action.PHP_SIGN_TO_SUCCESS"));
				}
			}
		}.executeOnExecutor(Constants.exec);
	}
}

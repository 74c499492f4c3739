/*
 * Runs phone-number registration in two server steps, each in its own background task. First, the
 * code button sends the phone number to request an SMS code; on success, a 60-second countdown
 * disables the button and a confirmation dialog appears. Next, the submit button validates the
 * fields in a fixed order, posts them, decodes the reply, stores the returned identity and tokens
 * through PublicUtils, starts push work and opens AllClassActivity. Both child screens use request
 * code 1, and a result of 1 from either makes this screen notify the application handler, set
 * result 2 and finish. Both tasks read the EditTexts directly and keep their loading dialogs in
 * fields, so onDestroy can dismiss them.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

public class RegisterPhoneActivity extends Activity {
	private Button btn_register_submit;
	private EditText register_getphoneperson_inputname,

	register_getphonetext_inputphonenumber, register_getphonetextnumber_inputnumber,

	register_getphonepassword_inputpassword, register_again_getphonepassword_inputpassword;

	/**
	 * dialog belongs to the registration task and dialogCode to the code request; they are fields
	 * so that onPostExecute and onDestroy can dismiss them.
	 */
	private Dialog dialog, dialogCode;
	/**
	 * Started only after a code request succeeds and cancelled in onDestroy; while running it
	 * keeps the code button unclickable.
	 */
	private TimeCount timeCount;
	private Button register_getphonetext_button;
	private PublicUtils pu;
	private SharedPreferences sp;
	/**
	 * Application-wide handler; onActivityResult sends it message 1 once registration has
	 * completed downstream.
	 */
	private Handler handler;

	/**
	 * Filled by checkValid (phonenumber also by judgeIsPhone); RegisterAsyncTask rereads the
	 * EditTexts rather than these values.
	 */
	String phoneName;
	String phonenumber;
	String phoneText;
	String phonePassword;
	String againPhonePassword;

	private ImageView leftImage;
	private TextView title, rightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_register);
		handler = UILApplication.getInstance().getHandler();
		pu = new PublicUtils(RegisterPhoneActivity.this);
		sp = getSharedPreferences(Constants.CACHE_FLAG, Context.MODE_PRIVATE);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		title.setText("手机注册");
		btn_register_submit = (Button) findViewById(R.id.btn_register_submit);
		register_getphoneperson_inputname = (EditText) findViewById(R.id.register_getphoneperson_inputname);
		register_getphonetext_inputphonenumber = (EditText) findViewById(R.id.register_getphonetext_inputphonenumber);
		register_getphonetextnumber_inputnumber = (EditText) findViewById(R.id.register_getphonetextnumber_inputnumber);
		register_getphonepassword_inputpassword = (EditText) findViewById(R.id.register_getphonepassword_inputpassword);
		register_again_getphonepassword_inputpassword = (EditText) findViewById(R.id.register_again_getphonepassword_inputpassword);
		// 60000 ms total with a 1000 ms tick, so the button label counts down whole seconds from
		// about 60.
		timeCount = new TimeCount(60000, 1000);
		register_getphonetext_button = (Button) findViewById(R.id.register_getphonetext_button);

		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("邮箱注册");
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		/*
		 * 邮箱注册
		 */
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(RegisterPhoneActivity.this,
						RegisterEmailActivity.class);
				// Request code 1 is matched in onActivityResult, so an email registration that
				// returns result 1 also closes this screen.
				startActivityForResult(intent, 1);

			}
		});

		/*
		 * 获取验证码
		 */
		register_getphonetext_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Only emptiness is checked here; a badly formatted number goes to the server,
				// whose code 1001 produces the format message.
				judgeIsPhone();

			}
		});

		/*
		 * 注册
		 */
		btn_register_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 百度统计
				StatService.onEvent(getApplicationContext(), "UserRegister",
						"注册", 1);
				// The network check guards only registration; a code request without network ends
				// in the task's failure toast.
				if (NetworkUtil.isNetworkAvailable(RegisterPhoneActivity.this)) {
					checkValid();
				} else {
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void judgeIsPhone() {

		phonenumber = register_getphonetext_inputphonenumber.getText()
				.toString().trim();
		if (TextUtils.isEmpty(phonenumber)) {
			register_getphonetext_inputphonenumber.setError("请输入手机号");
			register_getphonetext_inputphonenumber
					.setHintTextColor(getResources().getColor(R.color.font_red));
		} else {

			// On API level 11 and above the task runs on the shared Constants.exec executor; older
			// devices use the default execute().
			if (Constants.API_LEVEL_11) {
				new RegisterPhoneAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				new RegisterPhoneAsyncTask().execute();
			}
		}

	}

	/**
	 * 检查注册各个参数是否有效, 有效则提交注册
	 */

	private void checkValid() {
		phoneName = register_getphoneperson_inputname.getText().toString()
				.trim();
		phonenumber = register_getphonetext_inputphonenumber.getText()
				.toString().trim();
		phoneText = register_getphonetextnumber_inputnumber.getText()
				.toString().trim();
		phonePassword = register_getphonepassword_inputpassword.getText()
				.toString().trim();
		againPhonePassword = register_again_getphonepassword_inputpassword
				.getText().toString().trim();

		// Checks stop at the first failure, so only one field shows an error; with both the code
		// and the nickname empty, only the code field is flagged.
		if (TextUtils.isEmpty(phonenumber)) {

			register_getphonetext_inputphonenumber.setError("请输入手机号");
			register_getphonetext_inputphonenumber
					.setHintTextColor(getResources().getColor(R.color.font_red));

		} else if (TextUtils.isEmpty(phoneText)) {
			register_getphonetextnumber_inputnumber.setError("请输入验证码");
			register_getphonetextnumber_inputnumber
					.setHintTextColor(getResources().getColor(R.color.font_red));
		} else if (TextUtils.isEmpty(phoneName)) {
			register_getphoneperson_inputname.setError("请输入昵称");
			register_getphoneperson_inputname.setHintTextColor(getResources()
					.getColor(R.color.font_red));
		} else if (TextUtils.isEmpty(phonePassword)) {
			register_getphonepassword_inputpassword.setError("请输入密码");
			register_getphonepassword_inputpassword
					.setHintTextColor(getResources().getColor(R.color.font_red));

		} else if (phonePassword.length() < 6) {
			register_getphonepassword_inputpassword.setError("密码太简单啦,最少6个字符");
			register_getphonepassword_inputpassword
					.setHintTextColor(getResources().getColor(R.color.font_red));
		} else if (TextUtils.isEmpty(againPhonePassword)) {
			register_again_getphonepassword_inputpassword.setError("请输入确认密码");
			register_again_getphonepassword_inputpassword
					.setHintTextColor(getResources().getColor(R.color.font_red));
		} else if (!phonePassword.equals(againPhonePassword)) {
			register_again_getphonepassword_inputpassword
					.setError("两次密码不一致,请再次确认");
			register_again_getphonepassword_inputpassword
					.setHintTextColor(getResources().getColor(R.color.font_red));
		} else {
			if (Constants.API_LEVEL_11) {
				new RegisterAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				new RegisterAsyncTask().execute();
			}

		}
	}

	/**
	 * 获取验证码对话框
	 */
	public void getDynamic() {
		// One-button notice shown after the countdown has been started, telling the user the SMS
		// is on its way.
		CustomNewDialog customDialog = new CustomNewDialog(this);
		customDialog.setMessage("验证码已发送至手机，请注意查收");
		customDialog.setButtonOne(true);
		customDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a loading dialog from outliving the window if the activity is
		// destroyed while a task is running.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (dialogCode != null && dialogCode.isShowing()) {
			dialogCode.dismiss();
		}

		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// gone.
		timeCount.cancel();
		super.onDestroy();
	}

	/**
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the clickable state, theme colour and background so that the user can
			// request a new code.
			register_getphonetext_button.setText("重新获取验证码");
			register_getphonetext_button.setClickable(true);
			register_getphonetext_button.setTextColor(getResources().getColor(
					R.color.first_theme));
			register_getphonetext_button
					.setBackgroundResource(R.drawable.round_setdynamic);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Every tick reapplies the disabled look; with 45000 ms left the label reads
			// "45s后重新获取".
			register_getphonetext_button
					.setBackgroundResource(R.drawable.round_getdynamic);

			register_getphonetext_button.setTextColor(getResources().getColor(
					R.color.font_gray));
			register_getphonetext_button.setClickable(false);
			register_getphonetext_button.setText(millisUntilFinished / 1000
					+ "s后重新获取");
		}
	}

	/**
	 * 注册请求后台
	 * 
	 */

	private class RegisterAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Set only when the reply has code 1000 and a data object; onPostExecute reads them only
		 * when the result is true.
		 */
		String uid, openUid, nickname, oauth_token, oauth_token_secret;
		/**
		 * Remains empty unless the reply was parsed far enough to read "msg"; empty means
		 * onPostExecute shows the network-error toast instead of the server text.
		 */
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Routes to onProgressUpdate on the UI thread, which creates and shows the loading
			// dialog before the blocking post.
			publishProgress(1);
			try {

				// Posts phone, nickname, password and SMS code, along with two fixed "2"
				// arguments, with the device IMEI in the query; an empty reply counts as failure.
				String jsonStrDes = new CCM_File_down_up().read_Json_Post_register(
						"https://php.api.example/Mobile/Index/regAction?deviceId="
								+ pu.getImeiNum(),
						register_getphonetext_inputphonenumber.getText()
								.toString().trim(),
						register_getphoneperson_inputname.getText().toString()
								.trim(),
						register_getphonepassword_inputpassword.getText()
								.toString().trim(),
						"2",
						register_getphonetextnumber_inputnumber.getText()
								.toString().trim(),
						"2");

				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The reply arrives encoded and must be decoded before it can be parsed as
					// JSON.
					String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER",
							jsonStrDes);

					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Any other code leaves flag false but keeps the server msg, so the toast
					// reads "注册失败：" followed by that text.
					if (code.equals("1000") && jsonO.has("data")) {

						JSONObject jsonObject = jsonO.getJSONObject("data");
						uid = jsonObject.getString("uid");
						openUid = jsonObject.getString("openId");
						nickname = jsonObject.getString("nickname");
						oauth_token = jsonObject.getString("oauth_token");
						oauth_token_secret = jsonObject
								.getString("oauth_token_secret");

						flag = true;
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
			} catch (Exception e) {
				// Network, decode, JSON or missing-key errors all end here; msg keeps whatever was
				// read before the error.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				// 显示加载对话框
				dialog = MyPublicDialog.createLoadingDialog(RegisterPhoneActivity.this);
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all UI work when the activity is already finishing, since its views and
			// dialogs are being torn down.
			if(!isFinishing()){
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				if (result) {
					pu.setUname(nickname);
					// uid and openId must be numeric strings, because Integer.parseInt throws on
					// anything else.
					pu.setUid(Integer.parseInt(uid));
					pu.setOpenUid(Integer.parseInt(openUid));
					pu.setOauth_token(oauth_token);
					pu.setOauth_token_secret(oauth_token_secret);

					String getphonetext_inputphonenumber = register_getphonetext_inputphonenumber
							.getText().toString().trim();

					if (!TextUtils.isEmpty(getphonetext_inputphonenumber)) {
						pu.setPhone(register_getphonetext_inputphonenumber.getText()
								.toString().trim());
					}
					// 保存users认证字符串
					String devicesId = PublicUtils.getIMEI(RegisterPhoneActivity.this);
					// The stored login string is the Base64 of the IMEI followed by the token;
					// Base64.DEFAULT adds line breaks, including a trailing newline.
					String srTemp = devicesId + oauth_token;
					String authStr = Base64.encodeToString(srTemp.getBytes(), Base64.DEFAULT);
					pu.setIsLogin(authStr);
					// Starts the push service with the "api_key" value read through
					// PublicUtils.getMetaValue.
					PushManager.startWork(getApplicationContext(),
							0, PublicUtils.getMetaValue(
									RegisterPhoneActivity.this, "api_key"));
	
					Intent intent = new Intent(RegisterPhoneActivity.this,
							AllClassActivity.class);
					// The "form" extra marks the launch as coming from registration; result 1 from
					// that screen closes this one through onActivityResult.
					intent.putExtra("form", "refisterActivity");
	
					startActivityForResult(intent, 1);
				} else {
					if(!TextUtils.isEmpty(msg)){
						Toast.makeText(getApplicationContext(), "注册失败：" + msg, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		}

	}

	/**
	 * 获取验证码请求后台
	 * 
	 */

	private class RegisterPhoneAsyncTask extends
			AsyncTask<String, Integer, Boolean> {

		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);

			try {

				// Sends the phone number with a fixed "0" argument; the device IMEI goes in the
				// query string as for registration.
				String jsonStrDes = new CCM_File_down_up().read_Json_Post_PhoneText(
						"https://php.api.example/Mobile/Index/getMobileCodeAction?deviceId="
								+ pu.getImeiNum(),
						register_getphonetext_inputphonenumber.getText()
								.toString().trim(),
						"0");
				if (!TextUtils.isEmpty(jsonStrDes)) {

					/**
					 * 拿到的解密数据
					 * 
					 */
					String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER",
							jsonStrDes);

					JSONObject jsonO = new JSONObject(jsonStr);

					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Codes 1001 to 1003 replace msg with their own text, which onPostExecute shows
					// in its "获取失败" toast.
					if (code.equals("1000") && jsonO.has("data")) {

						// Only code 1000 with data sets success; codes other than 1000–1003 keep
						// the server's own msg.
						flag = true;
					} else if (code.equals("1001")) {
						msg = "号码格式不正确";
					} else if (code.equals("1002")) {
						msg = "请一分钟后重新获取";
					} else if (code.equals("1003")) {
						msg = "该号码已绑定";
					}
				} else {

					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}

			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				// 显示加载对话框

				dialogCode = MyPublicDialog.createLoadingDialog(RegisterPhoneActivity.this);
				// Stored in dialogCode so that onPostExecute and onDestroy can find it.
				dialogCode.show();

			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(!isFinishing()){
				if (dialogCode != null) {
					if (dialogCode.isShowing()) {
						dialogCode.dismiss();
					}
				}
	
				if (result) {
					// The countdown starts only on success, so after a failure the button stays
					// clickable for an immediate retry.
					timeCount.start();// 开始计时
					getDynamic();
				} else {
					if(!TextUtils.isEmpty(msg)){
						Toast.makeText(getApplicationContext(), "获取失败："+msg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "网络连接异常",
								Toast.LENGTH_SHORT).show();
					}
	
				}
			}
			
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both children use request code 1; result 1 means registration went through, and result 2
		// tells this screen's caller to refresh.
		if (requestCode == 1 && resultCode == 1) {

			// 如果注册成功过就,发消息更新主页面
			handler.sendEmptyMessage(1);
			// 关闭当前页面,更新主页
			setResult(2);
			finish();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back simply finishes, without the slide animation used by the left image. Other keys
		// keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returning true for Back consumes the event after finish().
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}

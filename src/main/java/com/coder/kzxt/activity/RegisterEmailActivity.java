/*
 * Email registration screen: collects an email address, a verification code, a nickname and a
 * password, and runs two background requests. Tapping the code button validates the email and runs
 * RegisterPhoneAsyncTask, which asks the server to mail a code and, on success, starts a 60-second
 * TimeCount that keeps the button disabled. Tapping submit checks the network, validates all
 * fields in checkValid, then runs RegisterAsyncTask, which stores the returned identity through
 * PublicUtils, starts push and opens AllClassActivity with request code 1. When that screen
 * returns result 1, this one signals the app handler, passes result 1 back and finishes; onDestroy
 * dismisses both loading dialogs and cancels the timer.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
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

public class RegisterEmailActivity extends Activity{
	
	/**
	 * Built once in onCreate, started only after a code request succeeds, and cancelled in
	 * onDestroy.
	 */
	private TimeCount timeCount;
	private Button btn_register_submit;
	private ImageView leftImage;
	private TextView title;
	private EditText register_getemailperson_inputname;
	private EditText register_getemailtext_inputemailnumber;
	private EditText register_getemailtextnumber_inputnumber;
	private EditText register_getemailpassword_inputpassword;
	private EditText register_again_getemailpassword_inputpassword;
	private Button register_getemailtext_button;
	
	/**
	 * Filled from the trimmed inputs by judgeIsEmail and checkValid; the background tasks read the
	 * EditTexts again instead of using these copies.
	 */
	String emailnumber;
	String emailText;
	String emailName;
	String emailPassword;
	String againEmailPassword;
	
	/**
	 * Loading dialog of the registration request, created in its onProgressUpdate; dialogCode is
	 * the same for the code request, and onDestroy dismisses either one if it is still showing.
	 */
	private Dialog dialog;
	private PublicUtils pu;
	private Dialog dialogCode;
	private SharedPreferences sp;
	/**
	 * Application-wide handler taken from UILApplication; onActivityResult sends it message 1
	 * after registration completes.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_email_register);		
	
		handler=UILApplication.getInstance().getHandler();
		pu=new PublicUtils(this);
		sp=getSharedPreferences(Constants.CACHE_FLAG, MODE_PRIVATE);
		leftImage=(ImageView)findViewById(R.id.leftImage);
		title=(TextView)findViewById(R.id.title);
		title.setText("邮箱注册");
		btn_register_submit=(Button)findViewById(R.id.btn_register_submit);
		register_getemailperson_inputname=(EditText)findViewById(R.id.register_getemailperson_inputname);	
		register_getemailtext_inputemailnumber=(EditText)findViewById(R.id.register_getemailtext_inputemailnumber);
		register_getemailtextnumber_inputnumber=(EditText)findViewById(R.id.register_getemailtextnumber_inputnumber);
		register_getemailpassword_inputpassword=(EditText)findViewById(R.id.register_getemailpassword_inputpassword);	
		register_again_getemailpassword_inputpassword=(EditText)findViewById(R.id.register_again_getemailpassword_inputpassword);
		// 60000 ms total with a tick every 1000 ms, so the code button stays locked for one
		// minute.
		timeCount=new TimeCount(60000, 1000);//构造CountDownTimer对象
		register_getemailtext_button=(Button)findViewById(R.id.register_getemailtext_button);
		
		leftImage.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		register_getemailtext_button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				judgeIsEmail();			
			}
		});
		
//		设置注册按钮的点击事件
		btn_register_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatService.onEvent(getApplicationContext(), "UserRegister", "注册", 1);
				// Only the submit path checks connectivity first; on the code path a failed
				// request leaves msg empty and ends in the generic network toast.
				if(NetworkUtil.isNetworkAvailable(RegisterEmailActivity.this)){
					checkValid();
				}else{
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**
	 * 判断输入的是否为邮箱号,即注册的账号
	 */
	protected void judgeIsEmail() {
		// Emptiness is tested before format, so a blank field gets the "enter email" error rather
		// than the format error.
		emailnumber = register_getemailtext_inputemailnumber.getText().toString().trim();
		if(TextUtils.isEmpty(emailnumber)){
			register_getemailtext_inputemailnumber.setError("请输入邮箱号");
			register_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.font_red));
		}else if(!pu.isEmail(emailnumber)){	//判断邮箱号的格式是否正确
			register_getemailtext_inputemailnumber.setError("邮箱号格式不正确");
			register_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.font_red));
		}else{
			// When the flag is set the task runs on the shared Constants.exec executor; otherwise
			// it uses the default execute().
			if(Constants.API_LEVEL_11){
				new RegisterPhoneAsyncTask().executeOnExecutor(Constants.exec);	
			}else{				
				new RegisterPhoneAsyncTask().execute();	
			}	
		}	
	}
	
	/**
	 * 判断注册信息的合法性
	 */
	private void checkValid() {
		// The checks below run in a fixed order and the first failure sets an error on its own
		// field and stops, so only one error shows at a time; with an empty code and a 3-character
		// password, only the code field is marked.
		emailName = register_getemailperson_inputname.getText().toString().trim();
		emailnumber = register_getemailtext_inputemailnumber.getText().toString().trim();
		emailText = register_getemailtextnumber_inputnumber.getText().toString().trim();
		emailPassword = register_getemailpassword_inputpassword.getText().toString().trim();
		againEmailPassword = register_again_getemailpassword_inputpassword.getText().toString().trim();			
		if(TextUtils.isEmpty(emailnumber)){
			register_getemailtext_inputemailnumber.setError("请输入邮箱号");
			register_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.font_red));
		}else if(!pu.isEmail(emailnumber)){	//判断邮箱号的格式是否正确
			register_getemailtext_inputemailnumber.setError("邮箱号格式不正确");
			register_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.font_red));
		}else if(TextUtils.isEmpty(emailText)){
			register_getemailtextnumber_inputnumber.setError("请输入验证码");
			register_getemailtextnumber_inputnumber.setHintTextColor(getResources().getColor(R.color.font_red));
		}else if(TextUtils.isEmpty(emailName)){
			register_getemailperson_inputname.setError("请输入昵称");
			register_getemailperson_inputname.setHintTextColor(getResources().getColor(R.color.font_red));
		}else if(TextUtils.isEmpty(emailPassword)){
			register_getemailpassword_inputpassword.setError("请输入密码");
			register_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
		}else if(emailPassword.length()<6){
			register_getemailpassword_inputpassword.setError("密码太简单啦,最少6个字符");
			register_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
		}else if(TextUtils.isEmpty(againEmailPassword)){
			register_again_getemailpassword_inputpassword.setError("请输入确认密码");
			register_again_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
		}else if(!emailPassword.equals(againEmailPassword)){
			register_again_getemailpassword_inputpassword.setError("两次密码不一致,请再次确认");
			register_again_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
		}else{
			// The registration request starts only when every check above has passed.
			if(Constants.API_LEVEL_11){
				new RegisterAsyncTask().executeOnExecutor(Constants.exec);	
			}else{				
				new RegisterAsyncTask().execute();	
			}	
		}
	}
	
	/**
	 * 显示获取验证码的对话框
	 */
	public void getDynamic() {
		// Single-button notice shown after the server confirms the code was sent.
		CustomNewDialog customDialog=new CustomNewDialog(this);
		customDialog.setMessage("验证码已发送至邮箱，请注意查收");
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
		// Dialogs are dismissed before super.onDestroy so none stays attached to the closing
		// window.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		if(dialogCode!=null && dialogCode.isShowing()){
			dialogCode.dismiss();
		}
		// Cancelling stops onTick and onFinish from updating the button after the screen is gone.
		timeCount.cancel();
		
		super.onDestroy();
	}
	
	/**
	 * 截获按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and finishes without the slide animation that the title-bar back button
		// uses; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 请求码   1
	 * 结果码   1
	 * 注册成功返回到登陆界面进行登录
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
//		进行注册,注册成功,返回到登陆界面进行自动登陆
		if(requestCode==1 && resultCode==1){
			// Runs only when AllClassActivity, started from the registration task, answers request
			// 1 with result 1; result 1 is then passed on to whatever opened this screen.
			handler.sendEmptyMessage(1);
			setResult(1);
			finish();	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 发送邮箱号获取验证码
	 */
	private class RegisterPhoneAsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Stays empty when the server returns nothing or an exception occurs before "msg" is read,
		 * which selects the generic network toast.
		 */
		private String msg="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Posted from the worker thread so that onProgressUpdate builds the loading dialog on
			// the UI thread.
			publishProgress(1);	
			try {
				// Posts the email as currently entered plus "0", with the device's IMEI as a query
				// parameter; an empty reply skips parsing and leaves flag false.
				String jsonStrDes =  new CCM_File_down_up().read_Json_Post_EmailText("https://php.school.example/Mobile/Index/getEmailCodeAction?deviceId="+pu.getImeiNum(), register_getemailtext_inputemailnumber.getText().toString().trim(), "0");
				if(!TextUtils.isEmpty(jsonStrDes)){
					// The reply is decrypted before JSON parsing; a missing "code" or "msg" key
					// throws, and the catch below leaves flag false.
					String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", jsonStrDes);
					Log.i("info", "验证码"+jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);	
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs both code "1000" and a "data" key. Any other code leaves flag
					// false, and the failure branch of onPostExecute shows msg: the server's, or
					// for 1001 to 1003 the screen's own text.
					if(code.equals("1000") && jsonO.has("data")){
						flag = true;
					}else if(code.equals("1001")){
						flag = false;
						msg = "号码格式不正确";
					}else if(code.equals("1002")){
						flag = false;
						msg = "请一分钟后重新获取";
					}else if(code.equals("1003")){
						flag = false;
						msg = "该号码已绑定";
					}
				}
			}  catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
		return flag;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(values[0]==1){				
			dialogCode=MyPublicDialog.createLoadingDialog(RegisterEmailActivity.this);
			dialogCode.show();	
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// When the activity is finishing, the dialog and toasts are skipped entirely.
		if(!isFinishing()){
			if(dialogCode!=null && dialogCode.isShowing()){
				dialogCode.dismiss();
			}
			
			if(result){
				// The timer starts only on success, so after a failed request the button remains
				// clickable at once.
				timeCount.start();	
				getDynamic();			
			}else{
				if(!TextUtils.isEmpty(msg)){
					Toast.makeText(getApplicationContext(), "获取失败：" + msg, Toast.LENGTH_SHORT).show();	
				}else{
					Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();		
				}
			}
		}
	}

}
	
	
	/**
	 * 邮箱注册
	 */
	private class RegisterAsyncTask extends AsyncTask<String, Integer, Boolean>{
		
		String uid;
		String openUid;
		String nickname;
		String oauth_token;
		String oauth_token_secret;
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
				// Posts email, nickname, password, "1", verification code and "2" in that order,
				// again tagged with the device IMEI.
				String jsonStrDes = new CCM_File_down_up().read_Json_Post_register("https://php.school.example/Mobile/Index/regAction?deviceId="+pu.getImeiNum(), register_getemailtext_inputemailnumber.getText().toString().trim(), register_getemailperson_inputname.getText().toString().trim(), register_getemailpassword_inputpassword.getText().toString().trim(), "1", register_getemailtextnumber_inputnumber.getText().toString().trim(), "2");
				if(!TextUtils.isEmpty(jsonStrDes)){
					
				
				String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", jsonStrDes);
				JSONObject jsonO = new JSONObject(jsonStr);
				String code = jsonO.getString("code");
				msg = jsonO.getString("msg");
					// Success needs code "1000" and a "data" object holding all five string keys;
					// if one is missing, getString throws and flag stays false, but msg is already
					// set, so the toast shows the server message, e.g. code 1000 without "uid"
					// gives "注册失败：" plus that message.
					if(code.equals("1000") && jsonO.has("data")){
							JSONObject jsonObject = jsonO.getJSONObject("data");
							uid = jsonObject.getString("uid");
							openUid = jsonObject.getString("openId");
							nickname = jsonObject.getString("nickname");
							oauth_token = jsonObject.getString("oauth_token");
							oauth_token_secret = jsonObject.getString("oauth_token_secret");
							flag = true;
					}else{
						// Any other code is a failure whose server message is shown in the long
						// toast.
						flag = false;
					}
				}
			}  catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}			
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]==1){				
				dialog=MyPublicDialog.createLoadingDialog(RegisterEmailActivity.this);
				dialog.show();	
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);	
			if(!isFinishing()){
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				
				if(result){
					pu.setUname(nickname);		//注册的时候收集用户的昵称
					// uid and openId must be decimal integer strings, since both go through
					// Integer.parseInt before being stored.
					pu.setUid(Integer.parseInt(uid));		//注册的时候收集用户的id
					
					pu.setOpenUid(Integer.parseInt(openUid));
					
					pu.setOauth_token(oauth_token);
					pu.setOauth_token_secret(oauth_token_secret);
					String getemailtext_inputemailnumber = register_getemailtext_inputemailnumber.getText().toString().trim();
								
					if(!TextUtils.isEmpty(getemailtext_inputemailnumber)){
						pu.setEmail(register_getemailtext_inputemailnumber.getText().toString().trim());
					}
					
					// The login flag is the device id followed by the OAuth token, Base64-encoded
					// with DEFAULT flags, which also appends a line break.
					String devicesId = PublicUtils.getIMEI(RegisterEmailActivity.this);
					String str = devicesId+oauth_token;
					String encodeStr = Base64.encodeToString(str.getBytes(),Base64.DEFAULT);
					pu.setIsLogin(encodeStr);		//登陆注册收集是否已经登陆标记
					
//					百度云推送相关（新注册的用户调用推送）
					PushManager.startWork(getApplicationContext(),
							0, 
							PublicUtils.getMetaValue(RegisterEmailActivity.this, "api_key"));
					
					// Request code 1 ties this launch to onActivityResult, which closes this
					// screen when the opened one returns result 1.
					Intent intent = new Intent(RegisterEmailActivity.this,AllClassActivity.class);
					intent.putExtra("form", "refisterActivity");
					startActivityForResult(intent, 1);
								
				}else{
					if(!TextUtils.isEmpty(msg)){
						Toast.makeText(getApplicationContext(), "注册失败："+ msg, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();	
					}
				}
			}
		}
	}
	
	/**
	 * Inner class so its callbacks can reach the activity's code button and resources directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button's colour, text, clickability and background to their ready
			// state.
			register_getemailtext_button.setTextColor(getResources().getColor(R.color.first_theme));
			register_getemailtext_button.setText("重新获取验证码");
			register_getemailtext_button.setClickable(true);//计时完成后点击事件可用
			register_getemailtext_button.setBackgroundResource(R.drawable.round_setdynamic);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			register_getemailtext_button.setTextColor(getResources().getColor(R.color.font_gray));
			register_getemailtext_button.setBackgroundResource(R.drawable.round_getdynamic);	
			register_getemailtext_button.setClickable(false);//在计时没完成前点击事件不可用
			// Whole seconds left, truncated: for example 45300 ms remaining shows "45s后重新获取".
			register_getemailtext_button.setText(millisUntilFinished / 1000 + "s后重新获取");
		}
	}


}

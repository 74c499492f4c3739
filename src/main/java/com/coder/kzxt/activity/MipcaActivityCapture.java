/*
 * Scans sign-in QR codes with the zxing camera classes and acts on each decoded text in
 * handleDecode. The last character of the text picks the mode. With "1" the activity signs in
 * online through ShakeSign_AsynTask, or caches the record locally when there is no network. With
 * "2" it always caches the record, then submits the cached records when the network is up. The
 * camera opens from onResume or surfaceCreated and is closed in onPause. Each decode also
 * schedules a one-minute "scan failed" dialog, which any result dialog cancels.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.decoding.CaptureActivityHandler;
import com.google.zxing.decoding.InactivityTimer;
import com.google.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera and scans sign-in QR codes. It draws a
 * viewfinder to help the user place the code correctly, then signs in online
 * or stores the sign-in for later when no network is available.
 * 
 */
public class MipcaActivityCapture extends Activity implements
		SurfaceHolder.Callback {

	/**
	 * Created only by initCamera after the camera driver opens. It is null while paused or when
	 * opening failed, so every use checks for null; it also carries the delayed
	 * currentScanResultTask.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume can open the camera at
	 * once when the surface survived a pause.
	 */
	private boolean hasSurface = false;
	/**
	 * Reset to null on every resume and passed as null to the CaptureActivityHandler constructor.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Decided again on every resume from the ringer mode; vibration stays on regardless.
	 */
	private boolean playBeep;
	private boolean vibrate;
	private CustomNewDialog customDialog;
	private TextView title, content;

	private LinearLayout bottomLy;
	private ImageView leftImage, signIcon;

	private Cache mCache;
	/**
	 * Working buffer for offline records; handleDecode replaces it with the cached array before
	 * appending, so old unsent records are kept.
	 */
	private JSONArray jsonArray;

	private PublicUtils pu;
	private String courseId, classId, longitude, latitude, isCenter;
	private boolean timefinish=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		pu = new PublicUtils(this);
		Intent intent = getIntent();
		courseId = intent.getStringExtra("courseId");
		classId = intent.getStringExtra("classId");
		latitude = intent.getStringExtra("latitude");
		longitude = intent.getStringExtra("longitude");
		isCenter = intent.getStringExtra("publicCourse");
		mCache = Cache.get(this);
		jsonArray = new JSONArray();
		initView();
		setListener();
		// The receiver registered here is unregistered in onDestroy, so it lives exactly as long
		// as the activity.
		registerTimer();
	}

	private void initView() {
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		inactivityTimer = new InactivityTimer(this);

		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		// Created up front so the delayed scan-failure task can reuse one dialog instead of
		// building one when it fires.
		scanDialog=new CustomNewDialog(this);
		title.setText(getResources().getString(R.string.shaoyishao));
	}

	private void setListener() {
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface already exists no callback will arrive, so the camera must be opened
		// here; otherwise surfaceCreated opens it.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push-buffer type is required for camera preview on older Android versions and
			// ignored on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes suppress the beep; only normal mode plays it.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Drop the pending scan-failure dialog before stopping decoding so it cannot appear
			// after the activity is paused.
			handler.removeCallbacks(currentScanResultTask);
			handler.quitSynchronously();
			handler = null;
		}
		// Releases the camera while paused; onResume reopens it through initCamera.
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();	
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		//销毁广播接收器
		if(receiver!=null){
			this.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	/**
	 * Rewinds after each play because the same prepared player is started again on every scan.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	private MediaPlayer playerOk;

	/**
	 * 1 * 60 * 1000 = 60000 ms, the wait after a decode before the scan-failure dialog appears.
	 */
	private int delayTime=

			1 * 60 * 1000;
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		int icon=R.drawable.error_sign;
		String content=getResources().getString(
				R.string.no_sign_qrcode);
		// Splits the text into sign number and mode, e.g. "123451" gives number "12345" and mode
		// "1".
		String sub_signNumber=resultString.substring(0, resultString.length() - 1);
		String sub_signState=resultString.substring(resultString.length() - 1,
				resultString.length());
		if(handler!=null){
			// Each decode schedules the failure prompt; showCustomNewDialog and onPause remove it
			// once a result is known or scanning stops.
			handler.postDelayed(currentScanResultTask,delayTime);
		}
		// Text rejected by isSignString shows the default error icon and "not a sign code"
		// message.
		if(!pu.isSignString(resultString)){
			showCustomNewDialog(content,icon);
		}else{
			if (sub_signState.equals("1")) {
				// 扫A码，无网时先缓存签到信息
				if (!NetworkUtil.isNetworkAvailable(MipcaActivityCapture.this)) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("courseId", courseId);
						jsonObject.put("classId", classId);
						jsonObject.put("publicCourse", isCenter);
						jsonObject.put("signTime",
								System.currentTimeMillis() / 1000 + "");
						jsonObject.put("latitude", latitude + "");
						jsonObject.put("longitude", longitude + "");
						JSONArray kept = mCache.getAsJSONArray(pu.getUid() + "normal"); // 之前未提交的
						// Records for mode "1" live under the user id plus "normal", appended to
						// whatever was cached and not yet submitted.
						jsonArray = kept != null ? kept : new JSONArray();
						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Kept for 72 * 60 * 60 = 259200 seconds, three days; the put runs even if
					// building the JSON threw, storing the array as it stands.
					mCache.put(pu.getUid() + "normal", jsonArray, 72 * 60 * 60);
					content = getResources().getString(
							R.string.sign_outline_remind);
					// Icon 0 clears the dialog icon background, so the offline notice shows no
					// icon.
					icon = 0;
					showCustomNewDialog(content, icon);
					
				} else {
					// Online mode "1" signs in at once on the shared executor instead of caching.
					new ShakeSign_AsynTask(sub_signNumber).executeOnExecutor(
							Constants.exec);
				}
			} else if (sub_signState.equals("2")) {
				// 扫B码
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("courseId", courseId);
					jsonObject.put("classId", classId);
					jsonObject.put("publicCourse", isCenter);
					jsonObject.put("signTime",
							System.currentTimeMillis() / 1000 + "");
					// Mode "2" records carry the scanned number instead of coordinates and are
					// cached under the user id plus "voice".
					jsonObject.put("signNumber", sub_signNumber);
					JSONArray kept = mCache.getAsJSONArray(pu.getUid() + "voice"); // 之前未提交的
					jsonArray = kept != null ? kept : new JSONArray();
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mCache.put(pu.getUid() + "voice", jsonArray, 72 * 60 * 60);
				// Even when online the record is cached first, and commitOffSign then submits the
				// cached records.
				if (NetworkUtil.isNetworkAvailable(MipcaActivityCapture.this)) {
					pu.commitOffSign(MipcaActivityCapture.this);
				} else {
					content = getResources().getString(
							R.string.sign_outline_remind);
					icon = 0;
					showCustomNewDialog(content, icon);
				}
			}
		}
	}

	/**
	 * @description 扫描及加签返回结果的异步任务
	 * 
	 */
	private class ShakeSign_AsynTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Sent to the server as the sign number, without the mode suffix.
		 */
		private String number;// 记录签到号（这里所传的签到号为一个不带后缀的签到号）
		private int id;
		private String msg;
		private String code;

		/*
		 * number 获取或收到签到number后进行请求网络请求
		 */
		public ShakeSign_AsynTask(String number) {
			this.number = number;
			Log.i("Msz", "传入的签到号number=" + number);
		}

		/**
		 * Returns false when the response is empty, when decoding or parsing throws, or when the
		 * code is not "1000" or there is no "data" key.
		 */
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up()
						.Shake_SignIn(
								"https://api.example/Mobile/Index/courseSignInAction?"
										+ "&deviceId="
										+ pu.getImeiNum(),
								courseId,
								classId,
								number,
								String.valueOf(pu.getUid()),
								String.valueOf(pu.getUid()),
								"signIn",
								String.valueOf(latitude),
								String.valueOf(longitude),
								pu.getOauth_token(),
								pu.getOauth_token_secret(),
								"student",isCenter);

				if (!TextUtils.isEmpty(jsonStrDes)) {// 当返回的数据为空时不需要下面的操作，防止报错
					String jsonStr = Decrypt_Utils
							.decode("DECRYPT_KEY_PLACEHOLDER", jsonStrDes);
					// 解析JSON数据
					JSONObject jsonO = new JSONObject(jsonStr);
					// Stored in fields so onPostExecute can test code "1011" and show msg.
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000") && jsonO.has("data")) {// 签到成功
						flag = true;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected void onPostExecute(Boolean result) {
			String str = "";
			// Skips all UI work when the activity is already finishing.
			if (!MipcaActivityCapture.this.isFinishing()) {
				if (result) {
					playerOk = MediaPlayer.create(
							MipcaActivityCapture.this, R.raw.ok);
					playerOk.setLooping(false);
					// Each success player releases itself when playback ends, since a new one is
					// created per success.
					playerOk.setOnCompletionListener(MediaPlayer::release);
					playerOk.start();
					str = getResources().getString(R.string.sign_success);
					Toast.makeText(MipcaActivityCapture.this, str,
							Toast.LENGTH_LONG).show();
					// Broadcasts success; this activity's own receiver also hears it and finishes.
					sendSignSuccess();
					finish();
				} else {
					String str_msg = "";
					int icon = 0;
					// Code "1011" plays the success sound, shows the server message with a success
					// icon and broadcasts success, but waits for the dialog to close.
					if ("1011".equals(code)) {
						playerOk = MediaPlayer.create(
								MipcaActivityCapture.this, R.raw.ok);
						playerOk.setLooping(false);
						playerOk.setOnCompletionListener(MediaPlayer::release);
						playerOk.start();
						icon = R.drawable.test_success;
						str_msg = msg;
						sendSignSuccess();
					} else {
						icon = R.drawable.error_sign;
						str_msg = getResources().getString(R.string.sign_fail);
					}
					showCustomNewDialog(str_msg, icon);
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * On failure it returns quietly and leaves handler null, so no decoding runs and no
	 * scan-failure task is posted.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// An existing handler is reused, so reopening the camera does not create a second decode
		// loop.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first creation opens the camera; later calls before a destroy are ignored.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * Builds the player once; an IOException leaves it null, so playBeepSoundAndVibrate then skips
	 * the sound and only vibrates.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// 提示音使用音乐流播放
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The player has its data source by now, so the descriptor can be closed before
				// prepare.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * 显示签到提示框
	 */
	private void showCustomNewDialog(String text, int icon) {
		// A dialog result cancels the pending scan-failure prompt; the dialog itself is built once
		// and reused on later calls.
		if (handler != null) {
			handler.removeCallbacks(currentScanResultTask); // 已有结果，不再提示扫码失败
		}
		if (customDialog == null) {
			customDialog = new CustomNewDialog(MipcaActivityCapture.this,
					R.layout.sign_remind_dialog_layout);
			signIcon = (ImageView) customDialog.findViewById(R.id.iv_sign_icon);
			content = (TextView) customDialog.findViewById(R.id.message);
			signIcon.setBackgroundResource(icon);
			bottomLy = (LinearLayout) customDialog.findViewById(R.id.bottomLy);
			content.setText(text);
			bottomLy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing the result dialog always ends the scan screen.
					customDialog.dismiss();
					finish();
				}
			});
		}
		customDialog.show();
	}
	
	/**
	 * A "time complete" broadcast only sets timefinish; a sign-success broadcast closes this
	 * screen.
	 */
	private class TimerReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String broadcastAction=intent.getAction();
			if(broadcastAction.equals("android.intent.action.PHP_TIME_TO_COMPLETE")){
				timefinish=true;
			}else if(broadcastAction.equals("android.intent.action.PHP_SIGN_TO_SUCCESS")){
				finish();			
			}
		}
		
	}
	private void registerTimer(){
		receiver=new TimerReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("android.intent.action.PHP_TIME_TO_COMPLETE");
		filter.addAction("android.intent.action.PHP_SIGN_TO_SUCCESS");
		this.registerReceiver(receiver, filter);
	}
	private TimerReceiver receiver;
	
	/**
	 * Also received by this activity's TimerReceiver, which finishes it.
	 */
	public void sendSignSuccess(){
		Intent intent=new Intent();
		intent.setAction("android.intent.action.PHP_SIGN_TO_SUCCESS");
		this.sendBroadcast(intent);
	}

	/**
	 * Not cancelable, so the user must choose: the left button leaves the screen, the right one
	 * resumes scanning.
	 */
	private void currentScanResult() {
		scanDialog.setMessage("扫码失败");
		scanDialog.setCancelable(false);
		scanDialog.setLeftClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scanDialog.cancel();
				finish();
			}
		});
		
		scanDialog.setRightClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scanDialog.cancel();
				continuePreview();
			}
		});
		
		scanDialog.show();
	}
	private Runnable currentScanResultTask= new Runnable() {
		
		@Override
		public void run() {
			currentScanResult();			
		}
	};
	private CustomNewDialog scanDialog;
	/**
	 * Reopens the camera if needed and restarts preview and decoding on the existing handler.
	 */
	private void continuePreview() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		initCamera(surfaceHolder);
		if (handler != null) {
			handler.restartPreviewAndDecode();
		}
	}
}

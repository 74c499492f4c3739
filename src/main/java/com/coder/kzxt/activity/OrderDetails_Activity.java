/*
 * Shows one course order loaded by its id and lets the user cancel it while unpaid or pay it
 * through Alipay or from the account balance. onCreate reads the order id and publicCourse flag
 * from the intent, and initView binds the views and starts OrderDetail_AsyncTask, whose success
 * stores orderData and calls initData to fill the screen. Payment runs as a chain: showDialog
 * offers both methods; Alipay goes through ZfbPayActionAsyncTask and then zhiFuSuccessState, while
 * balance goes through payShowDialog, CheckPasswordAsyncTask and then CoinPayOrderAsyncTask. The
 * isOncl and isBalanceOnCl flags are shared across these steps to block repeated taps, and each
 * finish call sets result code 1000 first.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.alipay.sdk.pay.ZhiFuAlipay;
import com.coder.alipay.sdk.pay.ZhiFuAlipay.PayStatusCallBack;
import com.coder.kzxt.adapter.OrderDetailAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.OrderBean;
import com.coder.kzxt.entity.OrderResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.Utility;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyListView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * orderData stays null until OrderDetail_AsyncTask succeeds; initData, showDialog, payShowDialog
 * and CoinPayOrderAsyncTask all read it and so depend on that load having finished.
 */
public class OrderDetails_Activity extends Activity {

	private ImageView leftImage;
	private TextView title;

	private LinearLayout orderDetails_layout;
	private TextView orderNum, orderState, orderCreateTime, orderBalanceWay,
			orderBalanceTime;// 订单号,状态,创建时间,支付方式,支付时间
	private RelativeLayout orderBalanceTime_lay, orderBalanceWay_lay;
	private LinearLayout orderTotal_layout;
	private TextView orderTotal_goods, orderTotal_coupons, orderTotal_actualPrice;// 商品总价
	private RelativeLayout order_coupons_layout;// 优惠券布局
	private TextView order_couponsNum;// 优惠券金额
	private MyListView orderListView;

	private LinearLayout myOrderDetails_layout;// 取消订单，支付订单布局
	private TextView cancelOrder, payOrder;

	private RelativeLayout network_set_layout;
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout, no_info_layout;
	private Button load_fail_button;
	private ScrollView orderScroll;

	/**
	 * Source of the session values (uid, tokens, device id) sent with each request and of the
	 * cached balance checked before a balance payment.
	 */
	private PublicUtils pu;
	private OrderBean orderData;
	/**
	 * Identifies the order for the detail, cancel and Alipay requests; the balance payment request
	 * uses the order's sn instead.
	 */
	private String orderId;
	/**
	 * Forwarded as it is to the detail, cancel, Alipay and balance payment requests.
	 */
	private String publicCourse;

	/**
	 * dialog is the payment method chooser built by showDialog, and payDialog is the password
	 * prompt built by payShowDialog; each is dismissed before it is replaced, and both are
	 * dismissed in onDestroy.
	 */
	private CustomNewDialog dialog, payDialog;
	/**
	 * isOncl guards the Alipay button and is set true again when the Alipay order request fails,
	 * when the Alipay callback returns or when the password prompt opens; isBalanceOnCl guards the
	 * password confirm button and is reset after a local input error or when the password check
	 * returns.
	 */
	private boolean isOncl = true, isBalanceOnCl = true; // 防止重复点击

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetails);

		// A missing extra becomes an empty string rather than null, so the request builders
		// receive an empty string.
		orderId = getIntent().getStringExtra("orderId") != null ? getIntent()
				.getStringExtra("orderId") : "";
		publicCourse = getIntent().getStringExtra("publicCourse") != null ? getIntent()
				.getStringExtra("publicCourse") : "";

		// initView already starts the detail request, so the listeners are attached while it runs
		// in the background.
		initView();
		initListener();
	}

	private void initView() {
		pu = new PublicUtils(this);

		leftImage = (ImageView) findViewById(R.id.leftImage);

		title = (TextView) findViewById(R.id.title);
		title.setText("订单详情");

		myOrderDetails_layout = (LinearLayout) findViewById(R.id.myOrderDetails_layout);
		cancelOrder = (TextView) findViewById(R.id.cancelOrder);
		payOrder = (TextView) findViewById(R.id.payOrder);

		orderScroll = (ScrollView) findViewById(R.id.orderScroll);
		// The order body stays hidden until the detail request succeeds and
		// OrderDetail_AsyncTask.onPostExecute shows it.
		orderScroll.setVisibility(View.GONE);

		orderListView = (MyListView) findViewById(R.id.orderListView);
		order_coupons_layout = (RelativeLayout) findViewById(R.id.order_coupons_layout);
		order_couponsNum = (TextView) findViewById(R.id.order_couponsNum);

		orderDetails_layout = (LinearLayout) findViewById(R.id.orderDetails_layout);
		orderNum = (TextView) findViewById(R.id.orderNum);
		orderState = (TextView) findViewById(R.id.orderState);
		orderCreateTime = (TextView) findViewById(R.id.orderCreateTime);

		orderBalanceTime_lay = (RelativeLayout) findViewById(R.id.orderBalanceTime_lay);
		orderBalanceTime = (TextView) findViewById(R.id.orderBalanceTime);
		orderBalanceWay_lay = (RelativeLayout) findViewById(R.id.orderBalanceWay_lay);
		orderBalanceWay = (TextView) findViewById(R.id.orderBalanceWay);

		orderTotal_layout = (LinearLayout) findViewById(R.id.orderTotal_layout);
		orderTotal_goods = (TextView) findViewById(R.id.orderTotal_goods);
		orderTotal_coupons = (TextView) findViewById(R.id.orderTotal_coupons);
		orderTotal_actualPrice = (TextView) findViewById(R.id.orderTotal_actualPrice);

		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		// Loading starts only after every view is bound, because the task's progress and result
		// callbacks change these views.
		requestNet();
	}

	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 1000 is the result this screen sets before each of its finish calls: back
				// arrow, back key, cancel success and payment success.
				setResult(1000);
				finish();
			}
		});
		network_set_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When Constants.API_LEVEL_11 is true the general settings screen opens; otherwise
				// the wireless settings screen opens.
				if (Constants.API_LEVEL_11)
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				else
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The error and empty panels are hidden before the retry so only the loading panel
				// shows during the new request.
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				requestNet();
			}
		});

		cancelOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OrderDetails_Activity.this);
				builder.setTitle("提示");
				builder.setMessage("您确定要取消订单么？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// AlertDialog closes itself after a button click; the task then
								// shows the loading panel and finishes the screen on success.
								new CancelCourseAsyncTask().execute();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

		payOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

	}

	/**
	 * Uses the shared Constants.exec executor when the API-level flag is set, otherwise the
	 * default execute; a new task is built on each call because an AsyncTask instance can run only
	 * once, which lets the retry button call this again.
	 */
	private void requestNet() {
		if (Constants.API_LEVEL_11) {
			new OrderDetail_AsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new OrderDetail_AsyncTask().execute();
		}
	}

	/**
	 * Reads orderData directly, so it is called only from the detail task's success branch.
	 */
	private void initData() {
		orderListView.setAdapter(new OrderDetailAdapter(
				OrderDetails_Activity.this, orderData.getItemList()));
		order_couponsNum.setText("¥ " + orderData.getCouponPayment());
		orderNum.setText(orderData.getSn());
		// Status "1" is the only value treated as paid; any other value shows the unpaid state
		// with the cancel and pay bar visible and the payment time and way rows hidden.
		if (orderData.getStatus().equals("1")) {
			orderState.setText("支付完成");
			myOrderDetails_layout.setVisibility(View.GONE);
			orderBalanceTime_lay.setVisibility(View.VISIBLE);
			orderBalanceWay_lay.setVisibility(View.VISIBLE);
			// The create and paid times are parsed as longs and formatted by
			// DateUtil.getDateSecond; a non-numeric value throws NumberFormatException here.
			orderCreateTime.setText(DateUtil.getDateSecond(Long
					.valueOf(orderData.getCreateTime())));
			orderBalanceTime.setText(DateUtil.getDateSecond(Long
					.valueOf(orderData.getPaidTime())));
			// The payment string is trimmed before matching, so " alipay " still selects the
			// Alipay icon.
			if (TextUtils.equals(orderData.getPayment().trim(), "alipay")) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.order_zhifubao);
				orderBalanceWay.setText(" 支付宝支付");
				// setCompoundDrawables uses explicit bounds, set here to the drawable's minimum
				// size, and places the icon to the left of the text.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				orderBalanceWay.setCompoundDrawables(drawable, null, null, null);
			} else if (TextUtils.equals(orderData.getPayment().trim(), "coin")) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.order_yingbi);
				orderBalanceWay.setText(" 余额支付");
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				orderBalanceWay.setCompoundDrawables(drawable, null, null, null);
			} else {
				orderBalanceWay.setVisibility(View.GONE);
				orderBalanceWay.setText(" 无支付方式");
			}
		} else {
			orderState.setText("支付未完成");
			myOrderDetails_layout.setVisibility(View.VISIBLE);
			orderBalanceTime_lay.setVisibility(View.GONE);
			orderBalanceWay_lay.setVisibility(View.GONE);
		}
		// In both states the create time is set and the pay-way label takes its text from
		// PublicUtils.getPayWay; the icon chosen above is kept.
		orderCreateTime.setText(DateUtil.getDateSecond(Long.valueOf(orderData
				.getCreateTime())));
		orderBalanceWay.setText(PublicUtils.getPayWay(orderData.getPayment()));

		// The amounts are the server's strings with a currency sign, and the final price is not
		// computed here: for example, total 100, coupon 20 and final 80 display as ¥ 100, -¥ 20
		// and ¥ 80.
		orderTotal_goods.setText("¥ " + orderData.getTotalPrice());
		orderTotal_coupons.setText("-¥ " + orderData.getCouponPayment());
		orderTotal_actualPrice.setText("¥ " + orderData.getFinalPayment());
	}

	/**
	 * Builds the payment chooser from orderData; any earlier chooser is dismissed first, so only
	 * one is kept.
	 */
	private void showDialog() {
		dismissDialog();
		dialog = new CustomNewDialog(OrderDetails_Activity.this,
				R.layout.dlg_rechargeorder_view, Gravity.CENTER);

		TextView money = (TextView) dialog.findViewById(R.id.money);
		TextView cancelRechargeOrder = (TextView) dialog
				.findViewById(R.id.cancelRechargeOrder);
		TextView zFBPay = (TextView) dialog.findViewById(R.id.ZFBPay);

		TextView balanceMoneyText = (TextView) dialog
				.findViewById(R.id.balanceMoneyText);
		TextView balanceMoney = (TextView) dialog.findViewById(R.id.balanceMoney);
		TextView lackBalance = (TextView) dialog.findViewById(R.id.lackBalance);

		LinearLayout balanceMoneyLay = (LinearLayout) dialog
				.findViewById(R.id.balanceMoneyLay);
		TextView balanceMoney_lay = (TextView) dialog
				.findViewById(R.id.balanceMoney_lay);
		TextView balancePay = (TextView) dialog.findViewById(R.id.balancePay);

		money.setText("¥" + orderData.getFinalPayment());

		// Balance payment is offered only when the cached balance is non-empty and at least the
		// final price. For example, balance 50 against price 80 shows the shortfall panel with a
		// top-up button, while balance 80 against price 80 shows balance payment; an empty balance
		// short-circuits before any parsing.
		if (TextUtils.isEmpty(pu.getBalance())
				|| Double.valueOf(pu.getBalance()) < Double.valueOf(orderData
						.getFinalPayment())) {
			balanceMoneyLay.setVisibility(View.GONE);
			balanceMoneyText.setVisibility(View.VISIBLE);
			balanceMoney.setVisibility(View.VISIBLE);
			lackBalance.setVisibility(View.VISIBLE);
			balanceMoney.setText("¥" + pu.getBalance());
			balancePay.setText("立即充值");
			balancePay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the balance screen tagged from=order, and the chooser stays open
					// behind it.
					Intent intent = new Intent(OrderDetails_Activity.this,
							My_Balance_Activity.class);
					intent.putExtra("from", "order");
					startActivity(intent);
				}
			});
		} else {
			balanceMoneyLay.setVisibility(View.VISIBLE);
			balanceMoneyText.setVisibility(View.GONE);
			balanceMoney.setVisibility(View.GONE);
			lackBalance.setVisibility(View.GONE);
			balanceMoney_lay.setText("¥" + pu.getBalance());
			balancePay.setText("余额支付");
			balancePay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					payShowDialog();
				}
			});
		}
		// Back closes the chooser, but a touch outside it does not.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		cancelRechargeOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		zFBPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing isOncl before the task starts blocks a second order request; it becomes
				// true again when the request fails or when the Alipay callback returns.
				if (isOncl) {
					isOncl = false;
					new ZfbPayActionAsyncTask().executeOnExecutor(
							Constants.exec, orderId);
				}
			}
		});
	}

	/**
	 * Replaces the chooser with the password prompt; isOncl is set true here so the Alipay button
	 * works again the next time showDialog runs.
	 */
	private void payShowDialog() {
		dismissDialog();
		isOncl = true;
		dismissPayDialog();
		payDialog = new CustomNewDialog(OrderDetails_Activity.this,
				R.layout.dlg_pay_balance);

		TextView money = (TextView) payDialog.findViewById(R.id.money);
		TextView leftBtn = (TextView) payDialog.findViewById(R.id.leftBtn);
		TextView rightBtn = (TextView) payDialog.findViewById(R.id.rightBtn);
		TextView password = (TextView) payDialog.findViewById(R.id.password);
		final EditText edit = (EditText) payDialog.findViewById(R.id.edit);

		money.setText("￥  " + orderData.getFinalPayment());

		payDialog.show();
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				payDialog.dismiss();
			}
		});

		password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetails_Activity.this,
						NewForgotPassword_Activity.class);
				startActivity(intent);
			}
		});

		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The local checks run before any request. An empty password or one under 5
				// characters re-enables the button at once; for example, "1234" is rejected, while
				// "12345" goes to CheckPasswordAsyncTask, which re-enables the button when it
				// returns.
				if (isBalanceOnCl) {
					isBalanceOnCl = false;
					// Whitespace around the entered password is trimmed before it is checked and
					// sent.
					String inputPassword = edit.getText().toString().trim();
					if (TextUtils.isEmpty(inputPassword)) {
						PublicUtils.makeToast(OrderDetails_Activity.this,
								"输入密码不能为空！");
						isBalanceOnCl = true;
					} else if (inputPassword.length() < 5) {
						PublicUtils.makeToast(OrderDetails_Activity.this,
								"输入密码不能太短！");
						isBalanceOnCl = true;
					} else {
						new CheckPasswordAsyncTask(inputPassword)
								.executeOnExecutor(Constants.exec);
					}
				}
			}
		});
	}

	/**
	 * The null and isShowing checks let this run before any dialog exists, and again from
	 * onDestroy.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void dismissPayDialog() {
		if (payDialog != null && payDialog.isShowing()) {
			payDialog.dismiss();
		}
	}

	/**
	 * 调起支付宝支付并处理支付结果
	 * 
	 * @param zfbMap
	 */
	public void zhiFuSuccessState(final HashMap<String, String> zfbMap) {
		// ZhiFuAlipay receives the map built by ZfbPayActionAsyncTask and reports a status string
		// back through this callback on the activity.
		new ZhiFuAlipay(OrderDetails_Activity.this, zfbMap,
				new PayStatusCallBack() {
					@Override
					public void response(String resutStatus) {
						Log.i("type", "--------我的订单支付结果返回到界面---------"
								+ resutStatus);
						// The chooser is dismissed and isOncl reset for every status before the
						// status is checked.
						dismissDialog();
						isOncl = true;
						// Only "9000" shows success and closes the screen; "8000", "4000", "6001"
						// and "6002" show the toasts below, and any other status shows nothing and
						// leaves the screen open.
						if (TextUtils.equals(resutStatus, "9000")) {
							Toast.makeText(OrderDetails_Activity.this,
									"订单支付成功", Toast.LENGTH_SHORT).show();
							setResult(1000);
							finish();
						} else if (TextUtils.equals(resutStatus, "8000")) {
							Toast.makeText(OrderDetails_Activity.this,
									"订单正在处理中...", Toast.LENGTH_SHORT)
									.show();
						} else if (TextUtils.equals(resutStatus, "4000")) {
							Toast.makeText(OrderDetails_Activity.this,
									"订单支付失败", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.equals(resutStatus, "6001")) {
							Toast.makeText(OrderDetails_Activity.this,
									"用户中途取消订单", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.equals(resutStatus, "6002")) {
							Toast.makeText(OrderDetails_Activity.this,
									"网络连接出错", Toast.LENGTH_SHORT).show();
						}
					}
				});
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: result 1000 is set, the screen finishes, and true is returned so
		// the default back handling does not also run; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1000);
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissing both dialogs here avoids leaking a dialog window when the activity is
		// destroyed while one is showing.
		super.onDestroy();
		dismissDialog();
		dismissPayDialog();
	}

	// 取消订单
	private class CancelCourseAsyncTask extends
			AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Stays null unless the server reply parses far enough to read msg; in that case the
		 * generic network message is shown instead.
		 */
		private String msg;

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean flag = false;
			// 1 is the only progress value published; it shows the loading panel on the UI thread.
			publishProgress(1);

			try {
				String jsonStrDes = new CCM_File_down_up()
						.PostMyCourseCancel(
								"https://api.learning-platform.example/Mobile/Index/cancelAction?",
								pu.getImeiNum(), pu.getUid() + "",
								pu.getOauth_token(),
								pu.getOauth_token_secret(), orderId,
								publicCourse);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The reply is decoded with Decrypt_Utils before JSON parsing. Success needs
					// code "1000" and a data key, so code 1000 without data still counts as a
					// failure.
					String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER",
							jsonStrDes);
					Log.i("type", "-------取消课程订单------" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000") && jsonO.has("data")) {
						flag = true;
					}
				}
			} catch (Exception e) {
				// Any exception from the request, decoding or JSON ends as false, and msg may
				// already hold the server text.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The isFinishing check skips all UI work if the screen closed while the request ran.
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					PublicUtils.makeToast(OrderDetails_Activity.this,
							"取消课程订单成功");
					setResult(1000);
					finish();
				} else {
					// Shows the server message when one was parsed; otherwise it shows the
					// net_inAvailable string.
					if (!TextUtils.isEmpty(msg)) {
						PublicUtils.makeToast(OrderDetails_Activity.this, msg);
					} else {
						PublicUtils
								.makeToast(
										OrderDetails_Activity.this,
										getResources().getString(
												R.string.net_inAvailable));
					}
				}
			}
		}
	}

	// 订单详情
	private class OrderDetail_AsyncTask extends
			AsyncTask<String, Integer, Integer> {
		/**
		 * Both fields are filled on the background thread and read in onPostExecute;
		 * tempOrderResult is set only when the code equals Constants.ASYNCTASK_SUCCESS.
		 */
		BaseResult tempBeanResult;
		OrderResult tempOrderResult;

		@Override
		protected Integer doInBackground(String... params) {
			publishProgress(1);
			String jsonStrDes = new CCM_File_down_up()
					.post("https://api.learning-platform.example/Mobile/Index/getOrderInfoAction",
							"mid",
							pu.getUid() + "",
							"oauth_token",
							pu.getOauth_token(),
							"oauth_token_secret",
							pu.getOauth_token_secret(),
							"deviceId",
							pu.getImeiNum(),
							"orderId",
							orderId,
							"publicCourse",
							publicCourse);

			// PublicUtils.getJsonString yields a BaseResult whose code drives everything after;
			// the order is parsed from getAllMsg into OrderResult only on success.
			tempBeanResult = PublicUtils.getJsonString(jsonStrDes);
			if (tempBeanResult.getCode() == Constants.ASYNCTASK_SUCCESS) {
				tempOrderResult = (OrderResult) PublicUtils.JsonToBean(
						tempBeanResult.getAllMsg(), OrderResult.class);
			}
			return tempBeanResult.getCode();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			jiazai_layout.setVisibility(View.VISIBLE);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				// Compared by intValue because both the result and the constant are boxed
				// Integers.
				if (result.intValue() == Constants.ASYNCTASK_SUCCESS.intValue()) {
					orderScroll.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// The cancel and pay bar is shown here, and initData hides it again when the
					// status is paid.
					myOrderDetails_layout.setVisibility(View.VISIBLE);
					orderData = tempOrderResult.getData();
					initData();
				} else {
					// On failure both the network settings link and the retry panel show, and the
					// order body stays hidden.
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
					myOrderDetails_layout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 支付宝支付
	 */
	private class ZfbPayActionAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * zfbMap and msg are filled in the background and read in onPostExecute; msg starts as a
		 * network error text and is replaced by the server message once the reply parses.
		 */
		private HashMap<String, String> zfbMap = new HashMap<String, String>();
		private String msg = "网络连接异常";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				String jsonStrDes = new CCM_File_down_up()
						.PostZfbCoursePayAction(
								"https://api.learning-platform.example/Mobile/Index/getAlipayOrderAction?",
								pu.getImeiNum(), pu.getUid() + "",
								pu.getOauth_token(),
								pu.getOauth_token_secret(), orderId,
								publicCourse);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER",
							jsonStrDes);
					Log.i("info", "支付宝支付数据已获取");
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000") && jsonO.has("data")) {
						// These locals shadow the activity's orderId and orderData fields and stay
						// empty strings unless the order entry is present.
						String orderId = "";
						String orderSn = "";
						String orderTitle = "";
						String orderAmount = "";
						String jsonDec = jsonO.getString("data");
						JSONObject jsonData = new JSONObject(jsonDec);
						String jsonOrder = jsonData.getString("order");
						// An empty order entry leaves the four order keys as empty strings in the
						// map.
						if (!TextUtils.isEmpty(jsonOrder)) {
							JSONObject orderData = new JSONObject(jsonOrder);
							orderId = orderData.getString("id");// 订单id
							orderSn = orderData.getString("sn");// 订单号
							orderTitle = orderData.getString("title");// 订单标题
							orderAmount = orderData.getString("amount");// 订单金额
						}
						// The payment parameters are read from data; getString throws if any of
						// them is missing, which sends the task to the catch block and returns
						// false.
						String partner = jsonData.getString("partner");
						String seller_email = jsonData
								.getString("seller_email");
						String rsa_private = jsonData.getString("rsa_private");
						String rsa_public = jsonData.getString("rsa_public");
						String callbackUrl = jsonData.getString("callbackUrl");
						// The map ends with nine entries, and zhiFuSuccessState passes it on to
						// ZhiFuAlipay.
						zfbMap.put("orderId", orderId);
						zfbMap.put("orderSn", orderSn);
						zfbMap.put("orderTitle", orderTitle);
						zfbMap.put("orderAmount", orderAmount);
						zfbMap.put("partner", partner);
						zfbMap.put("seller_email", seller_email);
						zfbMap.put("rsa_private", rsa_private);
						zfbMap.put("rsa_public", rsa_public);
						zfbMap.put("callbackUrl", callbackUrl);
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

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (result) {
					zhiFuSuccessState(zfbMap);
				} else {
					// Failure re-enables the Alipay button; on success the button stays blocked
					// until the payment callback resets it.
					isOncl = true;
					PublicUtils.makeToast(OrderDetails_Activity.this, msg);
				}
			}
		}
	}

	/**
	 * 余额支付
	 */
	private class CoinPayOrderAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			// Balance payment identifies the order by its sn rather than orderId and reads
			// orderData, so it needs a loaded order.
			String jsonStrDes = new CCM_File_down_up().CoinPayOrder(
					"https://api.learning-platform.example/Mobile/Index/coinPayOrderAction?",
					pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret(), orderData.getSn(),
					publicCourse);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Success is decided only by the result code, and beanResult keeps the server message
			// for the failure toast.
			return beanResult.getCode() == Constants.ASYNCTASK_SUCCESS;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				// Hides the loading panel that CheckPasswordAsyncTask showed and left visible when
				// it started this task.
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					dismissPayDialog();
					PublicUtils.makeToast(OrderDetails_Activity.this, "支付成功");
					// Broadcasts a new balance computed here as the cached balance minus the final
					// price: for example, 120.5 - 80 gives 40.5, formatted by
					// Utility.decimalForString. The broadcast is skipped if either value is empty.
					if (!TextUtils.isEmpty(pu.getBalance())
							&& !TextUtils.isEmpty(orderData.getFinalPayment())) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.PHP_MY_BALANCE");
						intent.putExtra(
								"myBalance",
								Utility.decimalForString(Float.valueOf(pu
										.getBalance()) - Float.valueOf(orderData.getFinalPayment())));
						sendBroadcast(intent);
					}
					setResult(1000);
					finish();
				} else {
					PublicUtils.makeToast(OrderDetails_Activity.this,
							beanResult.getMsg());
				}
			}
		}
	}

	/**
	 * 验证支付密码是否正确
	 */
	private class CheckPasswordAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * passWord comes from the constructor, not from the execute parameters; beanResult carries
		 * the server message shown on failure.
		 */
		BaseResult beanResult;
		String passWord;

		public CheckPasswordAsyncTask(String passWord) {
			this.passWord = passWord;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The loading panel shown here stays up through the chained balance payment when the
			// check succeeds.
			publishProgress(1);
			String jsonStrDes = new CCM_File_down_up().CheckPassword(
					"https://api.learning-platform.example/Mobile/Index/checkPasswordAction?",
					pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret(), passWord);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			return beanResult.getCode() == Constants.ASYNCTASK_SUCCESS;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The confirm button is re-enabled for any outcome, before the isFinishing check.
			isBalanceOnCl = true;
			if (!isFinishing()) {
				if (result) {
					// A correct password starts the balance payment, and that task hides the
					// loading panel when it ends.
					new CoinPayOrderAsyncTask()
							.executeOnExecutor(Constants.exec);
				} else {
					jiazai_layout.setVisibility(View.GONE);
					PublicUtils.makeToast(OrderDetails_Activity.this,
							beanResult.getMsg());
				}
			}
		}
	}

}

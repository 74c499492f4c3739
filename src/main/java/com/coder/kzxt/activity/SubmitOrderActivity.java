/*
 * Runs an order-confirmation screen for one purchase target plus optional related items. It lets
 * the user apply a coupon, creates the order on the server and pays for it through Alipay or the
 * account balance. onCreate reads targetId, targetType and publicCourse from the intent, finds the
 * views, resets the price state, attaches listeners and starts OrderInfo_AsyncTask, whose result
 * setViewInfo uses to fill the header, the related-item list and the coupon count. Submitting runs
 * CreateOrderAsyncTask, which either finishes at once when totalPrice is zero or opens payDialog.
 * From there, ZfbPayActionAsyncTask leads to zhiFuSuccessState, and the balance path goes
 * balacnceDialog, CheckPasswordAsyncTask, CoinPayOrderAsyncTask. The price fields and the isOncl
 * and isBalanceOnCl tap guards are shared across these steps.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.coder.kzxt.adapter.SubmitOrderAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.OrderResult;
import com.coder.kzxt.entity.TargetResult;
import com.coder.kzxt.entity.TargetResult.DataBean;
import com.coder.kzxt.entity.TargetResult.DataBean.CouponsBean;
import com.coder.kzxt.entity.TargetResult.DataBean.PurchaseInfoBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.Utility;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Every successful purchase path reports back to the caller by setting the PAYSUCCESS result and
 * finishing.
 */
public class SubmitOrderActivity extends Activity {
	private PublicUtils pu;

	/**
	 * Sent unchanged with every request and forwarded to the player and order-detail screens;
	 * setViewInfo compares it to "0" to choose between the school line and the publisher or
	 * lesson-hours line.
	 */
	private String publicCourse;// 是否是公开课
	private String targetId;
	/**
	 * Compared against TARGET_TYPE_COURSE and TARGET_TYPE_SERVICE to pick the bindBuy text, and
	 * sent with the load and create-order requests.
	 */
	private String targetType;

	private ScrollView orderScroll;
	private MyListView orderListView;
	private LinearLayout orderSubmit_layout, jiazai_layout,
			load_fail_layout, no_info_layout;

	// item头条布局属性声明
	private View headerView;
	private ImageView headerViewImageView;
	private TextView headerViewTitle;
	private TextView headerViewSchool;
	private TextView headerViewPulisher;
	private TextView headerViewPrice;
	
	private TextView bindBuy;
	
	private SubmitOrderAdapter submitOrderAdapter;

	// 导航条
	private ImageView leftImage;
	private TextView title;
	private TextView order_couponsNum;

	// 优惠卷布局
	private RelativeLayout order_coupons_layout, network_set_layout;

	// 附加按钮
	private Button load_fail_button;

	private TextView money;
	private TextView orderSubmit;
	/**
	 * Alipay tap guard: set false on tap and set back to true only when the Alipay info request
	 * fails or the Alipay callback responds, so a second tap meanwhile starts nothing.
	 */
	private boolean isOncl = true;
	/**
	 * Filled from the create-order response; used by the Alipay request and passed to the
	 * order-detail screen.
	 */
	private String orderId;

	/**
	 * Comma or id string of the selected related items as returned by the adapter; sent with the
	 * create-order request.
	 */
	private String goodsIds;
	/**
	 * Empty string means no coupon; set from the coupon screen's result and cleared whenever the
	 * item selection changes.
	 */
	private String couponId;
	/**
	 * Order serial number from the create-order response; the balance (coin) payment request
	 * identifies the order by it.
	 */
	private String orderSn;

	private Double couponPrice;// 优惠卷金额
	/**
	 * Always derived as originalPrice plus the selected related items' price minus couponPrice,
	 * for example 100 + 30 - 20 = 110.
	 */
	private Double totalPrice; //最终支付金额

	/**
	 * Parsed from the purchase info price in setViewInfo; stays null until the load request
	 * succeeds.
	 */
	private Double originalPrice;// 最初价格

	/**
	 * -1 means no coupon chosen; passed to the coupon screen so it can mark the current choice.
	 */
	private int couponsPosition;
	/**
	 * "0" means the target cannot be bought alone, so submit needs at least one selected related
	 * item; any other non-empty value allows buying alone.
	 */
	private String canBuyAlone; //是否可以独立购买

	private List<CouponsBean> couponsBeans; //所有优惠券
	/**
	 * Rebuilt by updateCoupons from couponsBeans each time coursePrice may have changed.
	 */
	private List<CouponsBean> couponsAvailable;//面值不超过课程价格的可用优惠券


	/**
	 * Ceiling for coupon face values: the main item's price when it is a course, otherwise 0, and
	 * replaced by the selected items' price when unDisplay runs with the course type.
	 */
	private Double coursePrice;// 课程价格

	public static final String TARGET_TYPE_COURSE = "1";
	public static final String TARGET_TYPE_SERVICE = "2";
	/**
	 * Result code for a finished purchase; onActivityResult also treats result code 2 from the
	 * order-detail screen as a reason to finish.
	 */
	public static final int PAYSUCCESS = 2;

	/**
	 * Later code calls equals on targetType and publicCourse, so both extras must be present;
	 * views are found before listeners attach to them, and the price state is reset before the
	 * load request whose result overwrites it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		targetId = getIntent().getStringExtra("targetId");
		targetType = getIntent().getStringExtra("targetType");
		publicCourse = getIntent().getStringExtra("publicCourse");

		// findview
		initView();
		// 数据准备
		initData();
		// 初始化监听器
		initListener();
		// 网络请求
		requestNet();
	}

	/**
	 * The header view is built in code and added to the list here, before setViewInfo sets an
	 * adapter; it occupies list position 0, which the item click listener offsets.
	 */
	private void initView() {
		pu = new PublicUtils(this);
		// 导航条
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		title.setText("订单确认");

		// 滚动条
		orderScroll = (ScrollView) findViewById(R.id.orderScroll);

		// 产品列表
		orderListView = (MyListView) findViewById(R.id.orderListView);

		// 优惠卷布局
		order_coupons_layout = (RelativeLayout) findViewById(R.id.order_coupons_layout);
		order_couponsNum = (TextView) findViewById(R.id.order_couponsNum);

		// 支付布局
		orderSubmit_layout = (LinearLayout) findViewById(R.id.orderSubmit_layout);
		money = (TextView) findViewById(R.id.money);
		orderSubmit = (TextView) findViewById(R.id.orderSubmit);

		// 加载中布局
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);

		// 加载失败布局
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		// 没有信息布局
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);

		// 网络设置
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);

		// 附加按钮
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		// 在代码中添加头布局
		headerView = View.inflate(this,
				R.layout.view_item_courseorder_detail, null);

		// item头条布局属性初始化
		headerViewImageView = (ImageView) headerView
				.findViewById(R.id.course_img);
		headerViewTitle = (TextView) headerView
				.findViewById(R.id.course_name_text);
		headerViewSchool = (TextView) headerView
				.findViewById(R.id.course_school);
		headerViewPulisher = (TextView) headerView
				.findViewById(R.id.course_publishName);
		headerViewPrice = (TextView) headerView
				.findViewById(R.id.coursePrice);
		
		View grayView = headerView
				.findViewById(R.id.grayView);
		bindBuy = (TextView) headerView.findViewById(R.id.bindBuy);
		
		// Both start visible; setViewInfo hides bindBuy again when the target has no related
		// items.
		bindBuy.setVisibility(View.VISIBLE);
		grayView.setVisibility(View.VISIBLE);
		
		orderListView.addHeaderView(headerView);

	}

	private void initData() {
		couponsAvailable = new ArrayList<CouponsBean>();
		// -1 and empty couponId together mean no coupon is applied, matching the state unDisplay
		// resets to.
		couponsPosition = -1;
		couponId = "";
		couponPrice = 0.0;
		totalPrice = 0.0;
		coursePrice = 0.0;
		orderId = "";
		goodsIds = "";
		orderSn = "";
		// Treats the target as buyable alone until setViewInfo reads the real value from the
		// server.
		canBuyAlone = "1";
	}

	private void initListener() {

		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SubmitOrderActivity.this.finish();
			}
		});

		// 网络设置布局，点击跳到网络设置
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On API 11 and later opens the general settings screen, otherwise the wireless
				// settings screen.
				if (Constants.API_LEVEL_11) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			}
		});

		// 重试按钮(重新加载新数据)
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hidden while reloading; OrderInfo_AsyncTask shows it again only on success.
				orderScroll.setVisibility(View.GONE);
				requestNet();
			}
		});
		
		// 优惠券
		order_coupons_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(SubmitOrderActivity.this,
						My_Coupons_Activity.class);
				// Request code 1 is shared with the order-detail launch; onActivityResult tells
				// them apart by result code, 1 carrying a chosen coupon.
				it.putExtra("Beans", (Serializable) couponsAvailable);
				it.putExtra("Price", coursePrice);
				it.putExtra("Position", couponsPosition);
				startActivityForResult(it, 1);
			}
		});
		
		orderSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submit proceeds when canBuyAlone is non-empty and either is not "0" or at least
				// one related item is selected; for example "0" with no selection shows the
				// bound-purchase toast instead.
				if (!TextUtils.isEmpty(canBuyAlone) && (!canBuyAlone.equals("0") || submitOrderAdapter.getSelectNum() != 0)) {
					if (Constants.API_LEVEL_11) {
						new CreateOrderAsyncTask().executeOnExecutor(
								Constants.exec);
					} else {
						new CreateOrderAsyncTask().execute();
					}
				} else {
					PublicUtils.makeToast(SubmitOrderActivity.this,"该服务需要绑定课程购买!");
				}
			}
		});
		
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("Msz", "onItemClick");
				
				// Position 0 is the header view, so list position 3 maps to adapter item 2; only
				// course items open the player, and taps on service items do nothing.
				if (position != 0) {
					PurchaseInfoBean purchaseInfoBean = (PurchaseInfoBean) submitOrderAdapter.getItem(position - 1);
				 	if (purchaseInfoBean.getTargetType().equals(TARGET_TYPE_COURSE)) {
						
						Intent mIntent = new Intent(SubmitOrderActivity.this,
								VideoViewPlayingActivity.class);
						mIntent.putExtra("flag", "online");
						mIntent.putExtra("treeid",purchaseInfoBean.getTargetId());
						mIntent.putExtra("tree_name", purchaseInfoBean.getTitle());
						mIntent.putExtra("pic", purchaseInfoBean.getCoverImage());
						mIntent.putExtra("publicCourse", publicCourse);
						startActivity(mIntent);
					}
				}
			}
			
		});
	}

	/**
	 * Uses the shared Constants.exec executor on API 11 and later, the default serial execute
	 * otherwise.
	 */
	private void requestNet() {
		if (Constants.API_LEVEL_11) {
			new OrderInfo_AsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new OrderInfo_AsyncTask().execute();
		}
	}

	// 优惠券及订单价格修改
	public void updateOrderList(String type) {
		// The type argument decides whether coursePrice follows the selected related items; see
		// unDisplay.
		unDisplay(type);
	}

	// 恢复布局
	private void unDisplay(String type) {
		// Red button when the target can be bought alone; otherwise gray until at least one
		// related item is selected, matching the submit check.
		if (!TextUtils.isEmpty(canBuyAlone) && !canBuyAlone.equals("0")) {
			orderSubmit.setBackgroundResource(R.drawable.round_hong);
		} else {
			orderSubmit.setBackgroundResource(R.drawable.round_gray);
			if (submitOrderAdapter.getSelectNum() > 0) {
				orderSubmit.setBackgroundResource(R.drawable.round_hong);
			}
		}
		
		if (type.equals(TARGET_TYPE_COURSE)) {
			// For the course type, coupons are measured against the selected items' total instead
			// of the main item price.
			coursePrice = submitOrderAdapter.getSelectPrice();
		}
		// Recomputed without any coupon, for example original 100 plus selected 30 gives 130.
		totalPrice = originalPrice + submitOrderAdapter.getSelectPrice();
		goodsIds = submitOrderAdapter.getSelectIds();
		
		money.setText("¥ " + Utility.formatFloat(totalPrice));
		// A previously applied coupon is dropped because the selection changed, and the coupon
		// list is refiltered, so the user must choose a coupon again.
		couponId = "";
		couponPrice = 0.0;
		couponsPosition = -1;
		updateCoupons();
	}
	
	private void updateCoupons() {
		// Keeps each coupon whose value is not greater than coursePrice; with coursePrice 50,
		// coupons valued 20 and 50 stay and 60 is dropped; with coursePrice 0 only coupons valued
		// 0 or less remain.
		couponsAvailable.clear();
		for (CouponsBean couponsBean : couponsBeans) {
			if (!(Double.valueOf(couponsBean.getValue()) > coursePrice)) {
				couponsAvailable.add(couponsBean);
			}
		}
		
		// Shows either the no-coupon text or the count of usable coupons, for example "3张可用".
		if (couponsAvailable.size() == 0) {
			order_couponsNum.setText("暂无优惠券可用");
		} else {
			order_couponsNum.setText(couponsAvailable.size() + "张可用");
		}
	}

	// 布局填充
	private void setViewInfo(DataBean dataBean) {
		// Fills the header and price state from the loaded data; called only from the success
		// branch of OrderInfo_AsyncTask.
		PurchaseInfoBean purchaseInfoBean = dataBean.getPurchaseInfo();
		ImageLoader.getInstance().displayImage(purchaseInfoBean.getCoverImage(),headerViewImageView, ImageLoaderOptions.courseOptions);
		headerViewTitle.setText(purchaseInfoBean.getTitle());
		
		PublicUtils.setCoursePrice(this, headerViewPrice, purchaseInfoBean.getPrice());
		
		Log.d("type", "==============publicCourse: " + publicCourse);
		// "0" shows the publisher line: the source for services, otherwise the lesson count,
		// falling back to 0 when the count is empty.
		if (publicCourse.equals("0")) {
			headerViewSchool.setVisibility(View.GONE);

			headerViewPulisher.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(purchaseInfoBean.getTargetType()) && purchaseInfoBean.getTargetType().equals(TARGET_TYPE_SERVICE)) {
				headerViewPulisher.setText("发布人: " + purchaseInfoBean.getSource());
			} else {
				if (!TextUtils.isEmpty(purchaseInfoBean.getLessonNum())) {
					headerViewPulisher.setText(purchaseInfoBean.getLessonNum() + " " + getResources().getString(R.string.course_hours));
				} else {
					headerViewPulisher.setText("0 " + getResources().getString(R.string.course_hours));
				}
			}
		} else {
			headerViewSchool.setVisibility(View.VISIBLE);
			headerViewPulisher.setVisibility(View.GONE);
			headerViewSchool.setText(purchaseInfoBean.getSource());

		}
		
		// Non-course targets get coursePrice 0, so only coupons valued 0 or less pass
		// updateCoupons.
		if (purchaseInfoBean.getTargetType().equals(TARGET_TYPE_COURSE)) {
			coursePrice = Double.valueOf(purchaseInfoBean.getPrice());
		} else {
			coursePrice = 0.0;
		}
		
		if (dataBean.getRelateItems().size() == 0) {
			bindBuy.setVisibility(View.GONE);
		} else {
			bindBuy.setVisibility(View.VISIBLE);
		}
		
		// Course targets list bundled services; service targets show either related courses or,
		// when getIsAlone is not "1", a red bound-sale notice.
		if (targetType.equals(TARGET_TYPE_COURSE)) {
			bindBuy.setText(R.string.course_service);
		} else if (targetType.equals(TARGET_TYPE_SERVICE)) {
			if (purchaseInfoBean.getIsAlone().equals("1")) {
				bindBuy.setText("相关联的课程");
			} else {
				bindBuy.setTextColor(getResources().getColor(R.color.font_red));
				bindBuy.setText("此服务与课程绑定出售");
			}
		}
		
		// A fresh adapter replaces any earlier one after each successful load, so previous
		// selections are discarded.
		submitOrderAdapter = new SubmitOrderAdapter(SubmitOrderActivity.this, dataBean.getRelateItems());
		orderListView.setAdapter(submitOrderAdapter);
		
		// couponsBeans must be assigned before updateCoupons, which iterates it.
		couponsBeans = dataBean.getCoupons();
		updateCoupons();
		
		// The total starts at the main item price alone, with no related items or coupon applied.
		originalPrice = Double.parseDouble(dataBean.getPurchaseInfo().getPrice());
		totalPrice = originalPrice;
		money.setText("¥ " + Utility.formatFloat(totalPrice));
		
		// Sets the submit button color here; unDisplay repeats this rule whenever the selection
		// changes.
		canBuyAlone = purchaseInfoBean.getCanBuyAlone();
		if (!TextUtils.isEmpty(canBuyAlone) && !canBuyAlone.equals("0")) {
			orderSubmit.setBackgroundResource(R.drawable.round_hong);
		} else {
			orderSubmit.setBackgroundResource(R.drawable.round_gray);
		}
	}

	/**
	 * 支付对话框
	 */
	CustomNewDialog payDialog;
	/**
	 * Balance confirm tap guard: cleared on tap and restored after input validation fails or when
	 * CheckPasswordAsyncTask finishes.
	 */
	private boolean isBalanceOnCl = true;

	private void payDialog() {
		// A new dialog is built only when none is showing, so repeated submits do not stack
		// dialogs.
		if (payDialog == null || !payDialog.isShowing()) {
			payDialog = new CustomNewDialog(this,
					R.layout.dlg_rechargeorder_view, Gravity.CENTER);
			// 控件实例化
			TextView money = (TextView) payDialog.findViewById(R.id.money);// 费用
			TextView cancelRechargeOrder = (TextView) payDialog
					.findViewById(R.id.cancelRechargeOrder); // 取消订单
			TextView ZFBPay = (TextView) payDialog.findViewById(R.id.ZFBPay); // 支付宝支付
			TextView balanceMoneyText = (TextView) payDialog
					.findViewById(R.id.balanceMoneyText); // 可用余额:
			TextView balanceMoney = (TextView) payDialog
					.findViewById(R.id.balanceMoney);// 余额
			TextView lackBalance = (TextView) payDialog
					.findViewById(R.id.lackBalance);// 余额不足
			LinearLayout balanceMoneyLay = (LinearLayout) payDialog
					.findViewById(R.id.balanceMoneyLay);// 可用余额:
			TextView balanceMoney_lay = (TextView) payDialog
					.findViewById(R.id.balanceMoney_lay);
			TextView balancePay = (TextView) payDialog
					.findViewById(R.id.balancePay);// 余额支付或充值


			// 填充控件
			money.setText("¥" + Utility.formatFloat(totalPrice));

			// When the balance is below totalPrice, the dialog offers recharging; otherwise it
			// offers balance payment. For example, balance 20 against total 30 shows the recharge
			// path.
			if (Double.valueOf(pu.getBalance()) < totalPrice) {
				balanceMoneyLay.setVisibility(View.GONE);
				balanceMoneyText.setVisibility(View.VISIBLE);
				balanceMoney.setVisibility(View.VISIBLE);
				lackBalance.setVisibility(View.VISIBLE);
				balanceMoney.setText("¥" + pu.getBalance());
				balancePay.setText("立即充值");
				balancePay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SubmitOrderActivity.this,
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
				balancePay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						balacnceDialog();
					}
				});
			}

			// Touches outside do not close the dialog, but the back key does.
			payDialog.setCanceledOnTouchOutside(false);
			payDialog.setCancelable(true);
			payDialog.show();

			payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});

			// The order already exists at this point, so cancelling opens its detail screen; if
			// that screen returns result code 2, onActivityResult finishes this one.
			cancelRechargeOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					payDialog.dismiss();
					//跳转到 订单详情界面
					Intent intent = new Intent(SubmitOrderActivity.this,
							OrderDetails_Activity.class);
					Log.d("data", "-----------支付订单= " + orderId);
					intent.putExtra("orderId", orderId);
					intent.putExtra("publicCourse", publicCourse);
					startActivityForResult(intent, 1);

				}
			});

			ZFBPay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("Msz", "支付宝 " + isOncl);
					// Starts the Alipay info request only once per attempt; isOncl stays false
					// until that request or the Alipay callback resets it.
					if (isOncl) {
						Log.d("Msz", "支付宝  isOncl = true");
						isOncl = false;
						// 获取支付宝详情
						new ZfbPayActionAsyncTask().executeOnExecutor(
								Constants.exec, orderId);
					}

				}
			});

		}
	}

	/*
	 * 余额支付对话框，先验证支付密码，再调余额支付
	 */
	CustomNewDialog balanceDialog;

	private void balacnceDialog() {
		// Same guard as payDialog: a new dialog is built only when none is showing.
		if (balanceDialog == null || !balanceDialog.isShowing()) {
			balanceDialog = new CustomNewDialog(this,
					R.layout.dlg_pay_balance);
			// 控件实例化
			TextView money = (TextView) balanceDialog
					.findViewById(R.id.money);
			TextView leftBtn = (TextView) balanceDialog.findViewById(R.id.leftBtn); // 取消
			TextView rightBtn = (TextView) balanceDialog.findViewById(R.id.rightBtn); // 确认支付
			TextView password = (TextView) balanceDialog.findViewById(R.id.password); // 忘记密码
			final EditText edit = (EditText) balanceDialog.findViewById(R.id.edit);

			// 填充控件
			money.setText("¥  " + Utility.formatFloat(totalPrice));

			balanceDialog.show();

			leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					balanceDialog.dismiss();
				}
			});

			password.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(SubmitOrderActivity.this, NewForgotPassword_Activity.class));
				}
			});
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Validation failures reset the guard at once; a valid password keeps it false
					// until CheckPasswordAsyncTask.onPostExecute resets it.
					if (isBalanceOnCl){
						isBalanceOnCl = false;
						String str = edit.getText().toString().trim();
						if (TextUtils.isEmpty(str)){
							PublicUtils.makeToast(SubmitOrderActivity.this,"输入密码不能为空！");
							isBalanceOnCl = true;
						}else if (str.length() < 5){
							PublicUtils.makeToast(SubmitOrderActivity.this,"输入密码不能太短！");
							isBalanceOnCl = true;
						}else {
							new CheckPasswordAsyncTask(str).executeOnExecutor(
									Constants.exec);
						}
					}

				}
			});
			
		}
	}

	/**
	 * Hands the Alipay parameters built by ZfbPayActionAsyncTask to ZhiFuAlipay and reacts to the
	 * returned status string.
	 */
	public void zhiFuSuccessState(final HashMap<String, String> zfbMap) {
		// 发起支付宝支付
		new ZhiFuAlipay(this, zfbMap, new ZhiFuAlipay.PayStatusCallBack() {
			@Override
			public void response(String resutStatus) {
				// Reset before any status check so the user can tap Alipay again whatever the
				// outcome.
				isOncl = true;
				// "9000" and "8000" both set PAYSUCCESS and finish, and only "9000" also dismisses
				// the pay dialog; "4000", "6001" and "6002" only show a toast; any other string
				// shows nothing.
				if (TextUtils.equals(resutStatus, "9000")) {
					Toast.makeText(SubmitOrderActivity.this, "订单支付成功",
							Toast.LENGTH_SHORT).show();
					if (payDialog != null && payDialog.isShowing())
						payDialog.dismiss();

					setResult(PAYSUCCESS);
					finish();
				} else if (TextUtils.equals(resutStatus, "8000")) {
					Toast.makeText(SubmitOrderActivity.this, "订单正在处理中...",
							Toast.LENGTH_SHORT).show();

					setResult(PAYSUCCESS);
					finish();
				} else if (TextUtils.equals(resutStatus, "4000")) {
					Toast.makeText(SubmitOrderActivity.this, "订单支付失败",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resutStatus, "6001")) {
					Toast.makeText(SubmitOrderActivity.this, "用户中途取消订单",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resutStatus, "6002")) {
					Toast.makeText(SubmitOrderActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chosen coupon is applied on top of the current selection, for example 100 + 30 - 20 =
		// 110; choosing again replaces the earlier coupon, because the total is rebuilt from
		// originalPrice.
		if (requestCode == 1 && resultCode == 1) {//从优惠券回来
			couponsPosition = data.getIntExtra("position", -1);
			CouponsBean bean = (CouponsBean) data.getSerializableExtra("bean");
			couponId = bean.getCouponId();
			couponPrice = Double.parseDouble(bean.getValue());
			
			order_couponsNum.setText("- ¥" + Utility.formatFloat(couponPrice));
			totalPrice = originalPrice + submitOrderAdapter.getSelectPrice() - couponPrice;
			money.setText("¥ " + Utility.formatFloat(totalPrice));
		} else if (requestCode == 1 && resultCode == 2) { //直接返回上一级
			// Result code 2 for request code 1 comes from the order-detail path and closes this
			// screen too.
			finish();
		}

	}

	// AsyncTask（异步任务）
	/** 课时数据展示 */
	private class OrderInfo_AsyncTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Parsed only when the response code is success, and read in onPostExecute only in that
		 * branch.
		 */
		TargetResult targetResult;// 课时数据封装实体
		BaseResult beanResult;

		@Override
		protected Integer doInBackground(String... params) {
			// Makes the loading layout visible on the UI thread before the network call.
			publishProgress(1);
			String jsonStrDes = new CCM_File_down_up().post("https://app.example/Mobile/Index/getOrderGoodsAction", "mid", pu.getUid()+"", "oauth_token", pu.getOauth_token(), "oauth_token_secret", pu.getOauth_token_secret(), "deviceId", pu.getImeiNum(), "targetId", targetId, "targetType", targetType, "publicCourse", publicCourse);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Constants.ASYNCTASK_SUCCESS is compared by reference here and by intValue in
			// onPostExecute.
			if (beanResult.getCode() == Constants.ASYNCTASK_SUCCESS) {
				targetResult = (TargetResult) PublicUtils.JsonToBean(
						beanResult.getAllMsg(),TargetResult.class);
			}
			return beanResult.getCode();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (progress[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Skips all view updates when the activity is already finishing.
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result.intValue() == Constants.ASYNCTASK_SUCCESS.intValue()) {
					 network_set_layout.setVisibility(View.GONE);
					 load_fail_layout.setVisibility(View.GONE);

					setViewInfo(targetResult.getData());

					orderScroll.setVisibility(View.VISIBLE);
				} else {
					// On failure the server message is shown along with the network-settings and
					// retry layouts.
					PublicUtils.makeToast(SubmitOrderActivity.this, beanResult.getMsg());
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);

					orderScroll.setVisibility(View.GONE);
				}
			}
		}

	}


	// AsyncTask（异步任务）
	/** 创建订单 */
	private class CreateOrderAsyncTask extends AsyncTask<String,Integer, Integer> {
		/**
		 * Filled only on a success response; onPostExecute reads it only when totalPrice is not
		 * zero.
		 */
		OrderResult orderResult;// 订单数据封装实体
		BaseResult beanResult;


		@Override
		protected Integer doInBackground(String... params) {
			publishProgress(1);
			Log.i("type", "-------商品选择--------" + goodsIds);
			String jsonStrDes = new CCM_File_down_up().createOrder("" + pu.getUid(), pu.getOauth_token(), pu.getOauth_token_secret(), pu.getImeiNum(), targetId, targetType, publicCourse, goodsIds, couponId);

			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == Constants.ASYNCTASK_SUCCESS) {
				orderResult = (OrderResult) PublicUtils.JsonToBean(
						beanResult.getAllMsg(),OrderResult.class);

			}
			return beanResult.getCode();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Shows the loading layout for any progress value, unlike the load task, which checks
			// for 1.
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result.intValue() == Constants.ASYNCTASK_SUCCESS.intValue()) {
					// A zero total means nothing is left to pay, so the purchase is reported as
					// done; otherwise orderId and orderSn are stored for the Alipay and balance
					// payment tasks.
					if (totalPrice != 0){

						orderId = orderResult.getData().getOrderId();
						orderSn = orderResult.getData().getSn();
						payDialog();
					} else {
						Toast.makeText(SubmitOrderActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
						setResult(PAYSUCCESS);
						finish();
					}


				}else {
					PublicUtils.makeToast(SubmitOrderActivity.this,
							beanResult.getMsg());
				}
			}
		}
	}


	// AsyncTask（异步任务）
	/**
	 * zfb数据加载
	 */
	private class ZfbPayActionAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Shown when the request fails before a server message is read.
		 */
		private String msg = "网络连接异常";
		private HashMap<String, String> zfbMap = new HashMap<>();


		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);

			try {
				String jsonStrDes = new CCM_File_down_up().PostZfbCoursePayAction("https://app.example/Mobile/Index/getAlipayOrderAction?",
							pu.getImeiNum(), pu.getUid() + "",
							pu.getOauth_token(), pu.getOauth_token_secret(),orderId,
								publicCourse);

				// An empty response leaves flag false and keeps the default message.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decoded with Decrypt_Utils before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs code "1000" and a data field; only then are the Alipay
					// parameters collected.
					if (code.equals("1000") && jsonO.has("data")) {
						// These locals shadow the activity fields; they take the order values from
						// the response and stay empty strings when the order field is empty.
						String orderId = "";
						String orderSn = "";
						String orderTitle = "";
						String orderAmount = "";
						String jsonDec = jsonO.getString("data");
						JSONObject jsonData = new JSONObject(jsonDec);
						String jsonOrder = jsonData.getString("order");
						if (!TextUtils.isEmpty(jsonOrder)) {
							JSONObject orderData = new JSONObject(jsonOrder);
							orderId = orderData.getString("id");
							orderSn = orderData.getString("sn");
							orderTitle = orderData.getString("title");
							orderAmount = orderData.getString("amount");
						}

						// Each key is read with getString, so a missing key throws and the catch
						// below reports failure.
						String partner = jsonData.getString("partner");
						String seller_email = jsonData.getString("seller_email");
						String rsa_private = jsonData.getString("rsa_private");
						String rsa_public = jsonData.getString("rsa_public");
						String callbackUrl = jsonData.getString("callbackUrl");
						zfbMap.put("orderId", orderId);
						zfbMap.put("orderSn", orderSn);
						zfbMap.put("orderTitle", orderTitle);
						zfbMap.put("orderAmount", orderAmount);
						zfbMap.put("partner", partner);
						zfbMap.put("seller_email", seller_email);
						zfbMap.put("rsa_private", rsa_private);
						zfbMap.put("rsa_public", rsa_public);
						zfbMap.put("callbackUrl", callbackUrl);
					}

					// Uses the same test as the branch above, so the map is filled exactly when
					// true is returned.
					flag = code.equals("1000") && jsonO.has("data");
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (result) {
					zhiFuSuccessState(zfbMap);
				} else {
					// Re-enables the Alipay button after a failed request, since zhiFuSuccessState
					// is not reached.
					isOncl = true;
					PublicUtils.makeToast(SubmitOrderActivity.this, msg);
				}
			}
		}

	}

	// AsyncTask（异步任务）
	/** 金币支付 */
	private class CoinPayOrderAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Pays the created order from the balance by orderSn; started only after
		 * CheckPasswordAsyncTask succeeds.
		 */
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			String jsonStrDes = new CCM_File_down_up().CoinPayOrder("https://app.example/Mobile/Index/coinPayOrderAction?",
					pu.getImeiNum(), pu.getUid() + "",
					pu.getOauth_token(), pu.getOauth_token_secret(),orderSn,
					publicCourse);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			Log.d("Msz", beanResult.getAllMsg());
			// Success sets PAYSUCCESS and finishes; failure shows the server message and leaves
			// the dialogs open.
			if (beanResult.getCode() == Constants.ASYNCTASK_SUCCESS) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (result) {
					PublicUtils.makeToast(SubmitOrderActivity.this, "支付成功");
					setResult(PAYSUCCESS);
					finish();
				} else {
					PublicUtils.makeToast(SubmitOrderActivity.this, beanResult.getMsg());
				}
			}
		}
	}

	// AsyncTask（异步任务）
	/** 验证支付密码 */
	private class CheckPasswordAsyncTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;
		String passWord;

		/**
		 * Takes the trimmed password from the balance dialog, already checked to be non-empty and
		 * at least 5 characters long.
		 */
		public CheckPasswordAsyncTask(String pw) {
			this.passWord = pw;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);
			String jsonStrDes = new CCM_File_down_up().CheckPassword("https://app.example/Mobile/Index/checkPasswordAction?",
					pu.getImeiNum(), pu.getUid() + "",
					pu.getOauth_token(), pu.getOauth_token_secret(),passWord);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			Log.d("Msz", beanResult.getAllMsg());
			if (beanResult.getCode() == Constants.ASYNCTASK_SUCCESS) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Reset before the isFinishing check, so the confirm button works again after either
			// result.
			isBalanceOnCl = true;
			if (!isFinishing()) {
				// A verified password chains straight into the balance payment request.
				if (result) {
					// 密码验证通过，余额支付
					new CoinPayOrderAsyncTask().executeOnExecutor(
							Constants.exec);
				} else {
					PublicUtils.makeToast(SubmitOrderActivity.this, beanResult.getMsg());
				}
			}
		}
	}

}

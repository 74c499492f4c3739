/*
 * Shows the signed-in user's course orders in a pull-to-refresh list, with a title drop-down that
 * switches between the user's own orders and all orders. notifiData and the pull-up handler start
 * MyOrder_AsyncTask, which posts the session credentials, decodes and parses the reply into
 * MyCourseOrderBean objects, and then replaces or extends dataList for MyOrder_Adapter. Each
 * unpaid row can be cancelled through CancelCourseAsyncTask or paid through a dialog that offers
 * either the Alipay flow (ZfbPayActionAsyncTask, then ZhiFuAlipay) or a balance payment, which
 * runs CheckPasswordAsyncTask and then CoinPayOrderAsyncTask. The task callbacks and the click
 * handlers share page, totalpage, titleType, dataList and isOncl, and a successful payment reloads
 * the list from page 1.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.alipay.sdk.pay.ZhiFuAlipay;
import com.coder.kzxt.adapter.TitleChooseVarietyAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.entity.MyCourseOrderBean;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.AnimationUtil;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.Utility;
import com.coder.kzxt.views.CustomNewDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单Activity界面
 */
public class My_Order_Activity extends FragmentActivity {
	private TextView title;// 标题
	private ImageView leftImage;
	/**
	 * Drop-down panel for choosing the order range; whether it is visible decides if back closes
	 * the panel or leaves the screen.
	 */
	private View title_selectLay;
	private LinearLayout jiazai_layout;// titlehead加载中布局
	private LinearLayout load_fail_layout;// 加载失败布局
	private LinearLayout no_info_layout; // 没有订单信息的布局
	private RelativeLayout network_set_layout;// 网络设置布局
	private Button load_fail_button;// 重新加载按钮
	private ListView listview;
	/**
	 * Backdrop behind the drop-down; tapping it hides the panel without changing the selection.
	 */
	private View listview_bg;
	private PullToRefreshListView pullRefresh;// 下拉或加载更多的view
	/**
	 * Inner list of pullRefresh that actually shows the order rows through MyOrder_Adapter.
	 */
	private ListView mlistView;
	/**
	 * Payment-method dialog from showDialog; only the latest one is kept, so dismissDialog can
	 * close it.
	 */
	private CustomNewDialog dialog;
	/**
	 * Balance-password dialog from payShowDialog; kept so dismissPayDialog can close it after
	 * payment or on destroy.
	 */
	private CustomNewDialog payDialog;
	private MyOrder_Adapter adapter;
	private PublicUtils pu;
	/**
	 * Backing list of the adapter: a refresh replaces it with the task's new list, load-more
	 * appends to it, and a cancel removes one row.
	 */
	private ArrayList<MyCourseOrderBean> dataList;
	private List<BaseString> titleChooseStrings;// 标题选择的Strings
	private TitleChooseVarietyAdapter titleChooseAdapter;// 用来显示自己订单与全部订单
	/**
	 * Sent as the publicCourse parameter of the list and cancel requests; set to "0" for drop-down
	 * position 0 and "1" for position 1.
	 */
	private String titleType = "0";
	/**
	 * 1-based page number: every full refresh resets it to 1, and pull-up increments it before
	 * requesting the next page.
	 */
	private int page = 1;// 请求分页
	/**
	 * Written on the background thread from the reply's totalPages; it keeps its previous value
	 * when a reply has no such key.
	 */
	private int totalpage;// 请求总分页
	private String serverTime;
	/**
	 * Guards the Alipay button so a second tap cannot start another request while one is pending;
	 * reset on failure, in the Alipay result callback and when the balance dialog opens.
	 */
	private boolean isOncl = true;

	/**
	 * initView must run first, because initInfo and initListener use the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypercenterlistview);
		initView();
		initInfo();
		initListener();
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);

		ImageView title_arrow = (ImageView) findViewById(R.id.title_arrow);
		title_arrow.setVisibility(View.VISIBLE);
		title_selectLay = findViewById(R.id.title_selectLay);
		listview_bg = findViewById(R.id.listview_bg);
		listview = (ListView) findViewById(R.id.listview);
		// getDimension returns pixels as a float; the cast drops the fraction before it is used as
		// the divider height.
		listview.setDividerHeight((int) getResources().getDimension(R.dimen.woying_1_dip));
		pullRefresh = (PullToRefreshListView) findViewById(R.id.pullRefresh);
		mlistView = pullRefresh.getRefreshableView();
		// Only pull-down is enabled at first; scroll-loading is switched on by the first pull-down
		// refresh and switched off again when no pages remain.
		pullRefresh.setPullRefreshEnabled(true);
		pullRefresh.setScrollLoadEnabled(false);
		pullRefresh.setPullLoadEnabled(false);
		// 去掉滚动条
		mlistView.setVerticalScrollBarEnabled(false);
		mlistView.setDivider(null);
		mlistView.setSelector(R.color.bg_gray);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
	}

	/**
	 * Builds the two drop-down entries (own orders, all orders) and preselects entry 0, which
	 * matches the initial titleType "0".
	 */
	private void initInfo() {
		pu = new PublicUtils(this);
		dataList = new ArrayList<MyCourseOrderBean>();
		titleChooseStrings = new ArrayList<BaseString>();
		BaseString rang1 = new BaseString(getResources().getString(R.string.self_indent));
		BaseString rang2 = new BaseString(getResources().getString(R.string.all_indent));
		titleChooseStrings.add(rang1);
		titleChooseStrings.add(rang2);
		titleChooseAdapter = new TitleChooseVarietyAdapter(this, titleChooseStrings);
		titleChooseAdapter.setSelectPosition(0);
		title.setText(titleChooseAdapter.getSelectString());
		listview.setAdapter(titleChooseAdapter);
		// notifiData only starts a task, and its callbacks run later on the main thread, so
		// adapter is already assigned below when onPostExecute calls notifyDataSetChanged.
		notifiData();
		adapter = new MyOrder_Adapter();
		mlistView.setAdapter(adapter);
	}

	/**
	 * Wires the title bar, drop-down, error layouts and pull-to-refresh to the loaders; every path
	 * that changes the range or retries reloads from page 1.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initListener() {
		// Same rule as the back key: close an open drop-down first, otherwise return result 1 and
		// finish.
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (title_selectLay.getVisibility() == View.VISIBLE) {
					AnimationUtil.JudgeTypeView(My_Order_Activity.this, title_selectLay);
				} else {
					setResult(1);
					finish();
				}
			}
		});

		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the panel to AnimationUtil.JudgeTypeView, the same call the back arrow
				// uses while the panel is visible.
				AnimationUtil.JudgeTypeView(My_Order_Activity.this, title_selectLay);
			}
		});

		listview_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.SetTypeViewGone(My_Order_Activity.this, title_selectLay);
			}
		});

		network_set_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 picks the general settings screen; otherwise the wireless
				// settings screen opens.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Error and empty layouts are hidden before retrying, so only the loading layout
				// shows until onPostExecute decides again.
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				notifiData();
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				titleChooseAdapter.setSelectPosition(position);
				titleChooseAdapter.notifyDataSetChanged();
				title.setText(titleChooseAdapter.getSelectString());
				// Positions other than 0 and 1 leave titleType unchanged but still reload.
				if (position == 0) {
					titleType = "0";
				} else if (position == 1) {
					titleType = "1";
				}
				AnimationUtil.SetTypeViewGone(My_Order_Activity.this, title_selectLay);
				notifiData();
			}
		});

		pullRefresh.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Scroll-loading is re-enabled here because it is turned off once the last page
				// has been reached.
				pullRefresh.setScrollLoadEnabled(true);
				notifiData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with page 2 and totalpage 3, page becomes 3 and "3" is requested; on
				// the next pull-up 3 > 3 fails, so scroll-loading is disabled.
				if (totalpage > page) {
					page++;
					new MyOrder_AsyncTask(true).executeOnExecutor(Constants.exec, String.valueOf(page));
				} else {
					pullRefresh.setScrollLoadEnabled(false);
				}
			}
		});
	}

	/**
	 * Payment-method dialog for one order: it compares the stored balance with the order's final
	 * payment and offers either recharge or balance payment, plus Alipay.
	 */
	private void showDialog(final MyCourseOrderBean orderBean) {
		dismissDialog();
		dialog = new CustomNewDialog(this, R.layout.dlg_rechargeorder_view, Gravity.CENTER);
		TextView money = (TextView) dialog.findViewById(R.id.money);
		TextView cancelRechargeOrder = (TextView) dialog.findViewById(R.id.cancelRechargeOrder);
		TextView zFBPay = (TextView) dialog.findViewById(R.id.ZFBPay);
		TextView balanceMoneyText = (TextView) dialog.findViewById(R.id.balanceMoneyText);
		TextView balanceMoney = (TextView) dialog.findViewById(R.id.balanceMoney);
		TextView lackBalance = (TextView) dialog.findViewById(R.id.lackBalance);
		LinearLayout balanceMoneyLay = (LinearLayout) dialog.findViewById(R.id.balanceMoneyLay);
		TextView balanceMoney_lay = (TextView) dialog.findViewById(R.id.balanceMoney_lay);
		TextView balancePay = (TextView) dialog.findViewById(R.id.balancePay);
		money.setText("¥" + orderBean.getFinalPayment());
		// Both strings are parsed as doubles. Example: balance "20.00" against finalPayment
		// "30.00" takes the recharge branch, while balance "50.00" shows the balance-pay button.
		if (TextUtils.isEmpty(pu.getBalance()) || Double.valueOf(pu.getBalance()) < Double.valueOf(orderBean.getFinalPayment())) {
			// 余额为空或不足时显示充值
			balanceMoneyLay.setVisibility(View.GONE);
			balanceMoneyText.setVisibility(View.VISIBLE);
			balanceMoney.setVisibility(View.VISIBLE);
			lackBalance.setVisibility(View.VISIBLE);
			balanceMoney.setText("¥" + pu.getBalance());
			balancePay.setText("立即充值");
			balancePay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(My_Order_Activity.this, My_Balance_Activity.class);
					// Marks the balance screen as opened from the order flow.
					intent.putExtra("from", "order");
					startActivity(intent);
				}
			});
		} else {
			balanceMoneyLay.setVisibility(View.VISIBLE);// 显示余额支付
			balanceMoneyText.setVisibility(View.GONE);
			balanceMoney.setVisibility(View.GONE);
			lackBalance.setVisibility(View.GONE);
			balanceMoney_lay.setText("¥" + pu.getBalance());
			balancePay.setText("余额支付");
			balancePay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Balance payment goes on to the password dialog, which closes this dialog
					// first.
					payShowDialog(orderBean);
				}
			});
		}
		// The dialog can be closed with back or its cancel text, but not by touching outside.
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
				// isOncl is cleared before the request, so repeated taps do nothing until
				// ZfbPayActionAsyncTask fails or the Alipay callback resets it.
				if (isOncl) {
					isOncl = false;
					new ZfbPayActionAsyncTask().executeOnExecutor(Constants.exec, orderBean.getOrderId());
				}
			}
		});
	}

	/**
	 * 刷新数据
	 */
	private void notifiData() {
		// Always restarts from the first page; the task's onPostExecute replaces dataList because
		// isload_more is false.
		page = 1;
		// On older API levels the task's default execute is used instead of the shared executor.
		if (Constants.API_LEVEL_11) {
			new MyOrder_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(page));
		} else {
			new MyOrder_AsyncTask(false).execute(String.valueOf(page));
		}
	}

	/**
	 * Loads one page of orders. isload_more decides whether the loading layout is shown and
	 * whether the result replaces or extends dataList.
	 */
	private class MyOrder_AsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Fresh list per task; on a full refresh this exact list becomes dataList.
		 */
		private ArrayList<MyCourseOrderBean> dataBeans = new ArrayList<MyCourseOrderBean>();
		private String msg;
		private boolean isload_more;

		public MyOrder_AsyncTask(boolean isload_more) {
			this.isload_more = isload_more;
		}

		/**
		 * Returns false only when the reply is empty or an exception occurs. A non-success code
		 * still returns true with no rows, so the screen shows the empty state.
		 */
		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean flag = true;
			// Progress value 1 means loading; onProgressUpdate shows the loading layout only for
			// first-page loads.
			publishProgress(1);
			try {
				// Form-style key/value pairs: device id, user id, both OAuth tokens, the selected
				// range as publicCourse and the requested page.
				String jsonStrDes = new CCM_File_down_up()
						.post("https://php.coursesite.example/Mobile/Index/getOrderListAction",
								"deviceId", pu.getImeiNum(), "mid", pu.getUid() + "", "oauth_token", pu.getOauth_token(), "oauth_token_secret",
								pu.getOauth_token_secret(), "publicCourse", titleType, "page", arg0[0]);

				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The reply body is encoded and must be decoded before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", jsonStrDes);
					Log.i("data", "-我的订单---" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					// getString throws when a key is absent, so a reply without code, msg or
					// serverTime fails the whole load through the catch below.
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (jsonO.has("totalPages")) {
						totalpage = jsonO.getInt("totalPages");
					}
					serverTime = jsonO.getString("serverTime");
					// Rows are parsed only for code "1000" with a data key; any other code gives
					// an empty page.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray jsonData = new JSONArray(jsonDec);
						if (!TextUtils.isEmpty(jsonDec)) {
							int j = jsonData.length();
							for (int i = 0; i < j; i++) {
								JSONObject dataObject = jsonData.getJSONObject(i);
								MyCourseOrderBean orderBean = new MyCourseOrderBean();
								// Every row must carry all of these keys; one missing key throws
								// and the load is reported as failed.
								String orderId = dataObject.getString("orderId").trim();
								String sn = dataObject.getString("sn").trim();
								String status = dataObject.getString("status").trim();
								String payType = dataObject.getString("payType").trim();
								String payment = dataObject.getString("payment").trim();
								String totalPrice = dataObject.getString("totalPrice").trim();
								String couponPayment = dataObject.getString("couponPayment").trim();
								String finalPayment = dataObject.getString("finalPayment").trim();
								String itemCount = dataObject.getString("itemCount").trim();
								String bindItem = dataObject.getString("bindItem").trim();

								// Item fields stay empty when bindItem is empty or the literal
								// text "null".
								String itemId = "";
								String title = "";
								String picture = "";
								String price = "";
								String type = "";
								String publicCourse = "";
								String source = "";
								if (!TextUtils.isEmpty(bindItem) && !TextUtils.equals(bindItem, "null")) {
									JSONObject bindItemJson = new JSONObject(bindItem);
									itemId = bindItemJson.getString("itemId").trim();
									title = bindItemJson.getString("title").trim();
									picture = bindItemJson.getString("picture").trim();
									price = bindItemJson.getString("price").trim();
									type = bindItemJson.getString("type").trim();
									publicCourse = bindItemJson.getString("publicCourse").trim();
									source = bindItemJson.getString("source").trim();
								}

								orderBean.setOrderId(orderId);
								orderBean.setSn(sn);
								orderBean.setStatus(status);
								orderBean.setPayType(payType);
								orderBean.setPayment(payment);
								orderBean.setTotalPrice(totalPrice);
								orderBean.setCouponPayment(couponPayment);
								orderBean.setFinalPayment(finalPayment);
								orderBean.setItemCount(itemCount);
								orderBean.setItemId(itemId);
								orderBean.setTitle(title);
								orderBean.setImage(picture);
								orderBean.setPrice(price);
								orderBean.setItemType(type);
								orderBean.setPublicCourse(publicCourse);
								orderBean.setSource(source);
								dataBeans.add(orderBean);
							}
						}
					} else if (code.equals("2004")) {
						publishProgress(2);
					} else if (code.equals("2001")) {
						publishProgress(3);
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

		/**
		 * 1 is the loading signal; 2 and 3 are the two session codes mapped in doInBackground.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {// 加载中
				// A load-more keeps the full-screen loading layout hidden.
				if (isload_more) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			} else if (values[0] == 2) {
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(), "检测您的账号已经在其他设备登录，请重新登录。", Toast.LENGTH_LONG).show();
			} else if (values[0] == 3) {
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(), "请重新登录。", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Does nothing once the activity is finishing. Otherwise it merges the rows, ends both
		 * refresh indicators and picks the list, empty or error layout.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!My_Order_Activity.this.isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (!isload_more) {
					// Plain assignment works because the adapter reads the dataList field on every
					// call.
					dataList = dataBeans;
				} else {
					dataList.addAll(dataBeans);
				}

				pullRefresh.onPullDownRefreshComplete();
				pullRefresh.onPullUpRefreshComplete();

				adapter.notifyDataSetChanged();
				// On success an empty list swaps the list for the no-orders layout.
				if (result) {
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					pullRefresh.setVisibility(View.VISIBLE);
					if (dataList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						pullRefresh.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						pullRefresh.setVisibility(View.VISIBLE);
					}
				} else {
					pullRefresh.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
					// msg is set only if the reply was parsed far enough, so the fallback is the
					// network-unavailable string.
					if (TextUtils.isEmpty(msg)) {
						Toast.makeText(My_Order_Activity.this, getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(My_Order_Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Binds dataList rows to item_mycourseorderchange views; because it reads the field each time,
	 * a reassigned list shows after notifyDataSetChanged.
	 */
	private class MyOrder_Adapter extends BaseAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance();

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder, then rebinds every field and listener, because
		 * recycled rows keep the previous order's state.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(My_Order_Activity.this).inflate(R.layout.item_mycourseorderchange, null);
				viewHolder.goodsNumber = (TextView) convertView.findViewById(R.id.goodsNumber);
				viewHolder.course_img = (ImageView) convertView.findViewById(R.id.course_img);
				viewHolder.course_name_text = (TextView) convertView.findViewById(R.id.course_name_text);
				viewHolder.course_school = (TextView) convertView.findViewById(R.id.course_school);
				viewHolder.course_publishName = (TextView) convertView.findViewById(R.id.course_publishName);

				viewHolder.coursePrice = (TextView) convertView.findViewById(R.id.coursePrice);
				viewHolder.preferentialPrice = (TextView) convertView.findViewById(R.id.preferentialPrice);
				viewHolder.courseTotalPrice = (TextView) convertView.findViewById(R.id.courseTotalPrice);
				viewHolder.myOrderBalance_lay = (LinearLayout) convertView.findViewById(R.id.myOrderBalance_lay);
				viewHolder.cancelOrder = (TextView) convertView.findViewById(R.id.cancelOrder);
				viewHolder.payOrder = (TextView) convertView.findViewById(R.id.payOrder);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final MyCourseOrderBean orderBean = dataList.get(position);
			final String orderId = orderBean.getOrderId();
			final String targetId = orderBean.getTargetId();
			String image = orderBean.getImage();
			String title = orderBean.getTitle();
			String source = orderBean.getSource();
			String price = orderBean.getPrice();
			String type = orderBean.getItemType();
			final String publicCourse = orderBean.getPublicCourse();
			String itemCount = orderBean.getItemCount();
			String finalPayment = orderBean.getFinalPayment();
			String couponPayment = orderBean.getCouponPayment();
			String status = orderBean.getStatus();//0未支付  1 已支付

			// Shows itemCount plus one. Example: "2" shows "(共 3 件)", and empty or "null" shows 1.
			// Any other text must be an integer.
			if (TextUtils.isEmpty(itemCount) || TextUtils.equals(itemCount, "null")) {
				viewHolder.goodsNumber.setText("(共 1 件)");
			} else {
				int newItemCount = Integer.valueOf(itemCount) + 1;
				viewHolder.goodsNumber.setText("(共 " + newItemCount + " 件)");
			}

			imageLoader.displayImage(image, viewHolder.course_img, ImageLoaderOptions.courseOptions);
			viewHolder.course_name_text.setText(title);

			// publicCourse "0": hide the school line and show the publisher line. For type "2" it
			// shows the publisher name; otherwise source is shown as a count of course hours, "0"
			// when empty.
			if (TextUtils.equals(publicCourse, "0")) {
				viewHolder.course_school.setVisibility(View.GONE);
				viewHolder.course_publishName.setVisibility(View.VISIBLE);
				// type为2时显示发布人
				if (!TextUtils.isEmpty(type) && type.equals("2")) {
					viewHolder.course_publishName.setText("发布人: " + source);
				}else{
					if (!TextUtils.isEmpty(source)) {
						viewHolder.course_publishName.setText(source + " " + getResources().getString(R.string.course_hours));
					} else {
						viewHolder.course_publishName.setText("0 " + getResources().getString(R.string.course_hours));
					}
				}
				
			} else {
				// Other publicCourse values show source as the school line instead.
				viewHolder.course_school.setVisibility(View.VISIBLE);
				viewHolder.course_publishName.setVisibility(View.GONE);
				viewHolder.course_school.setText(source);
			}
			// String comparison only: empty, "null" and exactly "0.00" show as free, so "0" would
			// show "¥ 0".
			if (PublicUtils.IsEmpty(price) || TextUtils.equals(price, "null") || TextUtils.equals(price, "0.00")) {
				viewHolder.coursePrice.setText("免费");
				viewHolder.coursePrice.setTextColor(getResources().getColor(R.color.font_green));
			} else {
				viewHolder.coursePrice.setText("¥ " + price);
				viewHolder.coursePrice.setTextColor(getResources().getColor(R.color.font_red));
			}
			// The discount note is hidden under the same empty, "null" or "0.00" rules.
			if (PublicUtils.IsEmpty(couponPayment) || TextUtils.equals(couponPayment, "null") || TextUtils.equals(couponPayment, "0.00")) {
				viewHolder.preferentialPrice.setVisibility(View.GONE);
			} else {
				viewHolder.preferentialPrice.setText("(已优惠¥" + couponPayment + ")");
				viewHolder.preferentialPrice.setVisibility(View.VISIBLE);
			}
			if (PublicUtils.IsEmpty(finalPayment) || TextUtils.equals(finalPayment, "null")) {
				viewHolder.courseTotalPrice.setText("¥ 0.00");
			} else {
				viewHolder.courseTotalPrice.setText("¥" + finalPayment);
			}
			// Status "1" hides the cancel and pay buttons; any other value shows them.
			if (TextUtils.equals(status, "1")) {
				viewHolder.myOrderBalance_lay.setVisibility(View.GONE);
			} else {
				viewHolder.myOrderBalance_lay.setVisibility(View.VISIBLE);
			}

			viewHolder.cancelOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(My_Order_Activity.this);
					builder.setTitle("提示");
					builder.setMessage("您确定要取消订单么？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position is captured when the row is bound; the task reads the
							// order id from dataList at that index.
							new CancelCourseAsyncTask(position).execute();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});

			viewHolder.payOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(orderBean);
				}
			});

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(My_Order_Activity.this, OrderDetails_Activity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("publicCourse", publicCourse);
					// Request code 1 is matched in onActivityResult, which reloads the list when
					// the details screen returns 2.
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's views so getView skips findViewById on recycled rows.
	 */
	private class ViewHolder {
		TextView goodsNumber;
		ImageView course_img;
		TextView course_name_text;
		TextView course_school;
		TextView course_publishName;
		TextView coursePrice;
		TextView preferentialPrice;
		TextView courseTotalPrice;
		LinearLayout myOrderBalance_lay;
		TextView cancelOrder;
		TextView payOrder;
	}

	/**
	 * Cancels the order at a list position on the server, then removes that row locally instead of
	 * reloading.
	 */
	private class CancelCourseAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
		private String msg;
		private int position;

		private CancelCourseAsyncTask(int position) {
			this.position = position;
		}

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			// Stays false unless the reply has code "1000" and a data key; an empty reply also
			// counts as failure.
			boolean flag = false;
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up().PostMyCourseCancel("https://php.coursesite.example/Mobile/Index/cancelAction?", pu.getImeiNum(),
						pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), dataList.get(position).getOrderId(), titleType);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", jsonStrDes);
					Log.i("type", "-------取消课程订单------" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000") && jsonO.has("data")) {
						flag = true;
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
			if (values[0] == 1) {// 加载中
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!My_Order_Activity.this.isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					PublicUtils.makeToast(My_Order_Activity.this, "取消课程订单成功");
					// Removes by index, which relies on dataList not having been replaced since
					// the dialog was confirmed.
					dataList.remove(position);
					if (dataList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						pullRefresh.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						pullRefresh.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
				} else {
					if (!TextUtils.isEmpty(msg)) {
						PublicUtils.makeToast(My_Order_Activity.this, msg);
					} else {
						PublicUtils.makeToast(My_Order_Activity.this, getResources().getString(R.string.net_inAvailable));
					}
				}
			}
		}
	}

	/**
	 * Pays an order from the user's balance by its sn and publicCourse; it runs only after
	 * CheckPasswordAsyncTask has accepted the password.
	 */
	private class CoinPayOrderAsyncTask extends AsyncTask<String, Integer, Boolean> {
		MyCourseOrderBean orderBean;
		BaseResult beanResult;

		public CoinPayOrderAsyncTask(MyCourseOrderBean orderBean) {
			this.orderBean = orderBean;
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean flag = false;
			String jsonStrDes = new CCM_File_down_up().CoinPayOrder("https://php.coursesite.example/Mobile/Index/coinPayOrderAction?", pu.getImeiNum(),
					pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), orderBean.getSn(), orderBean.getPublicCourse());
			// PublicUtils.getJsonString turns the raw reply into a BaseResult, and success is a
			// match with Constants.ASYNCTASK_SUCCESS.
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == Constants.ASYNCTASK_SUCCESS) {
				flag = true;
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * The loading layout shown by the password check stays up until here, since this task
		 * publishes no progress.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!My_Order_Activity.this.isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					dismissPayDialog();
					PublicUtils.makeToast(My_Order_Activity.this, "支付成功");
					// 更新用户余额
					if (!TextUtils.isEmpty(pu.getBalance()) && !TextUtils.isEmpty(orderBean.getFinalPayment())) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.PHP_MY_BALANCE");
						intent.putExtra("myBalance", Utility.decimalForString(Float.valueOf(pu.getBalance()).floatValue()
								- Float.valueOf(orderBean.getFinalPayment()).floatValue()));
						sendBroadcast(intent);
					}
					// Reloads from page 1 so the paid order shows its new status.
					notifiData();
				} else {
					PublicUtils.makeToast(My_Order_Activity.this, beanResult.getMsg());
				}
			}
		}
	}

	/**
	 * First step of balance payment: it verifies the entered password and, on success, chains
	 * straight into CoinPayOrderAsyncTask.
	 */
	private class CheckPasswordAsyncTask extends AsyncTask<String, Integer, Boolean> {
		MyCourseOrderBean orderBean;
		BaseResult beanResult;
		String passWord;

		public CheckPasswordAsyncTask(String passWord, MyCourseOrderBean orderBean) {
			this.passWord = passWord;
			this.orderBean = orderBean;
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean flag = false;
			publishProgress(1);
			String jsonStrDes = new CCM_File_down_up().CheckPassword("https://php.coursesite.example/Mobile/Index/checkPasswordAction?", pu.getImeiNum(),
					pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), passWord);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == Constants.ASYNCTASK_SUCCESS) {
				flag = true;
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Any progress value shows the loading layout; it is hidden either on failure here or
			// by CoinPayOrderAsyncTask.
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!My_Order_Activity.this.isFinishing()) {
				Log.i("type", "----------余额支付验证码验证---------" + result);
				if (result) {
					// The loading layout is left visible on purpose; the payment task hides it
					// when it finishes.
					new CoinPayOrderAsyncTask(orderBean).executeOnExecutor(Constants.exec);
				} else {
					jiazai_layout.setVisibility(View.GONE);
					PublicUtils.makeToast(My_Order_Activity.this, beanResult.getMsg());
				}
			}
		}
	}

	/** 余额支付Dialog **/
	private void payShowDialog(final MyCourseOrderBean orderBean) {
		// The method dialog closes first, and isOncl is reset because its Alipay button goes away
		// with it.
		dismissDialog();
		isOncl = true;
		dismissPayDialog();
		payDialog = new CustomNewDialog(this, R.layout.dlg_pay_balance);
		TextView money = (TextView) payDialog.findViewById(R.id.money);
		TextView leftBtn = (TextView) payDialog.findViewById(R.id.leftBtn);
		TextView rightBtn = (TextView) payDialog.findViewById(R.id.rightBtn);
		TextView password = (TextView) payDialog.findViewById(R.id.password);
		final EditText edit = (EditText) payDialog.findViewById(R.id.edit);
		money.setText("￥  " + orderBean.getFinalPayment());
		payDialog.show();
		leftBtn.setOnClickListener(new OnClickListener() {// 取消
			@Override
			public void onClick(View v) {
				payDialog.dismiss();
			}
		});

		password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets the user reset a forgotten password from inside the payment dialog.
				startActivity(new Intent(My_Order_Activity.this,NewForgotPassword_Activity.class));
			}
		});

		rightBtn.setOnClickListener(new OnClickListener() {// 支付
			@Override
			public void onClick(View v) {
				String str = edit.getText().toString().trim();
				// Example: "1234" is rejected as too short and "12345" is sent for checking;
				// whitespace at the ends is trimmed first.
				if (TextUtils.isEmpty(str)) {
					PublicUtils.makeToast(My_Order_Activity.this, "输入密码不能为空！");
				} else if (str.length() < 5) {
					PublicUtils.makeToast(My_Order_Activity.this, "输入密码不能太短！");
				} else {
					new CheckPasswordAsyncTask(str, orderBean).executeOnExecutor(Constants.exec);
				}
			}
		});
	}

	/**
	 * The null and isShowing checks make these safe to call before any dialog exists and from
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
	 * Fetches the order and payment parameters for Alipay and collects them in zfbMap for
	 * zhiFuSuccessState.
	 */
	private class ZfbPayActionAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private HashMap<String, String> zfbMap = new HashMap<String, String>();
		/**
		 * The default text is shown when no reply is parsed, for example on an empty body or an
		 * exception before msg is read.
		 */
		private String msg = "网络连接异常";

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean flag = false;
			try {
				String jsonStrDes = new CCM_File_down_up().PostZfbPayAction("https://php.coursesite.example/Mobile/Index/getAlipayPayAction?", pu.getImeiNum(),
						pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), arg0[0]);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000") && jsonO.has("data")) {
						String orderId = "";
						String orderSn = "";
						String orderTitle = "";
						String orderAmount = "";
						String jsonDec = jsonO.getString("data");
						JSONObject jsonData = new JSONObject(jsonDec);
						String jsonOrder = jsonData.getString("order");
						// When order is empty, the four order fields stay empty strings, but the
						// remaining keys are still required.
						if (!TextUtils.isEmpty(jsonOrder)) {
							JSONObject orderData = new JSONObject(jsonOrder);
							orderId = orderData.getString("id");
							orderSn = orderData.getString("sn");
							orderTitle = orderData.getString("title");
							orderAmount = orderData.getString("amount");
						}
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
						// Success requires code "1000", a data key and every payment key; a
						// missing key throws and is reported as failure.
						flag = true;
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
			if (!My_Order_Activity.this.isFinishing()) {
				if (result) {
					zhiFuSuccessState(zfbMap);
				} else {
					// Failure re-enables the Alipay button so the user can retry.
					isOncl = true;
					PublicUtils.makeToast(My_Order_Activity.this, msg);
				}
			}
		}
	}

	/** 支付宝支付 **/
	public void zhiFuSuccessState(HashMap<String, String> zfbMap) {
		// Starts the Alipay payment with the collected map. The callback closes the method dialog,
		// re-enables the button and maps the status: "9000" shows success and reloads, "8000"
		// shows processing, "4000" shows failure, "6001" shows user cancelled, "6002" shows a
		// network error, and any other value shows nothing.
		new ZhiFuAlipay(this, zfbMap, new ZhiFuAlipay.PayStatusCallBack() {
			@Override
			public void response(String resutStatus) {
				Log.i("type", "--------我的订单支付结果返回到界面---------" + resutStatus);
				dismissDialog();
				isOncl = true;
				if (TextUtils.equals(resutStatus, "9000")) {
					Toast.makeText(My_Order_Activity.this, "订单支付成功", Toast.LENGTH_SHORT).show();
					notifiData();
				} else if (TextUtils.equals(resutStatus, "8000")) {
					Toast.makeText(My_Order_Activity.this, "订单正在处理中...", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resutStatus, "4000")) {
					Toast.makeText(My_Order_Activity.this, "订单支付失败", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resutStatus, "6001")) {
					Toast.makeText(My_Order_Activity.this, "用户中途取消订单", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resutStatus, "6002")) {
					Toast.makeText(My_Order_Activity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 2 from the details screen, opened with request code 1, triggers a reload
		// from page 1 on the shared executor.
		if (requestCode == 1 && resultCode == 2) {
			page = 1;
			new MyOrder_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(page));
		}
	}

	@Override
	public void onPause() {
		// StatService pause and resume calls are paired with the activity lifecycle.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes any open dialog so neither window outlives the activity.
		dismissDialog();
		dismissPayDialog();
	}

	//返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the title-bar arrow: close the open drop-down, otherwise set result 1 and
		// finish; other keys are not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if (title_selectLay.getVisibility() == View.VISIBLE) {
				AnimationUtil.JudgeTypeView(My_Order_Activity.this, title_selectLay);
			} else {
				setResult(1);
				finish();
			}
		} 
		return false;
	}

}

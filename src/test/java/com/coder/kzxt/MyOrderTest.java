package com.coder.kzxt;

import static com.coder.kzxt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.activity.My_Order_Activity;
import com.coder.kzxt.activity.OrderDetails_Activity;
import com.coder.kzxt.activity.R;
import com.coder.kzxt.entity.MyCourseOrderBean;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My orders and order details of student 1001, on orders these tests create without coupons. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {
	/**
	 * Set by each test's login; order() sends this session's uid and tokens.
	 */
	private PublicUtils pu;

	/** Creates an order of course 101 (own school, 120.00) or 102 (public, 80.00) as SubmitOrderActivity does. */
	private JSONObject order(String courseId) throws Exception {
		// The argument after "1" is "0" for course 101 and "1" for any other, matching own school
		// and public in the Javadoc.
		String body = new CCM_File_down_up().createOrder(pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(),
				pu.getImeiNum(), courseId, "1", courseId.equals("101") ? "0" : "1", "", "");
		return new JSONObject(Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", body)).getJSONObject("data");
	}

	private static ListView list(My_Order_Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pullRefresh)).getRefreshableView();
	}

	/** Order ids the list shows, top to bottom (the footer left out). */
	private static List<String> ids(My_Order_Activity a) {
		ListView l = list(a);
		List<String> ids = new ArrayList<>();
		// getCount includes the footer, so it is subtracted.
		for (int i = 0; i < l.getCount() - l.getFooterViewsCount(); i++) ids.add(((MyCourseOrderBean) l.getItemAtPosition(i)).getOrderId());
		return ids;
	}

	/** A finger moving from y0 to y1 over the view, resting before it lifts (no fling). */
	private static void drag(View v, float y0, float y1) {
		// Ten moves 30 ms apart, then a last move at 600 ms, so the finger rests 300 ms and lifts
		// with no speed. For example, 50 to 700 moves 65 px per step.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 100, y1, 0));
		shadowOf(v.getContext().getMainLooper()).idle();// before the release, so that no answer is taken in yet
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	private static My_Order_Activity openList() {
		My_Order_Activity a = Robolectric.buildActivity(My_Order_Activity.class).setup().get();
		// Rows or the empty layout, so this also returns when there are no orders.
		waitFor("the order list", () -> !ids(a).isEmpty() || a.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void listSwitchesLoadsMoreCancelsAndOpensDetails() throws Exception {
		pu = TestSupport.login("13800000001", "123456", 1);
		List<String> own = new ArrayList<>();
		// Eleven orders, one more than a page of 10. The newest is listed first and the oldest,
		// own.get(0), only comes with page two.
		for (int i = 0; i < 11; i++) own.add(order("101").getString("orderId"));
		String pub = order("102").getString("orderId");
		My_Order_Activity a = openList();
		TextView title = (TextView) a.findViewById(R.id.title);
		assertEquals(a.getString(R.string.self_indent), title.getText().toString());
		List<String> shown = ids(a);
		assertEquals(10, shown.size());
		assertEquals(own.get(10), shown.get(0));
		// The default list holds only own-school orders.
		assertFalse(shown.contains(pub));

		// cancel the newest order from its row
		ListView l = list(a);
		l.getChildAt(0).findViewById(R.id.cancelOrder).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the cancel", () -> "取消课程订单成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(own.get(9), ids(a).get(0));

		// open the details of a row
		shadowOf(a.getMainLooper()).idle();
		l.getChildAt(0).performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetails_Activity.class.getName(), details.getComponent().getClassName());
		assertEquals(own.get(9), details.getStringExtra("orderId"));
		assertEquals("0", details.getStringExtra("publicCourse"));

		// switch to all orders in the title's drop-down
		title.performClick();
		ListView choose = (ListView) a.findViewById(R.id.listview);
		// Item 1 of the drop-down is all orders.
		shadowOf(choose).performItemClick(1);
		waitFor("all orders", () -> ids(a).contains(pub));
		assertEquals(a.getString(R.string.all_indent), title.getText().toString());
		assertEquals(pub, ids(a).get(0));
		assertFalse(ids(a).contains(own.get(10)));

		// pull down to refresh, then scroll to the bottom for the next page
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.pullRefresh);
		drag(pull, 50, 700);
		assertTrue(pull.getScrollY() < 0);// the header shows until the refresh is answered
		// A refresh reloads only the first page of 10 and enables load-more again.
		waitFor("the refresh", () -> pull.getScrollY() == 0 && pull.isScrollLoadEnabled() && ids(a).size() == 10);
		// Up to 20 upward drags from the bottom of the list, stopping once a second page has
		// arrived.
		for (int i = 0; i < 20 && ids(a).size() <= 10; i++) {
			drag(l, l.getHeight() - 20, 20);
		}
		waitFor("the next page", () -> ids(a).contains(own.get(0)));
	}

	/** Details of an unpaid order: totals, the pay button's dialog, cancel; of an order paid by balance from the list. */
	@Test
	public void detailsShowUnpaidAndPaidOrdersAndCancel() throws Exception {
		pu = TestSupport.login("13800000001", "123456", 1);
		// Balance before paying. The broadcast should carry it less 80 in two decimals, so 500.00
		// becomes "420.00".
		double balance = Double.parseDouble(pu.getBalance());
		// Both are 80.00 orders; unpaid is newer, so it is row 0 and paid is row 1.
		JSONObject paid = order("102"), unpaid = order("102");
		String paidId = paid.getString("orderId");
		My_Order_Activity a = openList();
		a.findViewById(R.id.title).performClick();
		shadowOf((ListView) a.findViewById(R.id.listview)).performItemClick(1);
		waitFor("all orders", () -> ids(a).indexOf(paidId) == 1);

		// pay the older one by balance from its row: the new balance goes out by broadcast
		list(a).getChildAt(1).findViewById(R.id.payOrder).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		assertEquals("¥80.00", ((TextView) choose.findViewById(R.id.money)).getText().toString());
		choose.findViewById(R.id.balancePay).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		((EditText) pay.findViewById(R.id.edit)).setText("123456");
		pay.findViewById(R.id.rightBtn).performClick();
		waitFor("the balance payment", () -> "支付成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The last broadcast carries the newest balance.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertFalse("the new balance is broadcast", sent.isEmpty());
		assertEquals(String.format("%.2f", balance - 80), sent.get(sent.size() - 1).getStringExtra("myBalance"));

		OrderDetails_Activity p = details(a, 1);
		assertEquals(paid.getString("sn"), text(p, R.id.orderNum));
		assertEquals("支付完成", text(p, R.id.orderState));
		assertEquals(" 余额支付", text(p, R.id.orderBalanceWay));
		assertEquals(View.GONE, p.findViewById(R.id.myOrderDetails_layout).getVisibility());

		OrderDetails_Activity d = details(a, 0);
		assertEquals(unpaid.getString("sn"), text(d, R.id.orderNum));
		assertEquals("支付未完成", text(d, R.id.orderState));
		assertEquals("¥ 80.00", text(d, R.id.orderTotal_goods));
		// No coupons, so the discount is zero and the actual price equals the goods total.
		assertEquals("-¥ 0.00", text(d, R.id.orderTotal_coupons));
		assertEquals("¥ 80.00", text(d, R.id.orderTotal_actualPrice));
		d.findViewById(R.id.payOrder).performClick();
		assertEquals("¥80.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.money)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		d.findViewById(R.id.cancelOrder).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the cancel", d::isFinishing);
		assertEquals("取消课程订单成功", ShadowToast.getTextOfLatestToast());
		// Cancelling from the details returns result code 1000 to the list.
		assertEquals(1000, shadowOf(d).getResultCode());
	}

	/** A login on another device replaces the token: the list answers 2004 and the user is cleared. */
	@Test
	public void listAfterLoginElsewhereClearsTheUser() {
		pu = TestSupport.login("13800000001", "123456", 1);
		// A login with another deviceId replaces the token pu holds.
		new CCM_File_down_up().read_Json_Post_login("http://api.example/Mobile/Index/loginAction?deviceId=other", "13800000001", "123456", "1", "0", "1");
		Robolectric.buildActivity(My_Order_Activity.class).setup();
		waitFor("the user cleared", () -> pu.getOauth_token().isEmpty());
		assertEquals("检测您的账号已经在其他设备登录，请重新登录。", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pu.getUid());
	}

	/** Opens the details of a row of the list as the tap does, and waits for them. */
	private static OrderDetails_Activity details(My_Order_Activity a, int row) {
		// Lay rows out first so getChildAt finds the row.
		shadowOf(a.getMainLooper()).idle();
		list(a).getChildAt(row).performClick();
		// Robolectric only records the start, so the details screen is built from that intent.
		OrderDetails_Activity d = Robolectric.buildActivity(OrderDetails_Activity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor("the order details", () -> d.findViewById(R.id.orderScroll).getVisibility() == View.VISIBLE);
		return d;
	}

	private static String text(OrderDetails_Activity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}

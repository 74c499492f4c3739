/*
 * Drives SubmitOrderActivity under Robolectric from order confirmation through payment, with each
 * test first logging in through TestSupport.login so the screen has a session. Helpers open the
 * screen with the extras a caller page would pass and wait for the goods to load. They also read
 * list rows, act as the system for the coupon screen, and click until a new dialog or toast
 * appears. Payment runs through the pay dialog, which leads to the balance password dialog, to
 * Alipay (the stub PayTask answers unpaid unless a test sets the next status), or by cancel to the
 * order details. Balance changes are checked by logging in again.
 */
package com.coder.kzxt;

import static com.coder.kzxt.TestSupport.login;
import static com.coder.kzxt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.coder.kzxt.activity.My_Balance_Activity;
import com.coder.kzxt.activity.My_Coupons_Activity;
import com.coder.kzxt.activity.My_Order_Activity;
import com.coder.kzxt.activity.OrderDetails_Activity;
import com.coder.kzxt.activity.R;
import com.coder.kzxt.activity.SubmitOrderActivity;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Confirm an order (goods, related items, coupons), create it, pay it by balance or Alipay. */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderTest {
	/**
	 * Account for three of the four tests, always with password 123456 and identity 1.
	 */
	private static final String STUDENT = "13800000001";

	/** Opens the order screen as a course or service page would and waits for the goods. */
	private static SubmitOrderActivity open(String targetId, String targetType, String publicCourse) {
		// The tests pass targetType "1" with ids 101 and 102 and "2" with 201, whose first row
		// shows the bound-sale notice.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class).putExtra("targetId", targetId)
				.putExtra("targetType", targetType).putExtra("publicCourse", publicCourse);
		// setup() only starts the load; the goods arrive on background threads, so waitFor idles
		// the main looper until orderScroll becomes visible.
		SubmitOrderActivity a = Robolectric.buildActivity(SubmitOrderActivity.class, it).setup().get();
		waitFor("order goods", () -> a.findViewById(R.id.orderScroll).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView and NullPointerException if root lacks
	 * it.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Row i of the order list: 0 the goods header, then the related items. */
	private static View row(Activity a, int i) {
		// Each call inflates a fresh row (no convertView), so it shows what the adapter renders at
		// that moment.
		ListView list = a.findViewById(R.id.orderListView);
		return list.getAdapter().getView(i, null, list);
	}

	/** Opens the coupon list, taps coupon i there and hands the result back; returns the values listed. */
	private static String pickCoupon(SubmitOrderActivity a, int i) {
		// The tap only records a start-for-result; Robolectric launches nothing, so the coupon
		// screen is built here from that captured intent.
		a.findViewById(R.id.order_coupons_layout).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		My_Coupons_Activity c = Robolectric.buildActivity(My_Coupons_Activity.class, started.intent).setup().get();
		ListView list = c.findViewById(R.id.listview);
		ListAdapter ad = list.getAdapter();
		StringBuilder listed = new StringBuilder();
		// Every coupon's money text is followed by ';', giving for example "¥ 10.00;¥ 50.00;".
		for (int k = 0; k < ad.getCount(); k++) {
			listed.append(text(ad.getView(k, null, list), R.id.money)).append(';');
		}
		// Position and id are both i; the item click must finish the coupon screen with a result.
		list.performItemClick(ad.getView(i, null, list), i, i);
		assertTrue(c.isFinishing());
		// Delivers the coupon screen's result code and intent to the order screen's
		// onActivityResult, as the system would after finish.
		shadowOf(a).receiveResult(started.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		return listed.toString();
	}

	private static Dialog clickForDialog(View button) {
		// A dialog left open by an earlier step would satisfy a plain "is showing" check, so the
		// wait requires a different, showing dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		button.performClick();
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void clickForToast(View button, String toast) {
		// Clears earlier toasts so a repeated message such as the cancel toast must be shown again
		// by this click.
		ShadowToast.reset();
		button.performClick();
		waitFor("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Enters the pay password in the balance dialog and confirms. */
	private static void payWith(Dialog balance, String password, String toast) {
		((EditText) balance.findViewById(R.id.edit)).setText(password);
		// rightBtn confirms the password; the expected toast tells success from a wrong password.
		clickForToast(balance.findViewById(R.id.rightBtn), toast);
	}

	private static double balance(PublicUtils pu) {
		// The stored balance is a string; parseDouble throws on null or non-numeric text.
		return Double.parseDouble(pu.getBalance());
	}

	/**
	 * Totals traced: course 120 alone; with the 30 service 150; coupon 10 gives 140; swapping to
	 * coupon 50 gives 150 - 50 = 100, which is charged.
	 */
	@Test
	public void confirmCourseWithServiceAndCouponThenPayByBalance() {
		double before = balance(login(STUDENT, "123456", 1));
		SubmitOrderActivity a = open("101", "1", "0");
		View root = a.getWindow().getDecorView();
		assertEquals("Android 开发入门", text(row(a, 0), R.id.course_name_text));
		assertEquals("¥ 120.00", text(row(a, 0), R.id.coursePrice));
		View service = row(a, 1);
		assertEquals("课程答疑服务", text(service, R.id.course_name_text));
		assertEquals("¥ 30.00", text(service, R.id.coursePrice));
		assertEquals("¥ 120.00", text(root, R.id.money));
		assertEquals("2张可用", text(root, R.id.order_couponsNum));

		// Ticking the service row's check adds its 30: 120 + 30 = 150.
		service.findViewById(R.id.orderCheck).performClick();
		assertEquals("¥ 150.00", text(root, R.id.money));
		// the 200.00 coupon exceeds the course price and is not offered
		assertEquals("¥ 10.00;¥ 50.00;", pickCoupon(a, 0));
		assertEquals("¥ 140.00", text(root, R.id.money));
		pickCoupon(a, 1); // a second pick replaces the first coupon
		// 100 is 150 - 50, not 140 - 50 = 90, which shows the 10 coupon was replaced rather than
		// stacked.
		assertEquals("¥ 100.00", text(root, R.id.money));
		assertEquals("- ¥50.00", text(root, R.id.order_couponsNum));

		Dialog pay = clickForDialog(a.findViewById(R.id.orderSubmit));
		assertEquals("¥100.00", text(pay.getWindow().getDecorView(), R.id.money));
		assertEquals("余额支付", text(pay.getWindow().getDecorView(), R.id.balancePay));
		payWith(clickForDialog(pay.findViewById(R.id.balancePay)), "123456", "支付成功");
		assertTrue(a.isFinishing());
		assertEquals(SubmitOrderActivity.PAYSUCCESS, shadowOf(a).getResultCode());
		// A fresh login reloads the stored balance; the 0.001 delta absorbs double rounding.
		assertEquals(before - 100, balance(login(STUDENT, "123456", 1)), 0.001);
	}

	/**
	 * With only the course, coupon 0 gives 120 - 10 = 110; adding the service must drop the coupon
	 * and restore the plain total and the count label.
	 */
	@Test
	public void changingTheGoodsDropsThePickedCoupon() {
		login(STUDENT, "123456", 1);
		SubmitOrderActivity a = open("101", "1", "0");
		View root = a.getWindow().getDecorView();
		pickCoupon(a, 0);
		assertEquals("¥ 110.00", text(root, R.id.money));
		row(a, 1).findViewById(R.id.orderCheck).performClick();
		assertEquals("¥ 150.00", text(root, R.id.money));
		assertTrue(text(root, R.id.order_couponsNum).endsWith("张可用"));
		// the order the server makes costs what the screen showed
		Dialog pay = clickForDialog(a.findViewById(R.id.orderSubmit));
		assertEquals("¥150.00", text(pay.getWindow().getDecorView(), R.id.money));
		// Cancel leaves the order created but unpaid and starts OrderDetails_Activity for result.
		pay.findViewById(R.id.cancelRechargeOrder).performClick();
		OrderDetails_Activity d = Robolectric.buildActivity(OrderDetails_Activity.class,
				shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		waitFor("order details", () -> d.findViewById(R.id.orderScroll).getVisibility() == View.VISIBLE);
		assertEquals("¥ 150.00", text(d.getWindow().getDecorView(), R.id.orderTotal_actualPrice));
	}

	/**
	 * Course 102 opened with publicCourse "1"; its order costs 80, paid at last from the details
	 * screen.
	 */
	@Test
	public void payByAlipayUnpaidWrongPasswordThenFromOrderDetails() {
		PublicUtils pu = login(STUDENT, "123456", 1);
		double before = balance(pu);
		SubmitOrderActivity a = open("102", "1", "1");
		assertEquals("示范大学", text(row(a, 0), R.id.course_school));
		Dialog pay = clickForDialog(a.findViewById(R.id.orderSubmit));
		// a refused payment request shows the server's reason and starts no payment; the button still works
		String token = pu.getOauth_token();
		// With a token the server rejects, the Alipay request fails before any payment; the real
		// token is put back so the next tap is accepted.
		pu.setOauth_token("expired");
		clickForToast(pay.findViewById(R.id.ZFBPay), "登录已失效，请重新登录");
		pu.setOauth_token(token);
		// The stub PayTask answers 6001 by default, so the screen reports a cancelled payment and
		// stays open.
		clickForToast(pay.findViewById(R.id.ZFBPay), "用户中途取消订单");
		assertFalse(a.isFinishing());
		// A wrong password keeps the order unpaid and leaves the balance as read before.
		payWith(clickForDialog(pay.findViewById(R.id.balancePay)), "654321", "支付密码错误");

		// the order stays unpaid: pay it later from its details
		pay.findViewById(R.id.cancelRechargeOrder).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(OrderDetails_Activity.class.getName(), started.intent.getComponent().getClassName());
		OrderDetails_Activity d = Robolectric.buildActivity(OrderDetails_Activity.class, started.intent).setup().get();
		waitFor("order details", () -> d.findViewById(R.id.orderScroll).getVisibility() == View.VISIBLE);
		Dialog detailsPay = clickForDialog(d.findViewById(R.id.payOrder));
		assertEquals("¥80.00", text(detailsPay.getWindow().getDecorView(), R.id.money));
		payWith(clickForDialog(detailsPay.findViewById(R.id.balancePay)), "123456", "支付成功");
		assertTrue(d.isFinishing());
		assertEquals(before - 80, balance(login(STUDENT, "123456", 1)), 0.001);
	}

	/**
	 * Account 13800000005 has no cash and no coupons, so the pay dialog offers recharge in place
	 * of balance payment.
	 */
	@Test
	public void serviceBoundToCourseAndBalanceShort() {
		login("13800000005", "123456", 1); // cash 0.00, no coupons
		SubmitOrderActivity a = open("201", "2", "0");
		assertEquals("此服务与课程绑定出售", text(row(a, 0), R.id.bindBuy));
		assertEquals("暂无优惠券可用", text(a.getWindow().getDecorView(), R.id.order_couponsNum));
		// The first row alone may not be bought; submit is refused until the course row is ticked.
		clickForToast(a.findViewById(R.id.orderSubmit), "该服务需要绑定课程购买!");

		// Ticking the course row brings the total to 150.00.
		row(a, 1).findViewById(R.id.orderCheck).performClick();
		assertEquals("¥ 150.00", text(a.getWindow().getDecorView(), R.id.money));
		Dialog pay = clickForDialog(a.findViewById(R.id.orderSubmit));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.lackBalance).getVisibility());
		assertEquals("立即充值", text(pay.getWindow().getDecorView(), R.id.balancePay));
		// While the balance is short, this button starts My_Balance_Activity tagged from=order
		// instead of opening the password dialog.
		pay.findViewById(R.id.balancePay).performClick();
		Intent recharge = shadowOf(a).getNextStartedActivity();
		assertEquals(My_Balance_Activity.class.getName(), recharge.getComponent().getClassName());
		assertEquals("order", recharge.getStringExtra("from"));
		// Alipay answering paid closes the screen as paid
		PayTask.setNextResultStatusForTest("9000");
		clickForToast(pay.findViewById(R.id.ZFBPay), "订单支付成功");
		assertEquals(SubmitOrderActivity.PAYSUCCESS, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());

		// the same order from My orders: balance still short, Alipay ends unpaid
		My_Order_Activity m = Robolectric.buildActivity(My_Order_Activity.class).setup().get();
		ListView list = ((PullToRefreshListView) m.findViewById(R.id.pullRefresh)).getRefreshableView();
		// Waits until the list holds more than its footer views, meaning at least one order has
		// loaded.
		waitFor("my orders", () -> list.getCount() > list.getFooterViewsCount());
		// Row 0 is taken as the order just made; its 150.00 price is checked next.
		pay = clickForDialog(list.getAdapter().getView(0, null, list).findViewById(R.id.payOrder));
		assertEquals("¥150.00", text(pay.getWindow().getDecorView(), R.id.money));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.lackBalance).getVisibility());
		clickForToast(pay.findViewById(R.id.ZFBPay), "用户中途取消订单");
	}
}

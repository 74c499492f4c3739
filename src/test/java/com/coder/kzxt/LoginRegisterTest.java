/*
 * Robolectric tests that drive the registration and login screens through their own views and
 * check the outcome in the shared preferences file the screens write. The phone test asks for a
 * code, checks the "code sent" dialog, the countdown and the refusal of a repeat request. It then
 * submits a wrong code and the right one, and logs the new account in with a "from" extra that
 * leads to My_Order_Activity. The e-mail test checks address and password validation and the end
 * of the countdown. The teacher test goes through empty fields, a wrong password, an unknown
 * account and a successful login.
 */
package com.coder.kzxt;

import static com.coder.kzxt.TestSupport.gatewayCode;
import static com.coder.kzxt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.coder.kzxt.activity.AllClassActivity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.My_Order_Activity;
import com.coder.kzxt.activity.R;
import com.coder.kzxt.activity.RegisterEmailActivity;
import com.coder.kzxt.activity.RegisterPhoneActivity;
import com.coder.kzxt.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Register by phone or e-mail with the gateway's code, log in as student or teacher, and their errors. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	/**
	 * The same preferences file, under Constants.CACHE_FLAG, that the screens write; every
	 * assertion on uid, tokens, balance or user type reads from here.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.CACHE_FLAG, Context.MODE_PRIVATE);
	}

	/**
	 * Sets the text directly, with no typing events; the id must belong to an EditText or the cast
	 * throws.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static CharSequence error(Activity a, int id) {
		// Returns null when the screen set no error; callers wrap it in String.valueOf, so a
		// missing error fails the equality check instead of throwing.
		return ((EditText) a.findViewById(id)).getError();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so the first non-null result is kept
	 * in a one-element array, which the lambda can assign to.
	 */
	private static Intent waitForStarted(Activity a) {
		Intent[] next = new Intent[1];
		waitFor("next activity of " + a.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Taps "get code" and waits for the reply's toast or the "code sent" dialog. */
	private static void askCode(Activity a, int button) {
		// The dialog showing before the tap is remembered so that an older dialog cannot satisfy
		// the wait; the toast is reset for the same reason.
		Dialog before = ShadowDialog.getLatestDialog();
		ShadowToast.reset();
		a.findViewById(button).performClick();
		// The reply is either a toast, as for the one-minute refusal, or a new dialog that
		// contains R.id.message, as for the "code sent" dialog.
		waitFor("code reply", () -> ShadowToast.getLatestToast() != null
				|| (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null));
	}

	/**
	 * Returns as soon as the submit is tapped; callers wait for the dialog or the started activity
	 * themselves.
	 */
	private static Activity login(String account, String password, int identity, String from) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// A null from adds no extra; with "myorderactivity" the tests expect My_Order_Activity to
		// open after the login.
		if (from != null) in.putExtra("from", from);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
		type(a, R.id.et_login_email, account);
		type(a, R.id.et_login_password, password);
		// Identity 2 taps the teacher choice; any other value taps the student choice.
		a.findViewById(identity == 2 ? R.id.my_teacher : R.id.my_student).performClick();
		a.findViewById(R.id.btn_login_submit).performClick();
		return a;
	}

	@Test
	public void registerByPhoneThenLogInAsStudent() throws Exception {
		// "139" plus eight zero-padded digits of nanoTime mod 10^8 gives an eleven-digit number
		// that is new on each run; e.g. 123456789012 gives 56789012 and "13956789012".
		String phone = "139" + String.format("%08d", Math.abs(System.nanoTime()) % 100000000L);
		RegisterPhoneActivity reg = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		type(reg, R.id.register_getphonetext_inputphonenumber, phone);
		askCode(reg, R.id.register_getphonetext_button);
		assertEquals("验证码已发送至手机，请注意查收",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		Button codeButton = reg.findViewById(R.id.register_getphonetext_button);
		// While counting down, the button text ends with the seconds suffix and the button cannot
		// be clicked.
		waitFor("countdown", () -> codeButton.getText().toString().endsWith("s后重新获取"));
		assertFalse(codeButton.isClickable());
		// The code issued for this number, used later on the first screen, which still holds the
		// number.
		String code = gatewayCode(phone);

		// The same number asks again within the minute from a reopened screen: refused (1002).
		RegisterPhoneActivity again = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		type(again, R.id.register_getphonetext_inputphonenumber, phone);
		askCode(again, R.id.register_getphonetext_button);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("请一分钟后重新获取"));
		// The refused request did not replace the code, so the one read earlier is still the valid
		// one.
		assertEquals(code, gatewayCode(phone));

		type(reg, R.id.register_getphoneperson_inputname, "新同学");
		type(reg, R.id.register_getphonepassword_inputpassword, "secret1");
		type(reg, R.id.register_again_getphonepassword_inputpassword, "secret1");
		// Picks a value that always differs from the real code: "111111" if the code happens to be
		// "000000", otherwise "000000".
		type(reg, R.id.register_getphonetextnumber_inputnumber, code.equals("000000") ? "111111" : "000000");
		// Cleared so that the wait only sees the reply to this submit.
		ShadowToast.reset();
		reg.findViewById(R.id.btn_register_submit).performClick();
		waitFor("wrong-code reply", () -> ShadowToast.getLatestToast() != null);
		assertEquals("注册失败：验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg).getNextStartedActivity());

		// Only the code field changes; name, passwords and number stay from the failed attempt.
		type(reg, R.id.register_getphonetextnumber_inputnumber, code);
		reg.findViewById(R.id.btn_register_submit).performClick();
		assertEquals(AllClassActivity.class.getName(), waitForStarted(reg).getComponent().getClassName());
		int uid = prefs().getInt("uid", 0);
		// Greater than 1006, the highest of the preset account ids these tests log in with, so
		// this is a newly created account.
		assertTrue(uid > 1006);
		assertEquals(phone, prefs().getString("phone", ""));

		// commit, unlike apply, writes synchronously, so nothing from the registration is left
		// when the login's values are checked.
		prefs().edit().clear().commit();
		Activity login = login(phone, "secret1", 1, "myorderactivity");
		Intent next = waitForStarted(login);
		assertEquals(My_Order_Activity.class.getName(), next.getComponent().getClassName());
		// The login screen finishes itself after starting the next screen.
		assertTrue(login.isFinishing());
		assertEquals(uid, prefs().getInt("uid", 0));
		assertFalse(prefs().getString("oauth_token", "").isEmpty());
		assertFalse(prefs().getString("oauth_token_secret", "").isEmpty());
		// A new account starts with a balance of "0.00".
		assertEquals("0.00", prefs().getString("balance", ""));
		assertEquals(1, prefs().getInt("userType", 0));
		// The IM sign-in finishes after the screen change, so its flag is waited for.
		waitFor("IM sign-in", () -> prefs().getBoolean("isImLogin", false));
	}

	@Test
	public void registerByEmail() throws Exception {
		// nanoTime keeps the address unique between runs.
		String email = "u" + System.nanoTime() + "@mail.example";
		RegisterEmailActivity reg = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
		type(reg, R.id.register_getemailtext_inputemailnumber, "not-an-address");
		// The malformed address is rejected on the field itself, with no code request, so no
		// waiting is needed.
		reg.findViewById(R.id.register_getemailtext_button).performClick();
		assertEquals("邮箱号格式不正确", String.valueOf(error(reg, R.id.register_getemailtext_inputemailnumber)));

		type(reg, R.id.register_getemailtext_inputemailnumber, email);
		askCode(reg, R.id.register_getemailtext_button);
		assertEquals("验证码已发送至邮箱，请注意查收",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		Button codeButton = reg.findViewById(R.id.register_getemailtext_button);
		waitFor("countdown", () -> codeButton.getText().toString().endsWith("s后重新获取"));
		assertFalse(codeButton.isClickable());
		// Advances the main looper by 60 seconds of virtual time so the countdown runs out and the
		// button returns to its re-request text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取验证码", codeButton.getText().toString());
		assertTrue(codeButton.isClickable());
		type(reg, R.id.register_getemailperson_inputname, "邮箱同学");
		type(reg, R.id.register_getemailtextnumber_inputnumber, gatewayCode(email));
		type(reg, R.id.register_getemailpassword_inputpassword, "secret2");
		// secret2 against secret3 triggers the mismatch error on the confirmation field.
		type(reg, R.id.register_again_getemailpassword_inputpassword, "secret3");
		reg.findViewById(R.id.btn_register_submit).performClick();
		assertEquals("两次密码不一致,请再次确认", String.valueOf(error(reg, R.id.register_again_getemailpassword_inputpassword)));

		type(reg, R.id.register_again_getemailpassword_inputpassword, "secret2");
		reg.findViewById(R.id.btn_register_submit).performClick();
		assertEquals(AllClassActivity.class.getName(), waitForStarted(reg).getComponent().getClassName());
		assertEquals(email, prefs().getString("email", ""));
		assertTrue(prefs().getInt("uid", 0) > 1006);
	}

	@Test
	public void teacherLogInAndItsErrors() {
		// With both fields empty only the account error is set; the password is checked only once
		// an account is typed.
		LoginActivity empty = Robolectric.buildActivity(LoginActivity.class).setup().get();
		empty.findViewById(R.id.btn_login_submit).performClick();
		assertEquals("请输入电话号码或邮箱", String.valueOf(error(empty, R.id.et_login_email)));
		type(empty, R.id.et_login_email, "13800000002");
		empty.findViewById(R.id.btn_login_submit).performClick();
		assertEquals("请输入密码", String.valueOf(error(empty, R.id.et_login_password)));
		// Field validation stops the submit before any dialog appears.
		assertNull(ShadowDialog.getLatestDialog());

		// An existing teacher account with a wrong password; the dialog is found by its confirm
		// button, and tapping that closes it.
		login("13800000002", "wrong-password", 2, null);
		waitFor("password-error dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.password_error_ensurebtn) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.password_error_ensurebtn).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		login("13899999999", "123456", 2, null);
		waitFor("no-account dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.account_no_ensurebtn) != null);
		// For the teacher identity, the no-account dialog shows its line pointing to the school's
		// administrator.
		TextView adminLine = ShadowDialog.getLatestDialog().findViewById(R.id.account_no_phone);
		assertEquals(View.VISIBLE, adminLine.getVisibility());
		assertEquals("4、请联系本校管理员", adminLine.getText().toString());
		// The failed logins stored no token.
		assertEquals("", prefs().getString("oauth_token", ""));

		Activity ok = login("13800000002", "123456", 2, "myorderactivity");
		assertEquals(My_Order_Activity.class.getName(), waitForStarted(ok).getComponent().getClassName());
		// 1002 is the uid of the teacher account 13800000002, and userType 2 matches the teacher
		// identity.
		assertEquals(1002, prefs().getInt("uid", 0));
		assertEquals(2, prefs().getInt("userType", 0));
		assertNotEquals("", prefs().getString("balance", ""));
		// isLogin is stored as a string; only its presence is checked.
		assertNotNull(prefs().getString("isLogin", null));
		waitFor("IM sign-in", () -> prefs().getBoolean("isImLogin", false));
	}
}

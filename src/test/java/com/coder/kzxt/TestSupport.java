package com.coder.kzxt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.R;
import com.coder.kzxt.utils.PublicUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for the app's background work, the gateway's codes, and a login through LoginActivity. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Idles the main looper until the condition holds (AsyncTasks and loopj run on real threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Twenty-second deadline; the check after the loop gives the condition one last chance
		// before failing.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs what worker threads posted to the main looper; without it their results never
			// reach the views.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Worker threads keep running during the 20 ms between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** The last code the stub server's SMS/e-mail gateway sent to the phone or address. */
	public static String gatewayCode(String to) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/stub/code?to=" + to).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// "\\A" makes the whole body one token; an empty body makes next() throw
			// NoSuchElementException.
			return s.useDelimiter("\\A").next().trim();
		}
	}

	/** Logs in through the login screen as identity 1 (student) or 2 (teacher) and waits for the stored token. */
	public static PublicUtils login(String account, String password, int identity) {
		PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
		// Clearing the token first makes the wait below end only on this login's token, not one
		// stored by an earlier test.
		pu.setOauth_token("");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_email)).setText(account);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		// Any identity other than 2 logs in as a student.
		login.findViewById(identity == 2 ? R.id.my_teacher : R.id.my_student).performClick();
		login.findViewById(R.id.btn_login_submit).performClick();
		waitFor("login of " + account, () -> !pu.getOauth_token().isEmpty());
		return pu;
	}
}

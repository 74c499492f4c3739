/*
 * Robolectric tests of the student QR sign-in screen against the server at API. setUp logs the
 * teacher in and copies his credentials. Each test uses those credentials to open a roll call,
 * logs a student in, and then calls scan, which builds the capture activity, fires the surface
 * callbacks and feeds a synthetic camera frame. Results are read from toasts, the message of the
 * showing dialog, the Cache entries kept for offline sign-ins, and the member list the server
 * returns. tearDown destroys any screen still open.
 */
package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.coder.kzxt.activity.MipcaActivityCapture;
import com.coder.kzxt.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.PublicUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The student's QR sign-in (MipcaActivityCapture) against roll calls the teacher opens for course class 31. */
@RunWith(RobolectricTestRunner.class)
public class CaptureSignTest {
	/**
	 * Base URL for the calls made here directly; each call appends an action name ending in "?".
	 */
	private static final String API = "http://php.school-api.example/Mobile/Index/";
	private Application app;
	private ActivityController<MipcaActivityCapture> screen;
	/** The teacher's uid, token, secret and device id, kept from his login. */
	private String[] teacher;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Supplies empty media info for every data source, so MediaPlayer calls made by the screen
		// find info for whatever source they set.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo());
		// Role 2 is passed for the teacher and 1 for the students in these tests; each later login
		// replaces the current user.
		PublicUtils t = TestSupport.login("13800000002", "123456", 2);
		// The values are copied now because later student logins replace the current user's token
		// and uid. The index order (uid, token, secret, device id) is used by the server calls
		// below.
		teacher = new String[] { t.getUid() + "", t.getOauth_token(), t.getOauth_token_secret(), t.getImeiNum() };
	}

	@After
	public void tearDown() {
		close();
	}

	@Test
	public void studentScansRollCallQrAndSignsInOnce() throws Exception {
		String number = openRollCall();
		TestSupport.login("13800000001", "123456", 1);

		// The roll-call number with "1" appended is the normal sign-in code; "2" is used below for
		// voice codes.
		MipcaActivityCapture first = scan(number + "1");
		TestSupport.waitFor("sign-in", () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(first.isFinishing());
		// Exactly one uid must be in the list after the first scan.
		assertEquals(Arrays.asList("1001"), signed(number));

		// scan destroys the previous activity first, so this repeat comes from a fresh screen.
		MipcaActivityCapture second = scan(number + "1");
		TestSupport.waitFor("answer to the second scan", () -> dialogText() != null);
		assertEquals("您已签到，无需重复签到", dialogText());
		// The screen still finishes after the "already signed" answer.
		TestSupport.waitFor("sign-success broadcast closes the scan", second::isFinishing);
		assertEquals(Arrays.asList("1001"), signed(number));
	}

	@Test
	public void scanWithoutNetworkIsKeptAndSentWhenNetworkIsBack() throws Exception {
		String number = openRollCall();
		PublicUtils pu = TestSupport.login("13800000003", "123456", 1);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network info the scan counts as offline; the original info is kept in
		// online so it can be restored later.
		shadowOf(cm).setActiveNetworkInfo(null);

		MipcaActivityCapture a = scan(number + "1");
		TestSupport.waitFor("offline answer", () -> dialogText() != null);
		assertEquals(app.getString(R.string.sign_outline_remind), dialogText());
		// Offline scans are kept as a JSON array in Cache under the uid followed by "normal".
		JSONArray kept = Cache.get(app).getAsJSONArray(pu.getUid() + "normal");
		assertEquals(1, kept.length());
		assertEquals("31", kept.getJSONObject(0).getString("classId"));
		assertTrue(signed(number).isEmpty());
		// Tapping bottomLy of the offline dialog must close the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.bottomLy).performClick();
		assertTrue(a.isFinishing());
		// a second scan in a later session, still offline, is kept beside the first
		scan(number + "1");
		TestSupport.waitFor("second offline answer", () -> dialogText() != null);
		// A later offline scan is appended, so the array grows to two entries.
		assertEquals(2, Cache.get(app).getAsJSONArray(pu.getUid() + "normal").length());
		// The screen is destroyed before the network comes back, so only commitOffSign sends the
		// kept scans.
		close();

		// Back on the caller's screen with network: its resume submits what was kept.
		shadowOf(cm).setActiveNetworkInfo(online);
		// Cleared so the wait below can only match a toast from this submission.
		ShadowToast.reset();
		pu.commitOffSign(app);
		TestSupport.waitFor("offline sign-in sent", () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful submit the cache key is gone entirely, not left as an empty array.
		assertNull(Cache.get(app).getAsJSONArray(pu.getUid() + "normal"));
		// Two kept scans of the same roll call still give a single sign-in.
		assertEquals(Arrays.asList("1003"), signed(number));
	}

	@Test
	public void otherCodesVoiceCodeAndClosedRollCall() throws Exception {
		String number = openRollCall();
		PublicUtils pu = TestSupport.login("13800000004", "123456", 1);

		scan("https://example.org/31");
		TestSupport.waitFor("answer to a foreign QR", () -> dialogText() != null);
		assertEquals(app.getString(R.string.no_sign_qrcode), dialogText());
		// Moves the main looper forward a minute, past the delay after which an unanswered scan is
		// called failed, and checks that the dialog text is unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(app.getString(R.string.no_sign_qrcode), dialogText()); // an answer is not called a failed scan
		assertTrue(signed(number).isEmpty());

		// A "2" (voice) code is kept and sent at once when online.
		MipcaActivityCapture voice = scan(number + "2");
		TestSupport.waitFor("voice sign-in", () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor("sign-success broadcast closes the scan", voice::isFinishing);
		// A voice code is kept under the uid followed by "voice", and that entry is cleared once
		// it has been sent.
		assertNull(Cache.get(app).getAsJSONArray(pu.getUid() + "voice"));
		assertEquals(Arrays.asList("1004"), signed(number));

		// Closes the roll call with the teacher's device id, uid, token and secret, in that order;
		// code 1000 is the success code.
		assertEquals(1000, PublicUtils.getJsonString(new CCM_File_down_up().CloseSignNum(API + "closeSignInAction?",
				teacher[3], teacher[0], teacher[1], teacher[2], "31", "101", number, "0")).getCode());
		scan(number + "1");
		TestSupport.waitFor("answer after the roll call closed", () -> dialogText() != null);
		assertEquals(app.getString(R.string.sign_fail), dialogText());

		// a voice code the server does not know gets no answer: a minute later the scan is called failed, and retry scans again
		scan("12345672");
		TestSupport.waitFor("voice code kept", () -> Cache.get(app).getAsJSONArray(pu.getUid() + "voice") != null);
		// With no answer from the server, the one-minute timeout replaces the dialog with "扫码失败".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("扫码失败", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		// After retry the same screen takes a new preview frame without being reopened.
		shadowOf(CameraManager.get().getCamera()).invokePreviewCallback(frame("https://example.org/31"));
		TestSupport.waitFor("answer to the scan after retry", () -> app.getString(R.string.no_sign_qrcode).equals(dialogText()));
	}

	/** Opens a roll call of course class 31 (100 m around 39.9,116.4, five minutes) as SignManageActivityNew does. */
	private String openRollCall() throws Exception {
		// Arguments: device id, uid, token, secret, class 31, course 101, latitude, longitude,
		// publicCourse 0, radius 100 and duration 300, which match the 100 m and five minutes in
		// the doc comment.
		String body = new CCM_File_down_up().CreateSignNum(API + "createSignInAction?", teacher[3], teacher[0],
				teacher[1], teacher[2], "31", "101", "39.9", "116.4", "0", "100", "300");
		// The roll-call number to scan is read from the data field of the reply.
		return new JSONObject(PublicUtils.getJsonString(body).getData()).getString("signInNumber");
	}

	/** The uids the server's member list shows signed for the roll call (read with the teacher's token). */
	private List<String> signed(String number) throws Exception {
		// The query string is built by hand with the teacher's credentials, so the student who is
		// logged in does not affect the read.
		String body = new CCM_File_down_up().read_Json_NoThread(API + "getSignInMemberListAction?&mid=" + teacher[0]
				+ "&oauth_token=" + teacher[1] + "&oauth_token_secret=" + teacher[2] + "&deviceId=" + teacher[3]
				+ "&courseId=101&classId=31&number=" + number + "&publicCourse=0");
		JSONArray in = new JSONObject(PublicUtils.getJsonString(body).getData()).getJSONArray("signInList");
		List<String> uids = new ArrayList<>();
		for (int i = 0; i < in.length(); i++) {
			uids.add(in.getJSONObject(i).getString("userId"));
		}
		return uids;
	}

	/** Opens the scan screen as the student's course screen does, lets the surface come up and shows the camera the QR. */
	private MipcaActivityCapture scan(String text) throws Exception {
		// Closing first keeps at most one capture activity alive, and resetting ShadowDialog makes
		// dialogText see only dialogs from this scan.
		close();
		ShadowDialog.reset();
		// The student stands 0.0001° from the centre on each axis, about 11 m north and 8.5 m
		// east, so roughly 14 m away, well inside the 100 m radius.
		Intent intent = new Intent(app, MipcaActivityCapture.class).putExtra("courseId", "101")
				.putExtra("classId", "31").putExtra("publicCourse", "0").putExtra("latitude", "39.9001")
				.putExtra("longitude", "116.4001");
		// setup runs create, start and resume.
		screen = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup();
		SurfaceView view = screen.get().findViewById(R.id.preview_view);
		SurfaceHolder holder = view.getHolder();
		// The fake holder never reports a surface on its own, so each callback the screen
		// registered is told the surface was created.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// The frame goes to the preview callback of the camera held by the CameraManager
		// singleton.
		shadowOf(CameraManager.get().getCamera()).invokePreviewCallback(frame(text));
		return screen.get();
	}

	private void close() {
		if (screen != null) {
			// The lifecycle is taken down in the order pause, stop, destroy.
			screen.pause().stop().destroy();
			screen = null;
		}
	}

	/** A 640x480 NV21 preview frame whose luminance plane shows the QR code of text. */
	private static byte[] frame(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 is a full-size luminance plane followed by a half-size chroma plane: 640*480*3/2 =
		// 460800 bytes.
		byte[] f = new byte[640 * 480 * 3 / 2];
		// The value 128 in the chroma bytes means no colour; the loop below overwrites only the
		// luminance plane.
		Arrays.fill(f, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// The offsets centre the 300 px code: (640-300)/2 = 170 and (480-300)/2 = 90.
				int qx = x - 170, qy = y - 90;
				boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && m.get(qx, qy);
				// 16 and 235 are the video-range luminance values for black and white.
				f[y * 640 + x] = (byte) (dark ? 16 : 235);
			}
		}
		return f;
	}

	/** The message of the sign dialog on screen, or null. */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that is gone or not showing gives null, and so does one without a message view.
		TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}
}

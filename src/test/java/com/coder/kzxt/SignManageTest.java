/*
 * Robolectric tests of the teacher's roll-call screen for course class 31. Each test logs in the
 * students first, keeping their uids and tokens, and the teacher last. It sets a GPS fix through
 * the shadow LocationManager and then opens the screen. The screen's roll-call number is read back
 * by decoding its QR dialog. Students sign in by calling CCM_File_down_up directly, and the
 * server's code is asserted; the teacher reads the roll call's state back through read(). Sound
 * players are collected by a ShadowMediaPlayer create listener, and voice tones by a
 * ShadowAudioTrack data listener.
 */
package com.coder.kzxt;

import static com.coder.kzxt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.activity.MapLocationAct;
import com.coder.kzxt.activity.R;
import com.coder.kzxt.activity.SignManageActivityNew;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.PublicUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The teacher's roll call for course class 31 (teacher 1002; students 1005, 1006 sign in). */
@RunWith(RobolectricTestRunner.class)
public class SignManageTest {
	/**
	 * The teacher's GPS fix and the students' sign-in position; the screens show the latitude,
	 * which is why the waits look for "30.5".
	 */
	private static final double LAT = 30.5, LNG = 114.3;
	/**
	 * Holds the teacher after login(); read() and the offline cache key use its uid and tokens.
	 */
	private PublicUtils pu;

	/** Every MediaPlayer the screens create. */
	private final List<MediaPlayer> players = new ArrayList<>();

	/**
	 * Runs before each test: every data source gets a 1000 ms duration so the shadow players can
	 * be prepared, and every created player is recorded in players.
	 */
	@Before
	public void sounds() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Logs the students in (keeping their tokens), then the teacher. */
	private String[][] login(String... students) {
		// One row per student, as uid, token and token secret, for sign() to use after the teacher
		// has logged in.
		String[][] s = new String[students.length][];
		for (int i = 0; i < students.length; i++) {
			// The phone is the prefix plus the student's digit, e.g. "5" gives 13800000005.
			PublicUtils p = TestSupport.login("1380000000" + students[i], "123456", 1);
			s[i] = new String[] { "" + p.getUid(), p.getOauth_token(), p.getOauth_token_secret() };
		}
		pu = TestSupport.login("13800000002", "123456", 2);
		return s;
	}

	private static void locate(double lat) {
		Context app = RuntimeEnvironment.getApplication();
		// Granting the permission and setting the last known GPS fix is what lets the screen
		// locate; it can be called again mid-test to move the teacher.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(LNG);
		// Only the latitude varies; the longitude stays LNG.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Opens the roll call screen as the class screen does: a new one, or the running one of that number. */
	private static SignManageActivityNew open(String number) {
		return screen(number).get();
	}

	private static ActivityController<SignManageActivityNew> screen(String number) {
		// An empty signInNumber opens a new roll call; a running roll call's number reopens that
		// one, as reopeningARunningRollCallShowsWhoSigned relies on.
		CourseClassBean bean = (CourseClassBean) PublicUtils.JsonToBean(
				"{id:'31',courseId:'101',publicCourse:'0',className:'Android 1班',signInNumber:'" + number + "'}", CourseClassBean.class);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SignManageActivityNew.class).putExtra("bean", bean);
		// setup runs create, start and resume, so the screen has begun locating when this returns.
		return Robolectric.buildActivity(SignManageActivityNew.class, i).setup();
	}

	private static TextView text(Object parent, int id) {
		// Accepts a Dialog or an Activity; any other parent fails the cast.
		return (TextView) (parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id));
	}

	/** The sign button of tab 0 (normal) or 1 (voice). */
	private static View signButton(SignManageActivityNew a, int tab) {
		// Takes the pager's child at the tab index, so it relies on the pages being laid out in
		// tab order.
		return ((ViewGroup) a.findViewById(R.id.viewPager)).getChildAt(tab).findViewById(R.id.sign_btn);
	}

	/** Opens the QR dialog and decodes its picture. */
	private static String qr(SignManageActivityNew a) throws Exception {
		a.findViewById(R.id.ll_qrcode).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog's image must be a BitmapDrawable; its ARGB pixels are copied out for ZXing to
		// binarize and decode.
		Bitmap b = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.create_qrcode_img)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String s = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		// Closing the dialog keeps it from showing on top of later steps.
		d.findViewById(R.id.close_pop).performClick();
		return s;
	}

	/** A student signs in as the scan screen does; the server's code. */
	private static int sign(String[] s, String number, double lat) {
		// The student's uid goes in both id slots, with the position and tokens; the tests expect
		// 1000 for a success, 1012 once the roll call is closed and 1014 when out of range.
		return PublicUtils.getJsonString(new CCM_File_down_up().Shake_SignIn("http://api.example/Mobile/Index/courseSignInAction?",
				"101", "31", number, s[0], s[0], "signIn", "" + lat, "" + LNG, s[1], s[2], "student", "0")).getCode();
	}

	/** A fresh read of the roll call as the teacher. */
	private BaseResult read(String action, String number) {
		// Queries the given action for this roll call with the teacher's credentials, without
		// using the screen.
		return PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread("http://php.school-api.example/Mobile/Index/"
				+ action + "?mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
				+ pu.getOauth_token_secret() + "&courseId=101&classId=31&publicCourse=0&number=" + number));
	}

	/** Once located, the teacher starts a new roll call on the normal tab; its number, read from the QR code. */
	private static String start(SignManageActivityNew a) throws Exception {
		waitFor("location", () -> text(a, R.id.position).getText().toString().contains("30.5"));
		signButton(a, 0).performClick();
		// The signed count becomes "0…" once the new roll call's list has loaded.
		waitFor("list", () -> text(a, R.id.signNum).getText().toString().startsWith("0"));
		String code = qr(a);
		// On the normal tab the QR text is the digits of the number followed by "1", so the number
		// is the text minus its last character: "48211" gives "4821".
		assertTrue(code, code.matches("\\d+1"));
		return code.substring(0, code.length() - 1);
	}

	@Test
	public void rollCall() throws Exception {
		String[][] s = login("5");
		locate(LAT);
		SignManageActivityNew a = open("");
		String number = start(a);

		// Signing the single student, 1005, succeeds while the roll call runs.
		assertEquals(1000, sign(s[0], number, LAT));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Five seconds from the default 05:00 gives 04:55, so the clock shows 04:5x.
		assertTrue(text(a, R.id.clock).getText().toString().matches("04:5\\d"));// counting down
		waitFor("one signed", () -> text(a, R.id.signNum).getText().toString().equals("1\n已签到"));
		// One signed and four unsigned: the class has five students.
		assertEquals("4\n未签到", text(a, R.id.unsignNum).getText().toString());

		// A tap on the running roll call asks for confirmation, and the right button ends it.
		signButton(a, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		waitFor("finish dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.signPieChat) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("已签到   1", text(d, R.id.signNum).getText().toString());
		assertEquals("未签到   4", text(d, R.id.unSignNum).getText().toString());
		assertEquals("总人数   5", text(d, R.id.totalNum).getText().toString());
		assertEquals(1012, sign(s[0], number, LAT));// closed on the server

		// a second roll call on the same screen releases the sounds it replaces
		start(a);
		// Counts every player ever created that is not in END state, so any player from the first
		// roll call left unreleased would push the count above three.
		long live = players.stream().filter(p -> shadowOf(p).getState() != ShadowMediaPlayer.State.END).count();
		assertEquals(3, live);// radar, ok and pop: one player each
	}

	@Test
	public void reopeningARunningRollCallShowsWhoSigned() throws Exception {
		String[][] s = login("5");
		locate(LAT);
		String number = start(open(""));
		assertEquals(1000, sign(s[0], number, LAT));

		SignManageActivityNew b = open(number);
		// The reopened screen gets the count from the server, with no sign-in made through it.
		waitFor("one signed", () -> text(b, R.id.signNum).getText().toString().equals("1\n已签到"));
		assertEquals("4\n未签到", text(b, R.id.unsignNum).getText().toString());
	}

	/** Picks an item of the open list dialog (time or range). */
	private static void pick(int item) {
		ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Builds the row view from the adapter and passes the item index as both position and id.
		l.performItemClick(l.getAdapter().getView(item, null, l), item, item);
	}

	@Test
	public void timePositionAndRangeReachTheServerAndTheCountdownEndsIt() throws Exception {
		String[][] s = login("5", "6");
		locate(LAT);
		SignManageActivityNew a = open("");
		waitFor("location", () -> text(a, R.id.position).getText().toString().contains("30.5"));
		// The clock opens the duration list; item 1 sets ten minutes.
		a.findViewById(R.id.clock).performClick();
		pick(1);
		assertEquals("10:00", text(a, R.id.clock).getText().toString());
		signButton(a, 0).performClick();
		waitFor("list", () -> text(a, R.id.signNum).getText().toString().startsWith("0"));
		String code = qr(a), number = code.substring(0, code.length() - 1);
		int left = new JSONObject(read("getSignInTimeAction", number).getData()).getInt("timeRemaining");
		// More than the five-minute default and at most the chosen ten, which shows the setting
		// reached the server.
		assertTrue("" + left, left > 300 && left <= 600);

		locate(LAT + 0.01);// about 1.1 km north
		// The position opens MapLocationAct for a result; it is built from that intent, confirmed
		// with rightText, and its result is handed back with receiveResult.
		a.findViewById(R.id.position).performClick();
		Intent map = shadowOf(a).getNextStartedActivityForResult().intent;
		MapLocationAct m = Robolectric.buildActivity(MapLocationAct.class, map).setup().get();
		waitFor("map location", () -> text(m, R.id.position).getText().toString().contains("30.51"));
		m.findViewById(R.id.rightText).performClick();
		shadowOf(a).receiveResult(map, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertTrue(text(a, R.id.position).getText().toString().contains("30.51"));
		// Polled because the new position reaches the server only after the screen sends it;
		// student 1006 signs from there.
		waitFor("new position", () -> sign(s[1], number, LAT + 0.01) == 1000);
		assertEquals(1014, sign(s[0], number, LAT));// the old position is now out of range

		a.findViewById(R.id.position_scope).performClick();
		// Item 4 is the unlimited range, which the server stores as signRange "0".
		pick(4);
		assertEquals("不限", text(a, R.id.position_scope).getText().toString());
		waitFor("range", () -> read("getSignInTimeAction", number).getData().contains("\"signRange\":\"0\""));
		// With no range limit, the old position is accepted again.
		assertEquals(1000, sign(s[0], number, LAT));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor("two signed", () -> text(a, R.id.signNum).getText().toString().equals("2\n已签到"));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));// the ten minutes run out
		// When the time runs out the screen ends the roll call by itself and shows the result
		// chart.
		waitFor("finish dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.signPieChat) != null);
		assertEquals("已签到   2", text(ShadowDialog.getLatestDialog(), R.id.signNum).getText().toString());
		assertEquals(1012, sign(s[0], number, LAT));
	}

	/** Decodes the tones the voice player wrote: token t is a 100 ms sine of 1000 + 20 t Hz. */
	private static String tokens(List<byte[]> tones, int n) {
		waitFor(n + " tones", () -> tones.size() >= n);
		StringBuilder b = new StringBuilder();
		// Copies the first n tones so the synchronized list can keep growing during the loop.
		for (byte[] t : tones.subList(0, n).toArray(new byte[0][])) {
			int crossings = 0;
			for (int i = 2; i < t.length; i += 2) {
				// For 16-bit little-endian samples, odd bytes are high bytes; a change of their
				// sign between adjacent samples counts as a zero crossing.
				if ((t[i + 1] < 0) != (t[i - 1] < 0)) {
					crossings++;
				}
			}
			// A 100 ms sine at f Hz crosses zero about f/5 times; f = 1000 + 20t gives 200 + 4t
			// crossings. E.g. '4' (52) is 2040 Hz, 408 crossings, (408 − 200)/4 = 52.
			b.append((char) Math.round((crossings - 200) / 4.0));
		}
		return b.toString();
	}

	@Test
	public void voiceRollCallPlaysTheNumberAndOfflineIsSentLater() throws Exception {
		// Only the teacher logs in; no student signs in this test.
		login();
		locate(LAT);
		List<byte[]> tones = Collections.synchronizedList(new ArrayList<>());
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> tones.add(data));
		ActivityController<SignManageActivityNew> first = screen("");
		SignManageActivityNew a = first.get();
		// btn_voice moves to the voice tab, whose sign button is signButton(a, 1).
		a.findViewById(R.id.btn_voice).performClick();
		signButton(a, 1).performClick();
		waitFor("list", () -> text(a, R.id.signNum).getText().toString().startsWith("0"));
		String code = qr(a);
		assertTrue(code, code.matches("\\d+2"));
		// The tones spell the whole QR text, number and trailing "2" alike.
		assertEquals(code, tokens(tones, code.length()));
		a.findViewById(R.id.leftImage).performClick();// leaving a voice roll call stops it first
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		waitFor("closed", a::isFinishing);
		// Destroying the first screen ends the roll call, so the server reports zero time left.
		first.pause().stop().destroy();
		assertEquals("0", new JSONObject(read("getSignInTimeAction", code.substring(0, code.length() - 1)).getData()).getString("timeRemaining"));

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored later.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tones.clear();
		ActivityController<SignManageActivityNew> c = Robolectric.buildActivity(SignManageActivityNew.class, a.getIntent()).setup();
		c.get().findViewById(R.id.btn_voice).performClick();
		signButton(c.get(), 1).performClick();
		// Offline, the roll call is stored in the cache under the teacher's uid plus "teacher",
		// with its signNumber.
		JSONArray cached = Cache.get(a).getAsJSONArray(pu.getUid() + "teacher");
		String number = cached.getJSONObject(0).getString("signNumber");
		assertEquals(number + "2", tokens(tones, number.length() + 1));
		// 1010: the server does not know this number yet.
		assertEquals(1010, read("getSignInTimeAction", number).getCode());
		// left and opened again, still offline: a second one is kept beside the first
		c.get().findViewById(R.id.leftImage).performClick();
		// The offline roll call is left in the cache when the screen is destroyed.
		c.pause().stop().destroy();
		c = Robolectric.buildActivity(SignManageActivityNew.class, a.getIntent()).setup();
		c.get().findViewById(R.id.btn_voice).performClick();
		signButton(c.get(), 1).performClick();
		// The second screen's roll call is added as entry 1 next to the first one.
		String second = Cache.get(a).getAsJSONArray(pu.getUid() + "teacher").getJSONObject(1).getString("signNumber");
		// The network comes back before the pause and resume, so the resume finds it online.
		shadowOf(cm).setActiveNetworkInfo(net);
		c.pause();
		tones.clear();
		c.resume();
		assertEquals(second + "2", tokens(tones, second.length() + 1));// the number plays again after the pause
		// Both numbers become known to the server (1000) after the cached roll calls are sent.
		waitFor("sent", () -> read("getSignInTimeAction", number).getCode() == 1000
				&& read("getSignInTimeAction", second).getCode() == 1000);
		// The cache key is gone once the cached roll calls are sent.
		waitFor("cache emptied", () -> Cache.get(a).getAsJSONArray(pu.getUid() + "teacher") == null);
	}

	@Test
	public void withoutLocationTheTeacherIsToldToWaitAndAStudentIsRefused() {
		login();
		// Denying the permission stops the screen from locating, which brings up the GPS dialog.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SignManageActivityNew a = open("");
		waitFor("GPS dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("您未打开GPS或未获取到定位权限", text(ShadowDialog.getLatestDialog(), R.id.message).getText().toString());
		// Without a location the sign button only shows a toast, and no roll call starts.
		signButton(a, 0).performClick();
		assertEquals("正在定位您的位置，请稍候再发起点名!", ShadowToast.getTextOfLatestToast());
		Dialog gps = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.ll_qrcode).performClick();
		assertSame(gps, ShadowDialog.getLatestDialog());// no roll call, no QR

		TestSupport.login("13800000005", "123456", 1);// a student may not start one
		locate(LAT);
		// The student, logged in last, opens the screen with a location set.
		SignManageActivityNew b = open("");
		waitFor("location", () -> text(b, R.id.position).getText().toString().contains("30.5"));
		signButton(b, 0).performClick();
		waitFor("refusal", () -> "只有任课老师可以点名".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the button still shows the start text.
		assertEquals(b.getString(R.string.start), ((TextView) signButton(b, 0)).getText().toString());
	}
}

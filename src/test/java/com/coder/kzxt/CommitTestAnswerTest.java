/*
 * Robolectric tests of CommitTestAnswer with a student logged in and a LoginActivity as the host
 * screen. A main-looper Handler records the what of every message sent back. The submitted JSON
 * and the server's replies are read from log lines under the tag "tangcy" by their prefix and
 * parsed, and toasts show whether each submission succeeded or was refused with the server's
 * message.
 */
package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.entity.CommitAnswer;
import com.coder.kzxt.utils.CommitTestAnswer;
import com.coder.kzxt.utils.PublicUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A test screen submits answers through CommitTestAnswer to testSuspendAction / finishTestAction. */
@RunWith(RobolectricTestRunner.class)
public class CommitTestAnswerTest {
	private PublicUtils pu;
	private CommitTestAnswer commit;
	/**
	 * Values of what received from CommitTestAnswer, in arrival order.
	 */
	private final List<Integer> messages = new ArrayList<>();
	private Handler handler;

	@Before
	public void setUp() {
		pu = TestSupport.login("13800000003", "123456", 1);
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		commit = new CommitTestAnswer(screen);
		// The callback returns the result of add, which is true, so each message counts as
		// handled.
		handler = new Handler(Looper.getMainLooper(), m -> messages.add(m.what));
	}

	private static CommitAnswer answer(String type, String questionId, String resultId, String... choices) {
		return new CommitAnswer(type, questionId, resultId, new ArrayList<>(Arrays.asList(choices)));
	}

	/** The n-th (1-based) logged text with this prefix, after waiting for it: what was sent or the server's reply. */
	private static JSONObject logged(String prefix, int n) throws Exception {
		List<String> found = new ArrayList<>();
		// All matches are collected again on each poll because the log keeps growing; n counts
		// from 1.
		TestSupport.waitFor(prefix + " #" + n, () -> {
			found.clear();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tangcy")) {
				if (item.msg.startsWith(prefix)) {
					found.add(item.msg.substring(prefix.length()));
				}
			}
			return found.size() >= n;
		});
		return new JSONObject(found.get(n - 1));
	}

	private void waitForToast(String text) {
		TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commitAllAnswersSendsThemGroupedByTypeAndTheServerKeepsThem() throws Exception {
		ArrayList<CommitAnswer> list = new ArrayList<>(Arrays.asList(answer("single", "701", "1701", "A"),
				answer("multiple", "703", "1701", "A", "C"), answer("single", "702", "1701", "B")));
		commit.commit_All_Answer(list, handler, "0");
		// The loading dialog is already showing when commit_All_Answer returns.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		waitForToast("提交成功");
		// A successful submission sends exactly one message, with what 0.
		assertEquals(Arrays.asList(0), messages);
		assertFalse(loading.isShowing());
		JSONObject sent = logged("提交的全部答案数据：", 1);
		// Answers are grouped by type, and within a type they keep list order: 701 and then 702,
		// with 703 under multiple.
		assertEquals("[{\"answer\":[\"A\"],\"questionId\":\"701\"},{\"answer\":[\"B\"],\"questionId\":\"702\"}]",
				sent.getJSONArray("single").toString());
		assertEquals("[{\"answer\":[\"A\",\"C\"],\"questionId\":\"703\"}]", sent.getJSONArray("multiple").toString());
		JSONObject reply = logged("提交返回：", 1).getJSONObject("data");
		assertEquals("1701", reply.getString("resultId"));
		assertTrue(reply.getBoolean("finished"));
		// The server stores answers keyed by question id.
		assertEquals("{\"701\":[\"A\"],\"702\":[\"B\"],\"703\":[\"A\",\"C\"]}", reply.getJSONObject("answers").toString());
	}

	@Test
	public void commitAnswerKeepsOneAtATimeAndRefusalsShowTheServersMessage() throws Exception {
		ArrayList<CommitAnswer> list = new ArrayList<>(Arrays.asList(answer("single", "711", "1702", "D"),
				answer("determine", "712", "1702", "1")));
		// Index 0 sends only the first answer, so the server reply is not finished yet.
		commit.commit_Answer(list, 0, "0");
		JSONObject first = logged("提交返回：", 1);
		assertEquals(1000, first.getInt("code"));
		assertEquals("{\"711\":[\"D\"]}", first.getJSONObject("data").getJSONObject("answers").toString());
		assertFalse(first.getJSONObject("data").getBoolean("finished"));
		// Index 1 adds the second answer, and the server reply holds both.
		commit.commit_Answer(list, 1, "0");
		assertEquals("{\"711\":[\"D\"],\"712\":[\"1\"]}",
				logged("提交返回：", 2).getJSONObject("data").getJSONObject("answers").toString());

		// finishing once closes the test: a second submission is refused and the handler hears nothing more
		commit.commit_All_Answer(list, handler, "0");
		waitForToast("提交成功");
		commit.commit_All_Answer(list, handler, "0");
		waitForToast("提交失败测试已提交");
		// The refused second submission sends no message, so only the first 0 is recorded.
		assertEquals(Arrays.asList(0), messages);

		// a token the server does not know
		pu.setOauth_token("not-a-token");
		// A new result id, 1703, so the refusal comes from the token and not from a finished test.
		commit.commit_All_Answer(new ArrayList<>(Arrays.asList(answer("single", "721", "1703", "A"))), handler, "0");
		// The toast joins "提交失败" with the server's message.
		waitForToast("提交失败登录已失效，请重新登录");
		assertEquals(Arrays.asList(0), messages);
		// The loading dialog is dismissed after a refusal as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

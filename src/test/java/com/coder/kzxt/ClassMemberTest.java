/*
 * Robolectric tests of the class member list and its role manager against the server. A user is
 * logged in, Class_MemberList_Activity is opened for class 1 with an identity extra, and rows are
 * read back by the names shown in its list views. Helpers find a row's control by name, read its
 * label, and press it and then the dialog's confirm button, waiting for the toast that ends the
 * request. The tests cover sections and counts, revoking and removing, appointing in the manager,
 * controls per viewer role, and a replaced token.
 */
package com.coder.kzxt;

import static com.coder.kzxt.TestSupport.login;
import static com.coder.kzxt.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.activity.ClassMemberManagerActivity;
import com.coder.kzxt.activity.Class_MemberList_Activity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.R;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The member list by role and the head-teacher/committee manager of class 1 (owner teacher 1002). */
@RunWith(RobolectricTestRunner.class)
public class ClassMemberTest {
	/**
	 * Ids of the five list views that rows reads from.
	 */
	private static final int CREATOR = R.id.class_creater_listview, ADMINS = R.id.class_admin_listview,
			HEADERS = R.id.class_header_listview, MEMBERS = R.id.class_member_listview,
			MANAGED = R.id.class_member_manager_listview;

	/** Opens the member list of class 1 as a class screen would, for a viewer of the given role. */
	private static Class_MemberList_Activity openList(String identity) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Class_MemberList_Activity.class)
				.putExtra("classId", "1").putExtra("identity", identity);
		Class_MemberList_Activity a = Robolectric.buildActivity(Class_MemberList_Activity.class, i).setup().get();
		// Done once loading is hidden and either the failure layout shows or the creator list has
		// a row; the stale-token test relies on the failure branch.
		waitFor("member list", () -> a.findViewById(R.id.jiazai_layout).getVisibility() == View.GONE
				&& (a.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE || !names(a, CREATOR).isEmpty()));
		return a;
	}

	private static List<View> rows(Activity a, int list) {
		// Child views are only the rows currently laid out on screen, not every item in the
		// adapter.
		ViewGroup lv = a.findViewById(list);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) rows.add(lv.getChildAt(i));
		return rows;
	}

	/** The names shown in a list, in order, comma-separated. */
	private static String names(Activity a, int list) {
		List<String> n = new ArrayList<>();
		for (View r : rows(a, list)) n.add(text(r, R.id.member_name));
		return String.join(",", n);
	}

	private static String text(Object in, int id) {
		// Accepts either an activity or a view, so the content view of a dialog can be searched
		// too.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static View button(Activity a, int list, String name) {
		// The first row with a matching name wins; if none matches, the error lists the names on
		// screen.
		for (View r : rows(a, list)) if (text(r, R.id.member_name).equals(name)) return r.findViewById(R.id.member_control);
		throw new AssertionError(name + " not in " + names(a, list));
	}

	/** The row's control as shown (label, or "-" when hidden). */
	private static String control(Activity a, int list, String name) {
		View b = button(a, list, name);
		// Any visibility other than VISIBLE, meaning INVISIBLE or GONE, reads as "-".
		return b.getVisibility() == View.VISIBLE ? ((TextView) b).getText().toString() : "-";
	}

	/** Presses the row's control and confirms the dialog; waits for the toast that ends the request. */
	private static void confirm(Activity a, int list, String name, String toast) {
		// Cleared so the wait below ends only on the toast from this request.
		ShadowToast.reset();
		button(a, list, name).performClick();
		// The latest dialog is the confirmation opened by the click just above.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		waitFor(toast, () -> ShadowToast.getTextOfLatestToast() != null);
		// Any toast ends the wait, and then the exact text is compared, so a failure toast shows
		// up as a readable mismatch.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownerSeesRolesRevokesHeadTeacherAndRemovesMember() {
		login("13800000002", "123456", 2);
		Class_MemberList_Activity a = openList("owner");
		assertEquals("王老师", names(a, CREATOR));
		assertEquals("小红", names(a, ADMINS));
		assertEquals("小刚", names(a, HEADERS));
		assertEquals("小明,小丽,小强", names(a, MEMBERS));
		// Section headers show the member count in parentheses.
		assertEquals("班主任(1)", text(a, R.id.class_admin));
		assertEquals("班委(1)", text(a, R.id.class_header));
		assertEquals("学员(3)", text(a, R.id.class_member));
		// The creator's row has no control for the owner.
		assertEquals("-", control(a, CREATOR, "王老师"));
		assertEquals("撤销班委", control(a, HEADERS, "小刚"));
		assertEquals("移出班级", control(a, MEMBERS, "小明"));

		// On screen, a revoked head teacher is appended to the end of the members list.
		confirm(a, ADMINS, "小红", "撤销成功");
		waitFor("head teacher moved to members", () -> names(a, MEMBERS).equals("小明,小丽,小强,小红"));
		assertEquals("", names(a, ADMINS));
		assertEquals("学员(4)", text(a, R.id.class_member));
		confirm(a, MEMBERS, "小强", "移出成功");
		waitFor("member removed", () -> names(a, MEMBERS).equals("小明,小丽,小红"));

		Class_MemberList_Activity fresh = openList("owner");
		assertEquals("", names(fresh, ADMINS));
		assertEquals("小刚", names(fresh, HEADERS));
		assertEquals("小红,小明,小丽", names(fresh, MEMBERS)); // the server keeps join order
		// the caller is told to reload
		a.findViewById(R.id.leftImage).performClick();
		// Leaving the list through leftImage after changes sets result code 2.
		assertEquals(2, shadowOf(a).getResultCode());
	}

	@Test
	public void headTeacherManagerAppointsAndRevokes() {
		login("13800000002", "123456", 2);
		Class_MemberList_Activity a = openList("owner");
		// This control starts the manager for a result, which is picked up below.
		a.findViewById(R.id.class_admin_control).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ClassMemberManagerActivity.class.getName(), started.intent.getComponent().getClassName());
		ClassMemberManagerActivity m = Robolectric.buildActivity(ClassMemberManagerActivity.class, started.intent).setup().get();
		// Waits until more than one row is laid out before reading the rows.
		waitFor("manager rows", () -> rows(m, MANAGED).size() > 1);
		int count = rows(m, MANAGED).size();
		// The header count is compared with the rows laid out, which matches only when every row
		// fits on screen.
		assertEquals("全部成员 (" + count + ")", text(m, R.id.class_member_manager_text));
		assertEquals("-", control(m, MANAGED, "王老师"));
		assertEquals("任命班主任", control(m, MANAGED, "小刚"));

		confirm(m, MANAGED, "小丽", "设置成功");
		waitFor("label flips", () -> control(m, MANAGED, "小丽").equals("撤销班主任"));
		// A fresh list confirms that the appointment reached the server.
		assertTrue(names(openList("owner"), ADMINS).contains("小丽"));

		confirm(m, MANAGED, "小丽", "撤销成功");
		waitFor("label flips back", () -> control(m, MANAGED, "小丽").equals("任命班主任"));
		m.findViewById(R.id.leftImage).performClick();
		// The manager returns result code 1 when left through leftImage.
		assertEquals(1, shadowOf(m).getResultCode());
		// Passing that result back to the list makes it reload from the server.
		shadowOf(a).receiveResult(started.intent, 1, null);
		waitFor("list reloaded", () -> names(a, MEMBERS).contains("小丽") && !names(a, ADMINS).contains("小丽"));
	}

	@Test
	public void controlsFollowTheViewersRole() {
		login("13800000004", "123456", 1); // 小刚, committee member of class 1
		Class_MemberList_Activity h = openList("header");
		// A committee member gets rightText, but not the head-teacher control.
		assertEquals(View.VISIBLE, h.findViewById(R.id.rightText).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.class_admin_control).getVisibility());
		assertEquals("-", control(h, CREATOR, "王老师"));
		assertEquals("撤销班委", control(h, HEADERS, "小刚"));
		assertEquals("移出班级", control(h, MEMBERS, "小明"));
		h.findViewById(R.id.class_header_control).performClick();
		Intent in = shadowOf(h).getNextStartedActivity();
		// The committee control starts the manager without asking for a result, tagging it with
		// from=header.
		assertEquals("header", in.getStringExtra("from"));
		ClassMemberManagerActivity m = Robolectric.buildActivity(ClassMemberManagerActivity.class, in).setup().get();
		waitFor("manager rows", () -> rows(m, MANAGED).size() > 1);
		assertEquals("-", control(m, MANAGED, "王老师"));
		assertEquals("撤销班委", control(m, MANAGED, "小刚"));
		assertEquals("任命班委", control(m, MANAGED, "小明"));

		// A guest sees no section controls and no row controls at all.
		Class_MemberList_Activity g = openList("guest");
		assertEquals(View.GONE, g.findViewById(R.id.rightText).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.class_admin_control).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.class_header_control).getVisibility());
		for (int list : new int[] {CREATOR, ADMINS, HEADERS, MEMBERS})
			for (View r : rows(g, list)) assertEquals(View.GONE, r.findViewById(R.id.member_control).getVisibility());
	}

	@Test
	public void staleTokenFailsTheChangeAndLeadsToLogin() {
		PublicUtils pu = login("13800000002", "123456", 2);
		String old = pu.getOauth_token();
		Class_MemberList_Activity a = openList("owner");
		// The second login issues a new token on the server, and the old one is put back on pu so
		// that later requests use the stale token.
		login("13800000002", "123456", 2); // a login on another device replaces the token
		pu.setOauth_token(old);

		confirm(a, HEADERS, "小刚", "撤销失败");
		// After the refusal the row stays in the committee list.
		assertEquals("小刚", names(a, HEADERS));
		// a refused appointment leaves the role as it was, also when the manager's list is redrawn
		a.findViewById(R.id.class_admin_control).performClick();
		ClassMemberManagerActivity m = Robolectric.buildActivity(ClassMemberManagerActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor("manager rows", () -> rows(m, MANAGED).size() > 1);
		confirm(m, MANAGED, "小丽", "设置失败");
		((BaseAdapter) ((ListView) m.findViewById(MANAGED)).getAdapter()).notifyDataSetChanged();
		// Waits until the layout pass after the rebind has run.
		waitFor("redrawn", () -> !m.findViewById(MANAGED).isLayoutRequested());
		assertEquals("任命班主任", control(m, MANAGED, "小丽"));

		Class_MemberList_Activity b = openList("owner");
		// With the stale token the fresh list shows the failure layout and opens the re-login
		// dialog.
		assertEquals(View.VISIBLE, b.findViewById(R.id.load_fail_layout).getVisibility());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("登录已失效，请重新登录", text(d.findViewById(android.R.id.content), R.id.message));
		// uid 0 shows that the user was logged out.
		assertEquals(0, pu.getUid());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("其他设备")); // the server's reason
		d.findViewById(R.id.rightBtn).performClick();
		// Confirming the dialog starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}
}

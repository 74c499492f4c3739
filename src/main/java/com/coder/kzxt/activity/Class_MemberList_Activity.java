/*
 * Shows the members of one class, split by role into four lists (owner, admin, header and everyone
 * else), and lets viewers with enough rights revoke positions or remove members. onCreate reads
 * classId and identity from the launching Intent. initView then binds four adapters to four shared
 * lists and starts ClassMemberListAsyncTask, whose onPostExecute refills those lists from the
 * server reply. A row button opens a confirm dialog that starts RevokePositionAsynctask or
 * RemoveClassMemberAction. Each of these moves or drops a list entry by index and notifies every
 * adapter. Once members change, isRefresh and result code 2 tell the caller to reload after this
 * screen closes.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级成员列表界面
 * 
 */
public class Class_MemberList_Activity extends Activity {
	/** 左边图片 */
	private ImageView leftImage;
	/** 中间标题 */
	private TextView title;
	/**
	 * Add-member action in the title bar; initView hides it for a guest or an empty identity.
	 */
	private TextView rightText;
	/** 班级相关Id */
	private String classId;
	/** 角色身份 */
	private String identity;
	/** 数据源 */
	private ArrayList<HashMap<String, String>> dataList;
	/** 图片加载器 */
	private ImageLoader imageLoader;
	/**
	 * This Activity, kept so the anonymous listeners and inner classes can inflate views, show
	 * toasts and start screens.
	 */
	private Context context;
	/**
	 * Supplies the uid, OAuth tokens and device id sent with every request, and the class state
	 * checked in onActivityResult.
	 */
	private PublicUtils pu;
	/** 网络设置 */
	private RelativeLayout network_set_ly;
	/** 正在加载的加载动画 */
	private LinearLayout jiazai_layout;
	/** 加载不到的时候显示出来的 */
	private LinearLayout load_fail_layout;
	/** 无数据时的布局 */
	private LinearLayout no_info_layout;
	/** 加载失败，点击重试 */
	private Button load_fail_button;

	/**
	 * Holds the four grouped lists; it is made visible only after a load succeeds.
	 */
	private ScrollView class_member_list_scroll;

	/**
	 * Group headings. The admin, header and member headings show a count as name(n), written by
	 * showCounts and also by getView.
	 */
	private TextView class_creater, class_admin, class_header, class_member;

	/**
	 * Open ClassMemberManagerActivity for the admin or the header group; getView hides them for
	 * viewers without the needed rights.
	 */
	private ImageView class_admin_control, class_header_control;

	/**
	 * One list view per role group; after each load, a list view is hidden when its adapter has no
	 * rows.
	 */
	private MyListView class_creater_listview, class_admin_listview,
			class_header_listview, class_member_listview;

	/**
	 * Role buckets, refilled from dataList after each successful load. The adapters hold these
	 * same list objects, so the lists are cleared and refilled in place rather than replaced,
	 * which keeps the adapters pointing at current data.
	 */
	private ArrayList<HashMap<String, String>> creatorList, adminList,
			headerList, memberList;

	/**
	 * One adapter per bucket; all of them get the viewer's identity, which decides which row
	 * buttons appear.
	 */
	private MemberListAdapter creatorAdapter, adminAdapter, headerAdapter,
			memberAdapter;

	/*
	 * isRefresh False代表 不需要刷新数据，仅仅是关闭当前这个Activity
	 * isRefresh True 代表 需要刷新数据
	 */
	private boolean isRefresh = false;

	/**
	 * classId and identity must be read before initView, because initView hands identity to the
	 * adapters and compares it. initView also starts the first load, and initListener needs the
	 * views that initView found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_member_list);

		pu = new PublicUtils(this);
		imageLoader = ImageLoader.getInstance();
		classId = getIntent().getStringExtra("classId");
		identity = getIntent().getStringExtra("identity");
		context = this;
		initView();

		initListener();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.class_member);
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(R.string.add_member);
		network_set_ly = (RelativeLayout) findViewById(R.id.network_set_layout);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		class_member_list_scroll = (ScrollView) findViewById(R.id.class_member_list_scroll);
		class_creater = (TextView) findViewById(R.id.class_creater);
		class_creater_listview = (MyListView) findViewById(R.id.class_creater_listview);
		class_admin = (TextView) findViewById(R.id.class_admin);
		class_admin_control = (ImageView) findViewById(R.id.class_admin_control);
		class_admin_listview = (MyListView) findViewById(R.id.class_admin_listview);
		class_header = (TextView) findViewById(R.id.class_header);
		class_header_control = (ImageView) findViewById(R.id.class_header_control);
		class_header_listview = (MyListView) findViewById(R.id.class_header_listview);
		class_member = (TextView) findViewById(R.id.class_member);
		class_member_listview = (MyListView) findViewById(R.id.class_member_listview);

		// Starts empty, so the manager buttons can pass a list even before the first load
		// finishes.
		dataList = new ArrayList<HashMap<String, String>>();
		creatorList = new ArrayList<HashMap<String, String>>();
		adminList = new ArrayList<HashMap<String, String>>();
		headerList = new ArrayList<HashMap<String, String>>();
		memberList = new ArrayList<HashMap<String, String>>();
		// Each adapter is given the bucket list itself, so later changes to the bucket appear
		// after notifyDataSetChanged.
		creatorAdapter = new MemberListAdapter(creatorList, identity);
		adminAdapter = new MemberListAdapter(adminList, identity);
		headerAdapter = new MemberListAdapter(headerList, identity);
		memberAdapter = new MemberListAdapter(memberList, identity);
		class_creater_listview.setAdapter(creatorAdapter);
		class_admin_listview.setAdapter(adminAdapter);
		class_header_listview.setAdapter(headerAdapter);
		class_member_listview.setAdapter(memberAdapter);

		// A guest or an empty identity may not add members, so the add action is removed.
		if (identity.equals("guest") || identity.equals("")) {
			rightText.setVisibility(View.GONE);
		}
		// First load of the member list, run on the shared Constants.exec executor.
		new ClassMemberListAsyncTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * Attaches the click handlers; every view field it reads must already have been set by
	 * initView.
	 */
	private void initListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Result 2 is set only when members may have changed, so the caller reloads only
				// then.
				if (isRefresh) {
					setResult(2);
				}
				finish();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Request code 1 lets onActivityResult reload the list when this screen returns
				// result 1.
				intent.setClass(context, Class_AddMember_Activity.class);
				intent.putExtra("classId", classId);
				startActivityForResult(intent, 1);
			}
		});
		class_admin_control.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, ClassMemberManagerActivity.class);
				// Passes the full member list, not split by role; "from" tells the manager screen
				// which group to handle.
				intent.putExtra("data", dataList);
				intent.putExtra("from", "admin");
				intent.putExtra("identity", identity);
				intent.putExtra("classId", classId);
				startActivityForResult(intent, 1);
			}
		});

		class_header_control.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, ClassMemberManagerActivity.class);
				intent.putExtra("data", dataList);
				intent.putExtra("identity", identity);
				intent.putExtra("from", "header");
				intent.putExtra("classId", classId);
				startActivityForResult(intent, 1);
			}
		});
		network_set_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 11 and up, this opens the general settings screen; below that, it opens
				// the wireless settings.
				if (Constants.API_LEVEL_11) {// 3.0以上版本
					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the failure views before retrying; the task's progress update then shows
				// the loading view.
				load_fail_layout.setVisibility(View.GONE);
				network_set_ly.setVisibility(View.GONE);

				new ClassMemberListAsyncTask().executeOnExecutor(Constants.exec);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService is called in both onResume and onPause so that page statistics are paired.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the left title image: it reports result 2 only when isRefresh
		// is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRefresh) {
				setResult(2);
			}
			finish();
		}
		// Returns true for back so the key is consumed here; any other key gets the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 for request 1 always reloads the list. Any other combination reloads only when
		// pu.getClassState() is true.
		if (requestCode == 1 && resultCode == 1) {
			Log.d("Msz", "onActivityResult" + requestCode + "  " + resultCode);
			new ClassMemberListAsyncTask().executeOnExecutor(Constants.exec);
		} else {
			if (pu.getClassState()) {
				new ClassMemberListAsyncTask()
						.executeOnExecutor(Constants.exec);
			}
		}
		// Set after any child screen returns, even without a reload, so closing this screen will
		// report result 2.
		isRefresh = true;
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 各分组标题的人数；列表变空时 getView 不再调用，标题由这里更新 */
	private void showCounts() {
		// The owner heading has no count. Example: after one of two admins is revoked,
		// adminList.size() is 1, so the heading reads 班主任(1).
		class_admin.setText("班主任(" + adminList.size() + ")");
		class_header.setText("班委(" + headerList.size() + ")");
		class_member.setText("学员(" + memberList.size() + ")");
	}

	/**
	 * 获取班级成员列表
	 */
	class ClassMemberListAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Stays null when there is no response or parsing fails before it is read, which is why
		 * onPostExecute tests it with "2001".equals(code).
		 */
		String code;
		/**
		 * Built on the background thread and handed to dataList only in onPostExecute, so the
		 * displayed lists change only on the UI thread.
		 */
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		String msg = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			// Value 1 makes onProgressUpdate show the loading view on the UI thread before the
			// request goes out.
			publishProgress(1);
			try {
				String URLstr = "https://school-api.example/Mobile/Index/getClassMemberListAction";
				// Arguments alternate between key and value: member id, both OAuth tokens, device
				// id, and classId.
				String jsonStrDes = new CCM_File_down_up().post(URLstr, "mid", pu.getUid() + "",
						"oauth_token", pu.getOauth_token(), "oauth_token_secret",
						pu.getOauth_token_secret(), "deviceId", pu.getImeiNum(),
						"classId", classId);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decoded with Decrypt_Utils before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode(
							"DECRYPT_KEY_PLACEHOLDER", jsonStrDes);
					Log.i("wsz", "班级成员列表信息:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					// getString throws if code or msg is missing; the catch block then turns the
					// load into a failure.
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");

					// "1000" is the success code. A reply with no data key still succeeds, with an
					// empty list.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String dataObject = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(dataObject);
							// Each entry must carry role, userFace, userId and userName; if any
							// one is missing, getString throws and the whole load fails.
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String role = jsonObject.getString("role");// 用户身份
								String userFace = jsonObject
										.getString("userFace");// 用户头像
								String userId = jsonObject.getString("userId");
								String userName = jsonObject
										.getString("userName");// 用户名称

								hashMap.put("role", role);
								hashMap.put("userFace", userFace);
								hashMap.put("userId", userId);
								hashMap.put("userName", userName);
								arrayList.add(hashMap);
							}
						}

					}
					isSuccess = code.equals("1000");
				} else {
					isSuccess = false;
				}

			} catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			}

			return isSuccess;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
			// Only the value 1 is ever published, and it shows the loading view.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view work when the Activity is already finishing.
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					class_member_list_scroll.setVisibility(View.VISIBLE);
					// The fresh list replaces dataList, which the manager buttons send on. Entries
					// go to buckets by role: owner, admin and header get their own lists, and any
					// other role goes to memberList. For example, roles [owner, admin, student]
					// give one entry each to creatorList, adminList and memberList.
					dataList = arrayList;
					creatorList.clear();
					adminList.clear();
					headerList.clear();
					memberList.clear();
					for (int i = 0; i < dataList.size(); i++) {
						HashMap<String, String> memberMap = dataList.get(i);
						if (memberMap.get("role").equals("owner")) {
							creatorList.add(memberMap);
						} else if (memberMap.get("role").equals("admin")) {
							adminList.add(memberMap);
						} else if (memberMap.get("role").equals("header")) {
							headerList.add(memberMap);
						} else {
							memberList.add(memberMap);
						}
					}
					// Every adapter is notified, and showCounts also updates the headings of
					// groups whose lists are now empty.
					creatorAdapter.notifyDataSetChanged();
					adminAdapter.notifyDataSetChanged();
					headerAdapter.notifyDataSetChanged();
					memberAdapter.notifyDataSetChanged();
					showCounts();

					// Hides each empty group's list view so that no blank list is left under its
					// heading.
					if (creatorAdapter.getCount() == 0) {
						class_creater_listview.setVisibility(View.GONE);
					} else {
						class_creater_listview.setVisibility(View.VISIBLE);
					}
					if (adminAdapter.getCount() == 0) {
						class_admin_listview.setVisibility(View.GONE);
					} else {
						class_admin_listview.setVisibility(View.VISIBLE);
					}
					if (headerAdapter.getCount() == 0) {
						class_header_listview.setVisibility(View.GONE);
					} else {
						class_header_listview.setVisibility(View.VISIBLE);
					}
					if (memberAdapter.getCount() == 0) {
						class_member_listview.setVisibility(View.GONE);
					} else {
						class_member_listview.setVisibility(View.VISIBLE);
					}
					network_set_ly.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					no_info_layout.setVisibility(View.GONE);
					load_fail_button.setVisibility(View.GONE);
				} else {
					// Codes 2001 and 2004 send the user to log in again through
					// DialogUtil.restartLogin; the failure views are still shown.
					if ("2001".equals(code) || "2004".equals(code)) {
						DialogUtil.restartLogin(context);
					}
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_ly.setVisibility(View.VISIBLE);
					load_fail_button.setVisibility(View.VISIBLE);
					// The server's msg is shown when it has one; otherwise a generic network-error
					// toast appears.
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "网络请求错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	/**
	 * Shared by all four groups. Besides its rows, it also writes the outer headings and the
	 * control images from inside getView.
	 */
	class MemberListAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> classMemberList;
		String identity;

		MemberListAdapter(ArrayList<HashMap<String, String>> dataList,
				String identity) {
			classMemberList = dataList;
			this.identity = identity;
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return classMemberList.get(position);
		}

		@Override
		public int getCount() {
			return classMemberList.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup group) {
			ViewHolder holder;
			// A recycled row reuses its ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_class_member_list, null);
				holder = new ViewHolder();
				holder.memberImg = (ImageView) convertView
						.findViewById(R.id.member_img);
				holder.memberName = (TextView) convertView
						.findViewById(R.id.member_name);
				holder.memberButton = (Button) convertView
						.findViewById(R.id.member_control);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> hashMap = classMemberList.get(position);
			String userFace = hashMap.get("userFace");
			String userName = hashMap.get("userName");
			final String userId = hashMap.get("userId");
			imageLoader.displayImage(userFace, holder.memberImg,
					ImageLoaderOptions.headerOptions);
			holder.memberName.setText(userName);
			// Resets the button to visible first, because a recycled row may have been hidden for
			// a different member.
			holder.memberButton.setVisibility(View.VISIBLE);
			// An owner row never has a button. An admin row gets revoke-director, a header row
			// revoke-committee, and every other row remove-from-class. In each case the button is
			// hidden when userName equals the first creator's userName.
			if (hashMap.get("role").equals("owner")) {
				holder.memberButton.setVisibility(View.GONE);
			} else if (hashMap.get("role").equals("admin")) {
				class_admin.setText("班主任(" + adminList.size() + ")");
				holder.memberButton.setText(R.string.revocation_director);
				if (userName.equals(creatorList.get(0).get("userName"))) {
					holder.memberButton.setVisibility(View.GONE);
				}
			} else if (hashMap.get("role").equals("header")) {
				class_header.setText("班委(" + headerList.size() + ")");
				holder.memberButton.setText(R.string.revocation_committee);
				if (userName.equals(creatorList.get(0).get("userName"))) {
					holder.memberButton.setVisibility(View.GONE);
				}
			} else {
				class_member.setText("学员(" + memberList.size() + ")");
				holder.memberButton.setText(R.string.re_class);
				if (userName.equals(creatorList.get(0).get("userName"))) {
					holder.memberButton.setVisibility(View.GONE);
				}
			}
			// The viewer's identity overrides the choices above. A header viewer sees no admin
			// control and can act only on header and member rows. A member, guest or empty
			// identity sees no buttons or controls at all. Any other identity keeps the role-based
			// choice.
			if (identity.equals("header")) {
				class_admin_control.setVisibility(View.GONE);
				if (hashMap.get("role").equals("admin")
						|| hashMap.get("role").equals("owner")) {
					holder.memberButton.setVisibility(View.GONE);
				} else {
					holder.memberButton.setVisibility(View.VISIBLE);
				}
			} else if (identity.equals("member") || identity.equals("guest")
					|| identity.equals("")) {
				class_admin_control.setVisibility(View.GONE);
				class_header_control.setVisibility(View.GONE);
				holder.memberButton.setVisibility(View.GONE);
			}
			// Opens the member's info screen, using the userId captured for this row.
			holder.memberImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(context, Members_Of_ClassInfo_Activity.class);
					intent.putExtra("classId", classId);
					intent.putExtra("from", "memberlist");
					intent.putExtra("userid", userId);
					intent.putExtra("publicCourse", "0");
					startActivity(intent);
				}
			});

			// The click handler reads this holder's current button label to decide which action to
			// confirm.
			final ViewHolder clickHolder = holder;
			holder.memberButton.setOnClickListener(new View.OnClickListener() {
				CustomNewDialog customNewDialog;

				@Override
				public void onClick(View arg0) {
					customNewDialog = new CustomNewDialog(context);
					// The action is chosen by matching the button label against the string
					// resources that getView used to set it.
					if (clickHolder.memberButton.getText().equals(
							getResources().getString(
									R.string.revocation_director))) {
						customNewDialog.setMessage("确定撤销吗？");
						customNewDialog.show();
						customNewDialog
								.setRightClick(new android.view.View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										isRefresh = true;
										setResult(2);
										// position indexes this adapter's list, so
										// adminList.get(position) is the tapped admin; "1" marks a
										// director revoke.
										new RevokePositionAsynctask(adminList
												.get(position).get("userId"),
												String.valueOf(1), position)
												.executeOnExecutor(Constants.exec);
										customNewDialog.cancel();
									}
								});
					} else if (clickHolder.memberButton.getText().equals(
							getResources().getString(
									R.string.revocation_committee))) {
						customNewDialog.setMessage("确定撤销吗？");
						customNewDialog.show();
						customNewDialog
								.setRightClick(new android.view.View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										isRefresh = true;
										setResult(2);
										// In the header adapter, position indexes headerList; "2"
										// marks a committee revoke.
										new RevokePositionAsynctask(headerList
												.get(position).get("userId"),
												String.valueOf(2), position)
												.executeOnExecutor(Constants.exec);
										customNewDialog.cancel();
									}
								});
					} else if (clickHolder.memberButton.getText().equals(
							getResources().getString(R.string.re_class))) {

						customNewDialog.setMessage("确定移出班级吗？");
						customNewDialog.show();
						customNewDialog
								.setRightClick(new android.view.View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										isRefresh = true;
										setResult(2);
										// In the member adapter, position indexes memberList, and
										// the same index is used to drop the row on success.
										new RemoveClassMemberAction(memberList
												.get(position).get("userId"),
												position)
												.executeOnExecutor(Constants.exec);
										customNewDialog.cancel();
									}
								});
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView memberImg;
			TextView memberName;
			Button memberButton;
		}
	}

	/**
	 * 撤销职位
	 */
	private class RevokePositionAsynctask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * "position" holds "1" for admin or "2" for header; it is sent to the server and also
		 * selects the local list. index is the adapter position captured when the row was tapped.
		 */
		String memberId = "";
		String position = "";
		String msg = "";
		int index;

		public RevokePositionAsynctask(String memberId, String position,
				int index) {
			this.memberId = memberId;
			this.position = position;
			this.index = index;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up().revokePositionAction(
						String.valueOf(pu.getUid()), pu.getOauth_token(),
						pu.getOauth_token_secret(), pu.getImeiNum(), classId,
						memberId, position);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"DECRYPT_KEY_PLACEHOLDER", jsonStrDes);
					Log.v("info", "撤销" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");

					// Success depends only on code 1000; the data key is only logged.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							Log.e("info", "doInBackground: 成功");
						}

					}
					isSuccess = code.equals("1000");
				} else {
					isSuccess = false;
				}
			} catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			}

			return isSuccess;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Shows the loading view for any progress value.
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				PublicUtils.showToast(context, "撤销成功", Toast.LENGTH_SHORT);
				if (position.equals("1")) {
					// Example: revoking index 0 of adminList [A, B] leaves [B]. A's role becomes
					// member and A is appended to memberList, so A's row then shows the
					// remove-from-class button.
					HashMap<String, String> adminHashMap = adminList.remove(index);
					adminHashMap.put("role", "member");
					memberList.add(adminHashMap);
				} else if (position.equals("2")) {
					HashMap<String, String> headerHashMap = headerList.remove(index);
					headerHashMap.put("role", "member");
					memberList.add(headerHashMap);
				}
				// All four adapters are notified, because the moved entry changes two groups.
				showCounts();
				creatorAdapter.notifyDataSetChanged();
				adminAdapter.notifyDataSetChanged();
				headerAdapter.notifyDataSetChanged();
				memberAdapter.notifyDataSetChanged();
				isRefresh = true;
				setResult(2);
			} else {
				PublicUtils.showToast(context, "撤销失败", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 移出班级成员
	 */
	public class RemoveClassMemberAction extends
			AsyncTask<String, Integer, Boolean> {

		String msg = "";
		String userId = "";
		/**
		 * Index into memberList, captured when the row was tapped.
		 */
		int postition;

		public RemoveClassMemberAction(String userId, int position) {
			this.userId = userId;
			this.postition = position;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			publishProgress(1);

			try {
				String jsonStrDes = new CCM_File_down_up().removeClassMemberAction(
						String.valueOf(pu.getUid()), pu.getOauth_token(),
						pu.getOauth_token_secret(), pu.getImeiNum(), classId,
						userId);

				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"DECRYPT_KEY_PLACEHOLDER", jsonStrDes);
					Log.v("wsz", "移出" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");

					// Unlike a revoke, success here also needs a data key; code 1000 without data
					// counts as a failure.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							Log.e("wsz", "doInBackground: 成功");
							isSuccess = true;
						}
					}
				} else {
					isSuccess = false;
				}
			} catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			}

			return isSuccess;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// Drops the row by its tapped index, then refreshes the headings and every
				// adapter.
				memberList.remove(postition);
				showCounts();
				creatorAdapter.notifyDataSetChanged();
				adminAdapter.notifyDataSetChanged();
				headerAdapter.notifyDataSetChanged();
				memberAdapter.notifyDataSetChanged();
				PublicUtils.showToast(context, "移出成功", Toast.LENGTH_SHORT);
				isRefresh = true;
				setResult(2);
			} else {
				PublicUtils.showToast(context, "移出失败", Toast.LENGTH_SHORT);

			}
		}

	}
}

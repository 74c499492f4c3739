/*
 * Shows the class members handed in by the caller and lets the viewer appoint or revoke head
 * teachers or committee members, with one row and one button per member. The caller's identity and
 * the from mode decide, per row, whether the button offers appoint or revoke and for which role.
 * The button's current label then picks the confirmation text and the server task a tap starts.
 * Each task calls the server off the main thread, and only on success rewrites that member's role
 * in the shared list and redraws it, so the labels follow the new role. Any success sets
 * isRefresh, which makes both exits finish with result code 1.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ClassMemberManagerActivity extends Activity{
	private Context context = null;
	private ArrayList<HashMap<String,String>> classMemberList = null;
	private MyListView class_member_manager_listview;
	private classMemberManagerAdapter classMemberManagerAdapter;
	private LinearLayout jiazai_layout,no_info_layout,load_fail_layout;
	private ImageLoader imageLoader = null;
	private Button load_fail_button;
	private TextView class_member_manager_text,title;
	private ImageView leftImage;
	private PublicUtils pu = null;
	/**
	 * classId names the class in every server call. identity is the viewer's own role, and from
	 * selects head-teacher mode ("admin") or committee mode ("header"). getView calls equals on
	 * identity and from, so the caller must send both extras.
	 */
	private String classId = "",identity = "",from = "";
	/**
	 * Set by any accepted appoint or revoke and read on exit to decide whether to return result
	 * code 1, so the caller knows to reload.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_member_manager);

		context = this;
		pu = new PublicUtils(context);
		imageLoader = ImageLoader.getInstance();
		classId = getIntent().getStringExtra("classId");
		// The list is used as passed: setRole edits these maps in place, and getCount calls size
		// on it, so the caller must supply the data extra.
		classMemberList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("data");
		from = getIntent().getStringExtra("from");
		identity = getIntent().getStringExtra("identity");
		initView();
		initListener();
	}

	
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		
		title.setText(R.string.per_manage);
		//加载
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		//加载失败
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		//没有动态信息
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		//加载失败按钮
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		//成员数量
		class_member_manager_text = (TextView) findViewById(R.id.class_member_manager_text);
		class_member_manager_listview = (MyListView) findViewById(R.id.class_member_manager_listview);
		classMemberManagerAdapter = new classMemberManagerAdapter();
		class_member_manager_listview.setAdapter(classMemberManagerAdapter);
	}

	
	private void initListener() {
		//返回
		leftImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// Result 1 is set only after a change was accepted; otherwise the activity
				// finishes with the default cancelled result.
				if (isRefresh) {
					setResult(1);
				}
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause so the statistics service can time this page.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	//监听返回键的值
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Mirrors the title-bar back image, so both ways out report changes the same way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			if (isRefresh) {
				setResult(1);
			}
			finish();  
		}  
		// Back is consumed here; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	} 
	//班级管理Listview适配器
	class classMemberManagerAdapter extends BaseAdapter{
		
		class ViewHolder
		{
			ImageView memberImg;
			TextView memberName;
			Button memberButton;
		}
		/**
		 * Owner's userId, recorded when the owner's row is drawn and kept across calls; a row
		 * whose userId matches it gets its button hidden.
		 */
		private String createrId;
		@Override
		public int getCount() {
			return classMemberList.size();
		}

		@Override
		public Object getItem(int position) {
			return classMemberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_class_member_list,null);
				viewHolder = new ViewHolder();
				viewHolder.memberImg = (ImageView) convertView.findViewById(R.id.member_img);
				viewHolder.memberName = (TextView) convertView.findViewById(R.id.member_name);
				viewHolder.memberButton = (Button) convertView.findViewById(R.id.member_control);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Refreshed on each row draw so the count follows the list; with 5 members it reads
			// 全部成员 (5).
			class_member_manager_text.setText("全部成员"+" ("+classMemberList.size()+")");
			final HashMap<String,String> hashMap = classMemberList.get(position);
			// Because createrId persists between calls, rows drawn after the owner's row compare
			// against the stored owner id.
			if (classMemberList.get(position).get("role").equals("owner")) {
				createrId = classMemberList.get(position).get("userId");
			}
			
			final String role = hashMap.get("role");
			String userFace = hashMap.get("userFace");
			String userName = hashMap.get("userName");
			final String userId = hashMap.get("userId");
			imageLoader.displayImage(userFace, viewHolder.memberImg,
					ImageLoaderOptions.headerOptions);
			viewHolder.memberName.setText(userName);
			//判断是不是创建者
			
			if (userId.equals(createrId)) {
				viewHolder.memberButton.setVisibility(View.GONE);
			}
			
			//判断调用这个activity的身份
			//如果是创建者或者管理员进来
			if (identity.equals("owner")|| identity.equals("admin")) {
				// Owners and admins manage head teachers in admin mode and committee members in
				// header mode; owner rows get no button in either mode, and admin rows get none in
				// header mode.
				if (from.equals("admin")) {
					//代表班主任
					if (role.equals("admin")) {
						viewHolder.memberButton.setVisibility(View.VISIBLE);
						viewHolder.memberButton.setText(R.string.revocation_director);
						viewHolder.memberButton.setBackgroundResource(R.drawable.round_red);
					}else if (role.equals("header")||role.equals("member")) {
						// 可以设置班主任
						viewHolder.memberButton.setVisibility(View.VISIBLE);
						viewHolder.memberButton.setText(R.string.appoint_director);
						viewHolder.memberButton.setBackgroundResource(R.drawable.round_blue);
					}else if (role.equals("owner")) {
						viewHolder.memberButton.setVisibility(View.GONE);
					}
				}else if (from.equals("header")) {
					//代表班委
					if (role.equals("header")) {
						//可以撤销班委
						viewHolder.memberButton.setVisibility(View.VISIBLE);
						viewHolder.memberButton.setText(R.string.revocation_committee);
						viewHolder.memberButton.setBackgroundResource(R.drawable.round_red);
					}else if (role.equals("member")) {
						//可以     设置为班委
						viewHolder.memberButton.setVisibility(View.VISIBLE);
						viewHolder.memberButton.setText(R.string.appoint__committee);
						viewHolder.memberButton.setBackgroundResource(R.drawable.round_blue);
					}else if (role.equals("owner")||role.equals("admin")) {
						viewHolder.memberButton.setVisibility(View.GONE);
					}
				}
			}else if (identity.equals("header")) {
				//班委登录才进入设置班委界面
				if (from.equals("header")) {
					// A committee member can manage only committee members and only in header
					// mode; when from is admin this branch sets nothing on the button.
					if (role.equals("header")) {
						//可以撤销班委
						viewHolder.memberButton.setVisibility(View.VISIBLE);
						viewHolder.memberButton.setText(R.string.revocation_committee);
						viewHolder.memberButton.setBackgroundResource(R.drawable.round_red);
					}else if (role.equals("member")) {
						//可以     设置为班委
						viewHolder.memberButton.setVisibility(View.VISIBLE);
						viewHolder.memberButton.setText(R.string.appoint__committee);
						viewHolder.memberButton.setBackgroundResource(R.drawable.round_blue);
					}else if (role.equals("owner")||role.equals("admin")) {
						viewHolder.memberButton.setVisibility(View.GONE);
					}
				}
			}
			// Final copy so the click listener can read the button's current label, which selects
			// the action.
			final ViewHolder holder = viewHolder ;
			// A new listener replaces the one left on a recycled view each time a row is bound, so
			// position always refers to the row bound now.
			viewHolder.memberButton.setOnClickListener(new OnClickListener() {
				
				CustomNewDialog customNewDialog ;
				@Override
				public void onClick(View v) {
					customNewDialog = new CustomNewDialog(context);
					//如果是撤销
					if (holder.memberButton.getText().equals(getResources().getString(R.string.revocation_director))) {
						customNewDialog.setMessage("确定撤销吗？");
						customNewDialog.show();
						customNewDialog.setRightClick(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The second argument is 1 for the head-teacher role, which pairs
								// with revocation_director. Committee actions pass 2.
								// The task changes the role in the shared map and redraws the list
								// only once the server accepts, which flips the button label.
								new RevokePositionAsynctask(classMemberList.get(position).get("userId"), String.valueOf(1))
								.executeOnExecutor(Constants.exec);
								customNewDialog.cancel();
							}
						});
					}else if (holder.memberButton.getText().equals(getResources().getString(R.string.revocation_committee))) {
						customNewDialog.setMessage("确定撤销吗？");
						customNewDialog.show();
						customNewDialog.setRightClick(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Position 2 selects the committee role, matching the
								// revocation_committee label that was tapped.
								new RevokePositionAsynctask(classMemberList.get(position).get("userId"), String.valueOf(2))
								.executeOnExecutor(Constants.exec);
								customNewDialog.cancel();
							}
						});
					}else if (holder.memberButton.getText().equals(getResources().getString(R.string.appoint_director))) {
						customNewDialog.setMessage("确定设为班主任吗？");
						customNewDialog.show();
						customNewDialog.setRightClick(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// On success SetPositionAsynctask stores role admin for this
								// member, so after the redraw the row shows revocation_director.
								new SetPositionAsynctask(classMemberList.get(position).get("userId"), String.valueOf(1))
								.executeOnExecutor(Constants.exec);
								customNewDialog.cancel();
							}
						});
					}else if (holder.memberButton.getText().equals(getResources().getString(R.string.appoint__committee))) {
						customNewDialog.setMessage("确定设为班委吗？");
						customNewDialog.show();
						customNewDialog.setRightClick(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								new SetPositionAsynctask(classMemberList.get(position).get("userId"), String.valueOf(2))
								.executeOnExecutor(Constants.exec);
								customNewDialog.cancel();
							}
						});
					}
				}
			});
			return convertView;
		}
	}


	/** The role of the member with this userId, changed once the server has accepted it. */
	private void setRole(String memberId, String role) {
		// Every map with a matching userId is changed, so duplicates all update; an id that
		// matches nothing leaves the list unchanged.
		for (HashMap<String, String> member : classMemberList) {
			if (member.get("userId").equals(memberId)) {
				member.put("role", role);
			}
		}
	}

	/**
	 * Appoints memberId to position ("1" head teacher, "2" committee) on the server, shows the
	 * loading layout while waiting, and on success updates the role locally and redraws.
	 */
	private class SetPositionAsynctask extends AsyncTask<String, Integer, Boolean>{
		String memberId = "";
		String position = "" ;
		String msg = "";
		public SetPositionAsynctask(String memberId,String position) {
			this.memberId = memberId;
			this.position = position;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false ;
			// publishProgress makes onProgressUpdate show the loading layout on the main thread
			// while the request runs.
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up().setPositionAction(String.valueOf(pu.getUid()), 
						pu.getOauth_token(), pu.getOauth_token_secret(), pu.getImeiNum(), classId,memberId,position);
				// An empty response counts as failure without any parsing.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", jsonStrDes);
					Log.v("wsz", "设置"+jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs both code 1000 and a data key; a missing code or msg key makes
					// getString throw JSONException, which the catch below turns into failure.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							Log.e("info", "doInBackground: 成功");
							flag = true;
						}
					}
				}else{
					flag = false ;
				}
			} catch (Exception e) {
				flag = false  ;
				e.printStackTrace();
			}
			return flag ;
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
				isRefresh = true;
				pu.showToast(context, "设置成功", Toast.LENGTH_SHORT);
				// Maps the position to the role the adapter checks: "1" gives admin and anything
				// else gives header, so a member appointed with "2" now shows the revoke-committee
				// button.
				setRole(memberId, position.equals("1") ? "admin" : "header");
				classMemberManagerAdapter.notifyDataSetChanged();
			}else{
				pu.showToast(context, "设置失败", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Same request, decoding and success test as SetPositionAsynctask, but it revokes; on success
	 * the member always drops back to role member.
	 */
	private class RevokePositionAsynctask extends AsyncTask<String, Integer, Boolean>{
		String memberId = "";
		String position = "" ;
		String msg = "";
		public RevokePositionAsynctask(String memberId,String position) {
			this.memberId = memberId;
			this.position = position;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false ;
			try {
				// position is 1 or 2 depending on which revoke label was tapped, telling the
				// server which role to remove.
				String jsonStrDes = new CCM_File_down_up().revokePositionAction(String.valueOf(pu.getUid()), 
						pu.getOauth_token(), pu.getOauth_token_secret(), pu.getImeiNum(), classId,memberId,position);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", jsonStrDes);
					Log.v("info", "撤销"+jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							Log.e("info", "doInBackground: 成功");
							flag = true;
						}
					}
				}else{
					flag = false ;
				}
			} catch (Exception e) {
				flag = false  ;
				e.printStackTrace();
			}
			return flag ;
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
				pu.showToast(context, "撤销成功", Toast.LENGTH_SHORT);
				// Resetting to member makes the row offer the matching appoint button again once
				// notifyDataSetChanged redraws it.
				setRole(memberId, "member");
				classMemberManagerAdapter.notifyDataSetChanged();
				isRefresh = true;
				jiazai_layout.setVisibility(View.GONE);
			}else{
				pu.showToast(context, "撤销失败", Toast.LENGTH_SHORT);
			}
		}
	}
	
	
}

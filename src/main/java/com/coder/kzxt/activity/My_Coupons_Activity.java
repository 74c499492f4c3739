/*
 * Shows the coupons handed over by the caller and returns the one tapped. The list and the index
 * of the current choice arrive as intent extras. The inline adapter shows each coupon's value and
 * marks only the row at that index. Tapping a row finishes with result code 1 and carries the row
 * index and the coupon object back.
 */
package com.coder.kzxt.activity;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.entity.TargetResult.DataBean.CouponsBean;

/**
 * 选择优惠券：列出可用优惠券（Beans），标出已选的一张（Position），点一张返回 resultCode 1，带 position 和 bean
 */
public class My_Coupons_Activity extends Activity {
	private List<CouponsBean> beans;
	/**
	 * Index into beans of the coupon already chosen. It is -1 when the extra is absent, so no row
	 * is marked.
	 */
	private int selected;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_list);
		// The extra must be a serializable List of CouponsBean. The cast is unchecked, and a
		// missing extra leaves beans null.
		beans = (List<CouponsBean>) getIntent().getSerializableExtra("Beans");
		selected = getIntent().getIntExtra("Position", -1);
		((TextView) findViewById(R.id.title)).setText(R.string.order_coupon);
		findViewById(R.id.leftImage).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setEmptyView(findViewById(R.id.no_info_layout));
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				// A null list counts as empty, which brings up the no_info_layout empty view.
				return beans == null ? 0 : beans.size();
			}

			public Object getItem(int position) {
				return beans.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_coupons, parent, false);
				}
				((TextView) convertView.findViewById(R.id.money)).setText("¥ " + beans.get(position).getValue());
				// Visibility is set both ways on every bind because rows are recycled; otherwise a
				// reused row could keep a stale mark.
				convertView.findViewById(R.id.type_text).setVisibility(position == selected ? View.VISIBLE : View.GONE);
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position is the index in the list that was passed in, so the caller can send it
				// back as Position to keep the mark next time.
				data.putExtra("position", position);
				data.putExtra("bean", beans.get(position));
				setResult(1, data);
				finish();
			}
		});
	}
}

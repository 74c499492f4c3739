/*
 * Lists related courses or services on the order confirm screen, each with a checkbox, and tracks
 * which ones are ticked. The ticked state lives in a boolean array parallel to items. A checkbox
 * click writes its slot and then calls SubmitOrderActivity.updateOrderList with the item's target
 * type. The getSelect methods then give the count, the summed price and the comma-joined target
 * ids of the ticked items.
 */
package com.coder.kzxt.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.R;
import com.coder.kzxt.activity.SubmitOrderActivity;
import com.coder.kzxt.entity.TargetResult.DataBean.PurchaseInfoBean;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单确认中可一起购买的相关课程或服务，勾选后更新订单价格
 */
public class SubmitOrderAdapter extends BaseAdapter {
	private SubmitOrderActivity activity;
	private List<PurchaseInfoBean> items;
	/**
	 * Sized once from items in the constructor and indexed by position. items must not change size
	 * afterwards, or indexes will no longer line up.
	 */
	private boolean[] selected;

	public SubmitOrderAdapter(SubmitOrderActivity activity, List<PurchaseInfoBean> items) {
		this.activity = activity;
		this.items = items;
		selected = new boolean[items.size()];
	}

	/**
	 * Counts ticked slots; the result is 0 when nothing is ticked or the list is empty.
	 */
	public int getSelectNum() {
		int num = 0;
		for (boolean s : selected) {
			if (s) {
				num++;
			}
		}
		return num;
	}

	public double getSelectPrice() {
		double price = 0;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				// Prices are parsed on each call, and a non-numeric price throws
				// NumberFormatException. Example: ticked prices "9.9" and "20" sum to 29.9,
				// subject to double rounding.
				price += Double.parseDouble(items.get(i).getPrice());
			}
		}
		return price;
	}

	/** 选中商品的id，逗号分隔 */
	public String getSelectIds() {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				// A comma goes before every id except the first. Example: ticking items with
				// targetId 12 and 35 gives "12,35"; nothing ticked gives "".
				ids.append(ids.length() == 0 ? "" : ",").append(items.get(i).getTargetId());
			}
		}
		return ids.toString();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_service_check, parent, false);
		}
		// A service row (TARGET_TYPE_SERVICE) shows "发布人: " plus its source; any other target type
		// shows lessonNum and the course-hours string.
		final PurchaseInfoBean item = items.get(position);
		ImageLoader.getInstance().displayImage(item.getCoverImage(), (ImageView) convertView.findViewById(R.id.course_img),
				ImageLoaderOptions.courseOptions);
		((TextView) convertView.findViewById(R.id.course_name_text)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.course_publishName)).setText(TextUtils.equals(item.getTargetType(), SubmitOrderActivity.TARGET_TYPE_SERVICE)
				? "发布人: " + item.getSource() : item.getLessonNum() + " " + activity.getResources().getString(R.string.course_hours));
		PublicUtils.setCoursePrice(activity, (TextView) convertView.findViewById(R.id.coursePrice), item.getPrice());
		CheckBox check = (CheckBox) convertView.findViewById(R.id.orderCheck);
		// The tick comes from the array, not from the recycled checkbox's own state, so a reused
		// row shows the right value.
		check.setChecked(selected[position]);
		// A new listener is set on each bind, so it captures the position and item of the row
		// shown now.
		check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The array is written before the activity is called, so anything updateOrderList
				// reads through the getSelect methods already includes this change.
				selected[position] = ((CheckBox) v).isChecked();
				activity.updateOrderList(item.getTargetType());
			}
		});
		return convertView;
	}
}

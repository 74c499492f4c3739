/*
 * Feeds an order's items into a list, one row per item with picture, title, a source line and a
 * price. Rows are recycled and every field is rewritten on each bind. Pictures load through the
 * shared ImageLoader with the course options, and PublicUtils formats the price text.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.R;
import com.coder.kzxt.entity.OrderBean.ItemListBean;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单详情中的商品列表
 */
public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	private List<ItemListBean> items;

	public OrderDetailAdapter(Context context, List<ItemListBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// items must not be null. The list is held by reference, so its owner changes it and then
		// notifies the adapter.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mycourseorder, parent, false);
		}
		ItemListBean item = items.get(position);
		ImageLoader.getInstance().displayImage(item.getPicture(), (ImageView) convertView.findViewById(R.id.course_img),
				ImageLoaderOptions.courseOptions);
		((TextView) convertView.findViewById(R.id.course_name_text)).setText(item.getTitle());
		String source = item.getSource();
		// Example with source S: publicCourse "0" and type "2" give "发布人: S"; publicCourse "0"
		// with another type gives S, a space and the course-hours string; any other publicCourse
		// shows S unchanged.
		if (TextUtils.equals(item.getPublicCourse(), "0")) {// 非公开课：服务显示发布人，课程显示课时
			source = TextUtils.equals(item.getType(), "2") ? "发布人: " + source
					: source + " " + context.getResources().getString(R.string.course_hours);
		}
		((TextView) convertView.findViewById(R.id.course_publishName)).setText(source);
		PublicUtils.setCoursePrice(context, (TextView) convertView.findViewById(R.id.coursePrice), item.getPrice());
		return convertView;
	}
}

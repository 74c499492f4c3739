/*
 * Lists option strings for a picker and appends a unit to entries made only of digits. The unit
 * starts empty and is set through setType. After setting it, refresh the list so existing rows
 * pick up the unit.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.coder.kzxt.activity.R;

import java.util.List;

/**
 * 点名时间、签到范围的选择列表，数字后显示单位
 */
public class SignDialogAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;
	private String type = "";// 单位

	public SignDialogAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_single_textview, parent, false);
		}
		String value = data.get(position);
		((TextView) convertView.findViewById(R.id.type_text)).setText(TextUtils.isDigitsOnly(value) ? value + type : value);
		return convertView;
	}
}

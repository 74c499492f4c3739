/*
 * Shows the names of BaseString entries as a drop-down and highlights one of them. selectPosition
 * holds the highlighted index; setSelectPosition sets it and getSelectString returns its name. The
 * highlighted row gets the theme color and a visible tick icon; the other rows get black text and
 * a hidden icon.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.coder.kzxt.activity.R;
import com.coder.kzxt.entity.BaseString;

import java.util.List;

/**
 * 标题下拉的选择列表，标出当前选中的一项
 */
public class TitleChooseVarietyAdapter extends BaseAdapter {
	private Context context;
	private List<BaseString> data;
	/**
	 * Starts at 0, so the first entry is highlighted until setSelectPosition is called.
	 */
	private int selectPosition;

	public TitleChooseVarietyAdapter(Context context, List<BaseString> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Only stores the index; call notifyDataSetChanged afterwards so the rows repaint.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public String getSelectString() {
		// Throws IndexOutOfBoundsException if data is empty or the stored index is out of range.
		return data.get(selectPosition).getName();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.main_list_select_item, parent, false);
		}
		boolean selected = position == selectPosition;
		TextView text = (TextView) convertView.findViewById(R.id.type_text);
		text.setText(data.get(position).getName());
		text.setTextColor(context.getResources().getColor(selected ? R.color.first_theme : R.color.font_black));
		// INVISIBLE keeps the icon's space, so the row text lines up whether or not the row is
		// selected.
		convertView.findViewById(R.id.type_iv).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}

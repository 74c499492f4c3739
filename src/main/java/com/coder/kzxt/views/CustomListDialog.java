/*
 * Dialog in the custom_dialog style whose layout holds a single ListView; callers get that view
 * through getListView to attach an adapter and item listeners.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import com.coder.kzxt.activity.R;

/** 列表选择对话框 */
public class CustomListDialog extends Dialog {
	private ListView listView;

	public CustomListDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dlg_custom_list);
		listView = (ListView) findViewById(R.id.listview);
	}

	public ListView getListView() {
		return listView;
	}
}

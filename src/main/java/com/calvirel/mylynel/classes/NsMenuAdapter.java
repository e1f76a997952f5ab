/*
 * Feeds the navigation drawer's ListView from one flat list in which header rows and item rows are
 * mixed; addHeader and addItem both append, so rows appear in the order they were added.
 */
package com.calvirel.mylynel.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvirel.mylynel.R;

/**
 * Drawer list of section headers and the items under them. Headers cannot be selected.
 */
public class NsMenuAdapter extends ArrayAdapter<NsMenuItemModel> {

	public NsMenuAdapter(Context context) {
		super(context, 0);
	}

	public void addHeader(String title) {
		add(new NsMenuItemModel(title, true));
	}

	public void addItem(NsMenuItemModel itemModel) {
		add(itemModel);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the ListView recycle header rows only into header rows and item rows
		// only into item rows, which getView relies on.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isHeader ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).isHeader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NsMenuItemModel item = getItem(position);
		// A recycled convertView already has the layout for this row's type, so only a fresh view
		// needs the header-or-row choice.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(
					item.isHeader ? R.layout.ns_menu_row_header : R.layout.ns_menu_row, parent, false);
		((TextView) convertView.findViewById(R.id.menurow_title)).setText(item.title);
		return convertView;
	}
}

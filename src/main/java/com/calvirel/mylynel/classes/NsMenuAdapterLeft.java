/*
 * Adapter for the left drawer list; rows are appended with addItem and drawn in that order, all
 * with one layout.
 */
package com.calvirel.mylynel.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvirel.mylynel.R;

/**
 * Left drawer rows: the icon, the title and the value (medals won, minutes practised).
 */
public class NsMenuAdapterLeft extends ArrayAdapter<NsMenuItemModelLeft> {

	public NsMenuAdapterLeft(Context context) {
		super(context, 0);
	}

	public void addItem(NsMenuItemModelLeft itemModel) {
		add(itemModel);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NsMenuItemModelLeft item = getItem(position);
		// With a single layout any recycled view fits any row, so only the icon and both texts are
		// reset for the new position.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.ns_menu_row_left, parent, false);
		((ImageView) convertView.findViewById(R.id.menurow_icon)).setImageResource(item.iconRes);
		((TextView) convertView.findViewById(R.id.menurow_title)).setText(item.title);
		((TextView) convertView.findViewById(R.id.menurow_value)).setText(item.subtitle);
		return convertView;
	}
}

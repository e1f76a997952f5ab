/*
 * Adapter for the yes/no popup list: rows are added with addItem and kept in that order, each
 * drawn with the three-column row layout.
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
 * Yes/no popup rows in three columns: the word, its YES count and its NO count.
 */
public class popup_stuttering_MenuAdapter extends ArrayAdapter<popup_Stuttering_MenuItemModel> {

	public popup_stuttering_MenuAdapter(Context context) {
		super(context, 0);
	}

	public void addItem(popup_Stuttering_MenuItemModel itemModel) {
		add(itemModel);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		popup_Stuttering_MenuItemModel item = getItem(position);
		// All rows share one layout, so a recycled view only needs its three texts overwritten.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.popup_stuttering_list_row, parent, false);
		((TextView) convertView.findViewById(R.id.popup_word)).setText(item.word);
		((TextView) convertView.findViewById(R.id.popup_yes)).setText(item.yes);
		((TextView) convertView.findViewById(R.id.popup_no)).setText(item.no);
		return convertView;
	}
}

/*
 * Adapter that appends score rows with addItem and draws each with one two-column layout, word
 * then score.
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
 * Score popup rows: each word with its score.
 */
public class popup_MenuAdapter extends ArrayAdapter<popup_MenuItemModel> {

	public popup_MenuAdapter(Context context) {
		super(context, 0);
	}

	public void addItem(popup_MenuItemModel itemModel) {
		add(itemModel);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		popup_MenuItemModel item = getItem(position);
		// Recycled rows share the single layout, so both texts are simply overwritten; the score
		// is shown exactly as the string given.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.popup_list_row, parent, false);
		((TextView) convertView.findViewById(R.id.popup_word)).setText(item.word);
		((TextView) convertView.findViewById(R.id.popup_score)).setText(item.score);
		return convertView;
	}
}

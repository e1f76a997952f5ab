/*
 * Adapter binding each template-popup item to a recycled row: the word text, plus a tick shown or
 * hidden.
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
 * Template popup rows: the word, with a tick when its template is recorded.
 */
public class Gentle_popup_MenuAdapter extends ArrayAdapter<Gentle_popup_MenuItemModel> {

	public Gentle_popup_MenuAdapter(Context context) {
		super(context, 0);
	}

	public void addItem(Gentle_popup_MenuItemModel itemModel) {
		add(itemModel);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Gentle_popup_MenuItemModel item = getItem(position);
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.gentle_popup_list_row, parent, false);
		((TextView) convertView.findViewById(R.id.popup_word)).setText(item.title);
		// INVISIBLE keeps the tick's space so words line up, and null or any value but 1 hides it.
		// Setting visibility both ways stops a recycled row keeping an earlier tick.
		convertView.findViewById(R.id.popup_tick).setVisibility(
				item.checked != null && item.checked == 1 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}

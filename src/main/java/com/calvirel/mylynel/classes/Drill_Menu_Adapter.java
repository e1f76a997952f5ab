/*
 * Array adapter that inflates its own row layout in getView, so the resource id 0 passed to super
 * is never used.
 */
package com.calvirel.mylynel.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvirel.mylynel.R;

/**
 * Drill rows: the drill's title and its 0 to 3 stars.
 */
public class Drill_Menu_Adapter extends ArrayAdapter<Drill_MenuItemModel> {

	public Drill_Menu_Adapter(Context context) {
		super(context, 0);
	}

	public void addItem(Drill_MenuItemModel itemModel) {
		add(itemModel);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Drill_MenuItemModel item = getItem(position);
		// A recycled row is rebound in full, title and rating, so nothing from its previous item
		// stays visible.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.drill_list_row, parent, false);
		((TextView) convertView.findViewById(R.id.menurow_title)).setText(item.title);
		((RatingBar) convertView.findViewById(R.id.drill_stars)).setRating(item.starCount);
		return convertView;
	}
}

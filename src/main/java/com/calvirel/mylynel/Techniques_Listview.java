/*
 * Lists the technique names from the techniques string array, with an action bar whose home button
 * acts as back. Tapping a row opens Packs_Listview and passes the chosen name as the selected_tech
 * extra. initializeArray has to run before _initMenu because it fills techList.
 */
package com.calvirel.mylynel;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.calvirel.mylynel.classes.Tech_MenuItemModel;
import com.calvirel.mylynel.classes.Techniques_Menu_Adapter;

import java.util.ArrayList;

public class Techniques_Listview extends ListActivity {

	public ArrayList<String> techList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.techniques_listview);
		final ActionBar bar = getActionBar();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		bar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_bar_bg));
		getActionBar().setTitle(getString(R.string.tech_title));

		initializeArray();
		_initMenu();
	}

	public void _initMenu() {

		Techniques_Menu_Adapter mAdapter = new Techniques_Menu_Adapter(this);

		for (int i = 0; i < techList.size(); i++) {
			String title = techList.get(i);
			Tech_MenuItemModel mItem = new Tech_MenuItemModel(title);
			mAdapter.addItem(mItem);
		}

		setListAdapter(mAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// The position indexes techList directly, because _initMenu adds the adapter rows in the
		// same order.
		Intent myIntent = new Intent(Techniques_Listview.this,
				Packs_Listview.class);
		myIntent.putExtra(getResources().getString(R.string.selected_tech),
				techList.get(position));
		startActivity(myIntent);

	}

	public void initializeArray() {
		techList = new ArrayList<String>();
		String[] techMenu = this.getResources().getStringArray(
				R.array.techniques);

		for (String item : techMenu) {
			techList.add(item);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}

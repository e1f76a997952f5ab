/*
 * Builds a fixed list of medal rows once, on create. It first runs MedalCalculation's calculations
 * so the flag lists hold current results. It then turns the other medals' preference booleans into
 * the same "1" or "0" flags. Finally it feeds five title, description and flag list triples into
 * one SimpleAdapter.
 */
package com.calvirel.mylynel;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.SimpleAdapter;

import com.calvirel.mylynel.classes.MedalCalculation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every medal of MedalCalculation's lists with its description, earned (tick) or not, after its
 * calculations have run on the stored counters.
 */
public class TrophyWallListView extends ListActivity {

	/**
	 * One map per medal, keyed by the adapter's from-names, filled in the order the groups are
	 * added, which is also the order on screen.
	 */
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.trophy_title));

		MedalCalculation medals = MedalCalculation.getSharedInstance(getApplicationContext());
		// The calculation calls must come before the addRows calls, since the flag lists read
		// below are what they fill.
		medals.liveSessionCalc();
		medals.practiceSessionCalc();
		medals.packsBoughtCalc();
		// Also refreshes socialCountArray from the stored post and referral counts.
		medals.calculateTotalNumberOfMedalsWon();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// These medals have no counter list. Each is a boolean preference under its key in
		// othersArray, and a missing key counts as not earned.
		List<String> others = new ArrayList<String>();
		for (String key : medals.othersArray)
			others.add(prefs.getBoolean(key, false) ? "1" : "0");

		addRows(medals.liveAchievements, medals.desc_liveAchievements, medals.liveSessionsArray);
		addRows(medals.practiceAchievements, medals.desc_practiceAchievements, medals.practiceSessionsArray);
		addRows(medals.packsAchiever, medals.desc_packsAchiever, medals.packsBoughtArray);
		// socialCountArray is an array, so it is wrapped as a fixed-size list view for addRows.
		addRows(medals.socialAchiever, medals.desc_socialAchiever, Arrays.asList(medals.socialCountArray));
		addRows(medals.othersAchiever, medals.desc_othersAchiever, others);

		setListAdapter(new SimpleAdapter(this, rows, R.layout.trophy_row,
				new String[] { "title", "desc", "state", "icon" },
				new int[] { R.id.trophy_title, R.id.trophy_desc, R.id.trophy_state, R.id.trophy_icon }));
	}

	// Flags are "1" for earned (null or "0" otherwise); index i of each list is the same medal.
	private void addRows(List<String> titles, List<String> descs, List<String> flags) {
		// titles sets the count; descs and flags must be at least as long, or get throws.
		for (int i = 0; i < titles.size(); i++) {
			// Calling equals on the literal lets a null flag count as not earned instead of
			// throwing.
			boolean earned = "1".equals(flags.get(i));
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("title", titles.get(i));
			row.put("desc", descs.get(i));
			row.put("state", getString(earned ? R.string.trophy_earned : R.string.trophy_not_earned));
			// 0 names no resource, leaving the icon empty for unearned medals.
			row.put("icon", earned ? R.drawable.icon_tick : 0);
			rows.add(row);
		}
	}
}

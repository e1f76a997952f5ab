/*
 * Hosts a therapy session screen. It reads a word pack chosen through intent extras, puts a
 * ten-entry slice of it into a drawer menu, and shows a technique-specific fragment for the chosen
 * entry in the main content frame. onCreate builds the menu before it shows the first entry,
 * because both that first selection and later drawer taps index into menuList. The drawer rows are
 * two headers, a settings row and then the words, so a tapped position is shifted by three before
 * lookup. A chronometer runs while the screen is visible, and onStop adds the elapsed whole
 * minutes to a running total in the default shared preferences.
 */
package com.calvirel.mylynel;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calvirel.mylynel.classes.NsMenuAdapter;
import com.calvirel.mylynel.classes.NsMenuItemModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TherapyContainer extends FragmentActivity {

	private DrawerLayout mDrawer;
	private FrameLayout rightFrame;
	private ListView mDrawerList_right;
	/**
	 * Static, so every onCreate overwrites the one value shared by all instances of this activity.
	 */
	public static ActionBarDrawerToggle mDrawerToggle;
	NsMenuAdapter adapter;
	/**
	 * Starts empty and stays empty when no drill branch in _initMenu_right matches; selectItem(0)
	 * then throws IndexOutOfBoundsException.
	 */
	private List<String> menuList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the framework
		// throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.therapy_container);
		initialization();

			getActionBar().setDisplayHomeAsUpEnabled(true);
			ActionBar bar = getActionBar();
			bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
			   // Initializing
		        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		        // The shadow is drawn on the end edge, where the drawer toggled by the save action
		        // sits.
		        mDrawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);


		        rightFrame = (FrameLayout) findViewById(R.id.content_frame1);

		        // Must run before selectItem(0) below, because that call reads menuList, which
		        // this call fills.
		        _initMenu_right();
		        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.drawable.ic_drawer,
						R.string.ns_menu_open, R.string.ns_menu_close) {
		        };
		        mDrawer.setDrawerListener(mDrawerToggle);

		        // Only on first creation; after recreation the fragment manager restores the
		        // fragment that was showing.
		        if (savedInstanceState == null) {
		            selectItem(0);
		        }

			stopWatch = (Chronometer) findViewById(R.id.chrono);
			startTime = SystemClock.elapsedRealtime();
			// The base is set to now, so the tick listener's difference counts seconds since the
			// screen opened.
			stopWatch.setBase(SystemClock.elapsedRealtime());
			stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer chronometer) {
					// Gives whole seconds since the base, refreshed on each tick. With a base of
					// 1000 ms and a clock of 126500 ms, this is 125500 / 1000 = 125. startedChrono
					// records that at least one tick has run, and onStop requires that before it
					// saves.
					countUp = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
					startedChrono = true;
				}
			});
			stopWatch.start();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

			// Home acts as back and the save action toggles the drawer; both return true. Other
			// items return the superclass result.
			switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_save:
				boolean drawerOpen1 = mDrawer.isDrawerOpen(rightFrame);
					if (!drawerOpen1){
						mDrawer.openDrawer(rightFrame);
					} else {
						mDrawer.closeDrawer(rightFrame);
					}

				break;
			default:
				return super.onOptionsItemSelected(item);
			}
			return true;
	}



	private void initialization() {
		
	}

	private void _initMenu_right() {


			mDrawerList_right = (ListView) findViewById(R.id.drawer_right);

			adapter = new NsMenuAdapter(this);


			Intent intent =getIntent();
			// These extras must be present: equals is called on them directly, so a missing extra
			// throws NullPointerException.
			String  selectedTechnique =intent.getStringExtra(getResources()
					.getString(R.string.selected_tech));
			String  selectedDrill =intent.getStringExtra(getResources()
					.getString(R.string.selected_drill));
			if(selectedDrill.equals(getResources().getString(R.string.continuants))&&
				selectedTechnique.equals(getResources().getString(R.string.GENTLE))){
				// Each drill takes a fixed slice of ten entries, so the pack needs at least 10, 20
				// or 30 entries for the matching branch. The slice is a view of the whole list.
				menuList = readFromtxt().subList(0, 10);
			}else if(selectedDrill.equals(getResources().getString(R.string.stopP))&&
					selectedTechnique.equals(getResources().getString(R.string.GENTLE))){
				menuList = readFromtxt().subList(10, 20);
			}else if(selectedDrill.equals(getResources().getString(R.string.vowelI))&&
					selectedTechnique.equals(getResources().getString(R.string.GENTLE))){
				menuList = readFromtxt().subList(20, 30);
			}else if(selectedDrill.equals(getResources().getString(R.string.openSpeech)) ){
				menuList=readFromtxt().subList(20, 30);
			}else if(selectedDrill.equals(getResources().getString(R.string.words)) ){
				menuList=readFromtxt().subList(0, 10);
			}else if(selectedDrill.equals(getResources().getString(R.string.sentences)) ){
				menuList=readFromtxt().subList(10, 20);
			}

			// Resulting rows: 0 is the CONFIGURATION header, 1 is Settings, 2 is the ITEMS header,
			// and word i sits at row i + 3. The click listener depends on this layout.
			adapter.addHeader("CONFIGURATION");
			NsMenuItemModel mItem2 = new NsMenuItemModel(

					"Settings");

			adapter.addItem(mItem2);

			adapter.addHeader("ITEMS");
			for (int i = 0; i < menuList.size(); i++) {
				NsMenuItemModel mItem = new NsMenuItemModel(

						menuList.get(i));
				adapter.addItem(mItem);
			}

		
		if (mDrawerList_right != null)
			mDrawerList_right.setAdapter(adapter);

			mDrawerList_right.setOnItemClickListener(new DrawerItemClickListener_right());	
	}

	private ArrayList<String> readFromtxt() {
		String line;	
		ArrayList<String> listOfword = new ArrayList<String>();
		File filetoRead;

		// The pack name and technique ID also come from the launching intent and must be present,
		// because endsWith and replace are called on them.
		Intent intent =getIntent();
		String  selectedPackname =intent.getStringExtra(getResources()
				.getString(R.string.selected_packName));
		String  selectedTechID =intent.getStringExtra(getResources()
				.getString(R.string.selected_techID));

		// Built-in packs are read from assets, downloaded ones from the unzipped folder
		if(		selectedPackname.endsWith(getResources().getString(R.string.gentleF) )||
				selectedPackname.endsWith(getResources().getString(R.string.contiF) )||
				selectedPackname.endsWith(getResources().getString(R.string.speakingF) )||
				selectedPackname.endsWith(getResources().getString(R.string.stretchingF) )||
				selectedPackname.endsWith(getResources().getString(R.string.syllableF) )){
			AssetManager am = getAssets();
			// Built-in packs are looked up in assets by the pack name plus .txt.
			try (InputStream idiomFileInputStream = am.open(
						selectedPackname +".txt");
					BufferedReader r = new BufferedReader(new InputStreamReader(idiomFileInputStream))) {
				String line1;
                String[] splitA;

				while ((line1 = r.readLine()) != null) {
					// A line may hold several entries separated by semicolons. String.split drops
					// trailing empty pieces, so "a;b;" adds two entries, while an empty line adds
					// one empty entry.
					splitA = line1.split(";");
					for (int i = 0; i < splitA.length; i++)
						listOfword.add(splitA[i]);
				}
			} catch (IOException e1) {
				// On a read error the entries read so far are returned.
				e1.printStackTrace();
			}
			return listOfword;

		}
		else{

		// Dots become spaces and the name is lowercased. For example, pack Level.Two with
		// technique ID 3 reads files/unzipped/3/level two.txt under the app's files directory.
		selectedPackname = selectedPackname.replace(".", " ");
		String filePath =getFilesDir().getAbsolutePath()	+ "/unzipped/" + selectedTechID +
					"/"+selectedPackname.toLowerCase()+".txt";
		filetoRead = new File(filePath);
		// A missing file returns an empty list, which makes the subList calls in _initMenu_right
		// throw IndexOutOfBoundsException.
		if (filetoRead.exists()){

			try (BufferedReader bufferedReader = new BufferedReader(new FileReader(filetoRead))) {
				while ((line = bufferedReader.readLine()) != null) {
					String[] splitA= line.split(";");
					for (int i = 0; i < splitA.length; i++)
						listOfword.add(splitA[i]);
				}

			} catch (FileNotFoundException e) {

				// Both catch blocks log and fall through, returning the entries collected before
				// the error.
				Log.e("login activity", "File not found: " + e.toString());
			} catch (IOException e) {

				Log.e("login activity", "Can not read file: " + e.toString());
			}
		}
		}

		return listOfword;

	}

	/**
	 * Shows the menuList entry at the given index in the fragment for the intent's technique. The
	 * word and the session extras reach the fragment through its public fields; its argument
	 * Bundle is empty.
	 */
	private void selectItem(int position) {
		Intent intent =getIntent();
		String  selectedTechnique =intent.getStringExtra(getResources()
				.getString(R.string.selected_tech));
		String  Sent_Session_Path =intent.getStringExtra(getResources()
				.getString(R.string.session_path));
		String  Sent_Session_Number =intent.getStringExtra(getResources()
				.getString(R.string.session_number));

		// GENTLE selects GentleOnsetsFragment, conti or speaking selects
		// SpeakingRateVoicingFragment, and any other value selects StutteringFragment.
		if(selectedTechnique.equals(getResources().getString(R.string.GENTLE) )){
			GentleOnsetsFragment therapy_fragment1 = new GentleOnsetsFragment();
			therapy_fragment1.selectedWordFromMenuWord=menuList.get(position);
			therapy_fragment1.Sent_Session_Path =Sent_Session_Path;
			therapy_fragment1.Sent_Session_Number=Sent_Session_Number;
			Bundle args = new Bundle();
			therapy_fragment1.setArguments(args);
			FragmentManager fragmentManager = getSupportFragmentManager();
			// replace removes whatever fragment is in content_frame; commit schedules the change
			// rather than running it at once.
			fragmentManager.beginTransaction().replace(R.id.content_frame, therapy_fragment1).commit();
		}else if(	selectedTechnique.equals(getResources().getString(R.string.conti) )||
					selectedTechnique.equals(getResources().getString(R.string.speaking) )){
			SpeakingRateVoicingFragment therapy_fragment1 = new SpeakingRateVoicingFragment();
			therapy_fragment1.selectedWordFromMenuWord=menuList.get(position);
			therapy_fragment1.Sent_Session_Path =Sent_Session_Path;
			therapy_fragment1.Sent_Session_Number=Sent_Session_Number;
			Bundle args = new Bundle();
			therapy_fragment1.setArguments(args);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, therapy_fragment1).commit();
		}else{
			StutteringFragment therapy_fragment1 = new StutteringFragment();
			therapy_fragment1.selectedWordFromMenuWord=menuList.get(position);
			therapy_fragment1.Sent_Session_Path =Sent_Session_Path;
			therapy_fragment1.Sent_Session_Number=Sent_Session_Number;
			Bundle args = new Bundle();
			therapy_fragment1.setArguments(args);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, therapy_fragment1).commit();
		}
	}

	private class DrawerItemClickListener_right implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			mDrawerList_right.setItemChecked(position, true);
			// Row 1 is the Settings row, which shows Settings_fragment instead of a word.
			if(position==1){
				Fragment Settings_fragment1 = new Settings_fragment();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, Settings_fragment1).commit();
				mDrawerList_right.setItemChecked(position, true);
				mDrawer.closeDrawer(rightFrame);
			}else{
				// Skip the two headers and the settings row
				selectItem(position-3);	
				}
		}

		/**
		 * Shadows the activity's selectItem, so the call in onItemClick lands here. Unlike the
		 * outer method, it also checks the row and closes the drawer. It tests conti and speaking
		 * first, then compares against R.string.gentle rather than R.string.GENTLE.
		 */
		private void selectItem(int position) {
			Intent intent =getIntent();
			String  selectedTechnique =intent.getStringExtra(getResources()
					.getString(R.string.selected_tech));
			String  Sent_Session_Path =intent.getStringExtra(getResources()
					.getString(R.string.session_path));
			String  Sent_Session_Number =intent.getStringExtra(getResources()
					.getString(R.string.session_number));		

			if(		selectedTechnique.equals(getResources().getString(R.string.conti) )||
					selectedTechnique.equals(getResources().getString(R.string.speaking) )){
				SpeakingRateVoicingFragment therapy_fragment1 = new SpeakingRateVoicingFragment();
				therapy_fragment1.selectedWordFromMenuWord=menuList.get(position);
				therapy_fragment1.Sent_Session_Path =Sent_Session_Path;
				therapy_fragment1.Sent_Session_Number=Sent_Session_Number;
				Bundle args = new Bundle();
				therapy_fragment1.setArguments(args);
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, therapy_fragment1).commit();
				mDrawerList_right.setItemChecked(position, true);
				mDrawer.closeDrawer(rightFrame);
			}else{
				if(selectedTechnique.equals(getResources().getString(R.string.gentle) )){
					GentleOnsetsFragment therapy_fragment1 = new GentleOnsetsFragment();
					therapy_fragment1.selectedWordFromMenuWord=menuList.get(position);
					therapy_fragment1.Sent_Session_Path =Sent_Session_Path;
					therapy_fragment1.Sent_Session_Number=Sent_Session_Number;
					Bundle args = new Bundle();
					therapy_fragment1.setArguments(args);
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.content_frame, therapy_fragment1).commit();
					mDrawerList_right.setItemChecked(position, true);
					mDrawer.closeDrawer(rightFrame);
				}else{
					StutteringFragment therapy_fragment1 = new StutteringFragment();
					therapy_fragment1.selectedWordFromMenuWord=menuList.get(position);
					therapy_fragment1.Sent_Session_Path =Sent_Session_Path;
					therapy_fragment1.Sent_Session_Number=Sent_Session_Number;
					Bundle args = new Bundle();
					therapy_fragment1.setArguments(args);
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.content_frame, therapy_fragment1).commit();
					mDrawerList_right.setItemChecked(position, true);
					mDrawer.closeDrawer(rightFrame);
				}
			}

		}

	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop stopped the chronometer and saved its minutes, so count again from now.
		stopWatch.setBase(SystemClock.elapsedRealtime());
		stopWatch.start();
	}

	 /**
	  * Seconds since the chronometer's base, as of the last tick.
	  */
	 long countUp;
	 Chronometer stopWatch = null;
	 long startTime;
	 /**
	  * True once a tick has run since creation or since the last save in onStop.
	  */
	 boolean startedChrono = false;

		@Override
		protected void onStop() {
			super.onStop();
			// Reset below so that a later onStop without new ticks does not add the same time
			// twice. After stop() the chronometer no longer ticks until onRestart starts it again.
			if(startedChrono){
				stopWatch.stop();
				// Leftover seconds are dropped: 150 s gives 2 minutes, and with 5 minutes already
				// stored, the saved total becomes 7.
				long minutes = countUp / 60;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor edit = prefs.edit();
				long previousMinutes = prefs.getLong(getResources()
						.getString(R.string.TOTALMINUTES), 0);
				// A stored 0 and a missing key both read as 0. In either case skipping the
				// addition leaves the same sum.
				if (previousMinutes != 0)
					minutes = minutes + previousMinutes;
				edit.putLong(getResources()
						.getString(R.string.TOTALMINUTES), minutes);
				// commit writes synchronously on this thread; its success flag is ignored.
				edit.commit();
				startedChrono = false;
			}

		}

}

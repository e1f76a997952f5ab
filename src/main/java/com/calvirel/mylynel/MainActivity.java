/*
 * Runs the main screen, which has a left and a right navigation drawer around one content frame.
 * onCreate asks for the action bar, records locale info once in a private file, and builds the
 * left drawer with the medal count and total minutes. It then builds the right drawer from header
 * and item arrays, wires the drawer toggle, shows the main page fragment and loads a native
 * library. A tap in the left drawer opens the reminder or trophy screens. A tap in the right
 * drawer replaces the fragment in R.id.content_frame, starts a results activity, or hands an
 * intent to another app. The static cookie store and HTTP context are shared across the process so
 * that HTTP calls made with httpContext reuse the same cookies.
 */
package com.calvirel.mylynel;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.Toast;

import com.calvirel.mylynel.classes.MedalCalculation;
import com.calvirel.mylynel.classes.NsMenuAdapter;
import com.calvirel.mylynel.classes.NsMenuAdapterLeft;
import com.calvirel.mylynel.classes.NsMenuItemModel;
import com.calvirel.mylynel.classes.NsMenuItemModelLeft;
import com.calvirel.mylynel.help.AboutHelp;
import com.calvirel.mylynel.help.CreditsHelp;
import com.calvirel.mylynel.help.EvaluateHelp;
import com.calvirel.mylynel.help.HomeHelp;
import com.calvirel.mylynel.help.LiveHelp;
import com.calvirel.mylynel.help.SettingsHelp;
import com.calvirel.mylynel.help.TherapyHelp;
import com.calvirel.mylynel.help.TroubleshootingHelp;
import com.sbstrm.appirater.Appirater;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MainActivity extends FragmentActivity {
	/**
	 * Static, so it outlives any single activity instance; initialization attaches it to
	 * httpContext, and any request run with that context reads and stores cookies here.
	 */
	public static CookieStore cookieStore = new BasicCookieStore();
	public static HttpContext httpContext = new BasicHttpContext();
	public static String internalPath;
	/**
	 * Holds the shared instance from MedalCalculation.getSharedInstance, set in _initMenu before
	 * the left drawer rows are built.
	 */
	MedalCalculation medalCalLeft;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawer;
	private ListView mDrawerList, mDrawerList_right;
	private String[] menuItems;
	private Context mContext;
	/**
	 * Backs the value column of the left drawer. Entries 0 and 1 are the medal count and total
	 * minutes, added by setNumberOfMedalsAndFuel, and two "0" entries follow. Only indexes 0 and 1
	 * are ever read.
	 */
	private ArrayList<String> leftValArray = new ArrayList<String>();
	
	long startTime;
	long countUp;
	Chronometer stopWatch = null;
	boolean startedChrono;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestFeature must run before setContentView, because Android throws if a window
        // feature is requested after content is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        
        setContentView(R.layout.activity_main);
        
        mContext = getApplicationContext();
        
       // Runs before any view setup, so the cookie store is attached to httpContext before
       // anything else in the activity can use it.
       initialization();
       
        ActionBar actionBar = getActionBar();
        getActionBar().setDisplayHomeAsUpEnabled(true);
                
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
        getActionBar().setTitle(this.getString(R.string.mainpage_title));
        
        
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        
        // Both drawer lists are filled before the toggle is created and synced, so the drawer
        // already holds its content when its indicator state is read.
        _initMenu();
        _initMenu_right();
        
        mDrawerToggle = new ActionBarDrawerToggle(
        		this, mDrawer, R.drawable.icon_drawer, R.string.ns_menu_open,
        		R.string.ns_menu_close) {
		};
		
		// syncState makes the home icon match the drawer's current open or closed state.
		// setDrawerListener then lets the toggle follow later open and close events.
		mDrawerToggle.syncState();
		mDrawer.setDrawerListener(mDrawerToggle);
        
        // On a fresh start the main page fragment is placed in content_frame. After recreation the
        // fragment manager restores the previous fragment, so adding it again is skipped to avoid
        // a duplicate.
        if (savedInstanceState == null) {
			selectItem(0);
		}
        
        //load library for audio processing
        loadLib();
		Appirater.appLaunched(this);


    }
    /**
     * System.loadLibrary looks for the named shared library in the app's native library directory.
     * If it cannot be loaded, the error is caught and the activity keeps running with only a log
     * entry and a long toast.
     */
    public void loadLib(){
        try {
        	System.loadLibrary("Pronounce_App_Wrapper");
        } catch (UnsatisfiedLinkError e) {
        	Log.e("JNI", "WARNING: Could not load Speakingrate_App_Wrapper.so");
			CharSequence text = "Unable to load signal processing library on your hardware." +
					"Please contact us through the help page.";
			int duration = Toast.LENGTH_LONG;
			
			Toast toast = Toast.makeText(MainActivity.this, text, duration);
			// Halving the toast's default offsets while centering pulls it to the middle of the
			// screen, slightly shifted by half of the usual margins.
			toast.setGravity(Gravity.CENTER,(toast.getXOffset()/2), (toast.getYOffset()/2));
			toast.show();
        }
    }
    /**
     * Links the shared cookie store into the shared HTTP context, then writes a one-line locale
     * record to user-info.txt in internal storage, but only when that file does not yet exist.
     */
    private void initialization() {
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		String Country = Locale.getDefault().getDisplayCountry();
		String Language = Locale.getDefault().getDisplayLanguage();
		String ISO=Locale.getDefault().getISO3Country();
		// Joins display country, display language and ISO3 country code with hyphens. For an
		// English US default locale this gives "United States-English-USA".
		String info=Country+"-"+Language+"-"+ISO;
		File file = new File(getFilesDir(), "user-info.txt");
		// Because of this existence check the file is written only once per install. Later locale
		// changes are not recorded, and a failed write leaves an empty file that is never
		// rewritten.
		if(!file.exists())
		{
			try 
			{
				file.createNewFile();
				try 
				{
			    FileWriter out = new FileWriter(file);
			    out.write(info.toString());
			    out.close();
				}
				catch (java.io.IOException e) 
				{
			    Log.e("Error:", "File write failed: " + e.toString());
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(
			        "com.calvirel.mylynel", 
			        PackageManager.GET_SIGNATURES);
			for (Signature signature : packageInfo.signatures) {
			        MessageDigest md = MessageDigest.getInstance("SHA");
			        md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {			
		} catch (NoSuchAlgorithmException e) {
		}
	}

    /**
     * Builds the left drawer: the first two rows show the medal count and total minutes as values,
     * and the remaining rows have empty values. Each row's icon is looked up by name in
     * left_menu_items_icons.
     */
    private void _initMenu() {
		/**
		 * Initiate Menu List Adapter and add to it menu items and icons.
		 */

		NsMenuAdapterLeft mAdapter = new NsMenuAdapterLeft(this);
		
		medalCalLeft=MedalCalculation.getSharedInstance(getApplicationContext());
		int medalsWon=medalCalLeft.calculateTotalNumberOfMedalsWon();

		// Must run before the two "0" entries are added, so that leftValArray index 0 is the medal
		// count and index 1 is the total minutes.
		setNumberOfMedalsAndFuel(medalsWon);
		
		int index = 0;
		this.leftValArray.add("0");
		this.leftValArray.add("0");
		menuItems = getResources().getStringArray(R.array.main_page_left_menu_items);
		
		/**
		 * Icons from resources
		 */
		String[] menuItemsIcon = getResources().getStringArray(
				R.array.left_menu_items_icons);

		for (String item : menuItems) {
			int id_title = index;
			
			// The icon array is read at the same index as the title, so left_menu_items_icons
			// needs at least as many entries as main_page_left_menu_items. getIdentifier returns 0
			// when no drawable with that name exists.
			int id_icon = getResources().getIdentifier(menuItemsIcon[id_title], "drawable",
					getPackageName());
			String values;
			// Example: with 4 medals and TOTALMINUTES 37, row 0 shows "4", row 1 shows "37", and
			// rows 2 onward show "".
			if(index<=1)
				values = this.leftValArray.get(index);
			else
				values="";
			
			NsMenuItemModelLeft mItem = new NsMenuItemModelLeft(item, values,
					id_icon);
			mAdapter.addItem(mItem);

			index++;

		}


		/**
		 * Declare Drawer list view, set adapter and set item click listener
		 */

		mDrawerList = (ListView) findViewById(R.id.drawer);
		if (mDrawerList != null) {
			mDrawerList.setAdapter(mAdapter);
		}
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		
	}
    /**
     * Appends two strings to leftValArray: the medal count, then the TOTALMINUTES long from
     * default shared preferences. A missing key reads as 0 and is stored as "0".
     */
    private void setNumberOfMedalsAndFuel(int medalsWon){
    	this.leftValArray.add(String.valueOf(medalsWon));

		long totalMinutes=PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getLong("TOTALMINUTES", 0);

		if(totalMinutes!=0){
			this.leftValArray.add(String.valueOf(totalMinutes));
		}
		else {
			this.leftValArray.add("0");
		}
    }

	
	/**
	 * Receives clicks on the left drawer items and starts the matching
	 * activity.
	 */
	
	private class DrawerItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Marks the row as checked before acting on it, so the list highlights the choice even
			// when the position opens nothing.
			mDrawerList.setItemChecked(position, true);
			selectItemLeft(position);
		}
			
	}
	/**
	 * Only positions 2 and 3 do anything: 2 starts ReminderActivity and 3 starts
	 * TrophyWallListView. Taps on rows 0 and 1, the medal and minutes rows, or any later row are
	 * ignored.
	 */
	private void selectItemLeft(int position) {

		switch (position) {
		case 2: //reminder button
			Intent myIntent = new Intent(MainActivity.this,
					ReminderActivity.class);
			startActivity(myIntent);
			break;
		case 3: //medals button
		{
			Intent myIntent1 = new Intent(MainActivity.this,
					TrophyWallListView.class);
			startActivity(myIntent1);
			break;
		}
		}
		
	}
	/**
	 * This module will receive the click on every item of right drawer and it
	 * will send the relevant item to Fragment Transaction.
	 * 
	 * 
	 */
	
	
	private class DrawerItemClickListener_right implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			mDrawerList_right.setItemChecked(position, true);
			// This call resolves to the inner class's own private selectItem, not the activity's
			// selectItem(int), because Java looks up the name in the innermost class that declares
			// it.
			selectItem(position);
		}

		/**
		 * The case numbers follow the row order that _initMenu_right builds from its header and
		 * item arrays. Reordering or resizing those arrays shifts which action each number runs.
		 * Positions with no case do nothing.
		 */
		private void selectItem(int position) {

			switch (position) {
			case 1: //home
			{
				// Most fragment cases follow the same steps: replace content_frame, check the row,
				// then close the right drawer. Cases 5, 13, 15 and 16 differ in which of these
				// extra steps they run.
				Fragment mainPageFragment = new Main_page_fragment();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, mainPageFragment)
						.commit();
				mDrawerList_right.setItemChecked(position, true);
				mDrawer.closeDrawer(mDrawerList_right);
				break;
			}
			case 2: //live results
			{
				Intent intent = new Intent(mContext, Results_Live.class);
				// CLEAR_TOP finishes any activities above an existing Results_Live instance in the
				// task. NEW_TASK lets the intent be started from a context other than an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			}
			case 3: //therapy results
			{
				Intent intent = new Intent(mContext, Results_Therapy.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			}
			case 5: //settings
			{
				// Unlike the other fragment cases, this one does not mark the row as checked
				// before closing the drawer.
				Fragment settingsFragment = new Settings_fragment();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, settingsFragment)
						.commit();
				mDrawer.closeDrawer(mDrawerList_right);
				break;
			}
			case 6:
			{
				Fragment fragment = new Recording_Gentle_Onsets_Fragment();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commit();
				mDrawerList_right.setItemChecked(position, true);
				mDrawer.closeDrawer(mDrawerList_right);
				break;
			}
			case 8:
			{
				Fragment fragment = new HomeHelp();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commit();
				mDrawerList_right.setItemChecked(position, true);
				// The help fragments in cases 8 to 12 also reset the activity title with setTitle.
				// Cases 13, 15 and 16 leave the title unchanged.
				setTitle("MYLYNEL");
				mDrawer.closeDrawer(mDrawerList_right);
				break;
			}
			case 9:
			{
				Fragment fragment = new LiveHelp();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commit();
				mDrawerList_right.setItemChecked(position, true);
				setTitle("MYLYNEL");
				mDrawer.closeDrawer(mDrawerList_right);
				break;
			}
			case 10:
			{
				Fragment fragment = new EvaluateHelp();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commit();
				mDrawerList_right.setItemChecked(position, true);
				setTitle("MYLYNEL");
				mDrawer.closeDrawer(mDrawerList_right);
				break;
			}
			case 11:
			{
				Fragment fragment = new TherapyHelp();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commit();
				mDrawerList_right.setItemChecked(position, true);
				setTitle("MYLYNEL");
				mDrawer.closeDrawer(mDrawerList_right);
				break;
			}
			case 12:
			{
				Fragment fragment = new SettingsHelp();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commit();
				mDrawerList_right.setItemChecked(position, true);
				setTitle("MYLYNEL");
				mDrawer.closeDrawer(mDrawerList_right);
				break;
			}
			case 13:
			{
				Fragment fragment = new TroubleshootingHelp();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commit();
				mDrawerList_right.setItemChecked(position, true);
				mDrawer.closeDrawer(mDrawerList_right);
				break;
			}
			case 15:
			{
				Fragment fragment = new AboutHelp();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commit();
				mDrawerList_right.setItemChecked(position, true);
				mDrawer.closeDrawer(mDrawerList_right);
				break;
			}
			case 16:
			{
				Fragment fragment = new CreditsHelp();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commit();
				mDrawerList_right.setItemChecked(position, true);
				mDrawer.closeDrawer(mDrawerList_right);
				break;
			}
			case 17: //refer friends by mail
			{
				// The referral counter lives in default shared preferences under the key from
				// R.string.REFERFRIENDS and starts at 0 when absent.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// Once the stored count reaches 25 it stays there. For example, a stored 25 gives
				// referralCount 26, which is not written.
				int referralCount = prefs.getInt(getResources().getString(R.string.REFERFRIENDS), 0) + 1;
				//the referral counter stops counting after 25
				if (referralCount <= 25) {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt(getResources().getString(R.string.REFERFRIENDS), referralCount);
					edit.commit();
				}
				String Link1 = "https://itunes.apple.com/us/app/mylynel/id540959300?mt=8";
				String Link2 = "https://play.google.com/store/apps/details?id=com.calvirel.mylynel&hl=en";
				String Link3 = "www.speech-app.example";
				SpannableString s1 = new SpannableString(Link1);
				Linkify.addLinks(s1, Linkify.WEB_URLS);
				SpannableString s2 = new SpannableString(Link2);
				Linkify.addLinks(s2, Linkify.WEB_URLS);
				SpannableString s3 = new SpannableString(Link3);
				Linkify.addLinks(s3, Linkify.WEB_URLS);
				// The body is built as HTML and turned into styled text by Html.fromHtml below, so
				// the anchor tags arrive as links in mail apps that accept rich text.
				String bodyMessage = "A comprehensive therapy app that enables the learning of common fluency shaping and stuttering modification techniques via practice of speech-drills at home and transfer to real-world conversations.<br/> <br/>You can download the app from Apple App Store <a href = \""
						+ Link1 + "\">" + Link1
						+ "</a> or Google play store <a href = \"" + Link2 + "\">"
						+ Link2 + "</a>  "
						+ "<br/> <br/> Get more information at <a href =\"" + Link3 + "\">"
						+ Link3 + "</a>";
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, "MyLynel: Personalized Stuttering Therapy App");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bodyMessage));
				intent.setType("text/html");
				// createChooser always shows the app picker rather than reusing a default handler
				// for ACTION_SEND.
				startActivity(Intent.createChooser(intent, "Send your email in: "));
				break;
			}
			case 18:
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://speech-app.example/?page_id=1275"));
				startActivity(intent);
				break;
			}
			case 19: //feedback mail
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				String[] emailID = {"support@speech-app.example"};
				// EXTRA_EMAIL expects a String array of recipients, which is why the single
				// address is wrapped in one.
				intent.putExtra(Intent.EXTRA_EMAIL, emailID);
				intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Android:MyLynel");
				intent.setType("text/html");
				startActivity(Intent.createChooser(intent, "Send your email in: "));
				break;
			}
			case 20: //rate the app in the store
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.calvirel.mylynel"));
				startActivity(intent);
				break;
			}
			}
		}

	}
	/**
	 * Appends each string in items to mAdapter_right as an NsMenuItemModel, in array order. An
	 * empty array adds nothing.
	 */
	public void addItemsInHeader(String[] items,NsMenuAdapter mAdapter_right){
		/*
		 * To cycle through all the given items and add them in menuItem
		 */
		for (String item : items) {
			
			NsMenuItemModel mItem = new NsMenuItemModel(item);
			mAdapter_right.addItem(mItem);
		}
	}
	

	/**
	 * 
	 * Initiate menu for right drawer here.
	 */
	
	private void _initMenu_right() {
		/**
		 * Initiate Menu List Adapter and add to it menu items.
		 */

		NsMenuAdapter mAdapter_right = new NsMenuAdapter(this);

		/**
		 * Items and headers from array.
		 */

		menuItems = getResources().getStringArray(R.array.main_page_right_menu_items);
		
		// Each right-menu string is added as a header first. Only the four exact, case-sensitive
		// names below get child items, so any other header appears with no rows under it.
		for (String item : menuItems) {
			
			// Reusing the menuItems field means it holds the right drawer strings from here on, no
			// longer the left ones.
			mAdapter_right.addHeader(item);
			
			if(item.equals("GENERAL")){
				String[] items = getResources().getStringArray(R.array.general_items);
				//to call function which will add items in header
				addItemsInHeader(items,mAdapter_right);
				
			}
			
			if(item.equals("CONFIGURATION")){
				String[] items = getResources().getStringArray(R.array.configuration);
				//to call function which will add items in header
				addItemsInHeader(items,mAdapter_right);
			}
			
			if(item.equals("HELP CENTER")){
				String[] items = getResources().getStringArray(R.array.help_items);
				//to call function which will add items in header
				addItemsInHeader(items,mAdapter_right);
			}
			
			if(item.equals("ABOUT US")){
				String[] items = getResources().getStringArray(R.array.about_us);
				//to call function which will add items in header
				addItemsInHeader(items,mAdapter_right);
			}
			
		}
		

		/**
		 * Declare Drawer list view, set adapter and set item click listener
		 */

		mDrawerList_right = (ListView) findViewById(R.id.drawer_right);
		
		if (mDrawerList_right != null) {
			mDrawerList_right.setAdapter(mAdapter_right);
		}
		mDrawerList_right.setOnItemClickListener(new DrawerItemClickListener_right());

	}

	
	/**
	 * Inflating R.menu.main supplies the action_save item that onPrepareOptionsMenu and
	 * onOptionsItemSelected look up.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);

	}
	
	/**
	 * Puts a new Main_page_fragment into content_frame, then measures the window's bars.
	 */
	private void selectItem(int position) {
		
		Fragment mainPageFragment = new Main_page_fragment();

		FragmentManager fragmentManager =  getSupportFragmentManager();
		
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, mainPageFragment)
                .commit();

		// The visible frame's top edge is the status bar height, and the content view's top minus
		// that gives the title bar height. For example, a frame top of 25 and a content top of 81
		// give 56.
		Rect rectangle= new Rect();
		Window window= getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
	    int StatusBarHeight= rectangle.top;
	    int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
	    int TitleBarHeight= contentViewTop - StatusBarHeight;
	    int size;
	    TypedValue tv = new TypedValue();
	    // Resolves the theme's actionBarSize and converts it to pixels with the display metrics.
	    // For example, 48dp at density 2.0 gives 96.
	    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	    {
	        size=TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
	    }
		
	}
		
	      
	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each display of the menu. R.menu.main must contain action_save, or findItem
		// returns null here.
		menu.findItem(R.id.action_save).setVisible(true);
		
		return super.onPrepareOptionsMenu(menu);
	}
	 
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
		boolean handled = true;
        // The toggle consumes the home/up tap and opens or closes the drawer it manages. After
        // that, an open right drawer is also closed so that both drawers are not shown at once.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
        	boolean rightMenu = mDrawer.isDrawerOpen(mDrawerList_right);
        	if(rightMenu){
        	
        		mDrawer.closeDrawer(mDrawerList_right);
        	}
        
        	
        }
        else {
        // Handle item selection
		switch (item.getItemId()) {

		case R.id.action_save:
			
			boolean leftMenu = mDrawer.isDrawerOpen(mDrawerList); 
			boolean rightMenu = mDrawer.isDrawerOpen(mDrawerList_right);
			// If either drawer is open, only the right one is asked to close. If neither is open,
			// the right drawer opens and the left one is told to close.
			if(rightMenu || leftMenu){
				mDrawer.closeDrawer(mDrawerList_right);
			}
			else{
				
				mDrawer.openDrawer(mDrawerList_right);
				mDrawer.closeDrawer(mDrawerList);
			}
			break;
		default:
			// Items not handled here go to the superclass, and its return value reports whether
			// anything consumed the tap.
			handled = super.onOptionsItemSelected(item);
			break;
		}
        }
        return handled;
       
    }
	
	/**
	 * These lifecycle overrides only call through to the superclass. Android requires that super
	 * call and throws SuperNotCalledException if it is dropped.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onStop() 
	{
		super.onStop();
	}
	
	
}

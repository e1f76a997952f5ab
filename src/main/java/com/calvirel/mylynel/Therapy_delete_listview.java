/*
 * Lists every saved practice session and lets the user switch the list between normal and edit
 * mode. getModel scans each subdirectory of practice in the files directory, reads the first lines
 * of its score file and turns each folder into a LiveModel titled by the folder name. adaptersetup
 * hands that list and the current mode string val to TherapyInteractiveArrayAdapter. The
 * action-bar edit item flips the mode, and leaving edit mode closes the activity.
 */
package com.calvirel.mylynel;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.calvirel.mylynel.classes.LiveModel;
import com.calvirel.mylynel.classes.TherapyInteractiveArrayAdapter;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Therapy_delete_listview extends ListActivity {

	/**
	 * Mode string passed to the adapter; onEditClick sets it to "DONE" or "EDIT".
	 */
	private String val = "Done";
	private String internalPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enable the action bar
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.live_delete_listview);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// set up the action bar
		ActionBar actionBar = getActionBar();
		getActionBar().setDisplayHomeAsUpEnabled(true);

		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg)); 
		getActionBar().setTitle(getString(R.string.delpage_title)); // set action bar title
		internalPath = getFilesDir().getAbsolutePath();

		adaptersetup();
	}

	/**
	 * Every call rebuilds both the model from disk and the adapter, so folders removed in the
	 * meantime drop out of the list.
	 */
	public void onEditClick(String text) {
		if(text.equals("DONE")) // check for val name
		{
			val = "DONE";
			adaptersetup(); // setup adapter with new text
		} else {
			val= "EDIT";
			adaptersetup(); // setup adapter with new text
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.delete_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_edit:
			// The item's title tracks the mode: tapping "EDIT" enters edit mode and shows "DONE",
			// while tapping "DONE" restores the mode and then finishes the activity.
			if(item.getTitle().equals("EDIT"))
			{
				item.setTitle("DONE");
				onEditClick("EDIT");
			}
			else
			{
				item.setTitle("EDIT");
				onEditClick("DONE");
				//to refresh activity after delete operation completed.
				finish(); 
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	private void adaptersetup() {

		ArrayAdapter<LiveModel> adapter = new TherapyInteractiveArrayAdapter(
				this, getModel(),val);

		setListAdapter(adapter);

	}
	private List<LiveModel> getModel() {
		List<LiveModel> list = new ArrayList<LiveModel>();
		String PracticePath = internalPath + File.separator + "practice";
		File path = new File(PracticePath);
		// Creating the folder on first use lets listFiles return an empty array instead of failing
		// on a missing path.
		if (!path.exists()) {
			path.mkdirs();
		}

		FileFilter fileFilter = new FileFilter() {        
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};

		// Only directories count, so stray files in practice never become rows.
		File[] files = path.listFiles(fileFilter);
		if (!(files.length == 0)) {

			for(int i=0; i< files.length; i++) {
				String folderName = files[i].getName();
				File readfile = new File(PracticePath + File.separator + folderName + "/" + getResources().getString(R.string.prac_score_file));
				BufferedReader br = null;
				// A folder whose score file cannot be opened or read is skipped and adds no row.
				try {  
					br = new BufferedReader(new FileReader(readfile));   
					String date = br.readLine();
					br.readLine();
					String tech = br.readLine();
					String drill = br.readLine();
					
					list.add(get(folderName, date + " " + tech + " " + drill));
				}  
				catch (IOException e) 
				{ 
				}
				finally
				{
					IOUtils.closeQuietly(br);
				}
			}
		}
		return list;
	}

	private LiveModel get(String s, String sub) {
		return new LiveModel(s, sub);
	}
}

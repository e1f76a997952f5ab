/*
 * Lists the folders under the app's internal live directory, newest first, with each row labelled
 * by the first line of a file inside that folder. onCreate stores the internal path and builds the
 * adapter. adaptersetup rebuilds the adapter from getModel whenever the edit mode in val changes.
 * The action bar edit item switches between EDIT and DONE, and leaving edit mode closes the
 * screen. Tapping a row opens Evaluate_Container with the folder name, unless the launching intent
 * sets IFLIVEOREVAL to true.
 */
package com.calvirel.mylynel;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvirel.mylynel.classes.InteractiveArrayAdapter;
import com.calvirel.mylynel.classes.LiveModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Live_Delete_ListView extends ListActivity {

	/**
	 * Mode string passed to each new InteractiveArrayAdapter; onEditClick sets it to "EDIT" or
	 * "DONE".
	 */
	private String val = "Done";
	private String internalPath;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.live_delete_listview);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ActionBar actionbar = getActionBar();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
		getActionBar().setTitle(getString(R.string.delpage_title));
		// Must be set before adaptersetup, because getModel builds the live folder path from it.
		internalPath = getFilesDir().getAbsolutePath();
		adaptersetup();
	}

	/**
	 * Any text other than "DONE" switches to edit mode; in both cases the adapter is rebuilt so
	 * the rows show the new mode.
	 */
	public void onEditClick(String text) {

		if (text.equals("DONE")) {
			val = "DONE";
			adaptersetup();
		} else {
			val = "EDIT";
			adaptersetup();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.delete_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_edit:
			// The item's current title serves as the toggle state: EDIT switches the title to DONE
			// and enters edit mode, while DONE restores EDIT, leaves edit mode and finishes the
			// activity.
			if (item.getTitle().equals("EDIT")) {
				item.setTitle("DONE");
				onEditClick("EDIT");
			} else {
				item.setTitle("EDIT");
				onEditClick("DONE");
				finish();
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Reads the folders from disk again on every call, so each mode switch also picks up any
	 * folder changes.
	 */
	private void adaptersetup() {
		ArrayAdapter<LiveModel> adapter = new InteractiveArrayAdapter(this,
				getModel(), val);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A missing extra counts as false, so rows open a detail screen unless the caller passed
		// true.
		boolean iflive = getIntent().getBooleanExtra("IFLIVEOREVAL", false);
		if (!iflive) {
			v.setSelected(true);
			Intent myIntent = new Intent(Live_Delete_ListView.this,
					Evaluate_Container.class);

			Object item = getListAdapter().getItem(position);
			LiveModel model = (LiveModel) item;
			String filename = model.getName();
			// Evaluate_Container receives the folder name under the "Filename" key.
			myIntent.putExtra("Filename", filename);
			startActivity(myIntent);
		}

	}

	private List<LiveModel> getModel() {
		List<LiveModel> list = new ArrayList<LiveModel>();
		File path = new File(internalPath + File.separator + "live");

		// Creating the directory first means a fresh install lists an empty directory.
		if (!path.exists())
			path.mkdirs();

		FileFilter directoryFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};

		File[] files = path.listFiles(directoryFilter);
		// Arrays.asList wraps the array, so the sort below reorders it in place.
		List<File> folders = Arrays.asList(files);

		//Sorting the Filenames based on latest modification time
		Collections.sort(folders, new Comparator<File>() {
			   @Override
			   public int compare(File file1, File file2) {
			       // The arguments are swapped to sort in descending order: folders modified at
			       // 200 and 100 come out 200 first.
			       return Long.valueOf(file2.lastModified()).compareTo(Long.valueOf(file1.lastModified()));
			   }
		});

		if (folders.size() != 0) {
			for (int i = 0; i < folders.size(); i++) {
				String foldername = folders.get(i).getName();
				File readfile = new File(path + File.separator + foldername
						+  "/" + getResources().getString(
							R.string.live_qsnr_file));

				 // If the file is missing or unreadable, the IOException is swallowed and that
				 // folder gets no row.
				 try  {
					 BufferedReader br = new BufferedReader(new FileReader(readfile));
					 String line = br.readLine();

				       // Only the first line becomes the row text; an empty file gives an empty
				       // string.
				       if (line != null) {
				    	   list.add(get(foldername, line));
				       } else {
				    	   list.add(get(foldername, "" ));
				       }

				       br.close();
				     }  catch (IOException e) {

				}

			}
		}
		return list;
	}

	/**
	 * Pairs a folder name with its first-line text as one list row.
	 */
	private LiveModel get(String s, String sub) {
		return new LiveModel(s, sub);
	}

}

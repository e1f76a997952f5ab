/*
 * Shows the stored results of one practice session, whose folder under practice in the app's files
 * directory is named by mContent. onCreateView reads that folder's score.txt line by line into
 * session_date_array and takes the header fields from the first five lines. It then inflates one
 * of three layouts based on the technique. For two of those layouts it fetches the pack's items
 * through readFromtxt, slices them by drill, and pairs each item with the per-item values on line
 * six (and line seven for the stutter layout) in a list adapter. mContent is kept across
 * recreation through the saved-state bundle.
 */
package com.calvirel.mylynel;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirel.mylynel.classes.popup_MenuAdapter;
import com.calvirel.mylynel.classes.popup_MenuItemModel;
import com.calvirel.mylynel.classes.popup_Stuttering_MenuItemModel;
import com.calvirel.mylynel.classes.popup_stuttering_MenuAdapter;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TherapyPageFragment extends Fragment {
	/**
	 * Bundle key under which onSaveInstanceState stores mContent and onCreate reads it back.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Name of the session folder under practice; it stays "???" only if neither newInstance nor
	 * saved state supplied a value.
	 */
	String mContent = "???";
	String session_no = null;
	String date =null;
	String tech = null;
	String drill =null;
	String packName = null;
	String packIdentifier =null;
	/**
	 * Raw lines of score.txt in file order; header fields and score lists are taken from it by
	 * fixed index.
	 */
	ArrayList<String> session_date_array = new ArrayList<String>();
	ListView wordsListview;

	/**
	 * Sets mContent directly instead of through fragment arguments, so the value survives
	 * recreation only through onSaveInstanceState.
	 */
	public static TherapyPageFragment newInstance(String content) {
		TherapyPageFragment fragment = new TherapyPageFragment();

		fragment.mContent = content;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored bundle overrides the value; without the key, the one set by newInstance
		// stays.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myView = null;
		String[] yesArray;
		String[] noArray;
		String[] scoreArray;
		List<String> menuList = new ArrayList<String>();

		// Same folder that the gentle branch rebuilds as path1 to reach wordlist.txt.
		File path = new File(getActivity().getFilesDir().getAbsolutePath()
				+ File.separator + "practice" + File.separator
				+ mContent + File.separator);

		// Read the stored session score data
		File read = new File(path, "score.txt");
		BufferedReader scoreReader = null;
		// A missing or unreadable score.txt is swallowed, which leaves session_date_array empty so
		// the blank stutter layout is shown.
		try {
			// Add data when the file reader reads one line from TextFile
			scoreReader = new BufferedReader(new FileReader(read));
			String line;
			while ((line = scoreReader.readLine()) != null) {
				session_date_array.add(line);
			}
		} catch (IOException e) {

		} finally {
			IOUtils.closeQuietly(scoreReader);
		}
		// To Show data on the resultPage
		if (session_date_array.size() > 0 && session_date_array != null) {
			String[] array_val = session_date_array.get(0).split(" ");
			date = array_val[1];
			// For example, "Session 4" gives session_no "4"; any words after the second token are
			// dropped.
			array_val = session_date_array.get(1).split(" ");
			session_no = array_val[1];

			tech = session_date_array.get(2);
			drill = session_date_array.get(3);

			String[] prac_pack = session_date_array.get(4).split(";");
			packName = prac_pack[0];
			packIdentifier = prac_pack[1];

		}

		// The technique picks the layout: speaking or R.string.conti uses the voicing layout,
		// gentle uses the easy-onsets layout, and anything else uses the stutter layout. A session
		// whose score.txt is missing or empty shows the stutter layout with no fields filled.
		if (session_date_array.isEmpty()) {
			myView = inflater.inflate(R.layout.result_stutter, container, false);
		} else if ((tech.equals(getActivity().getResources().getString(
				R.string.speaking)))
				|| (tech.equals(getActivity().getResources().getString(
						R.string.conti)))) {
			// show only voicing, speed etc
			myView = inflater.inflate(
					R.layout.result_voicing_speaking_rate, container, false);
			
			// get list of contents from the pack's text file
			if (drill.equals(getResources().getString(R.string.openSpeech))) {
				// readFromtxt returns the pack's items as one flat list. Indexes 0-9 are words,
				// 10-19 are sentences and 20-29 are open speech, so the pack must yield at least
				// 30 items here; a missing pack file yields none and the list stays empty.
				ArrayList<String> packItems = readFromtxt();
				menuList = packItems.isEmpty() ? packItems : packItems.subList(20, 30);
			} else if (drill.equals(getResources().getString(R.string.words))) {
				ArrayList<String> packItems = readFromtxt();
				menuList = packItems.isEmpty() ? packItems : packItems.subList(0, 10);
			} else if (drill.equals(getResources().getString(
					R.string.sentences))) {
				ArrayList<String> packItems = readFromtxt();
				menuList = packItems.isEmpty() ? packItems : packItems.subList(10, 20);
			}
			if (session_date_array.size() > 5) {
				String[] array_val = session_date_array.get(5).split(" ");
				scoreArray = array_val[1].split(";");
				wordsListview = (ListView) myView
						.findViewById(R.id.wordListview);
				
				popup_MenuAdapter mAdapter_right = new popup_MenuAdapter(
						getActivity());
				// Row i takes scoreArray[i], so the score line needs at least as many entries as
				// menuList has items.
				int arrayLength = menuList.size();
				// added on to list
				for (int i = 0; i < arrayLength; i++) {
					popup_MenuItemModel mItem = new popup_MenuItemModel(
							menuList.get(i), scoreArray[i]);
					mAdapter_right.addItem(mItem);

				}
				// fill data in listView
				wordsListview.setAdapter(mAdapter_right);
			}
			// In this branch packName is set on the view after readFromtxt ran, so a downloaded
			// pack's name shows with its dots already turned into spaces.
			TextView session = (TextView) myView.findViewById(R.id.session_tv);
			session.setText(session_no);
			TextView date_tv = (TextView) myView.findViewById(R.id.date_tv);
			date_tv.setText(date);
			TextView tech_tv = (TextView) myView.findViewById(R.id.tech_tv);
			tech_tv.setText(tech);
			TextView drill_tv = (TextView) myView.findViewById(R.id.drill_tv);
			drill_tv.setText(drill);
			TextView pack_tv = (TextView) myView.findViewById(R.id.packname_tv);
			pack_tv.setText(packName);

		} else if (tech.equals(getActivity().getResources().getString(
				R.string.gentle))) {
			myView = inflater.inflate(R.layout.result_easy_onsets, container,
					false);

			TextView session = (TextView) myView.findViewById(R.id.session_tv);
			session.setText(session_no);
			TextView date_tv = (TextView) myView.findViewById(R.id.date_tv);
			date_tv.setText(date);
			TextView tech_tv = (TextView) myView.findViewById(R.id.tech_tv);
			tech_tv.setText(tech);

			TextView drill_tv = (TextView) myView.findViewById(R.id.drill_tv);
			drill_tv.setText(drill);
			TextView pack_tv = (TextView) myView.findViewById(R.id.packname_tv);
			TextView word_listTv = (TextView) myView
					.findViewById(R.id.word_list_tv);
			pack_tv.setText(packName);
			// Avg score display
			TextView avg_score = (TextView) myView
					.findViewById(R.id.avg_score_tv);
			if (session_date_array.size() > 5) {
				String[] array_val = session_date_array.get(5).split(" ");
				avg_score.setText(array_val[1]);
			}

			// wordlist.txt sits beside score.txt, and only its first line is displayed.
			File path1 = new File(getActivity().getFilesDir().getAbsolutePath()
					+ File.separator + "practice"
					+ File.separator + mContent + File.separator);

			// Read the stored word list
			File read1 = new File(path1, "wordlist.txt");

			ArrayList<String> listOfWords = new ArrayList<String>();

			// Read errors are ignored and leave listOfWords empty, which clears the text view
			// below.
			try {
				// Add data when the file reader reads one line from TextFile
				BufferedReader br = new BufferedReader(new FileReader(read1));
				String line;
				while ((line = br.readLine()) != null) {
					listOfWords.add(line);
				}
				br.close();
			} catch (IOException e) {

			}

			if (listOfWords.size() > 0 && listOfWords != null) {
				word_listTv.setText(listOfWords.get(0));
			} else {
				word_listTv.setText("");
			}

		} else {
			myView = inflater.inflate(R.layout.result_stutter, container,
					false);
			TextView session = (TextView) myView.findViewById(R.id.session_tv);
			session.setText(session_no);
			TextView date_tv = (TextView) myView.findViewById(R.id.date_tv);
			date_tv.setText(date);
			TextView tech_tv = (TextView) myView.findViewById(R.id.tech_tv);
			tech_tv.setText(tech);
			TextView drill_tv = (TextView) myView.findViewById(R.id.drill_tv);
			drill_tv.setText(drill);
			TextView pack_tv = (TextView) myView.findViewById(R.id.packname_tv);
			pack_tv.setText(packName);

			if (drill.equals(getResources().getString(
					R.string.openSpeech))) {
				ArrayList<String> packItems = readFromtxt();
				menuList = packItems.isEmpty() ? packItems : packItems.subList(20, 30);
			} else if (drill.equals(getResources().getString(
					R.string.words))) {
				ArrayList<String> packItems = readFromtxt();
				menuList = packItems.isEmpty() ? packItems : packItems.subList(0, 10);
			} else if (drill.equals(getResources().getString(
							R.string.sentences))) {
				ArrayList<String> packItems = readFromtxt();
				menuList = packItems.isEmpty() ? packItems : packItems.subList(10, 20);
			}

			wordsListview = (ListView) myView.findViewById(R.id.wordListview);

			if (session_date_array.size() > 5) {
				String[] array_val = session_date_array.get(5).split(" ");
				yesArray = array_val[1].split(";");

				String[] array_val1 = session_date_array.get(6).split(" ");
				noArray = array_val1[1].split(";");

				wordsListview = (ListView) myView.findViewById(R.id.wordListview);
				popup_stuttering_MenuAdapter mAdapter_right = new popup_stuttering_MenuAdapter(getActivity());

				// Row i joins menuList[i] with yesArray[i] and noArray[i], so both value lists
				// need at least menuList.size() entries; if no drill matches, menuList stays empty
				// and the list shows no rows.
				int arrayLength = menuList.size();
				// Create menu item with 3 columns
				for (int i = 0; i < arrayLength; i++) {
					popup_Stuttering_MenuItemModel mItem = new popup_Stuttering_MenuItemModel(menuList.get(i), yesArray[i], noArray[i]);
					mAdapter_right.addItem(mItem);
				}
				// fill data in listView
				wordsListview.setAdapter(mAdapter_right);
			}
		}
		return myView;
	}

	/**
	 * Loads the pack's items as one flat list by splitting every line on ';', so "cat;dog"
	 * followed by "bird" gives [cat, dog, bird]. Built-in packs are recognised by a name ending in
	 * one of five suffix strings and are read from the APK assets as packName plus ".txt". Any
	 * other pack is read from the unzipped download folder. A missing or unreadable file yields
	 * the items read so far, or an empty list.
	 */
	private ArrayList<String> readFromtxt() {
		ArrayList<String> listOfword = new ArrayList<String>();

		if (packName.endsWith(getResources().getString(R.string.gentleF)) ||
				packName.endsWith(getResources().getString(R.string.contiF)) ||
				packName.endsWith(getResources().getString(R.string.speakingF)) ||
				packName.endsWith(getResources().getString(R.string.stretchingF)) ||
				packName.endsWith(getResources().getString(R.string.syllableF)))
		{
			AssetManager am = getActivity().getAssets();
			InputStream idiomFileInputStream = null;
			try {
				idiomFileInputStream = am.open(packName+".txt");
				BufferedReader r = new BufferedReader(new InputStreamReader(idiomFileInputStream));
				String line;
				while ((line = r.readLine()) != null) {
					String[] splitA = line.split(";");
					for(int i= 0;i<splitA.length;i++){
						listOfword.add(splitA[i]);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(idiomFileInputStream);
			}
		}else{
			// Rewrites the packName field itself, so later readers of the field see the changed
			// name; for example, "My.Pack" with identifier 7 resolves to unzipped/7/my pack.txt.
			packName = packName.replace(".", " ");
			String filePath = getActivity().getFilesDir().getAbsolutePath() + "/unzipped/"+packIdentifier+"/"+packName.toLowerCase()+".txt";
			File filetoRead = new File(filePath);

			// If the download folder lacks the file, the method falls through and returns an empty
			// list.
			if (filetoRead.exists()) {
				BufferedReader bufferedReader = null;
				try {
					bufferedReader = new BufferedReader(new FileReader(filetoRead));
					String line;
					while ((line = bufferedReader.readLine()) != null) {

						// Empty pieces between consecutive semicolons are added as empty items,
						// which shifts the fixed 10-item slices taken by the caller.
						String[] splitA = line.split(";");
						for(int i= 0;i<splitA.length;i++){
							listOfword.add(splitA[i]);
						}
					}
					return listOfword;
				} catch (FileNotFoundException e) {
					Log.e("login activity", "File not found: " + e.toString());
				} catch (IOException e) {
					Log.e("login activity", "Can not read file: " + e.toString());
				} finally {
					IOUtils.closeQuietly(bufferedReader);
				}
			}
		}
		return listOfword;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persisting mContent is what lets onCreate rebuild the same session after the fragment is
		// recreated.
		outState.putString(KEY_CONTENT, mContent);
	}
}

/*
 * Shows therapy session results as swipeable pages in a ViewPager with a circle indicator, built
 * by an adapter over the app's files/practice directory, and emails the current page's results
 * from the options menu. email() reads the current page's score.txt into session_date_array and
 * the session fields, then calls readFromtxt(), which depends on packName and packIdentifier
 * already being set, to load the pack's items. It then pairs items with scores or yes/no counts
 * into a plain-text body and opens a send chooser. readFromtxt() rewrites packName, so the emailed
 * pack name is the rewritten one.
 */
package com.calvirel.mylynel;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.calvirel.mylynel.classes.TherapyBaseActivityViewPager;
import com.calvirel.mylynel.classes.Therapy_Fragment_Adapter;
import com.viewpagerindicator.CirclePageIndicator;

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

/**
 * The result activity for the therapy part
 *
 */
public class Results_Therapy extends TherapyBaseActivityViewPager {

	ListView wordsListview;
	/**
	 * Page opened first; replaced in onCreate by the "Position" extra when present, otherwise 0.
	 */
	int pageNumber = 0;

	/**
	 * These session fields are set by email() from score.txt and read by readFromtxt(); they keep
	 * their values between emails.
	 */
	String session_no = null;
	String date = null;
	String tech = null;
	String drill = null;
	String packName = null;
	String packIdentifier = null;

	/**
	 * Lines of the current page's score.txt in file order; cleared at the start of each email().
	 */
	ArrayList<String> session_date_array = new ArrayList<String>();

	/**
	 * Creates actiavity with a view pager
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.result_live);
		ActionBar bar = getActionBar();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		bar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_bar_bg));
		getActionBar().setTitle("Therapy Session Results");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Creates files/practice if absent so the adapter always has a directory; mkdir makes only
		// this last level.
		File path = new File(this.getFilesDir().getAbsolutePath()
				+ File.separator + "practice");
		if (!path.exists()) {
			path.mkdir();
		}
		// Passed as a string and parsed, so it must hold a decimal integer or parseInt throws
		// NumberFormatException.
		String position = getIntent().getStringExtra("Position");

		if (position != null) {
			pageNumber = Integer.parseInt(position);
		}

		mAdapter = new Therapy_Fragment_Adapter(getSupportFragmentManager(), path);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(pageNumber);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// Kept in step with the pager so the highlighted dot matches the opened page.
		mIndicator.setCurrentItem(pageNumber);
	}

	/**
	 * Creates email and send results of clients
	 */
	private void email() {

		// The adapter's item at the current position is cast to TherapyPageFragment, and its
		// mContent text is used as the folder name under practice.
		int pos = mPager.getCurrentItem();
		TherapyPageFragment pageFragment = (TherapyPageFragment) mAdapter
				.getItem(pos);
		String folderName = pageFragment.mContent.toString();

		Log.d("foldername", folderName);

		String bodyMessage = null;
		List<String> menuList = new ArrayList<String>();
		session_date_array.clear();
		if (!folderName.equals(null)) {
			File path = new File(this.getFilesDir().getAbsolutePath()
					+ File.separator + "practice" + File.separator + folderName
					+ File.separator);
			File scoreFile = new File(path, "score.txt");
			String line1 = null;
			BufferedReader scoreReader = null;

			try {

				scoreReader = new BufferedReader(
						new FileReader(scoreFile));

				// Every line is kept, in order, so the fixed indexes below line up with the file
				// layout.
				while ((line1 = scoreReader.readLine()) != null) {

					session_date_array.add(line1);

				}
			} catch (IOException e) {
			} finally {
				// Runs even when the file is missing, so the reader may still be null here.
				IOUtils.closeQuietly(scoreReader);
			}
			// Expected score.txt layout: date line, session line, technique, drill,
			// "packName;packIdentifier", then an optional results line ("YES ..." and "NO ..." lines
			// for the yes/no techniques).
			if (session_date_array.size() > 0 && session_date_array != null) {

				// Second space-separated token; for example "Session: 4" splits into ["Session:",
				// "4"], giving "4". The pack line must contain a ';' and the file must have at
				// least five lines, otherwise indexing throws.
				date = session_date_array.get(0).split(" ")[1];
				session_no = session_date_array.get(1).split(" ")[1];
				tech = session_date_array.get(2);
				drill = session_date_array.get(3);
				final String[] packArray = session_date_array.get(4)
						.split(";");
				packName = packArray[0];
				packIdentifier = packArray[1];
			}

			if (session_date_array.isEmpty()) {
				// A page whose score.txt is missing or empty is emailed with no body, not with the
				// fields of a page emailed before.
			} else if (tech.equals(getResources().getString(R.string.speaking))
					|| tech.equals(getResources().getString(R.string.conti))) {
				if (drill.equals(getResources().getString(R.string.openSpeech))) {
					ArrayList<String> packItems = readFromtxt();
					// Pack items sit in fixed blocks: 0-9 words, 10-19 sentences, 20-29 open
					// speech. A non-empty list shorter than the block's end throws
					// IndexOutOfBoundsException; a drill matching none of the three leaves
					// menuList empty and the body has only the header.
					menuList = packItems.isEmpty() ? packItems : packItems.subList(20, 30);
				} else if (drill
						.equals(getResources().getString(R.string.words))) {
					ArrayList<String> packItems = readFromtxt();
					menuList = packItems.isEmpty() ? packItems : packItems.subList(0, 10);
				} else if (drill.equals(getResources().getString(
						R.string.sentences))) {
					ArrayList<String> packItems = readFromtxt();
					menuList = packItems.isEmpty() ? packItems : packItems.subList(10, 20);
				}

				String wordlist = "";
				String[] scoreArray = null;

				if (session_date_array.size() > 5) {
					scoreArray = session_date_array.get(5).split(" ")[1]
							.split(";");
				}
				// Items are numbered from 0, e.g. "0. apple Score: 4"; without a results line no
				// item is listed.
				for (int i = 0; scoreArray != null && i < menuList.size(); i++) {
					wordlist = wordlist + i + ". " + menuList.get(i)
							+ " Score: " + scoreArray[i] + "\n";

				}
				bodyMessage = "Session: " + session_no + "\nDate: " + date
						+ "\nTechnique: " + tech + "\nDrill: " + drill
						+ "\nPack Name: " + packName + "\n" + wordlist;

			} else if (tech.equals(getResources().getString(R.string.gentle))) {
				// Stays null without a results line, so the body then reads "Average score: null".
				String score = null;
				if (session_date_array.size() > 5) {
					score = session_date_array.get(5).split(" ")[1];
				}
				File path1 = new File(this.getFilesDir().getAbsolutePath()
						+ File.separator + "practice" + File.separator
						+ folderName + File.separator);
				// wordlist.txt sits in the same session folder; only its first line is put in the
				// body.
				File wordlistFile = new File(path1, "wordlist.txt");
				ArrayList<String> listOfWords = new ArrayList<String>();
				try {

					BufferedReader br = new BufferedReader(new FileReader(
							wordlistFile));

					while ((line1 = br.readLine()) != null) {

						listOfWords.add(line1);

					}
					// Reached only when reading succeeds; a missing file skips straight to the
					// catch and leaves listOfWords empty.
					br.close();
				} catch (IOException e) {
				}
				bodyMessage = "Session: " + session_no + "\nDate: " + date
						+ "\nTechnique: " + tech + "\nDrill: " + drill
						+ "\nPack Name: " + packName + "\n" + "Average score: "
						+ score + "\n" + "Session words: "
						+ (listOfWords.isEmpty() ? "" : listOfWords.get(0));

			} else {
				// Any other technique is treated as yes/no: each item gets a yes count and a no
				// count instead of a score.
				if (drill.equals(getResources().getString(R.string.openSpeech))) {
					ArrayList<String> packItems = readFromtxt();
					menuList = packItems.isEmpty() ? packItems : packItems.subList(20, 30);

				} else if (drill
						.equals(getResources().getString(R.string.words))) {
					ArrayList<String> packItems = readFromtxt();
					menuList = packItems.isEmpty() ? packItems : packItems.subList(0, 10);
				} else if (drill.equals(getResources().getString(
						R.string.sentences))) {
					ArrayList<String> packItems = readFromtxt();
					menuList = packItems.isEmpty() ? packItems : packItems.subList(10, 20);
				}
				String wordlist = "";
				String[] yesArray = null;
				String[] noArray = null;
				if (session_date_array.size() > 5) {
					yesArray = session_date_array.get(5).split(" ")[1]
							.split(";");
					noArray = session_date_array.get(6).split(" ")[1]
							.split(";");
				}
				for (int i = 0; yesArray != null && i < menuList.size(); i++) {
					// One item a line, as in the scores branch.
					wordlist = wordlist + i + ". " + menuList.get(i) + " #Yes: "
							+ yesArray[i] + " #No: " + noArray[i] + "\n";
				}
				bodyMessage = "Session: " + session_no + "\nDate: " + date
						+ "\nTechnique: " + tech + "\nDrill: " + drill
						+ "\nPack Name: " + packName + "\n" + wordlist;

			}

		}
		// create the send intent
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Client Result");
		// bodyMessage is null when score.txt gave no lines.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyMessage);
		emailIntent.setType("text/html");

		// The chooser lets the user pick any app that handles ACTION_SEND for this type.
		startActivity(Intent.createChooser(emailIntent, "Send your email in: "));
	}

	/**
	 * Reads the words list from text file
	 */
	private ArrayList<String> readFromtxt() {

		String[] splitA;
		ArrayList<String> listOfword = new ArrayList<String>();
		// Built-in packs are recognised by a name suffix held in resources and read from assets as
		// "<packName>.txt"; any other name is looked up among the unzipped packs.
		if (packName.endsWith(getResources().getString(R.string.gentleF))
				|| packName.endsWith(getResources().getString(R.string.contiF))
				|| packName
						.endsWith(getResources().getString(R.string.speakingF))
				|| packName
						.endsWith(getResources().getString(R.string.stretchingF))
				|| packName
						.endsWith(getResources().getString(R.string.syllableF))) {

			AssetManager assetManager = getAssets();
			InputStream idiomFileInputStream = null;

			try {
				idiomFileInputStream = assetManager
						.open(packName + ".txt");
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(idiomFileInputStream));

				String line = "";
				while ((line = reader.readLine()) != null) {

					// Each line is split on ';' and every part appended, so lines flatten into one
					// list; for example "a;b" then "c" gives [a, b, c], and those indexes are what
					// email() slices.
					splitA = line.split(";");
					for (int i = 0; i < splitA.length; i++) {
						listOfword.add(splitA[i]);
					}

				}

			} catch (IOException e) {

				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(idiomFileInputStream);
			}

		} else {
			// Rewrites the field itself (dots become spaces), so the emailed "Pack Name" shows the
			// rewritten value. email() re-reads packName from score.txt before each call.
			packName = packName.replace(".", " ");
			// Example path: files/unzipped/<packIdentifier>/<pack name lower-cased>.txt.
			String filePath = this.getFilesDir().getAbsolutePath() + "/"
					+ "unzipped" + "/" + packIdentifier + "/" + packName.toLowerCase()
					+ ".txt";
			File filetoRead = new File(filePath);
			// A missing pack file yields an empty list, which callers pass through unchanged
			// instead of slicing.
			if (filetoRead.exists()) {
				BufferedReader bufferedReader = null;
				try {
					bufferedReader = new BufferedReader(
							new FileReader(filetoRead));

					String line = null;
					while ((line = bufferedReader.readLine()) != null) {

						splitA = line.split(";");
						for (int i = 0; i < splitA.length; i++) {
							listOfword.add(splitA[i]);
						}

					}
				} catch (FileNotFoundException e) {
					Log.e("login activity", "File not found: " + e.toString());
				} catch (IOException e) {
					Log.e("login activity",
							"Can not read file: " + e.toString());
				} finally {
					IOUtils.closeQuietly(bufferedReader);
				}

			}

		}

		return listOfword;
	}

	/**
	 * Initiate the contents of the Activity's standard options menu. You should
	 * place your menu items in to the given menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		// Inflates the menu holding the action_email item that triggers email().
		inflater.inflate(R.menu.email_menu, menu);
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Handles the home and email menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Email builds and sends the current page; home behaves like the back button.
		switch (item.getItemId()) {
		case R.id.action_email:

			email();

			return true;

		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}

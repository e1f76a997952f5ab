/*
 * Runs a speech-practice screen that steps through ten words or sentences, records the user saying
 * each one, plays the take back and tallies a yes/no self-rating per item. onCreateView wires the
 * buttons and calls _initMenu_right, which picks a slice of the pack text that readFromtxt loads
 * from bundled assets or from unzipped internal storage. countForWords is the shared cursor into
 * wordList, yesArray, noArray and wordsAttemptedList, and navigation, recording, playback and
 * rating all index by it. Stopping a recording queues a .pcm-to-.mp3 conversion and opens a
 * YesNoFragment, whose answer returns through callFunctionOnYesNoEvent. onPause stores the
 * attempted flags in shared preferences and writes the score file through save().
 */
package com.calvirel.mylynel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvirel.mylynel.classes.FileOperationClass;
import com.calvirel.mylynel.classes.PlayingClass;
import com.calvirel.mylynel.classes.RecordingClass;
import com.calvirel.mylynel.classes.YesNoFragment;
import com.calvirel.mylynel.classes.Livemp3Conversion;
import com.calvirel.mylynel.interfaces.PlaybackInterface;
import com.calvirel.mylynel.interfaces.YesNoFragmentInterface;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the playback callback target (didFinishPlayback) and as the receiver of rating answers
 * (callFunctionOnYesNoEvent).
 */
public class StutteringFragment extends Fragment implements PlaybackInterface, YesNoFragmentInterface {

	ImageView left_small;
	ImageView left_big;
	ImageView right_small;
	ImageView right_big;

	/**
	 * The O-prefixed bitmaps are the alternate frames; animateImages swaps each arrow view between
	 * its plain bitmap and its O bitmap.
	 */
	Bitmap Oleft_small_img;
	Bitmap Oleft_big_img;
	Bitmap Oright_small_img;
	Bitmap Oright_big_img;

	Bitmap left_small_img;
	Bitmap left_big_img;
	Bitmap right_small_img;
	Bitmap right_big_img;

	ImageButton previousButton;
	ImageButton nextButton;
	ImageButton playButton;
	ImageButton resButton;
	ImageButton recordButton;
	TextView wordTV;
	TextView ItemTV;

	/**
	 * Entries shown in order; an entry's index is also the file name of its recording, as in 3.pcm
	 * and 3.mp3.
	 */
	private List<String> wordList = new ArrayList<String>();
	/**
	 * Per-item rating counters stored as decimal strings, kept the same length as wordList so
	 * save() can join them directly.
	 */
	private List<String> yesArray = new ArrayList<String>();
	private List<String> noArray = new ArrayList<String>();
	/**
	 * "1" marks an item that has been rated at least once, "0" one that has not; kept across
	 * visits in shared preferences.
	 */
	private List<String> wordsAttemptedList = new ArrayList<String>();

	String word;
	MediaPlayer mediaPlayer;
	boolean isRecording = false;
	boolean isPlaying = false;
	PlayingClass play_class;
	RecordingClass rec_class;
	/**
	 * Not assigned in this class; recording, playback, conversion and save() all build their paths
	 * or labels from these two fields.
	 */
	public String Sent_Session_Number;
	public String Sent_Session_Path;
	String internalPath;
	private Handler mHandler = new Handler();
	/**
	 * Animation phase, kept at 0 or 1 by animateImages.
	 */
	int frame = 0;
	/**
	 * When set before the view is created, the screen opens on this entry instead of the first.
	 */
	public String selectedWordFromMenuWord;
	/**
	 * Index of the current entry; every per-item list is read and written at this index.
	 */
	int countForWords = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.stuttering_fragment,
				container, false);
		Intent intent1 = getActivity().getIntent();

		String selectedTechnique = intent1.getStringExtra(getResources()
				.getString(R.string.selected_tech));

		getActivity().getActionBar().setTitle(selectedTechnique);

		// A new player is made for each view; its completion callback resets the play state
		// through onFinishPlayer.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onFinishPlayer();
			}
		});

		
		left_small = (ImageView) rootView.findViewById(R.id.left_small_img);
		left_big = (ImageView) rootView.findViewById(R.id.left_big_image);
		right_small = (ImageView) rootView.findViewById(R.id.right_small_image);
		right_big = (ImageView) rootView.findViewById(R.id.right_big_image);
		left_big.setImageBitmap(null);
		right_big.setImageBitmap(null);
		left_small.setImageBitmap(null);
		right_small.setImageBitmap(null);

		// Decoded once here and reused by every animation frame, so the 400 ms loop does no
		// decoding.
		left_small_img = BitmapFactory.decodeResource(getResources(),
				R.drawable.small);
		left_big_img = BitmapFactory.decodeResource(getResources(),
				R.drawable.big);
		right_small_img = BitmapFactory.decodeResource(getResources(),
				R.drawable.small_right);
		right_big_img = BitmapFactory.decodeResource(getResources(),
				R.drawable.big_right);
		Oleft_small_img = BitmapFactory.decodeResource(getResources(),
				R.drawable.osmall);
		Oleft_big_img = BitmapFactory.decodeResource(getResources(),
				R.drawable.obig);
		Oright_small_img = BitmapFactory.decodeResource(getResources(),
				R.drawable.osmall_right);
		Oright_big_img = BitmapFactory.decodeResource(getResources(),
				R.drawable.obig_right);

		previousButton = (ImageButton) rootView
				.findViewById(R.id.previousButton);
		nextButton = (ImageButton) rootView.findViewById(R.id.nextButton);
		playButton = (ImageButton) rootView.findViewById(R.id.play_button);

		previousButton = (ImageButton) rootView
				.findViewById(R.id.previousButton);
		nextButton = (ImageButton) rootView.findViewById(R.id.nextButton);
		playButton = (ImageButton) rootView.findViewById(R.id.play_button);
		resButton = (ImageButton) rootView.findViewById(R.id.result_button);
		wordTV = (TextView) rootView.findViewById(R.id.wordTV);
		ItemTV = (TextView) rootView.findViewById(R.id.itemNumber_tv);

		// Must be set before _initMenu_right runs, because readFromtxt builds the internal-storage
		// path from it.
		internalPath = getActivity().getFilesDir().getAbsolutePath();

		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				previousButtonMethod();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				nextButtonMethod();

			}
		});

		recordButton = (ImageButton) rootView.findViewById(R.id.record_button);
		recordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				RecordingStart();
			}
		});

		resButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				openFragment();
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				playRecording();
			}
		});

		// Fills wordList and the counter lists, so it has to run before the entry selection below.
		_initMenu_right();

		Intent intent = getActivity().getIntent();
		final String selectedDrill = intent.getStringExtra(getResources()
				.getString(R.string.selected_drill));

		// Example: if the chosen entry sits third in wordList, countForWords becomes 2 and the
		// item label shows 3.
		if (selectedWordFromMenuWord != null) {
			word = selectedWordFromMenuWord;
			countForWords = wordList.indexOf(word);
			if (selectedDrill.equals(getResources().getString(
					R.string.openSpeech)))

				wordTV.setText("Create your own sentence using the word:\n"
						+ word);

			else
				wordTV.setText(word);
			ItemTV.setText(String.valueOf(countForWords + 1));

		} else {

			word = wordList.get(0);
			countForWords = wordList.indexOf(word);

			if (selectedDrill.equals(getResources().getString(
					R.string.openSpeech)))
				wordTV.setText("Create your own sentence using the word:\n"
						+ word);
			else
				wordTV.setText(word);
			ItemTV.setText(String.valueOf(countForWords + 1));

		}

		// With ten entries, index 0 disables Previous and index 9 disables Next; any index between
		// enables both.
		if (countForWords == 0) {
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);
		} else if (countForWords == wordList.size() - 1) {

			nextButton.setEnabled(false);
			previousButton.setEnabled(true);
		}

		else {
			nextButton.setEnabled(true);
			previousButton.setEnabled(true);
		}

		return rootView;
	}

	/**
	 * The drill extra picks a slice of readFromtxt's flattened entries: open speech takes 20–29,
	 * words 0–9 and sentences 10–19. subList needs the pack to yield at least that many entries,
	 * and any other drill value leaves wordList empty. The counters are then zero-filled, and the
	 * attempted flags are restored from preferences or zero-filled.
	 */
	private void _initMenu_right() {

		Intent intent = getActivity().getIntent();
		String selectedDrill = intent.getStringExtra(getResources().getString(
				R.string.selected_drill));
		String selectedPack = intent.getStringExtra(getResources().getString(
				R.string.selected_packName));

		if (selectedDrill
				.equals(getResources().getString(R.string.openSpeech)))

			wordList = this.readFromtxt().subList(20, 30);
		else if (selectedDrill.equals(getResources().getString(
				R.string.words)))
			wordList = this.readFromtxt().subList(0, 10);

		else if (selectedDrill.equals(getResources().getString(
				R.string.sentences))) {
			wordList = this.readFromtxt().subList(10, 20);
		}

		// One "0" per entry so that get and set at countForWords find a slot.
		for (int i = 0; i < wordList.size(); i++) {
			yesArray.add("0");
			noArray.add("0");
		}

		Gson gson = new Gson();
		// Pack name followed by drill name, the same key onPause writes under.
		String key = selectedPack + selectedDrill;
		String arrayAttempted = PreferenceManager.getDefaultSharedPreferences(
				getActivity().getApplicationContext()).getString(key, null);
		if (arrayAttempted != null) {

			// A stored list from an earlier visit replaces the zero-fill, so items already rated
			// stay marked.
			wordsAttemptedList = gson.fromJson(arrayAttempted, List.class);
		} else {
			for (int i = 0; i < wordList.size(); i++) {
				wordsAttemptedList.add("0");
			}
		}

	}

	/**
	 * Assigns this fragment's own list objects to the popup rather than copies, and adds the popup
	 * to the back stack so that navigation or back can pop it.
	 */
	private void openFragment() {

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
				R.anim.slide_out_right);
		Popup_Fragment_Stuttering score_fragment = new Popup_Fragment_Stuttering();
		score_fragment.listOfWords = wordList;
		score_fragment.listOfYesScores = yesArray;
		score_fragment.listOfNoScores = noArray;
		Bundle args = new Bundle();
		score_fragment.setArguments(args);
		fragmentTransaction.replace(R.id.pop_container, score_fragment,
				"MYDETAILS");
		fragmentTransaction.addToBackStack(null);
		// Commit the transaction
		fragmentTransaction.commit();

	}

	/**
	 * Packs whose names end with the stretching or syllable strings come from the asset
	 * <pack>.txt; any other pack comes from internalPath/unzipped/<techID>/<lowercased pack>.txt.
	 * Each line is split on ';' and every piece is appended in order, so "a;b;c" adds three
	 * entries. A read error is logged and the entries read so far are returned; a missing internal
	 * file gives an empty list.
	 */
	private ArrayList<String> readFromtxt() {
		ArrayList<String> listOfword = new ArrayList<String>();
		String line;

		Intent intent = getActivity().getIntent();
		String selectedPackname = intent.getStringExtra(getResources()
				.getString(R.string.selected_packName));
		String selectedTechID = intent.getStringExtra(getResources()
				.getString(R.string.selected_techID));
		if (selectedPackname.endsWith(getResources().getString(
				R.string.stretchingF))
				|| selectedPackname.endsWith(getResources().getString(
						R.string.syllableF))) {
			AssetManager am = getActivity().getAssets();

			try {
				InputStream idiomFileInputStream = am.open(selectedPackname
						+ ".txt");
				BufferedReader r = new BufferedReader(new InputStreamReader(
						idiomFileInputStream));

				while ((line = r.readLine()) != null) {
					String[] splitA = line.split(";");
					for (int i = 0; i < splitA.length; i++)
						listOfword.add(splitA[i]);
				}
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		else {
			String filePath = this.internalPath + "/unzipped/" + selectedTechID
					+ "/" + selectedPackname.toLowerCase() + ".txt";

			File filetoRead = new File(filePath);

			if (filetoRead.exists()) {
				try {
					BufferedReader bufferedReader = new BufferedReader(
							new FileReader(filetoRead));
					while ((line = bufferedReader.readLine()) != null) {
						String[] splitA = line.split(";");

						for (int i = 0; i < splitA.length; i++)
							listOfword.add(splitA[i]);

					}
					bufferedReader.close();

				} catch (FileNotFoundException e) {
					Log.e("login activity", "File not found: " + e.toString());
				} catch (IOException e) {
					Log.e("login activity", "Can not read file: " + e.toString());
				}
			}

		}

		return listOfword;

	}

	// Repeats the image animation every 400 ms while recording
	private Runnable animate = new Runnable() {
		public void run() {
			animateImages();
			// Reposting itself keeps the loop going until removeCallbacks is called in
			// RecordingStart or onPause.
			mHandler.postDelayed(animate, 400);
		}
	};

	/**
	 * Toggles recording on isRecording. Starting records to <index>.pcm, locks navigation, results
	 * and play, and starts the arrow animation. Stopping halts the animation and the recorder,
	 * re-enables the controls for the current position, queues the mp3 conversion and opens the
	 * rating popup.
	 */
	public void RecordingStart() {

		if (isRecording) {

			this.mHandler.removeCallbacks(this.animate);
			left_big.setImageBitmap(null);
			right_big.setImageBitmap(null);
			left_small.setImageBitmap(null);
			right_small.setImageBitmap(null);

			Bitmap record_img = BitmapFactory.decodeResource(
					getResources(), R.drawable.rec_button_img);
			recordButton.setImageBitmap(record_img);
			rec_class.stopRecording();
			isRecording = false;
			resButton.setEnabled(true);
			playButton.setEnabled(true);
			// Example: with ten entries at index 9, Next stays disabled; at index 0, Previous
			// stays disabled.
			nextButton.setEnabled(countForWords < wordList.size() - 1);
			previousButton.setEnabled(countForWords > 0);

			// Names come from the entry's index, so a new take of the same entry targets the same
			// paths.
			String filePathSorce = this.Sent_Session_Path + "/"
					+ wordList.indexOf(word) + ".pcm";
			String filePathDestination = this.Sent_Session_Path + "/"
					+ wordList.indexOf(word) + ".mp3";

			new Livemp3Conversion(getActivity()).execute(filePathSorce,
					filePathDestination, Sent_Session_Path, "practice",
					"session" + Sent_Session_Number);

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right);

			// Passing this fragment lets the popup deliver its answer to callFunctionOnYesNoEvent.
			Fragment fragment = new YesNoFragment(this);
			fragmentTransaction.replace(R.id.pop_container, fragment,
					"MYDETAILS");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

			left_big.setImageBitmap(null);
			right_big.setImageBitmap(null);
			left_small.setImageBitmap(null);
			right_small.setImageBitmap(null);

		} else {
			Bitmap stop_record_img = BitmapFactory.decodeResource(
					getResources(), R.drawable.stop_button_img);
			recordButton.setImageBitmap(stop_record_img);

			// Kept in a field so the stop branch and onPause can stop the same recorder.
			rec_class = new RecordingClass(getActivity());
			rec_class.execute(Sent_Session_Path + "/" + wordList.indexOf(word) + ".pcm");
			nextButton.setEnabled(false);
			previousButton.setEnabled(false);
			resButton.setEnabled(false);
			playButton.setEnabled(false);

			this.mHandler.post(this.animate);

			isRecording = true;

		}

	}

	/**
	 * Toggles playback of the current entry's <index>.mp3. Resuming after a pause goes through
	 * playRecording(path) again, which resets the player and plays from the start.
	 */
	public void playRecording() {

		String recordingFile = this.Sent_Session_Path + "/"
				+ wordList.indexOf(word) + ".mp3";
		if (!isPlaying) {
			Bitmap pause_image = BitmapFactory.decodeResource(getResources(),
					R.drawable.pause);
			playButton.setImageBitmap(pause_image);
			try {
				playRecording(recordingFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			isPlaying = true;
			// If the file was absent or preparation failed, the player is idle, so this restores
			// the play icon and clears isPlaying at once.
			if (!mediaPlayer.isPlaying())
				didFinishPlayback();
		} else {
			Bitmap play_image = BitmapFactory.decodeResource(getResources(),
					R.drawable.play);
			playButton.setImageBitmap(play_image);

			mediaPlayer.pause();
			isPlaying = false;

		}

	}

	/**
	 * Does nothing when the file is absent; reset is needed before a reused MediaPlayer can accept
	 * a new data source.
	 */
	public void playRecording(String path) throws IOException {

		File playFile = new File(path);
		if (playFile.exists()) {
			mediaPlayer.reset();
			FileInputStream fileInputStream = new FileInputStream(path);

			try {
				// Errors are printed and swallowed, leaving the player idle, which the caller
				// detects through isPlaying().
				mediaPlayer.setDataSource(fileInputStream.getFD());
				mediaPlayer.prepare();
				mediaPlayer.start();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				fileInputStream.close();
			}

		}
	}

	/**
	 * Moves the cursor back one entry and updates the text and item label; Next is re-enabled, and
	 * Previous is disabled on reaching 0.
	 */
	public void previousButtonMethod() {

		countForWords--;

		Intent intent = getActivity().getIntent();
		String selectedDrill = intent.getStringExtra(getResources().getString(
				R.string.selected_drill));

		if (countForWords >= 0) {
			word = wordList.get(countForWords);

			if (selectedDrill.equals(getResources().getString(
					R.string.openSpeech)))
				wordTV.setText("Create your own sentence using the word:\n"
						+ word);

			else
				wordTV.setText(word);

			ItemTV.setText(String.valueOf(countForWords + 1));

			nextButton.setEnabled(true);

		}
		if (countForWords <= 0) {

			previousButton.setEnabled(false);

		}

		// Stops the recording of the entry being left so it does not keep playing under the new
		// one.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			isPlaying = false;
			playButton.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.play));
		}

		// Pops one back-stack entry, which closes the rating or results popup left open for the
		// previous entry.
		FragmentManager fm = getFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();

		}

	}

	/**
	 * Mirrors previousButtonMethod. Example: with ten entries, moving from 8 to 9 shows item 10
	 * and disables Next.
	 */
	public void nextButtonMethod() {
		countForWords++;
		Intent intent = getActivity().getIntent();
		String selectedDrill = intent.getStringExtra(getResources().getString(
				R.string.selected_drill));

		if (countForWords < wordList.size()) {
			word = wordList.get(countForWords);

			if (selectedDrill.equals(getResources().getString(
					R.string.openSpeech)))
				wordTV.setText("Create your own sentence using the word:\n"
						+ word);

			else
				wordTV.setText(word);
			ItemTV.setText(String.valueOf(countForWords + 1));
			previousButton.setEnabled(true);

		}
		if (countForWords == wordList.size() - 1) {
			nextButton.setEnabled(false);
		}

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			isPlaying = false;
			playButton.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.play));
		}
		FragmentManager fm = getFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();

		}

	}

	/**
	 * Called from the animate loop every 400 ms, so each view completes one plain-to-O cycle every
	 * 800 ms. View changes are posted to the UI thread.
	 */
	public void animateImages() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// frame is incremented after each draw, and this wrap keeps it within 0..1.
				if (frame > 1) {
					frame = 0;
				}

				// Phase 0 shows the O big arrows with the plain small ones; phase 1 swaps them.
				if (frame == 0) {
					left_big.setImageBitmap(Oleft_big_img);
					right_big.setImageBitmap(Oright_big_img);
					left_small.setImageBitmap(left_small_img);
					right_small.setImageBitmap(right_small_img);

				} else if (frame == 1) {

					left_big.setImageBitmap(left_big_img);
					right_big.setImageBitmap(right_big_img);
					left_small.setImageBitmap(Oleft_small_img);
					right_small.setImageBitmap(Oright_small_img);
				}

				frame++;

			}
		});

	}

	@Override
	public void didFinishPlayback() {
		Bitmap play_image = BitmapFactory.decodeResource(getResources(),
				R.drawable.play);
		playButton.setImageBitmap(play_image);
		isPlaying = false;

	}

	@Override
	public void callFunctionOnYesNoEvent(String tappedButtonText) {

		if (tappedButtonText.equals("YES")) {
			int yesCount = Integer.parseInt(yesArray.get(countForWords));
			yesCount++;
			yesArray.set(countForWords, String.valueOf(yesCount));
		} else {
			int noCount = Integer.parseInt(noArray.get(countForWords));
			noCount++;
			noArray.set(countForWords, String.valueOf(noCount));
		}

		wordsAttemptedList.set(countForWords, "1");
	}

	@Override
	public void onPause() {
		super.onPause();

		Intent intent = getActivity().getIntent();
		String selectedDrill = intent.getStringExtra(getResources().getString(
				R.string.selected_drill));
		String selectedPack = intent.getStringExtra(getResources().getString(
				R.string.selected_packName));

		Gson gson = new Gson();
		// Serialised as a JSON array of "0"/"1" strings, the same form _initMenu_right reads back
		// under this key.
		String serializedMap = gson.toJson(wordsAttemptedList);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		SharedPreferences.Editor edit = prefs.edit();
		String key = selectedPack + selectedDrill;

		edit.putString(key, serializedMap);
		edit.commit();

		// Writes the score file on every pause, replacing the per-item counts with their current
		// values.
		this.save();

		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.stop();
		// Stops whichever recorder was last created, even if a take has already been stopped.
		if (rec_class != null)
			rec_class.stopRecording();
		mHandler.removeCallbacks(this.animate);

	}

	/**
	 * onCreateView makes a new player for every view, so this view's player is released here.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mediaPlayer.release();
	}

	/**
	 * Builds lines for the date (day, short month name, four-digit year), the session number, the
	 * technique, the drill, pack;techID, then the yes counts and the no counts each joined with
	 * ';'. For example, yes counts 1, 0, 2 give "YES 1;0;2". The text is written only if
	 * createFile returns a file that exists.
	 */
	public void save() {

		Intent intent = getActivity().getIntent();
		String selectedDrill = intent.getStringExtra(getResources().getString(
				R.string.selected_drill));

		String selectedTechnique = intent.getStringExtra(getResources()
				.getString(R.string.selected_tech));
		String selectedPackname = intent.getStringExtra(getResources()
				.getString(R.string.selected_packName));
		String selectedTechID = intent.getStringExtra(getResources().getString(
				R.string.selected_techID));

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		String formattedDate = df.format(c.getTime());
		String dataToWrite = "Date " + formattedDate + "\n" + "SessionNumber "
				+ Sent_Session_Number + "\n" + selectedTechnique + "\n"
				+ selectedDrill + "\n" + selectedPackname + ";"
				+ selectedTechID + "\n" + "YES " + TextUtils.join(";", yesArray)
				+ "\n" + "NO " + TextUtils.join(";", noArray);

		File scoreFile = FileOperationClass.createFile(Sent_Session_Path,
				getResources().getString(R.string.prac_score_file));
		if (scoreFile.exists()) {

			FileOperationClass.writeFile(scoreFile, dataToWrite);
		}

	}

	/**
	 * This is called when a recording finishes playing. It re-enables navigation within the list
	 * and resets the button to play.
	 */
	public void onFinishPlayer() {
		isPlaying = false;
		nextButton.setEnabled(countForWords < wordList.size() - 1);
		previousButton.setEnabled(countForWords > 0);
		Bitmap play_image = BitmapFactory.decodeResource(getResources(),
				R.drawable.play);
		playButton.setImageBitmap(play_image);

	}

}

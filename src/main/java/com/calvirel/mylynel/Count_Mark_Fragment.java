/*
 * Plays a recording kept in the app's private files folder and lets the user tally four kinds of
 * marks, placing a thin coloured bar over the playback track at the current seek position for each
 * mark added. When the view is built, it reads the saved tallies and marker positions from files
 * in the recording's folder and rebuilds the bars. It enables the controls only when the recording
 * file is non-empty. For each kind, a counter, a LabelIDClass list and the child views of mLayout
 * are kept in step by paired add and delete methods, and a delete pops the newest entry. A Handler
 * task polls the MediaPlayer every 100 ms to move the seek bar and time labels. onPause releases
 * the player and rewrites every file from memory, and onResume builds a new player.
 */
package com.calvirel.mylynel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvirel.mylynel.classes.FileOperationClass;
import com.calvirel.mylynel.classes.LabelIDClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is registered as the seek bar's listener in onCreateView. Its own onCompletion does
 * nothing; the completion handling actually used is the listener that mUpdateTimeTask sets on the
 * player.
 */
public class Count_Mark_Fragment extends  Fragment implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener{

	public Count_Mark_Fragment() {
		
	}

	/**
	 * Appended to "recording" to form the audio file name inside the recording folder, both for
	 * the size check and for every MediaPlayer data source.
	 */
	final String audioExtension = ".ogg";
	MediaPlayer mediaPlayer;
	ImageButton Play;
	String filenameToPlay;
	/**
	 * Set when a fresh playback starts and cleared on completion; nothing in this class reads it
	 * back.
	 */
	boolean isPlayPressed = false;
	/**
	 * Tallies for the four kinds, shown in the matching TextViews. A delete at zero can leave one
	 * at -1 until the next add or saveData clamps it back to 0.
	 */
	int sylr = 0;
	int sour = 0;
	int prol = 0;
	int hes = 0;
	TextView hes_tv;
	TextView prol_tv;
	TextView sour_tv;
	TextView sylr_tv;
	ImageView BarImage;
	SeekBar playSeekBar;
	TextView left_min;
	TextView right_min;
	Bitmap left_big_img;
	Bitmap Oleft_big_img;
	Bitmap Oleft_small_img;
	Bitmap left_small_img;
	Bitmap right_big_img;
	Bitmap Oright_big_img;
	Bitmap Oright_small_img;
	Bitmap right_small_img;

	float d;
	float height;
	float width;
	float seekBarLength;

	ImageView left_small;
	ImageView left_big;
	ImageView right_small;
	ImageView right_big;

	private File mark1File;
	private int topMargin;
	private int bottomMargin;
	private int heightMark;
	private int widthMark;
	private File mark2File;
	private File mark3File;
	private File mark4File;
	/**
	 * Names stored in each LabelIDClass entry; markers read back from files are all created with
	 * sylrLabelID whatever their kind.
	 */
	String sylrLabelID = "BLUE_TAG";
	String sourLabelID = "ORANGE_TAG";
	String prolLabelID = "YELLOW_TAG";
	String hesLabelID = "RED_TAG";
	private FrameLayout mLayout;
	private String internalPath;
	private File readCountFile;
	File file;
	View rootView;
	private ImageButton sRep;
	private ImageButton sRepDelete;
	private ImageButton soundRep;
	private ImageButton soundRepDelete;
	private ImageButton Prolong;
	private ImageButton ProlongDelete;
	private ImageButton Hesitation;
	private ImageButton HesitationDelete;
	private ImageButton recordButton;
	/**
	 * Runs mUpdateTimeTask; onStop, onPause, seek-bar touches and playback completion each remove
	 * the task from this handler to stop the polling.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Play button state: "Pause" means playing, "Resume" means paused, and "" or "Play" means the
	 * next press reloads the file and starts from the beginning.
	 */
	String playPause = "";
	double maxDur = 0;
	/**
	 * One list per kind, in the order markers were added or read. Each entry's ID is the marker's
	 * left margin in pixels, and this is the value saved (plus the kind's offset) to the mark
	 * files.
	 */
	public List<LabelIDClass> sylrLabelList = new ArrayList<LabelIDClass>();
	public List<LabelIDClass> sourLabelList = new ArrayList<LabelIDClass>();
	public List<LabelIDClass> prolLabelList = new ArrayList<LabelIDClass>();
	public List<LabelIDClass> hesLabelList  = new ArrayList<LabelIDClass>();
	/**
	 * Folder <files dir>/live/<Filename extra> holding the recording, the tally file and the four
	 * mark files.
	 */
	String globalPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.count_mark, container, false);
		// Top margin comes from a dimension resource in pixels; the bottom margin is 10 dp
		// converted with this class's own density formula.
		topMargin = (int)getResources().getDimension(R.dimen.marker_top_margin);
		bottomMargin = (int)convertDpToPixel(10,getActivity().getApplicationContext());

		heightMark = (int)getResources().getDimension(R.dimen.marker_ht);
		// Marker width is kept in dp and converted per marker, e.g. 2 dp becomes 6 px when
		// densityDpi is 480.
		widthMark = 2;

		left_small = (ImageView) rootView.findViewById(R.id.left_small_img);
		left_big = (ImageView) rootView.findViewById(R.id.left_big_image);
		right_small = (ImageView) rootView.findViewById(R.id.right_small_image);
		right_big = (ImageView) rootView.findViewById(R.id.right_big_image);
		BarImage = (ImageView) rootView.findViewById(R.id.bar_img);

		// All four image views start hidden and empty; nothing else in this class shows them
		// again.
		left_big.setVisibility(View.INVISIBLE);
		right_big.setVisibility(View.INVISIBLE);

		left_small.setVisibility(View.INVISIBLE);
		right_small.setVisibility(View.INVISIBLE);

		left_big.setImageBitmap(null);
		right_big.setImageBitmap(null);
		left_small.setImageBitmap(null);
		right_small.setImageBitmap(null);

		// The lists are fields of the fragment and outlive its view, so they are emptied before
		// being refilled from files; without this, a recreated view would hold each marker twice.
		sylrLabelList.clear();
		sourLabelList.clear();
		prolLabelList.clear();
		hesLabelList.clear();
		recordButton = (ImageButton)rootView.findViewById(R.id.record_button);
		recordButton.setEnabled(false);
		mLayout = (FrameLayout)rootView.findViewById(R.id.rl1);
		left_min = (TextView)rootView.findViewById(R.id.left_min);
		right_min = (TextView)rootView.findViewById(R.id.right_min);
		
		// The activity's "Filename" extra names the recording's sub-folder; every path below
		// depends on it.
		filenameToPlay = getActivity().getIntent().getStringExtra("Filename");

		internalPath = getActivity().getFilesDir().getAbsolutePath();
		globalPath = internalPath + "/live/" + filenameToPlay;
		file  = new File(globalPath + File.separator + "recording" + audioExtension);

		// Turns the byte length into milliseconds by dividing by 2, then by 16000, then
		// multiplying by 1000: a 64000-byte file gives 64000/2/16000*1000 = 2000 ms, shown as
		// "0:02". A missing file has length 0 and shows "0:00".
		float count_duration = ((float)file.length())/(2.0f)/(16000f)*(1000.0f);
		right_min.setText(""+milliSecondsToTimer((int)(count_duration)));

		//get textview id
		sylr_tv = (TextView)rootView.findViewById(R.id.sylrTV);
		sour_tv = (TextView)rootView.findViewById(R.id.sourTV);
		prol_tv = (TextView)rootView.findViewById(R.id.prolTV);
		hes_tv = (TextView)rootView.findViewById(R.id.hesTV);

		// One file per kind; each line is a marker's left margin plus the kind's offset (1001,
		// 2001, 3001 or 4001).
		mark1File = new File(globalPath + "/"+ getString(R.string.elive_rm1_file));
		mark2File = new File(globalPath + "/"+ getString(R.string.elive_rm2_file));
		mark3File = new File(globalPath + "/"+ getString(R.string.elive_rm3_file));
		mark4File = new File(globalPath + "/"+ getString(R.string.elive_rm4_file));

		//read the mark files into the label lists
		if(mark1File.exists()){
			ArrayList<String> markLines = FileOperationClass.readFile(globalPath + "/" + getString(R.string.elive_rm1_file));
			for(int i = 0;i< markLines.size();i++){
				// Subtracting the offset recovers the margin, e.g. a stored "1361" gives 360 px. A
				// non-numeric line makes parseInt throw and stops view creation.
				sylrLabelList.add(get(sylrLabelID, Integer.parseInt(markLines.get(i))-1001));	
			}
		}
		if(mark2File.exists()){
			ArrayList<String> markLines = FileOperationClass.readFile(globalPath + "/" + getString(R.string.elive_rm2_file));
			for(int i = 0;i< markLines.size();i++){
				sourLabelList.add(get(sylrLabelID, Integer.parseInt(markLines.get(i))-2001));	
			}
		}
		if(mark3File.exists()){
			ArrayList<String> markLines = FileOperationClass.readFile(globalPath + "/" + getString(R.string.elive_rm3_file));
			for(int i = 0;i< markLines.size();i++){
				prolLabelList.add(get(sylrLabelID, Integer.parseInt(markLines.get(i))-3001));	
			}
		}
		if(mark4File.exists()){
			ArrayList<String> markLines = FileOperationClass.readFile(globalPath + "/" + getString(R.string.elive_rm4_file));
			for(int i = 0;i< markLines.size();i++){
				hesLabelList.add(get(sylrLabelID, Integer.parseInt(markLines.get(i))-4001));	
			}
		}

		// Rebuilds one bar per loaded entry at its saved margin, using the same height, width and
		// vertical margins as a freshly added marker.
		if(sylrLabelList.size()!=0){
			for(int i = 0;i< sylrLabelList.size();i++){
				LabelIDClass mk =  sylrLabelList.get(i);
				final int L_id = mk.getID();
				View bLabel = new View(getActivity());
				// The view id is the margin plus the kind's offset, the same number stored in the
				// file. Ids of two kinds can coincide, so the delete methods find the view by its
				// tag, the marker's list entry.
				bLabel.setId(L_id+1001);
				bLabel.setTag(mk);
				bLabel.setBackgroundColor(getResources().getColor(R.color.aquaColor));
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params1.height = heightMark;
				params1.width = (int)convertDpToPixel(widthMark,getActivity().getApplicationContext());
				// The entry's ID is used directly as the left margin in pixels, so markers
				// reappear where they were placed on a screen of the same size and density.
				params1.setMargins(L_id, topMargin, 0, bottomMargin);
				bLabel.setLayoutParams(params1);
				mLayout.addView(bLabel);
			}
		}

		if(sourLabelList.size()!=0){
			for(int i = 0;i< sourLabelList.size();i++){
				LabelIDClass mk =  sourLabelList.get(i);
				final int L_id = mk.getID();
				View oLabel = new View(getActivity());
				oLabel.setId(L_id+2001);
				oLabel.setTag(mk);
				oLabel.setBackgroundColor(getResources().getColor(R.color.orangeColor));
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params1.height = heightMark;
				params1.width = (int)convertDpToPixel(widthMark,getActivity().getApplicationContext());
				params1.setMargins(L_id, topMargin, 0, bottomMargin);
				oLabel.setLayoutParams(params1);
				mLayout.addView(oLabel);
			}
		}

		if(prolLabelList.size()!=0){
			for(int i = 0;i< prolLabelList.size();i++){
				LabelIDClass mk =  prolLabelList.get(i);
				final int L_id = mk.getID();
				View yLabel = new View(getActivity());
				yLabel.setId(L_id+3001);
				yLabel.setTag(mk);
				yLabel.setBackgroundColor(getResources().getColor(R.color.greenColor));
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params1.height = heightMark;
				params1.width = (int)convertDpToPixel(widthMark,getActivity().getApplicationContext());
				params1.setMargins(L_id, topMargin, 0, bottomMargin);
				yLabel.setLayoutParams(params1);
				mLayout.addView(yLabel);
			}
		}

		if(hesLabelList.size()!=0){
			for(int i = 0;i< hesLabelList.size();i++){
				LabelIDClass mk =  hesLabelList.get(i);
				final int L_id = mk.getID();
				View rLabel = new View(getActivity());
				rLabel.setId(L_id+4001);
				rLabel.setTag(mk);
				rLabel.setBackgroundColor(getResources().getColor(R.color.redColor));
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params1.height = heightMark;
				params1.width = (int)convertDpToPixel(widthMark,getActivity().getApplicationContext());
				params1.setMargins(L_id, topMargin, 0, bottomMargin);
				rLabel.setLayoutParams(params1);
				mLayout.addView(rLabel);
			}
		}

		readCountFile = new File(globalPath + "/" + getString(R.string.elive_stut_file));

		// The tally file holds one number per line in the order sylr, sour, prol, hes, as saveData
		// writes it.
		if(readCountFile.exists()){
			ArrayList<String> countLines = FileOperationClass.readFile(globalPath + "/" + getString(R.string.elive_stut_file));
			// Only a file of exactly four lines is trusted; any other count resets every tally to
			// 0 and blanks all four labels.
			if(countLines.size() == 4){
				sylr = Integer.parseInt(countLines.get(0));
				sour = Integer.parseInt(countLines.get(1));
				prol = Integer.parseInt(countLines.get(2));
				hes = Integer.parseInt(countLines.get(3));
				sylr_tv.setText(String.valueOf(sylr));
				sour_tv.setText(String.valueOf(sour));
				prol_tv.setText(String.valueOf(prol));
				hes_tv.setText(String.valueOf(hes));
			}
			else{
				sylr = 0;
				sylr_tv.setText("");
				sour = 0;
				sour_tv.setText("");
				prol= 0;
				prol_tv.setText("");
				hes = 0;
				hes_tv.setText("");
			}
		}
		else{
			sylr = 0;
			sylr_tv.setText("");
			sour = 0;
			sour_tv.setText("");
			prol= 0;
			prol_tv.setText("");
			hes = 0;
			hes_tv.setText("");
		}

		sRep = (ImageButton)rootView.findViewById(R.id.btn_plus_1);
		sRep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSylRLabel();
			}
		});

		soundRep = (ImageButton)rootView.findViewById(R.id.btn_plus_2);
		soundRep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSouRLabel();
			}
		});

		Prolong = (ImageButton)rootView.findViewById(R.id.btn_plus_3);
		Prolong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				setProlLabel();
			}
		});

		Hesitation = (ImageButton)rootView.findViewById(R.id.btn_plus_4);
		Hesitation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setHesLabel();
			}
		});

		sRepDelete = (ImageButton)rootView.findViewById(R.id.btn_minus_1);
		sRepDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard also passes at zero, so delSylRLabel runs, drops the count to -1 and
				// skips the removal.
				if(sylr>=0){
					delSylRLabel();
				}
			}
		});

		soundRepDelete = (ImageButton)rootView.findViewById(R.id.btn_minus_2);
		soundRepDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(sour>=0){
					delSouRLabel();
				}		
			}
		});

		ProlongDelete  = (ImageButton)rootView.findViewById(R.id.btn_minus_3);
		ProlongDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(prol>=0){
					delProlLabel();
				}
			}
		});


		HesitationDelete = (ImageButton)rootView.findViewById(R.id.btn_minus_4);
		HesitationDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(hes>=0){
					delHesLabel();
				}
			}
		});

		playSeekBar =(SeekBar)rootView.findViewById(R.id.count_seekBar);
		playSeekBar.setOnSeekBarChangeListener(this);
		playSeekBar.setProgress(0);
		Play = (ImageButton)rootView.findViewById(R.id.play_button);

		// Integer division means the controls are enabled only when the file holds at least 2
		// bytes; a 1-byte or missing file gives 0 and disables everything.
		if((file.length()/(long)2)>0){
			playSeekBar.setEnabled(true);
			Play.setEnabled(true);
			sRep.setEnabled(true);
			soundRep.setEnabled(true);
			Prolong.setEnabled(true);
			Hesitation.setEnabled(true);

			// Each delete button starts enabled only if its tally loaded above zero; the add
			// methods re-enable it later.
			if(sylr >0){
				sRepDelete.setEnabled(true);
			}
			else{
				sRepDelete.setEnabled(false);
			}

			if(sour >0){
				soundRepDelete.setEnabled(true);
			}
			else{
				soundRepDelete.setEnabled(false);
			}

			if(prol >0){
				ProlongDelete.setEnabled(true);
			}
			else{
				ProlongDelete.setEnabled(false);
			}

			if(hes >0){
				HesitationDelete.setEnabled(true);
			}
			else{
				HesitationDelete.setEnabled(false);
			}
		}
		else{
			playSeekBar.setEnabled(false);
			Play.setEnabled(false);
			sRep.setEnabled(false);
			soundRep.setEnabled(false);
			Prolong.setEnabled(false);
			Hesitation.setEnabled(false);
			sRepDelete.setEnabled(false);
			soundRepDelete.setEnabled(false);
			ProlongDelete.setEnabled(false);
			HesitationDelete.setEnabled(false);
		}

		// prepare() is synchronous, so by the end of this try block the player either holds the
		// recording or has thrown. On any exception the trace is printed and the player is left
		// without a data source.
		mediaPlayer = new MediaPlayer();
		
		try{
			String path1 = globalPath + "/" + "recording" + audioExtension;
			File temp = new File(path1);
			if(temp.exists()){
				mediaPlayer.reset();
				FileInputStream fileInputStream = new FileInputStream(path1);
				mediaPlayer.setDataSource(fileInputStream.getFD());
				fileInputStream.close();
				mediaPlayer.prepare();
				playSeekBar.setProgress(0);
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						updateProgressBar();

					}
				});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Three-state toggle driven by playPause. "Pause" pauses and swaps in the play
				// icon; "Resume" restarts from the paused position; any other value reloads the
				// file and plays from the start.
				if(playPause.equals("Pause")){

					Bitmap play_image = BitmapFactory.decodeResource(
							getResources(), R.drawable.play);
					Play.setImageBitmap(play_image);

					playPause = "Resume";
					mediaPlayer.pause();
				}
				else if(playPause.equals("Resume")){
					Bitmap pause_image = BitmapFactory.decodeResource(
							getResources(), R.drawable.pause);
					Play.setImageBitmap(pause_image);
					playPause = "Pause";
					mediaPlayer.start();
				}
				else{
					// The reload path is taken on the first press, after completion and after
					// onPause, all of which leave playPause as "" or "Play".
					playPause = "Pause";
					Bitmap pause_image = BitmapFactory.decodeResource(
							getResources(), R.drawable.pause);
					Play.setImageBitmap(pause_image);
					
					try{
						String path1 = globalPath + "/" + "recording" + audioExtension;
						File temp = new File(path1);
						if(temp.exists()){
							mediaPlayer.reset();
							FileInputStream fileInputStream = new FileInputStream(path1);
							mediaPlayer.setDataSource(fileInputStream.getFD());
							fileInputStream.close();
							mediaPlayer.prepare();
							mediaPlayer.start();
							playSeekBar.setProgress(0);
							// The seek bar's range is the duration in milliseconds, which lets its
							// progress be compared directly with getCurrentPosition and passed to
							// seekTo.
							playSeekBar.setMax(mediaPlayer.getDuration());
							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									updateProgressBar();
								}
							});
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					isPlayPressed = true;
				}

			}
		});
		return rootView;
	}

	
	/**
	 * Decrements first and touches the list only if the count is still non-negative. From 0 it
	 * becomes -1, and the label, list and views stay as they were.
	 */
	public void delSylRLabel(){
		sylr--;
		if(sylr>=0){
			sylr_tv.setText(String.valueOf(sylr));
		}
		if(sylr>=0){
			// Removes the newest entry, whether it was added this session or was the last line
			// read from the mark file. An empty list with a positive count would make get(-1)
			// throw.
			LabelIDClass lb = sylrLabelList.get((sylrLabelList.size()-1));
			sylrLabelList.remove(sylrLabelList.size()-1);
			// Finds the marker by the list entry set as its tag when it was created.
			View v = mLayout.findViewWithTag(lb);
			mLayout.removeView(v);
		}
	}
	public void delSouRLabel(){
		sour--;
		if(sour>=0){
			sour_tv.setText(String.valueOf(sour));
		}
		if(sour>=0){
			LabelIDClass lb = sourLabelList.get((sourLabelList.size()-1));
			sourLabelList.remove(sourLabelList.size()-1);
			View v = mLayout.findViewWithTag(lb);
			mLayout.removeView(v);

		}
	}
	public void delProlLabel(){
		prol--;
		if(prol>=0){
			prol_tv.setText(String.valueOf(prol));
		}
		if(prol>=0){
			LabelIDClass lb = prolLabelList.get((prolLabelList.size()-1));
			prolLabelList.remove(prolLabelList.size()-1);
			View v = mLayout.findViewWithTag(lb);
			mLayout.removeView(v);

		}
	}
	public void delHesLabel(){
		hes--;
		if(hes>=0){
			hes_tv.setText(String.valueOf(hes));
		}
		if(hes>=0){
			LabelIDClass lb = hesLabelList.get((hesLabelList.size()-1));
			hesLabelList.remove(hesLabelList.size()-1);
			View v = mLayout.findViewWithTag(lb);
			mLayout.removeView(v);

		}
	}


	/**
	 * Clamps a negative count back to 0 before incrementing, so after a delete at zero the first
	 * add shows 1, not 0.
	 */
	public void setSylRLabel(){
		if(sylr<0){
			sylr = 0;
		}
		sylr++;

		sylr_tv.setText(String.valueOf(sylr));

		if(sylr>0){
			sRepDelete.setEnabled(true);	
		}
		else{
			sRepDelete.setEnabled(false);	
		}
		// Screen width is taken in pixels and converted to dp, because the marker position below
		// is worked out in dp.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		height=convertPixelsToDp(height,getActivity().getApplicationContext());
		width=convertPixelsToDp(width,getActivity().getApplicationContext());
		// The track length in dp is the progress_bar_min_width dimension converted to dp, minus
		// 13.
		seekBarLength = convertPixelsToDp(getResources().getDimension(R.dimen.progress_bar_min_width),getActivity().getApplicationContext())-(float)(13);
		float total = mediaPlayer.getDuration();
		// Places the marker along a track of seekBarLength dp centred on the screen. Example:
		// width 360 dp, track 300 dp, halfway through gives 0.5*300 - 150 + 180 = 180 dp. The
		// divisor is the player's duration, so a player holding the recording is assumed.
		float labelposition = (playSeekBar.getProgress()/total)*(seekBarLength) -seekBarLength/2+width/2;
		final View blue_label = new View(getActivity());
		blue_label.setBackgroundResource(R.color.aquaColor);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		float intMargin = labelposition;

		params.height = heightMark;
		params.width = (int)convertDpToPixel(widthMark,getActivity().getApplicationContext());

		// The dp position is converted to pixels and truncated; 180 dp at densityDpi 320 gives 360
		// px, which becomes both the left margin and the saved ID.
		int finalPosition = (int)convertDpToPixel(intMargin,getActivity().getApplicationContext());
		params.setMargins(finalPosition, topMargin, 0, bottomMargin);
		// The view ID repeats the saved form, margin plus 1001, but lookup on delete is by tag.
		blue_label.setId(finalPosition+1001);
		// The new entry is added before it is used as the tag, so the list, the tag and the later
		// saved line all refer to the same position.
		sylrLabelList.add(get(sylrLabelID,finalPosition));
		blue_label.setTag(sylrLabelList.get(sylrLabelList.size()-1));
		blue_label.setLayoutParams(params);
		// Click handlers already run on the UI thread, where runOnUiThread executes the Runnable
		// immediately; the other add methods add the view directly.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLayout.addView(blue_label);
			}
		});
	}

	public void setHesLabel(){
		if(hes<0)
			hes = 0;
		hes++;
		hes_tv.setText(String.valueOf(hes));
		if(hes>0){
			HesitationDelete.setEnabled(true);	
		}
		else{
			HesitationDelete.setEnabled(false);	
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		height=convertPixelsToDp(height,getActivity().getApplicationContext());
		width=convertPixelsToDp(width,getActivity().getApplicationContext());
		seekBarLength = convertPixelsToDp(getResources().getDimension(R.dimen.progress_bar_min_width),getActivity().getApplicationContext())-(float)(13);
		float total = mediaPlayer.getDuration();
		float labelposition = (playSeekBar.getProgress()/total)*(seekBarLength) -seekBarLength/2+width/2;
		final View red_label = new View(getActivity());
		red_label.setBackgroundResource(R.color.redColor);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		float intMargin = labelposition;

		params.height = heightMark;
		params.width = (int)convertDpToPixel(widthMark,getActivity().getApplicationContext());
		int finalPosition = (int)convertDpToPixel(intMargin,getActivity().getApplicationContext());
		// Unlike sylr markers and restored markers, this kind gets a 30 dp right margin.
		params.setMargins(finalPosition, topMargin, (int)convertDpToPixel(30,getActivity().getApplicationContext()), bottomMargin);
		red_label.setId(finalPosition+4001);
		// Hesitation markers use offset 4001, matching the subtraction on load and the addition in
		// saveData.
		hesLabelList.add(get(hesLabelID,finalPosition));
		red_label.setTag(hesLabelList.get(hesLabelList.size()-1));
		red_label.setLayoutParams(params);
		mLayout.addView(red_label);
		
	}

	public void setProlLabel(){
		if(prol<0)
			prol = 0;
		prol++;
		
		prol_tv.setText(String.valueOf(prol));
		if(prol>0){
			ProlongDelete.setEnabled(true);	
		}
		else{
			ProlongDelete.setEnabled(false);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		height=convertPixelsToDp(height,getActivity().getApplicationContext());
		width=convertPixelsToDp(width,getActivity().getApplicationContext());

		seekBarLength = convertPixelsToDp(getResources().getDimension(R.dimen.progress_bar_min_width),getActivity().getApplicationContext())-(float)(13);
		float total = mediaPlayer.getDuration();
		float labelposition = (playSeekBar.getProgress()/total)*(seekBarLength) -seekBarLength/2+width/2;

		final View yellow_label = new View(getActivity());
		yellow_label.setBackgroundResource(R.color.greenColor);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		float intMargin = labelposition;

		params.height = heightMark;
		params.width = (int)convertDpToPixel(widthMark,getActivity().getApplicationContext());
		int finalPosition = (int)convertDpToPixel(intMargin,getActivity().getApplicationContext());
		params.setMargins(finalPosition, topMargin, (int)convertDpToPixel(30,getActivity().getApplicationContext()), bottomMargin);
		yellow_label.setId(finalPosition+3001);
		// Prolongation markers use offset 3001 and the prolLabelID name.
		prolLabelList.add(get(prolLabelID,finalPosition));
		yellow_label.setTag(prolLabelList.get(prolLabelList.size()-1));
		yellow_label.setLayoutParams(params);
		mLayout.addView(yellow_label);
	}
		
	public void setSouRLabel(){
		if(sour<0)
			sour = 0;
		sour++;
		
		sour_tv.setText(String.valueOf(sour));
		if(sour>0){
			soundRepDelete.setEnabled(true);
		}
		else{
			soundRepDelete.setEnabled(false);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		height = metrics.heightPixels;
		width = metrics.widthPixels;
		height=convertPixelsToDp(height,getActivity().getApplicationContext());
		width=convertPixelsToDp(width,getActivity().getApplicationContext());

		seekBarLength = convertPixelsToDp(getResources().getDimension(R.dimen.progress_bar_min_width),getActivity().getApplicationContext())-(float)(13);
		float total = mediaPlayer.getDuration();
		float labelposition = (playSeekBar.getProgress()/total)*(seekBarLength) -seekBarLength/2+width/2;

		final View orange_label = new View(getActivity());
		orange_label.setBackgroundResource(R.color.orangeColor);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		float intMargin = labelposition;

		params.height = heightMark;
		params.width = (int)convertDpToPixel(widthMark,getActivity().getApplicationContext());
		int finalPosition = (int)convertDpToPixel(intMargin,getActivity().getApplicationContext());
		params.setMargins(finalPosition, topMargin, (int)convertDpToPixel(30,getActivity().getApplicationContext()), bottomMargin);
		orange_label.setId(finalPosition+2001);
		// Sound-repetition markers use offset 2001 and the sourLabelID name.
		sourLabelList.add(get(sourLabelID,finalPosition));
		orange_label.setTag(sourLabelList.get(sourLabelList.size()-1));
		orange_label.setLayoutParams(params);
		mLayout.addView(orange_label);
		
	}

	/**
	 * Divides by densityDpi/160, e.g. 1080 px at densityDpi 480 gives 1080/3 = 360 dp.
	 */
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Inverse of convertPixelsToDp: 2 dp at densityDpi 480 gives 6 px.
	 */
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Wraps a kind name and a pixel position into the entry type held by the four lists.
	 */
	private LabelIDClass get(String name,int id){
		return new LabelIDClass(name,id);
	}

	/**
	 * Formats milliseconds as [h:]m:ss, with only the seconds zero-padded. 65000 gives "1:05";
	 * 3725000 gives hours 1, minutes 2, seconds 5, so "1:2:05".
	 */
	private String milliSecondsToTimer(long milliseconds) {
		String finalTimerString = "";
		String secondsString = "";

		int hours = (int) (milliseconds / (1000 * 60 * 60));
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		if (hours > 0) {
			finalTimerString = hours + ":";
		}

		if (seconds < 10) {
			secondsString = "0" + seconds;
		} else {
			secondsString = "" + seconds;
		}
		finalTimerString = finalTimerString + minutes + ":" + secondsString;

		return finalTimerString;
	}

	/**
	 * Schedules one run of mUpdateTimeTask 100 ms from now; the task reschedules itself after
	 * that.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Each tick copies the player's duration and position into the seek bar and both time labels,
	 * then posts itself again 100 ms later. It reads mediaPlayer, so it must not be pending after
	 * onPause nulls the player.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long total = mediaPlayer.getDuration();
			long cur = mediaPlayer.getCurrentPosition();
			playSeekBar.setMax((int) total);
			// The right label counts down the remaining time and the left label shows the elapsed
			// time, replacing the total set in onCreateView.
			right_min.setText(""+milliSecondsToTimer(total-cur));
			left_min.setText(""+milliSecondsToTimer(cur));
			// This setProgress also fires onProgressChanged, which cancels pending runs of the
			// task and posts a fresh one.
			playSeekBar.setProgress((int) cur);
			// The completion listener is replaced on every tick; the newest one restores the play
			// icon and sets playPause to "Play", so the next press takes the reload path.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					
					isPlayPressed = false;
					Bitmap play_image = BitmapFactory.decodeResource(
							getResources(), R.drawable.play);
					Play.setImageBitmap(play_image);
					playPause = "Play";
					
					try{
						String path1 = globalPath + "/" + "recording" + audioExtension;
						File temp = new File(path1);
						if(temp.exists()){
							// Reloading the file after completion leaves the player prepared
							// again, so the seek bar and add buttons still have a duration to work
							// with.
							mediaPlayer.reset();
							FileInputStream fileInputStream = new FileInputStream(path1);
							mediaPlayer.setDataSource(fileInputStream.getFD());
							fileInputStream.close();
							mediaPlayer.prepare();
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Stops the polling loop, so the labels keep their last values until playback
					// restarts.
					mHandler.removeCallbacks(mUpdateTimeTask);
				}
			});

			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void onStop() {

		super.onStop();
		// Stops polling when the fragment is no longer visible; onPause has normally done this
		// already.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mUpdateTimeTask);
		// Resets the toggle, since the released player cannot resume; the next press reloads the
		// file.
		playPause = "Play";
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Every pause rewrites the tally and mark files from the in-memory counters and lists.
		saveData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds and prepares a player only when onPause released it; on first start the one
		// made in onCreateView is kept.
		playSeekBar.setProgress(0);

		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
			
			String path1 = globalPath + "/"+"recording" + audioExtension;
			File temp = new File(path1);
			
			try {
				if(temp.exists()){
					mediaPlayer.reset();
					FileInputStream fileInputStream = new FileInputStream(path1);
					mediaPlayer.setDataSource(fileInputStream.getFD());
					fileInputStream.close();
					mediaPlayer.prepare();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		updateProgressBar();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		// Moves playback to the chosen millisecond, then resumes polling.
		mediaPlayer.seekTo(seekBar.getProgress());
		updateProgressBar();
	}


	/**
	 * Clamps the tallies, then writes the tally file and the four mark files, each by deleting it
	 * and creating it again.
	 */
	private void saveData() {
		// Negative tallies left by deletes at zero are saved as 0, so the file never holds a value
		// below 0.
		if(sylr<0){
			sylr = 0;
		}
		if(sour<0){
			sour = 0;
		}
		if(prol<0){
			prol = 0;
		}
		if(hes<0){
			hes = 0;
		}

		// The file is deleted and created again empty before writing, so the previous contents are
		// never kept.
		FileOperationClass.deleteFile(readCountFile);
		try {
			readCountFile.createNewFile();

		} catch (IOException e) {
			Log.e("Pronounce", "File creation failed");
			// A failed create is logged and then thrown as an IllegalStateException, ending
			// onPause before any mark file is written.
			throw new IllegalStateException("Failed to create " + readCountFile.toString());
		}
		// Four values joined by newlines with no trailing one, e.g. "2\n0\n1\n3", which the loader
		// reads as exactly four lines.
		String countData = String.valueOf(sylr) + "\n" + String.valueOf(sour) + "\n" + String.valueOf(prol) + "\n" + String.valueOf(hes);
		boolean flagWrite = FileOperationClass.writeFile(readCountFile, countData);
		// A failed write deletes the file, so the next load finds no tally file and starts every
		// count at 0.
		if(flagWrite == false){
			FileOperationClass.deleteFile(readCountFile);
		}   

		// Each mark line is the margin plus the kind's offset followed by "\n"; a list holding
		// margins 360 and 500 produces "1361\n1501\n".
		String positionData1= "";
		for(int i=0; i< sylrLabelList.size(); i++){
			LabelIDClass lb = sylrLabelList.get(i);
			String id = String.valueOf(lb.getID()+1001);
			positionData1 =  positionData1 + id + "\n";
		}

		String positionData2= "";
		for(int i=0; i< sourLabelList.size(); i++){
			LabelIDClass lb = sourLabelList.get(i);
			String id = String.valueOf(lb.getID()+2001);
			positionData2 =  positionData2 + id + "\n";
		}

		String positionData3= "";
		for(int i=0; i< prolLabelList.size(); i++){
			LabelIDClass lb = prolLabelList.get(i);
			String id = String.valueOf(lb.getID() + 3001);
			positionData3 =  positionData3 + id + "\n";
		}

		String positionData4= "";
		for(int i=0; i< hesLabelList.size(); i++){
			LabelIDClass lb = hesLabelList.get(i);
			String id = String.valueOf(lb.getID() + 4001);
			positionData4 =  positionData4 + id + "\n";
		}
		
		// An empty list still gets an empty, freshly created file, so deleted markers do not come
		// back on the next load.
		FileOperationClass.deleteFile(mark1File);
		try {
			mark1File.createNewFile();

		} catch (IOException e) {
			Log.e("Pronounce", "File creation failed");
			throw new IllegalStateException("Failed to create " + mark1File.toString());
		}
		boolean flagWrite1 = FileOperationClass.writeFile(mark1File, positionData1);
		if(flagWrite1 == false){
			FileOperationClass.deleteFile(mark1File);
		}   


		FileOperationClass.deleteFile(mark2File);
		try {
			mark2File.createNewFile();

		} catch (IOException e) {
			Log.e("Pronounce", "File creation failed");
			throw new IllegalStateException("Failed to create " + mark2File.toString());
		}
		boolean flagWrite2 = FileOperationClass.writeFile(mark2File, positionData2);
		if(flagWrite2 == false){
			FileOperationClass.deleteFile(mark2File);
		}   


		FileOperationClass.deleteFile(mark3File);
		try {
			mark3File.createNewFile();

		} catch (IOException e) {
			Log.e("Pronounce", "File creation failed");
			throw new IllegalStateException("Failed to create " + mark3File.toString());
		}
		boolean flagWrite3 = FileOperationClass.writeFile(mark3File, positionData3);
		if(flagWrite3 == false){
			FileOperationClass.deleteFile(mark3File);
		}   

		FileOperationClass.deleteFile(mark4File);
		try {
			mark4File.createNewFile();

		} catch (IOException e) {
			Log.e("Pronounce", "File creation failed");
			throw new IllegalStateException("Failed to create " + mark4File.toString());
		}
		boolean flagWrite4 = FileOperationClass.writeFile(mark4File, positionData4);
		if(flagWrite4 == false){
			FileOperationClass.deleteFile(mark4File);
		} 
	}

}

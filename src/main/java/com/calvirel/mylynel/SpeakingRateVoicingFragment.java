/*
 * Runs a practice drill screen. It reads a list of items from a pack text file and shows one item
 * at a time. The user's take is recorded as raw 16 kHz mono PCM, converted to MP3, and passed to a
 * background scoring task that reports back through updateUI. The record button goes through
 * startRecording, which starts an AudioRecord plus a writer thread that drains it into the take
 * file while isRecording is true; stopping joins that thread before conversion and scoring begin.
 * Navigation, playback through one shared MediaPlayer and the score popup all depend on
 * countForWords, and button states are recomputed from it. onPause stores the attempted flags in
 * shared preferences under pack name plus drill and writes a dated score file into the session
 * folder.
 */
package com.calvirel.mylynel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvirel.mylynel.classes.FileOperationClass;
import com.calvirel.mylynel.classes.PlayingClass;
import com.calvirel.mylynel.classes.RecordingClass;
import com.calvirel.mylynel.classes.VoicingSpeakingAsyncTaskCalc;
import com.calvirel.mylynel.classes.Livemp3Conversion;
import com.calvirel.mylynel.interfaces.PlaybackInterface;
import com.calvirel.mylynel.interfaces.VoicingSRInterface;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Passes itself to VoicingSpeakingAsyncTaskCalc as the receiver of scores (updateUI) and resets
 * its own play button through didFinishPlayback.
 */
public class SpeakingRateVoicingFragment extends Fragment implements PlaybackInterface, VoicingSRInterface {

	/**
	 * Used for both the recorder and its buffer size. At 16-bit mono, one second of a take is
	 * 16000 samples, or 32,000 bytes in the PCM file.
	 */
	private static final int SAMPLE_RATE = 16000;
	
	/**
	 * Never assigned in this class. Takes, MP3s and the score file are all written under
	 * Sent_Session_Path, and the number goes into the conversion task's "session" argument and
	 * into the score file.
	 */
	public String Sent_Session_Number;
	public String Sent_Session_Path;
	
	ImageButton previousButton;
	ImageButton nextButton;
	ImageButton recordButton;
	ImageButton playButton;
	ImageButton resButton;
	
	/**
	 * Two bitmap sets, one with the O prefix and one without. animateImages alternates them: on
	 * each frame the big and small images take opposite sets.
	 */
	Bitmap Oleft_small_img;
	Bitmap Oleft_big_img;
	Bitmap left_big_img;
	Bitmap Oright_small_img;
	Bitmap Oright_big_img;
	Bitmap right_big_img;
	Bitmap left_small_img;
	Bitmap right_small_img;
	
	TextView ItemTV, wordTV;
	
	TextView score_tv;
	TextView thres_tv;
	TextView feedback_tv;
	ImageView smily_img;
	SeekBar thres_sb;
	SeekBar score_sb;
	
	ImageView left_big; 
	ImageView left_small;
	ImageView right_big;
	ImageView right_small;
	
	/**
	 * The drill's items, a ten-element view of the list that readFromtxt returns. Each item's
	 * position in this list names its take files, for example 3.pcm and 3.mp3.
	 */
	private List<String> wordList = new ArrayList<String>();
	/**
	 * One score string per item. Each starts as "0" in _initMenu_right, is replaced by updateUI,
	 * and is joined with ";" by save.
	 */
	private List<String> scoreList = new ArrayList<String>();
	/**
	 * "1" marks an item that has received a score. The list is loaded from shared preferences as
	 * JSON in _initMenu_right and written back in onPause.
	 */
	private List<String> wordsAttemptedList = new ArrayList<String>(); 
	
	/**
	 * Public. When it is non-null by the time onCreateView runs, the screen opens on that item
	 * instead of the first one.
	 */
	public String selectedWordFromMenuWord;
	
	/**
	 * Also controls the writer thread: clearing it ends that thread's read loop at its next check.
	 */
	boolean isRecording = false;
	boolean isPlaying = false;
	/**
	 * Animation phase, 0 or 1. animateImages advances it and wraps it back to 0.
	 */
	int frame = 0;
	/**
	 * Index of the current item.
	 */
	int countForWords = 0;
	/**
	 * Index of the item whose take is being scored; updateUI stores the score in this slot.
	 */
	int scoredWord = 0;
	/**
	 * Created on the thread that constructs the fragment. The animate runnable is posted and
	 * removed through it.
	 */
	private Handler mHandler = new Handler();
	
	String internalPath;
	
	/**
	 * A score must be strictly greater than this to count as success. populateThresHoldValue sets
	 * it on every resume.
	 */
	int thresHoldValue = 0;
	
	RecordingClass rec_class;
	
    private AudioRecord mRecorder;
    /**
     * Its length equals getMinBufferSize, which is a byte count, yet it is used as a count of
     * shorts. Each read therefore asks for up to that many samples.
     */
    private short[] mBuffer;
   
    PlayingClass play_class;
    private File mRecording;
    /**
     * The thread created by startBufferedWrite. stopRecording joins it so the PCM file is complete
     * before anything reads it.
     */
    private Thread writer;
    MediaPlayer mediaPlayer;
    
    String word;
	
	/**
	 * Reposts itself every 400 ms, so the images swap 2.5 times per second until removeCallbacks
	 * is called. Posting it again while a chain is running would start a second chain.
	 */
	private Runnable animate = new Runnable()
	{
		public void run() 
		{
			animateImages();
			
			mHandler.postDelayed(animate, 400);
		}		
	};
	
	/**
	 * Order matters here. internalPath must be set before _initMenu_right reads the pack file, and
	 * _initMenu_right must fill wordList before the current item is chosen. The selected_tech
	 * extra sets the title and the seekbar range.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.speaking_rate_fragment, container, false);

		feedback_tv = (TextView) rootView.findViewById(R.id.feeback_tv);
		smily_img = (ImageView) rootView.findViewById(R.id.smily_img);
		smily_img.setVisibility(View.GONE);
		
		internalPath = getActivity().getFilesDir().getAbsolutePath();
		
		/*LIBRARY LOADED*/
		loadLib();
		
		/*RECORDER INITILIALIZED*/
		initRecorder();
		
		score_tv = (TextView) rootView.findViewById(R.id.score_tv);
		score_sb = (SeekBar) rootView.findViewById(R.id.score_seekbar);
		thres_tv = (TextView) rootView.findViewById(R.id.thres_tv);
		thres_sb = (SeekBar) rootView.findViewById(R.id.thres_sb);
		
		Intent intent = getActivity().getIntent();
		String selectedTechnique = intent.getStringExtra(getResources().getString(R.string.selected_tech));
		
		// Speaking-rate scores range up to 300 and other techniques up to 100. Both bars get the
		// same maximum, so the score and threshold thumbs can be compared by position.
		if(selectedTechnique.equals(getString(R.string.speaking)))
		{
			getActivity().getActionBar().setTitle(getString(R.string.SR_title));
			score_sb.setMax(300);
			thres_sb.setMax(300);
		}
		else
		{
			getActivity().getActionBar().setTitle(getString(R.string.CP_title));
			score_sb.setMax(100);
			thres_sb.setMax(100);
		}
		
		// seek bars are display only
		score_sb.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Returning true consumes every touch, so the thumb cannot be dragged; only
                // setProgress moves it.
                return true;
            }
        });
		
		thres_sb.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return true;
            }
        });
		
		// One player serves the whole view. playRecording(String) resets it before loading each
		// take.
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion, onFinishPlayer clears isPlaying, restores the play icon and
				// re-enables navigation.
				onFinishPlayer();				
			}
		});
		
		left_small = (ImageView) rootView.findViewById(R.id.left_small_img);
		left_big = (ImageView) rootView.findViewById(R.id.left_big_image);
	    right_small = (ImageView) rootView.findViewById(R.id.right_small_image);
	    right_big = (ImageView) rootView.findViewById(R.id.right_big_image);
	    
	    // The animation images stay blank until a recording starts the animate chain.
	    left_big.setImageBitmap(null);
		right_big.setImageBitmap(null);
		left_small.setImageBitmap(null);
		right_small.setImageBitmap(null);
	    
	    
	    // Decoded once here and reused by animateImages on every tick.
	    left_small_img = BitmapFactory.decodeResource(getResources(), R.drawable.small);
		left_big_img = BitmapFactory.decodeResource(getResources(), R.drawable.big);
		right_small_img = BitmapFactory.decodeResource(getResources(), R.drawable.small_right);
		right_big_img = BitmapFactory.decodeResource(getResources(), R.drawable.big_right);
	
		Oleft_small_img = BitmapFactory.decodeResource(getResources(), R.drawable.osmall);
		Oleft_big_img = BitmapFactory.decodeResource(getResources(), R.drawable.obig);
		Oright_small_img = BitmapFactory.decodeResource(getResources(), R.drawable.osmall_right);
		Oright_big_img = BitmapFactory.decodeResource(getResources(), R.drawable.obig_right);
		
		previousButton = (ImageButton)rootView.findViewById(R.id.previousButton);
		nextButton = (ImageButton)rootView.findViewById(R.id.nextButton);
		playButton = (ImageButton)rootView.findViewById(R.id.play_button);
		resButton = (ImageButton)rootView.findViewById(R.id.result_button);
		wordTV = (TextView)rootView.findViewById(R.id.wordTV);
		ItemTV = (TextView)rootView.findViewById(R.id.itemNumber_tv);
		
		previousButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				previousButtonMethod();
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				nextButtonMethod();
			}
		});
		
		
		
		recordButton = (ImageButton)rootView.findViewById(R.id.record_button);
		recordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				startRecording();				
			}
		});
		
		playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				playRecording();				
			}
		});
		
		resButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				openFragment();
			}
		});
	
		// Must run before the item is chosen, because it fills wordList, scoreList and
		// wordsAttemptedList.
		_initMenu_right();
		
		String selectedDrill = intent.getStringExtra(getResources().getString(R.string.selected_drill));
		
		if(selectedWordFromMenuWord != null)
		{
			word = selectedWordFromMenuWord;
			// indexOf returns the first position holding that word, so a word listed twice opens
			// at its first occurrence.
			countForWords = wordList.indexOf(word);
			
			if(selectedDrill.equals(getResources().getString(R.string.openSpeech)))
			{
				wordTV.setText("Create your own sentence using the word:\n"+word);
			}
			else
			{
				wordTV.setText(word);
			}
			ItemTV.setText(String.valueOf(countForWords+1));
		}
		else
		{
			// Default start. wordList.get(0) needs the drill slice to be non-empty.
			word = wordList.get(0);
			countForWords = wordList.indexOf(word);
			
			if(selectedDrill.equals(getResources().getString(R.string.openSpeech)))
			{
				wordTV.setText("Create your own sentence using the word:\n"+word);
			}
			else
			{
				wordTV.setText(word);
			}
			ItemTV.setText(String.valueOf(countForWords+1));
		}
		
		// Example with ten items: index 0 disables previous, and index 9 (size minus one) disables
		// next.
		if(countForWords > 0)
		{
			previousButton.setEnabled(true);
		}
		else
		{
			previousButton.setEnabled(false);
		}
		
		if(countForWords >= wordList.size() - 1)
		{
			nextButton.setEnabled(false);
		}
		else
		{
			nextButton.setEnabled(true);
		}
		return rootView;
	}


	/**
	 * Toggles a take. The first call starts capture and locks navigation, result and play, so the
	 * current index and take file cannot change mid-take. The second call unlocks the buttons and
	 * hands off to stopRecording.
	 */
	public void startRecording() 
	{		
		if (!isRecording)
		{
			
			Bitmap stop_record_img = BitmapFactory.decodeResource(getResources(), R.drawable.stop_button_img);
			recordButton.setImageBitmap(stop_record_img);
			
			mHandler.post(animate);
			// Set before the writer thread starts, otherwise its loop would exit at once.
			isRecording = true;
			mRecorder.startRecording();
			
			nextButton.setEnabled(false);
			previousButton.setEnabled(false);
			resButton.setEnabled(false);
			playButton.setEnabled(false);
					
			// 100000 * 96 = 9,600,000 frames. At 16000 frames per second that is 600 seconds, so
			// onPeriodicNotification stops a take by itself after ten minutes, as the record
			// button's stop does, buttons included.
			mRecorder.setNotificationMarkerPosition(100000 * 96);
			mRecorder.setPositionNotificationPeriod(100000 * 96);
			// onMarkerReached is empty; only the periodic callback acts, and it takes the stop
			// branch because isRecording is still true.
			mRecorder.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() 
			{
		        public void onPeriodicNotification(AudioRecord recorder)
		        {
		            if (isRecording)
		            	startRecording();
		        }
		        public void onMarkerReached(AudioRecord recorder) {	  }
		    });
			
			// For item index 3 this is "<session path>/3.pcm", so a new take of the same item
			// overwrites the earlier one.
			mRecording = getFile("pcm");
			startBufferedWrite(mRecording);
			
		} 
		else
		{
			resButton.setEnabled(true);
			playButton.setEnabled(true);
			// Next is enabled only when not on the last item, and previous only when not on the
			// first.
			nextButton.setEnabled(countForWords < wordList.size() - 1);
			previousButton.setEnabled(countForWords > 0);
			stopRecording();
		}
	}
	
	/**
	 * Acts only while recording. It stops capture, waits for the file, then starts MP3 conversion
	 * and scoring on the same PCM path.
	 */
	public void stopRecording()
	{				
		if (isRecording)
		{
			Bitmap record_img = BitmapFactory.decodeResource(getResources(), R.drawable.rec_button_img);
			recordButton.setImageBitmap(record_img);
			mHandler.removeCallbacks(animate);
			left_big.setImageBitmap(null);
			right_big.setImageBitmap(null);
			left_small.setImageBitmap(null);
			right_small.setImageBitmap(null);
			
			// Cleared before stop and join so the writer's loop ends and join can return.
			isRecording = false;
			mRecorder.stop();
			// the take is read below: wait until the writer has flushed and closed it
			try {
				writer.join();
			} catch (InterruptedException e) {
			}
			isRecording = false;
			
			// Same index-based naming as getFile. Item 2 gives "2.pcm" and "2.mp3", and
			// playRecording looks for that MP3 name.
			String filePathSorce = Sent_Session_Path+"/" + wordList.indexOf(word) +".pcm";
			String filePathDestination = Sent_Session_Path+"/" + wordList.indexOf(word) +".mp3";
			
			// Started with plain execute. From Honeycomb on, that runs AsyncTasks one at a time on
			// a shared serial executor.
			new Livemp3Conversion(getActivity()).execute(filePathSorce,filePathDestination,Sent_Session_Path,"practice","session"+Sent_Session_Number);
			// Captured now, so a score that arrives after the user moves to another item is still
			// stored against the item that was recorded.
			scoredWord = countForWords;
		
			Intent intent = getActivity().getIntent();
			String selectedTechnique = intent.getStringExtra(getResources().getString(R.string.selected_tech));
			// The boolean passed to the scoring task is true for the speaking technique and false
			// for every other technique.
			if(selectedTechnique.equals(getResources().getString(R.string.speaking)))
			{
				// Before Honeycomb, execute already ran tasks in parallel. Later versions need
				// executeOnExecutor with the thread pool so scoring does not wait behind serially
				// queued tasks such as the conversion.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					new VoicingSpeakingAsyncTaskCalc(getActivity(),true,SpeakingRateVoicingFragment.this).execute(filePathSorce );
				else
					new VoicingSpeakingAsyncTaskCalc(getActivity(),true,SpeakingRateVoicingFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePathSorce);
			}
			else
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					new VoicingSpeakingAsyncTaskCalc(getActivity(),false,SpeakingRateVoicingFragment.this).execute(filePathSorce );
				else
					new VoicingSpeakingAsyncTaskCalc(getActivity(),false,SpeakingRateVoicingFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePathSorce);
			}
		}						
	
	}
	
	/**
	 * Shows the score popup in pop_container. It gets references to wordList and scoreList, not
	 * copies, and is added to the back stack so the navigation methods can pop it.
	 */
	private void openFragment()
	{
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);          

	    Popup_Fragment score_fragment = new Popup_Fragment();
	    score_fragment.listOfWords = wordList; 
	    score_fragment.listOfScores = scoreList; 
	    
	    Bundle args = new Bundle();
	    // The arguments Bundle is empty; the popup receives its data only through the two fields
	    // set above.
	    score_fragment.setArguments(args);

	    fragmentTransaction.replace(R.id.pop_container, score_fragment, "MYDETAILS");
	    fragmentTransaction.addToBackStack(null);
	    fragmentTransaction.commit();
	}
	
	/**
	 * Decrements before checking, so the text changes only when the new index is still at least 0.
	 * Playback of the old item stops, and an open score popup is closed.
	 */
	public void previousButtonMethod()
	{
		countForWords--;
		Intent intent = getActivity().getIntent();
		String selectedDrill = intent.getStringExtra(getResources().getString(R.string.selected_drill));
	
		if(countForWords >= 0)
		{
			word = wordList.get(countForWords);
			if(selectedDrill.equals(getResources().getString(R.string.openSpeech)))
			{
				wordTV.setText("Create your own sentence using the word:\n"+word);
			}
			else
			{
				wordTV.setText(word);
			}
			ItemTV.setText(String.valueOf(countForWords+1));
			nextButton.setEnabled(true);
		}	
		if(countForWords <= 0)
		{
			previousButton.setEnabled(false);
		}
		// didFinishPlayback restores the play icon because stopping does not fire the completion
		// listener.
		if (mediaPlayer.isPlaying()) 
		{
			mediaPlayer.stop();
			didFinishPlayback();
		}
		
		// Pops the score popup if it is on the back stack, so it does not keep showing the
		// previous item's context.
		FragmentManager fm = getFragmentManager();
		if (fm.getBackStackEntryCount() > 0)
		{
		    fm.popBackStack();
		}
		
	}
	
	/**
	 * Toggles playback of the current item's MP3. If that file is missing or fails to prepare, the
	 * player is not playing after the call, and the icon and flag are reverted at once.
	 */
	public void playRecording()
	{
		String recordingFile = Sent_Session_Path + "/" + wordList.indexOf(word) + ".mp3"; 
		
		if(!isPlaying)
		{
			Bitmap pause_image = BitmapFactory.decodeResource(getResources(),R.drawable.pause);
			playButton.setImageBitmap(pause_image);
			try {
				playRecording(recordingFile);
			} catch (IOException e) {
					e.printStackTrace();
			}		
			isPlaying = true;
			// Example: an item with no take yet has no MP3, so playRecording(String) does nothing
			// and the pause icon turns straight back to play.
			if(!mediaPlayer.isPlaying())
				didFinishPlayback();
		}
		else
		{
			Bitmap play_image = BitmapFactory.decodeResource(getResources(),R.drawable.play);
			playButton.setImageBitmap(play_image);
			// pause keeps the position, but the next press goes through reset in
			// playRecording(String), so playback restarts from the beginning.
			mediaPlayer.pause();
			isPlaying = false;
		}
	}
	
	
	/**
	 * Does nothing when the file does not exist. reset returns the player to its idle state, which
	 * is required before setDataSource can be called again. Errors from loading and starting are
	 * only printed; only close can throw to the caller.
	 */
	public void playRecording(String path) throws IOException
	{
		File playFile = new File(path);
		if(playFile.exists())
		{			                 
		    mediaPlayer.reset();
		    FileInputStream fileInputStream = new FileInputStream(path);
		    try {
		        mediaPlayer.setDataSource(fileInputStream.getFD());
		        mediaPlayer.prepare();
		        mediaPlayer.start();
		    }  catch (IllegalArgumentException e) {
		        e.printStackTrace();
		    } catch (IllegalStateException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    } finally {
		        // the player does not rely on the caller's descriptor once setDataSource returns
		        fileInputStream.close();
		    }
		} 
	}
		
    /**
     * Mirror of previousButtonMethod. The index is incremented first, and the text is updated only
     * while it is still inside the list.
     */
    public void nextButtonMethod()
    {
		countForWords++;
		Intent intent = getActivity().getIntent();
		String selectedDrill = intent.getStringExtra(getResources().getString(R.string.selected_drill));
		
		if(countForWords < wordList.size())
		{
			word = wordList.get(countForWords);
			if(selectedDrill.equals(getResources().getString(R.string.openSpeech)))
			{
				wordTV.setText("Create your own sentence using the word:\n"+word);
			}
			else
			{
				wordTV.setText(word);
			}
			ItemTV.setText(String.valueOf(countForWords+1));
			previousButton.setEnabled(true);
		}
		// Example with ten items: moving from 8 to 9 disables next.
		if(countForWords == wordList.size()-1)
		{
			nextButton.setEnabled(false);
		}
		if (mediaPlayer.isPlaying()) 
		{
			mediaPlayer.stop();
			didFinishPlayback();
		}
		
		FragmentManager fm = getFragmentManager();
		if (fm.getBackStackEntryCount() > 0)
		{
		    fm.popBackStack();
		}
    }
	
	
	/**
	 * The drill picks a ten-item slice: words 0–9, sentences 10–19, open speech 20–29. subList
	 * throws IndexOutOfBoundsException if the pack yields fewer entries than the slice needs, and
	 * any other drill leaves wordList empty. Scores start at "0", and attempted flags come from
	 * shared preferences or default to "0".
	 */
	@SuppressWarnings("unchecked")
	private void _initMenu_right() 
	{
	 
		Intent intent = getActivity().getIntent();
		String selectedDrill = intent.getStringExtra(getResources().getString(R.string.selected_drill));
		String selectedPack = intent.getStringExtra(getResources().getString(R.string.selected_packName));
		
		if(selectedDrill.equals(getResources().getString(R.string.openSpeech)))
		{
			// subList returns a view backed by the list from readFromtxt, not a copy.
			wordList = readFromtxt().subList(20, 30);
		}
		else if(selectedDrill.equals(getResources().getString(R.string.words)))
		{
			wordList = readFromtxt().subList(0, 10);
		}
		else if(selectedDrill.equals(getResources().getString(R.string.sentences)))
		{
			wordList = readFromtxt().subList(10, 20);
		}
		
		for(int i = 0; i < wordList.size(); i++)
		{
			scoreList.add("0");
		}
		
		Gson gson = new Gson();
		// Pack name and drill are concatenated with no separator, for example "P" plus "Words"
		// gives "PWords". onPause uses the same key.
		String key = selectedPack + selectedDrill;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	
		String arrayAttempted = prefs.getString(key, null);
		
		if(arrayAttempted != null)
		{
			// Gson with a raw List.class turns JSON strings back into Strings; the unchecked
			// suppression covers this raw conversion.
			wordsAttemptedList = gson.fromJson(arrayAttempted, List.class);
		}
		else
		{
			for(int i = 0; i < wordList.size(); i++)
			{
				wordsAttemptedList.add("0");
			}
		}
	 }

	/**
	 * A second record toggle that uses RecordingClass instead of the fragment's AudioRecord. A new
	 * RecordingClass is created and executed with the target path on each start, and stop asks it
	 * to stop and then starts MP3 conversion. Unlike startRecording, it leaves the buttons enabled
	 * and starts no scoring.
	 */
	public void RecordingStart()
	{
		if (isRecording)
		{				    	
			mHandler.removeCallbacks(animate);
			left_big.setImageBitmap(null);
			right_big.setImageBitmap(null);
			left_small.setImageBitmap(null);
			right_small.setImageBitmap(null);
			
			Bitmap record_img = BitmapFactory.decodeResource(getResources(), R.drawable.rec_button_img);
			recordButton.setImageBitmap(record_img);
			
			rec_class.stopRecording();
			
			isRecording = false;
		
			String filePathSorce = Sent_Session_Path+"/" + wordList.indexOf(word) +".pcm";
			String filePathDestination = Sent_Session_Path+"/" + word +".mp3";
			
			new Livemp3Conversion(getActivity()).execute(filePathSorce,filePathDestination,Sent_Session_Path,"practice","session"+Sent_Session_Number);
			
			left_big.setImageBitmap(null);
			right_big.setImageBitmap(null);
			left_small.setImageBitmap(null);
			right_small.setImageBitmap(null);
		} 
		else
		{
			Bitmap stop_record_img = BitmapFactory.decodeResource(getResources(), R.drawable.stop_button_img);
			recordButton.setImageBitmap(stop_record_img);
			
			rec_class = new RecordingClass(getActivity());
			rec_class.execute(Sent_Session_Path +"/"+ word + ".pcm");
			
			mHandler.post(animate);
			isRecording = true;
		}
	}

	
	/**
	 * Reads from the app assets when the pack name ends with either resource suffix. Otherwise it
	 * reads internal storage at unzipped/<techID>/<lower-cased pack>.txt. Each line is split on
	 * ";" and every piece is appended in order, so "cat;dog;sun" adds three items. A missing file
	 * or read error gives a shorter or empty list.
	 */
	private ArrayList<String> readFromtxt()
	{
		ArrayList<String> listOfword = new ArrayList<String>();	
		
		Intent intent = getActivity().getIntent();
		String selectedPackname = intent.getStringExtra(getResources().getString(R.string.selected_packName));
		String selectedTechID = intent.getStringExtra(getResources().getString(R.string.selected_techID));
		
		if((selectedPackname.endsWith(this.getResources().getString(R.string.contiF)) ||selectedPackname.endsWith(this.getResources().getString(R.string.speakingF) ))  )
		{
			AssetManager am = getActivity().getAssets();
			try {
				InputStream idiomFileInputStream = am.open(selectedPackname+".txt");
				BufferedReader r = new BufferedReader(new InputStreamReader(idiomFileInputStream));
				String line;
				while ((line = r.readLine())!= null)
				{
					// String.split drops trailing empty strings: "a;b;" adds two items, while
					// "a;;b" adds three, the middle one empty.
					String splitA[] = line.split(";");
					for(int i=0;i<splitA.length;i++)							
					{
						listOfword.add(splitA[i]);
					}	        	
				}		
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			String filePath = internalPath+"/unzipped/"+selectedTechID+"/"+(selectedPackname.toLowerCase()+".txt");
			File filetoRead = new File(filePath);
			if(filetoRead.exists())
			{
				BufferedReader bufferedReader;
				try {
					bufferedReader = new BufferedReader(new FileReader(filetoRead));
					String line;
					while ((line = bufferedReader.readLine()) != null)
					{
						String splitA[] = line.split(";");
						for(int i=0;i<splitA.length;i++)
						{
							listOfword.add(splitA[i]);
						}
					}
					bufferedReader.close();
				}catch (FileNotFoundException e)
				{
					Log.e("login activity", "File not found: " + e.toString());
				} catch (IOException e){
					Log.e("login activity", "Can not read file: " + e.toString());
				}
		   }
		}
		return listOfword;
	}
	
	/**
	 * Recomputes navigation from the index, since the buttons may have been left in any state,
	 * then reloads the threshold in case settings changed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(countForWords == 0)
		{
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);
		}
		else if(countForWords == wordList.size()-1)
		{
			nextButton.setEnabled(false);
			previousButton.setEnabled(true);
		}
		else
		{
			nextButton.setEnabled(true);
			previousButton.setEnabled(true);
		}
		
		populateThresHoldValue();
	}
	
	/**
	 * Reads the settings file line by line. The conti technique uses the line at index 2 and other
	 * techniques the line at index 1, with defaults of 50 and 100 when the file gives no lines. A
	 * non-empty file must therefore have at least three lines for conti, and the chosen line must
	 * be a plain integer, or Integer.parseInt throws.
	 */
	private void populateThresHoldValue()
	{
		String valueToSet;
		String path = internalPath+"/help/settings.txt";
		ArrayList<String> valueArray =  FileOperationClass.readFile(path);
		
		Intent intent = getActivity().getIntent();
		String selectedTech = intent.getStringExtra(getResources().getString(R.string.selected_tech));
		
		if(valueArray.size() > 0 && valueArray != null)
		{
			if(selectedTech.equals(getString(R.string.conti)))
			{
				valueToSet = valueArray.get(2);
				thresHoldValue = Integer.parseInt(valueArray.get(2));
			}
			else
			{
				valueToSet = valueArray.get(1);
				thresHoldValue = Integer.parseInt(valueArray.get(1));
			}
		}
		else
		{
			if(selectedTech.equals(getString(R.string.conti)))
			{
				thresHoldValue = 50;
				valueToSet = "50";
			}
			else
			{
				thresHoldValue = 100;
				valueToSet = "100";
			}
		}
		
		thres_sb.setProgress(Integer.parseInt(valueToSet));
		thres_tv.setText(valueToSet);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Intent intent = getActivity().getIntent();
		String selectedDrill = intent.getStringExtra(getResources().getString(R.string.selected_drill));
		String selectedPack = intent.getStringExtra(getResources().getString(R.string.selected_packName));
		
		Gson gson = new Gson();
		// Serialised as a JSON array of strings, for example ["1","0","0"].
		String serializedMap = gson.toJson(wordsAttemptedList);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		SharedPreferences.Editor edit = prefs.edit();
		String key = selectedPack + selectedDrill;
		
		edit.putString(key, serializedMap);
		// commit writes synchronously before returning, so the flags are stored before save runs.
		edit.commit();
		
		save();
		// close playback
		
		if(mediaPlayer != null)
	    {
			if(mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
						
			}
		}
		
		// stop recorder
		if(mRecorder != null)
		{
			// Cleared so the writer thread's loop ends after the recorder stops.
			isRecording = false;
			mRecorder.stop();
		}
		// stop animation
		mHandler.removeCallbacks(animate);
	}

	/**
	 * onCreateView makes a new player and recorder for every view, so this view's pair is
	 * released here.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mediaPlayer.release();
		mRecorder.release();
	}

	/**
	 * Posts the swap to the UI thread. Frame 0 shows the O-prefixed big images with the plain
	 * small ones; frame 1 shows the reverse. frame then increments, and the value 2 is reset to 0
	 * on the next tick, so the two frames alternate.
	 */
	public void animateImages()
	{
		getActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				if(frame > 1)
				{
					frame = 0;
				}
				if(frame == 0)
				{
					left_big.setImageBitmap(Oleft_big_img);
					right_big.setImageBitmap(Oright_big_img);
					left_small.setImageBitmap(left_small_img);
					right_small.setImageBitmap(right_small_img);
				}
				else if(frame == 1)
				{
					left_big.setImageBitmap(left_big_img);
					right_big.setImageBitmap(right_big_img);
					left_small.setImageBitmap(Oleft_small_img);
					right_small.setImageBitmap(Oright_small_img);
				}
			
				frame++;
			}
		});
	}
	 
	/**
	 * Resets only the icon and flag; the player itself is left alone.
	 */
	@Override
	public void didFinishPlayback() 
	{
		Bitmap play_image = BitmapFactory.decodeResource(getResources(),R.drawable.play);
		playButton.setImageBitmap(play_image);
		isPlaying = false;
	}

	
	/**
	 * Writes one text record: a date line, the session number, the technique, the drill,
	 * "pack;techID", and an "IndividualScore" line with the scores joined by ";", such as
	 * "0;45;0". The record is written only if the created file exists.
	 */
	public void save()
	{
		Intent intent = getActivity().getIntent();
		String selectedDrill = intent.getStringExtra(getResources().getString(R.string.selected_drill));
		String selectedTechnique = intent.getStringExtra(getResources().getString(R.string.selected_tech));
		String selectedPackname = intent.getStringExtra(getResources().getString(R.string.selected_packName));
		String selectedTechID = intent.getStringExtra(getResources().getString(R.string.selected_techID));
		
		Calendar c = Calendar.getInstance();
		// SimpleDateFormat uses the default locale, so the abbreviated month follows the device
		// language.
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		String formattedDate = df.format(c.getTime());
		
		String dataToWrite =  "Date "+formattedDate+"\nSessionNumber "+Sent_Session_Number+"\n" +selectedTechnique+"\n"+selectedDrill +"\n" +selectedPackname+";"+selectedTechID+"\nIndividualScore "+TextUtils.join(";", scoreList);
		
		File scoreFile = FileOperationClass.createFile(Sent_Session_Path, getResources().getString(R.string.prac_score_file));
		
		if(scoreFile.exists())
		{
			FileOperationClass.writeFile(scoreFile,dataToWrite);
		}
	 }

    /**
     * Loops while isRecording, reading up to mBuffer.length samples from the recorder each time.
     * DataOutputStream.writeShort writes the high byte first, so the file holds big-endian 16-bit
     * samples, two bytes each. Flush and close sit in nested finally blocks, so close runs even
     * when flush fails.
     */
    private void startBufferedWrite(final File file) 
    {
        writer = new Thread(new Runnable() 
        {
            public void run() 
            {
                DataOutputStream output = null;
                try 
                {
                    output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    while (isRecording)
                    {
                        // read returns the number of shorts read or a negative error code; a
                        // negative count makes the for loop write nothing.
                        int readSize = mRecorder.read(mBuffer, 0, mBuffer.length);
                        for (int i = 0; i < readSize; i++)
                        {
                            output.writeShort(mBuffer[i]);
                        }
                    }
                } 
                
                catch (IOException e)
                {
                	Log.i("catch 1",e.getMessage());
                } 
                
                finally 
                {
                    if (output != null)
                    {
                        try 
                        {
                            output.flush();
                        }
                        catch (IOException e)
                        {
                        	Log.i("catch 2",e.getMessage());
                        }
                        finally 
                        {
                            try 
                            {
                                output.close();
                            } catch (IOException e) 
                            {
                            	Log.i("catch 3",e.getMessage());
                            }
                        }
                    }
                }
            }
        });
        writer.start();
    }
	
	 private void initRecorder() 
	 {
	        // getMinBufferSize gives the smallest buffer in bytes that AudioRecord accepts for
	        // these settings, and the recorder is created with exactly that size.
	        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
	                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
	        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
	                SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
	                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	        mBuffer = new short[bufferSize];
	  }
	    
		/**
		 * Native entry points, resolved against the library that loadLib loads.
		 */
		public native void voicing(short array[],int length, double feedbackValue[], int actualVal);
	    public native boolean getMrate(float []array,int count,float scalar);
	    
	    /**
	     * Catches a failed load so the view is still built, and shows a toast near the centre of
	     * the screen instead.
	     */
	    public void loadLib()
	    {
	    	try {
	            System.loadLibrary("Pronounce_App_Wrapper");
	          } catch (UnsatisfiedLinkError e) {
	            Log.e("JNI", "WARNING: Could not load Speakingrate_App_Wrapper.so");
	            CharSequence text = "Unable to load signal processing library on your hardware."+ "Please contact us through the help page.";
	            int duration = 20;

	            Toast toast = Toast.makeText(getActivity(), text, duration);
	            toast.setGravity(Gravity.CENTER, ((toast.getXOffset() / 2)), toast.getYOffset() / 2);
	            toast.show();
	          }
	    }
	    /**
	     * Returns "<session path>/<index>.pcm" for the current item, the same name stopRecording
	     * reads for conversion and scoring.
	     */
	    private File getFile(final String suffix) 
	    {
	        return new File(Sent_Session_Path+"/" + wordList.indexOf(word) +".pcm");
	    }	 
	    
		/**
		 * Receives a result from the scoring task. It marks the item at scoredWord as attempted
		 * and stores its score. Only a score strictly above the threshold counts as success; an
		 * equal score gets the encouragement message.
		 */
		public void updateUI(int value)
		{
			score_tv.setText(String.valueOf(value));
			score_sb.setProgress(value);
			
			wordsAttemptedList.set(scoredWord, "1");
			scoreList.set(scoredWord, String.valueOf(value));
			
			if(value > thresHoldValue)
			{
				feedback_tv.setText("Great Job!!!!");
				Bitmap feedback_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_smily);
				smily_img.setVisibility(View.VISIBLE);
				smily_img.setImageBitmap(feedback_img);
			}
			else
			{
				feedback_tv.setText("Keep trying...Almost there");
				smily_img.setVisibility(View.VISIBLE);
				Bitmap feedback_img = BitmapFactory.decodeResource(getResources(), R.drawable.icon_thumbs_up);
				smily_img.setImageBitmap(feedback_img);
			}


		}

		/**
		 * Empty implementation of the two-value callback; results delivered this way change
		 * nothing on screen.
		 */
		@Override
		public void updateUI(int value1, int value2) {
		}


		/**
		 * Run by the player's completion listener. Navigation is enabled from the index: next
		 * unless on the last item, previous unless on the first.
		 */
		public void onFinishPlayer() 
		{
			isPlaying = false;
			nextButton.setEnabled(countForWords < wordList.size() - 1);
			previousButton.setEnabled(countForWords > 0);
			Bitmap play_image = BitmapFactory.decodeResource(getResources(),R.drawable.play);
			playButton.setImageBitmap(play_image);			
		}
	}

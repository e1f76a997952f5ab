/*
 * Runs a recording screen for a list of practice words, under one of two references, "YOU" or
 * "SLP". The current word and reference pick the file name. The record button starts a background
 * thread that streams 16 kHz mono 16-bit microphone samples into Recordings/REF_word.pcm. The take
 * ends on a second tap, on a periodic position notification, or when the view is destroyed. A take
 * that is written whole is handed to PlotGraphAsync for plotting, and the word's entry becomes 1
 * in that reference's checked_words file, which also feeds the popup's "Items recorded" total.
 * Changing word or reference rebuilds the paths and then either re-plots or clears the chart.
 */
package com.calvirel.mylynel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRecord.OnRecordPositionUpdateListener;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvirel.mylynel.classes.FileOperationClass;
import com.calvirel.mylynel.classes.PlayingClass;
import com.calvirel.mylynel.classes.PlotGraphAsync;
import com.calvirel.mylynel.classes.RecordingClass;
import com.calvirel.mylynel.interfaces.GentleonsetsInterface;
import com.calvirel.mylynel.interfaces.OnListItemClickInterface;
import com.calvirel.mylynel.interfaces.PlaybackInterface;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;

public class Recording_Gentle_Onsets_Fragment extends Fragment implements PlaybackInterface,GentleonsetsInterface,OnListItemClickInterface{
	
	private TextView selectedreferenceTV,selectedwordtv;
	private ArrayList<String> wordListTableArray = new ArrayList<String>();
	/**
	 * Position of the current word in wordListTableArray. It drives the arrow buttons and is the
	 * slot updateIndices sets to 1.
	 */
	private int countForWords1 = 0;
	ImageButton recordButton,playButton;
	String internalPath;
	ImageView left_small,left_big,right_small,right_big;
	int frame = 0;
	private boolean isRecording = false;
	private Handler mHandler = new Handler();
	PlayingClass play_class;
	boolean isPlaying = false;
	Bitmap left_small_img,left_big_img,right_small_img,right_big_img,Oleft_small_img,Oleft_big_img,Oright_small_img,Oright_big_img;
	ImageButton nextButton , previousButton , resultButton;
	String selectedReference;
	RecordingClass rec_class;
	/**
	 * Per-word recorded flags for the "YOU" reference, read from help_1/checked_words1.txt.
	 * indexArray2 holds the same for "SLP" from help_2, and is loaded only when the SLP button is
	 * pressed.
	 */
	ArrayList<Integer> indexArray1 = new ArrayList<Integer>();
	ArrayList<Integer> indexArray2 = new ArrayList<Integer>();
	LinearLayout chartContainer;
	GraphicalView mChart;
	private short[] mBuffer;
	private AudioRecord mRecorder;
	/**
	 * Volatile because the writer thread polls it in its loop while the UI thread clears it to end
	 * a take.
	 */
	private volatile boolean mIsRecording = false;
	private File mRecording;
	private Thread writer;
	/**
	 * Set by the writer thread when the take could not be written or flushed. It is read only
	 * after writer.join(), so the thread's write is visible to the UI thread.
	 */
	private boolean mTakeFailed;
	private static final int SAMPLE_RATE = 16000;
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
		      Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.recording_gentle_onsets, container, false);

		getActivity().getActionBar().setTitle("Recordings");
		
		internalPath = getActivity().getFilesDir().getAbsolutePath();
		
		final String[] menuItems = getResources().getStringArray(R.array.gentle_words_list);

		for (String item : menuItems)
		{
			wordListTableArray.add(item);
		}
		chartContainer = new LinearLayout(getActivity());
		chartContainer = (LinearLayout)rootView.findViewById(R.id.container);
		// Starts on the first word. indexOf returns its first position, which is 0.
		word = wordListTableArray.get(0);
		countForWords1 = wordListTableArray.indexOf(word);
		
		
		
		selectedreferenceTV = (TextView)rootView.findViewById(R.id.selectedreferencetv);
		selectedreferenceTV.setText("YOU");
		selectedReference = "YOU";
		
		selectedwordtv = (TextView)rootView.findViewById(R.id.selectedwordtv);
		selectedwordtv.setText(wordListTableArray.get(0));
		
		// Only the YOU flags are loaded up front, because "YOU" is the initial reference.
		indexArray1 = readIndexFile(selectedReference, menuItems.length);
		nextButton = (ImageButton)rootView.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				next();
			}
		});
		previousButton = (ImageButton)rootView.findViewById(R.id.previousButton);
		previousButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				previous();
			}
		});
		// At the first word there is nothing before it. prevnext below applies the same rule
		// again.
		previousButton.setEnabled(false);
		
		resultButton = (ImageButton)rootView.findViewById(R.id.result_button);
		resultButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupFragment();
			}
		});
		
		Button youbutton = (Button)rootView.findViewById(R.id.youbutton);
		youbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Switching reference re-enables both arrows and lets prevnext disable whichever
				// end applies. It then closes any open popup and reloads this reference's flags
				// from disk.
				selectedreferenceTV.setText("YOU");
				selectedReference = "YOU";
				previousButton.setEnabled(true);nextButton.setEnabled(true);
				prevnext();
				dismiss();
				indexArray1 = readIndexFile("YOU", menuItems.length);
			}
		});
		
		Button ref_player_btn = (Button)rootView.findViewById(R.id.ref_player_btn);
		ref_player_btn.setEnabled(false);
		Button slpbutton = (Button)rootView.findViewById(R.id.slpbutton);
		slpbutton.setOnClickListener(new OnClickListener() {
					
			@Override
			 public void onClick(View arg0) {
				selectedreferenceTV.setText("SLP");
				selectedReference = "SLP";
				previousButton.setEnabled(true);nextButton.setEnabled(true);
				prevnext();
				dismiss();
				indexArray2 = readIndexFile("SLP", menuItems.length);
			}
		  });
	
		playButton = (ImageButton)rootView.findViewById(R.id.play_button);
		playButton.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				playRecording();
			}
		});
		
		recordButton = (ImageButton)rootView.findViewById(R.id.record_button);
		recordButton.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				startRecording();
			}
		});
		// pathGO must be set before prevnext and getFile, because both build file names from it.
		pathGO = internalPath + "/Recordings";
		FileOperationClass.createDir(pathGO);
		recordingFile = pathGO+"/"+selectedReference+"_"+word+".pcm";
		prevnext();
		
		left_small = (ImageView)rootView.findViewById(R.id.left_small_img);
		left_big = (ImageView)rootView.findViewById(R.id.left_big_image);
		right_small = (ImageView)rootView.findViewById(R.id.right_small_image);
		right_big = (ImageView)rootView.findViewById(R.id.right_big_image);
		// The four images stay blank until the recording animation first posts frames.
		left_big.setImageBitmap(null);
		right_big.setImageBitmap(null);
		left_small.setImageBitmap(null);
		right_small.setImageBitmap(null);
		
		left_small_img = BitmapFactory.decodeResource(getResources(),R.drawable.small);
		left_big_img = BitmapFactory.decodeResource(getResources(),R.drawable.big);
		right_small_img = BitmapFactory.decodeResource(getResources(),R.drawable.small_right);
		right_big_img = BitmapFactory.decodeResource(getResources(),R.drawable.big_right);
		Oleft_small_img = BitmapFactory.decodeResource(getResources(),R.drawable.osmall);
		Oleft_big_img = BitmapFactory.decodeResource(getResources(),R.drawable.obig);
		Oright_small_img = BitmapFactory.decodeResource(getResources(),R.drawable.osmall_right);
		Oright_big_img = BitmapFactory.decodeResource(getResources(),R.drawable.obig_right);
		
		loadLib();
		initRecorder();
		// a popup the system rebuilt after a restart reports its word clicks to this screen
		Fragment popup = getFragmentManager().findFragmentByTag("MYDETAILS");
		if(popup instanceof Popup_Fragment_Recording_GO)
			((Popup_Fragment_Recording_GO)popup).setCallback(this);
		return rootView;
		
		
	}
	
	private void initRecorder() {
        // getMinBufferSize returns a size in bytes. The short buffer of that length therefore
        // holds twice as many bytes, and each read asks for up to that many samples.
        final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
        mRecorder = new AudioRecord(AudioSource.MIC,SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        mBuffer = new short[minBufferSize];
    }
	
	public void startRecording() {  
		
	  // A single button toggles. The first tap starts a take and the next tap ends it through
	  // stopRecording.
	  if(!mIsRecording){
        
	    Bitmap stop_record_img = BitmapFactory.decodeResource(getResources(),R.drawable.stop_button_img);
	    recordButton.setImageBitmap(stop_record_img);
	    mHandler.post(animate);
	    // the take is saved, plotted and ticked under this word and reference, so neither changes until it stops
	    nextButton.setEnabled(false);previousButton.setEnabled(false);resultButton.setEnabled(false);
	    getView().findViewById(R.id.youbutton).setEnabled(false);getView().findViewById(R.id.slpbutton).setEnabled(false);
	    mIsRecording = true;
        mRecorder.startRecording();
        // Both are counted in frames. At 16000 frames per second, 9,600,000 frames is 600 seconds,
        // so the periodic callback below ends a take after ten minutes of audio.
        mRecorder.setNotificationMarkerPosition(9600000);
        mRecorder.setPositionNotificationPeriod(9600000);
        mRecorder.setRecordPositionUpdateListener(new OnRecordPositionUpdateListener() {

			@Override
			public void onPeriodicNotification(AudioRecord recorder) {
	               stopRecording();
			}
			@Override
			public void onMarkerReached(AudioRecord recorder) {
			}
		});
        // The file is named from the current reference and word, for example
        // Recordings/YOU_word.pcm. It matches the recordingFile path that playback and prevnext
        // use.
        mRecording = getFile("pcm");
        // Cleared before the writer starts, so a failure left over from an earlier take cannot
        // block plotting of this one.
        mTakeFailed = false;
        startBufferedWrite(mRecording);
	   }
	   else
		   stopRecording();
	}

	/**
	 * The writer thread owns the output stream and closes it itself. Until mIsRecording goes
	 * false, it loops on blocking reads into the shared mBuffer.
	 */
	private void startBufferedWrite(final File file) {
        writer = new Thread(new Runnable() {
            public void run() {
            	DataOutputStream output = null;
				try {
					output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
					while (mIsRecording) {
						// read returns how many samples arrived, or a negative error code. A
						// negative value makes the inner loop write nothing for that pass.
						int readSize = mRecorder.read(mBuffer, 0, mBuffer.length);
						for (int i = 0; i < readSize; i++) {
							// DataOutputStream writes each sample high byte first, so the .pcm
							// file is big-endian 16-bit data.
							output.writeShort(mBuffer[i]);
						}
					}
				} catch (IOException e) {Log.i("catch 1", e.getMessage());
					mTakeFailed = true;
				} finally {
            		if (output != null) {
						try {
							// Flushing is needed because the buffered stream may still hold the
							// last samples. A flush that fails marks the take as failed, while a
							// failed close is only logged.
							output.flush();
						} catch (IOException e) {
							Log.i("catch 2", e.getMessage());
							mTakeFailed = true;
						} finally {
							try {
								output.close();
							} catch (IOException e) {
								Log.i("catch 3", e.getMessage());
							}
            			}
					}
				}
            }
        });
        writer.start();
    }
	
	private File getFile(final String suffix) {
		return new File(pathGO+"/"+selectedReference+"_"+word+"."+suffix);
    }
    
	/**
	 * Posted once when recording starts, then re-posts itself every 400 ms until stopRecording or
	 * onDestroyView removes it.
	 */
	private Runnable animate = new Runnable(){
	  	public void run(){
	  		animateImages(); 
	  		mHandler.postDelayed(animate, 400);
	  	}
	};
	
	/**
	 * Also reached from the recorder's periodic notification. The mIsRecording check makes a call
	 * with no take running do nothing.
	 */
	public void stopRecording() {

		if(mIsRecording){
	        Bitmap record_img = BitmapFactory.decodeResource(getResources(),R.drawable.rec_button_img);
	        recordButton.setImageBitmap(record_img);
	        mHandler.removeCallbacks(animate);
	        left_big.setImageBitmap(null);
	        right_big.setImageBitmap(null);
	        left_small.setImageBitmap(null);
	        right_small.setImageBitmap(null);
	        // Clearing the flag before stop() lets the writer's loop exit once its current read
	        // returns, so the join below ends.
	        mIsRecording = false;
	        mRecorder.stop();
	        // the take is read below: wait until the writer has flushed and closed it
	        try {
	        	writer.join();
	        } catch (InterruptedException e) {
	        }
	        mIsRecording = false;
	        resultButton.setEnabled(true);
	        getView().findViewById(R.id.youbutton).setEnabled(true);getView().findViewById(R.id.slpbutton).setEnabled(true);
	        // Re-enables the arrows by position. For example, at index 0 only next is enabled, and
	        // at the last word only previous is.
	        previousButton.setEnabled(countForWords1 > 0);nextButton.setEnabled(countForWords1 < wordListTableArray.size()-1);
	        // The recorded file is plotted first, then the current word is marked as recorded in
	        // the index file; a take that could not be written whole is neither.
	        if(!mTakeFailed){
	        callPlottingMethod(false);
	        updateIndices();
	        }
	    }
	}
	
	public void loadLib(){
		try{
			System.loadLibrary("Pronounce_App_Wrapper");
		} 
		catch (UnsatisfiedLinkError localError)
		{
			Log.e("JNI","WARNING: Could not load Pronounce_App_Wrapper.so");
			CharSequence text = "Unable to load signal processing library on your hardware."
					+ "Please contact us through the help page.";
			// The raw value 20 is passed straight to Toast.makeText as its duration.
			int duration = 20;
			Toast toast = Toast.makeText(getActivity(), text, duration);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		}	
	}
	
	/**
	 * Acts only when the current word's .pcm file exists. A first tap starts a PlayingClass task
	 * on the file and shows the pause icon. A tap during playback only restores the play icon and
	 * clears isPlaying, the same as didFinishPlayback does.
	 */
	private void playRecording(){
		
		File playingFile = new File(recordingFile);
		if(playingFile.exists()){
		if(!isPlaying){
			play_class = new PlayingClass(getActivity(),this);
			play_class.execute(recordingFile);
			isPlaying = true;
			Bitmap pause_image = BitmapFactory.decodeResource(getResources(), R.drawable.pause);
			playButton.setImageBitmap(pause_image);
		}
		else{
			Bitmap play_image = BitmapFactory.decodeResource(getResources(), R.drawable.play);
			playButton.setImageBitmap(play_image);
			isPlaying = false;
		 }
		}
	}
	
	/**
	 * The arrows are disabled at the ends, so the index stays within the list. The range check
	 * still leaves word unchanged if it ever goes past.
	 */
	private void next(){
		
		countForWords1++;
		if(countForWords1<wordListTableArray.size()){
		word = wordListTableArray.get(countForWords1);
		selectedwordtv.setText(word);
		previousButton.setEnabled(true);
		}
		prevnext();
		
	}
	private void previous(){
		
		countForWords1--;
		if(countForWords1 >= 0){
			word = wordListTableArray.get(countForWords1);
			selectedwordtv.setText(word);
			nextButton.setEnabled(true);
		}
		prevnext();
	}
	
	/**
	 * pathGO is the Recordings directory, recordingFile is the current word's .pcm path, and word
	 * is the current word text.
	 */
	private String pathGO,recordingFile,word;
	
	
	/**
	 * Runs after every change of word or reference. It sets both arrows from the position, for
	 * example disabling next at size-1, rebuilds recordingFile, and chooses between re-plotting
	 * and an empty chart.
	 */
	private void prevnext(){
		previousButton.setEnabled(true);nextButton.setEnabled(true);
		
		if(countForWords1 == wordListTableArray.size()-1){
			nextButton.setEnabled(false);			
		}
		if(countForWords1<=0){
			previousButton.setEnabled(false);
		}
		recordingFile = pathGO+"/"+selectedReference+"_"+word+".pcm";
		
		// The check looks for help_1 or help_2 REF_word.txt, not the .pcm. The chart is redrawn
		// with flag true only when that text file is present.
		if(checkFileExists()){
		callPlottingMethod(true);
		}
		else{
		chartContainer.removeAllViews();
		}
	}
	
	public void animateImages(){
		
		 // animate may run from mHandler's queue, so the bitmap changes are forced onto the UI
		 // thread.
		 getActivity().runOnUiThread(new Runnable() { 
	         @Override
	         public void run() {
	        	// Frames alternate 0, 1, 0, and so on. When frame reaches 2 it is reset to 0, so
	        	// the big open images and the small open images take turns every tick.
	        	if(frame > 1){
	        		frame = 0;
	        	}
	        	 if(frame == 0){
	        		left_big.setImageBitmap(Oleft_big_img);
	   		 		right_big.setImageBitmap(Oright_big_img);
	   		 		left_small.setImageBitmap(left_small_img);
	   		 		right_small.setImageBitmap(right_small_img);
	        	}else if(frame == 1){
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
		Bitmap play_image = BitmapFactory.decodeResource(getResources(), R.drawable.play);
		playButton.setImageBitmap(play_image);
		isPlaying = false;
	}
	
	/**
	 * Wraps the chart rebuild so callRecordedGraphPlotting can queue it on mHandler instead of
	 * running it on the caller's thread.
	 */
	private Runnable mUpDateRecordedGraph = new Runnable() {
	     public void run() {
	    	 drawSettingsRecordedGraph();
		     }
	};
	public void drawSettingsRecordedGraph() {
		
		// The chart is built from PlotGraphAsync's static dataset1 and renderer1. It therefore
		// shows whatever data the most recent plotting task left there.
		mChart = ChartFactory.getLineChartView(getActivity().getBaseContext(), PlotGraphAsync.dataset1,PlotGraphAsync.renderer1);
		chartContainer.removeAllViews();
		chartContainer.addView(mChart);
	}	


	@Override
	public void callReferenceGraphPlotting() {
		
	}


	@Override
	public void callRecordedGraphPlotting() {
		// A zero delay still queues the rebuild on mHandler's thread rather than running it
		// inline.
		mHandler.postDelayed(mUpDateRecordedGraph, 0);
	}
	@Override
	public void callPlottingMethod(boolean flag){
		
		// The task is keyed by "REF_word" plus the reference, and flag says whether an existing
		// recording is being redrawn (true) or a fresh take is being plotted (false).
		PlotGraphAsync my_task = new PlotGraphAsync(getActivity(),this,flag);
	    // On Honeycomb and later, plain execute runs AsyncTasks one at a time. The thread pool
	    // lets plotting run alongside the playback task.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	    	my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,selectedReference+"_"+word, selectedReference);
	    else my_task.execute(selectedReference+"_"+word, selectedReference);
	}
	
	/**
	 * Maps "YOU" to help_1/checked_words1.txt and any other reference to
	 * help_2/checked_words2.txt. A missing file is created with len lines of "0" (for len 3,
	 * "0\n0\n0\n") and the matching zero list is returned, while an existing file is read line by
	 * line into the list.
	 */
	ArrayList<Integer> readIndexFile(String ref, int len){
		
		ArrayList<Integer> indArray = new ArrayList<Integer>();
		
		String wordIndexName = "";
		String dirName = "";
		
		if(ref.equals("YOU")){
			wordIndexName = "checked_words1.txt";
			dirName = "help_1";
		}else{
			wordIndexName = "checked_words2.txt";
			dirName = "help_2";
		}
		
		String path = internalPath+"/"+dirName+"/"+wordIndexName;
		File file = new File(path);
		
		if(!file.exists()){
		
			FileOperationClass.createDir(internalPath+"/"+dirName);
			FileOperationClass.createFile(internalPath+"/"+dirName,wordIndexName);
			String str = "";
			for(int i=0; i<len; i++){
				indArray.add(0);
				str = str + ""+0+"\n";
			}
			FileOperationClass.writeFile(file, str);
			
			return indArray;
		}
		else{
					
			indArray = FileOperationClass.readIndexTextData(path);
			return indArray;
		}
		
	}
	
	/**
	 * Marks the current word as recorded for the selected reference and rewrites the whole file.
	 * It writes entries 0 to 29, so the list must hold at least 30 values and countForWords1 must
	 * be a valid index.
	 */
	public void updateIndices(){
		
		if(selectedReference.equals("YOU")){
			String wordIndexName = "checked_words1.txt";
			String dirName = "help_1";
			String path = internalPath+"/"+dirName+"/"+wordIndexName;
			File file = new File(path);
			// When the file is missing, it is only created and left empty, and this take is not
			// marked in it.
			if(!file.exists()){
				FileOperationClass.createDir(internalPath+"/"+dirName);
				FileOperationClass.createFile(internalPath+"/"+dirName,wordIndexName);
			}
			else{
			
					if(indexArray1 != null && indexArray1.size()>0){
						indexArray1.set(countForWords1, 1);
			            String s = "";
			            
			            for (int i=0; i<30; i++) {
			              s = s + String.valueOf(indexArray1.get(i)) + "\n";
			            }
			            FileOperationClass.writeFile(file,s);
					}else{
			            String s = "";
			            int listSize = 30;
			            for (int i=0; i<listSize; i++) {
			              s = s + ""+0+"\n";
			            }
			            FileOperationClass.writeFile(file,s);
					}
			}
		}
		else{
			String wordIndexName = "checked_words2.txt";
			String dirName = "help_2";
			String path = internalPath+"/"+dirName+"/"+wordIndexName;
			
			File file = new File(path);
			if(!file.exists()){
				FileOperationClass.createDir(internalPath+"/"+dirName);
				FileOperationClass.createFile(internalPath+"/"+dirName,wordIndexName);
			}
			else{
				if(indexArray2 != null && indexArray2.size()>0){
					indexArray2.set(countForWords1, 1);
					String s = "";
			        
			        for (int i=0; i<30; i++) {
			            s = s + String.valueOf(indexArray2.get(i)) + "\n";
			        }
					FileOperationClass.writeFile(file,s);
				}
				else{
			        String s = "";
			        int listSize = 30;
			        for (int i=0; i<listSize; i++) {
			            s = s + ""+0+"\n";
			        }
			        FileOperationClass.writeFile(file,s);
			    }
			}
		}
		
	}
	
	boolean checkFileExists(){
		String recordingName = "";
		String dirName = "";
		
		if(selectedReference.equals("YOU")){
			recordingName = "YOU_"+word+".txt";
			dirName = "help_1";
		}else{
			recordingName = "SLP_"+word+".txt";
			dirName = "help_2";
		}
		
		String path = internalPath+"/"+dirName+"/"+recordingName;
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * Sums the selected reference's flags into the popup's total, for example three 1s give "Items
	 * recorded: 3/30". It then opens the popup in pop_container under the tag "MYDETAILS" on the
	 * back stack, which lets dismiss close it.
	 */
	public void popupFragment(){
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
        final Popup_Fragment_Recording_GO fragm = new Popup_Fragment_Recording_GO(Recording_Gentle_Onsets_Fragment.this);
        int totalScore1 = 0,totalScore2 = 0;
        if(indexArray1 != null){
	        for(int i=0; i<indexArray1.size(); i++){
	        	totalScore1 = totalScore1 + indexArray1.get(i);
	        }
        }
        if(indexArray2 != null){
	        for(int i=0; i<indexArray2.size(); i++){
	        	totalScore2 = totalScore2 + indexArray2.get(i);
	        }
        }
        if(selectedReference.equals("YOU")){
        	fragm.checkMarkArray = indexArray1;
        	fragm.itemsTotal = "Items recorded: "+String.valueOf(totalScore1)+"/30";
        }
        else{
        	fragm.checkMarkArray = indexArray2;
        	fragm.itemsTotal = "Items recorded: "+String.valueOf(totalScore2)+"/30";
        }
        ft.replace(R.id.pop_container,fragm,"MYDETAILS");
    	ft.addToBackStack(null);
    	ft.commit();
    }

	@Override
	public void callRecordedGraphPlotting(double score) {
		
	}

	@Override
	public void onListItemClick(String title,View v, int position) {
		// Called from the popup's word list. The clicked position becomes the current index, so
		// the arrows, file paths and chart follow the chosen word before the popup closes.
		word = title;
		selectedwordtv.setText(word);
		countForWords1=position;
		prevnext();
		dismiss();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A take still running ends here and its writer closes the file. onCreateView makes a new
		// recorder for the next view.
		mIsRecording = false;
		mHandler.removeCallbacks(animate);
		// Releasing the recorder here is paired with initRecorder in onCreateView.
		mRecorder.release();
	}

	/**
	 * Pops the top back-stack entry, which closes the popup if one is showing. With an empty stack
	 * it does nothing.
	 */
	public void dismiss(){
		FragmentManager fm = getFragmentManager();
	     
	     if(fm.getBackStackEntryCount() > 0 ){
	         
	    	   fm.popBackStack();
	     }
	}

}

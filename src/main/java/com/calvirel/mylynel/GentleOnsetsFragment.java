/*
 * Runs one speech practice drill. It shows a pack's words one at a time, records the user saying
 * each word, plays the take back and plots it against a reference template. The word list is read
 * from a pack text file and sliced by drill. countForWords indexes that list together with the
 * parallel scoreList, wordsAttempted and wordsAttemptedList. A record press starts an AudioRecord
 * and a writer thread that streams samples to <session>/<index>.pcm. Stopping joins the writer,
 * converts the take to mp3 and starts a GentlePlotAsyncGraph task.
 * callRecordedGraphPlotting(double) then stores the current word's score. onPause saves the
 * attempted flags to shared preferences and writes the session's score and word list files.
 */
package com.calvirel.mylynel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvirel.mylynel.classes.FileOperationClass;
import com.calvirel.mylynel.classes.GentlePlotAsyncGraph;
import com.calvirel.mylynel.classes.PlayingClass;
import com.calvirel.mylynel.classes.PlayingClass2;
import com.calvirel.mylynel.classes.Livemp3Conversion;
import com.calvirel.mylynel.interfaces.GentleonsetsInterface;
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

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;

/**
 * The fragment is its own listener for playback, voicing and plotting callbacks, and it passes
 * itself to each GentlePlotAsyncGraph task it starts.
 */
public class GentleOnsetsFragment extends Fragment implements PlaybackInterface, VoicingSRInterface, GentleonsetsInterface {

    TextView wordTV, ItemTV, scoreTV,refTV;

    ImageButton playButton, recordButton, nextButton, previousButton, resButton;

    Button refPlayer;

    /**
     * The app's private files directory, and the root of help/settings.txt, help_1, help_2,
     * unzipped/<pack> and Recordings.
     */
    String internalPath;
    /**
     * The UI thread writes this flag and the writer thread's loop reads it. volatile makes the
     * switch to false visible to that loop, so the loop ends and the file is closed.
     */
    volatile boolean isRecording = false;
    /**
     * Decides whether the play button starts the take (true afterwards) or pauses it;
     * onFinishPlayer clears it when the track ends.
     */
    boolean isPlaying = false;
    /**
     * None of these is assigned in this class. The session path names the directory for every
     * take, mp3, score file and word list. A non-null menu word picks the starting item in
     * onCreateView.
     */
    public String Sent_Session_Path, Sent_Session_Number, selectedWordFromMenuWord;
    /**
     * Either a reference directory (help_1, help_2 or the unzipped pack), or the marker "Asset"
     * for the built-in pack; the plotting tasks get it next to plottingFileName.
     */
    String refFilePath;

    String word;
    /**
     * Holds the slp, you or default_txt string for the template in use; it picks the colour of the
     * template label and goes to the plotting task.
     */
    String refName;
    // Buffer for output
    private short[] mBuffer;
    ImageView left_small, left_big, right_small, right_big;
    /**
     * Plain frames of the four recording-indicator images; animateImages swaps them with the
     * O-prefixed set below.
     */
    Bitmap left_small_img, left_big_img, right_small_img, right_big_img;
    Bitmap Oleft_small_img, Oleft_big_img, Oright_small_img, Oright_big_img;
    MediaPlayer mediaPlayer;
    /**
     * Animation phase, kept at 0 or 1 by animateImages.
     */
    int frame = 0;
    private Handler mHandler = new Handler();
    PlayingClass play_class;
    PlayingClass2 pl;
    /**
     * Mono 16-bit samples at 16,000 Hz make 32,000 bytes per second of raw take.
     */
    private static final int SAMPLE_RATE = 16000;
    private AudioRecord mRecorder;
    private File mRecording;
    private Thread writer;
    /**
     * Set on the writer thread when opening, writing or flushing the take fails. stopRecording
     * reads it only after writer.join(), which makes the write visible there.
     */
    private boolean writeFailed;
    /**
     * 0-based position of the current word, and the index used with scoreList, wordsAttempted and
     * wordsAttemptedList.
     */
    int countForWords = 0;
    private List<String> wordList = new ArrayList<String>();
    /**
     * One integer score per word, kept as a string and starting at "0"; only
     * callRecordedGraphPlotting changes an entry.
     */
    private List<String> scoreList = new ArrayList<String>();
    /**
     * Attempted flags ("0"/"1") kept across visits in shared preferences under the pack name
     * followed by the drill name.
     */
    private List<String> wordsAttemptedList = new ArrayList<String>();
    /**
     * Attempted flags for this visit only, all "0" at first; the averages divide by their sum.
     */
    private List<String> wordsAttempted = new ArrayList<String>();
    LinearLayout chartContainer;
    GraphicalView mChart1;
    /**
     * Base name of the reference data for the current word, such as "SLP_cat", "YOU_cat" or "cat".
     */
    String plottingFileName = null;

    /**
     * Builds the screen and prepares the session. Inflate, load bitmaps, load the native library,
     * create the recorder, build the word lists, pick the first word, then start the reference
     * graph. _initMenu_right has to run before the word is chosen, and the word before
     * selectedRefGraphLogic. An empty word list makes wordList.get(0) throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.gentle_onsets,
                container, false);

        getActivity().getActionBar().setTitle(getString(R.string.GS_title));
        // Plays back the user's mp3 takes; when a track finishes, the completion listener restores
        // the play icon and the navigation buttons.
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                onFinishPlayer();
            }
        });

        previousButton = (ImageButton) rootView.findViewById(R.id.previousButton);
        nextButton = (ImageButton) rootView.findViewById(R.id.nextButton);
        playButton = (ImageButton) rootView.findViewById(R.id.play_button);
        resButton = (ImageButton) rootView.findViewById(R.id.result_button);
        recordButton = (ImageButton) rootView.findViewById(R.id.record_button);
        internalPath = getActivity().getFilesDir().getAbsolutePath();

        refTV=(TextView)rootView.findViewById(R.id.ref_tv);
        wordTV = (TextView) rootView.findViewById(R.id.word_tv);
        ItemTV = (TextView) rootView.findViewById(R.id.itemNumber_tv);
        scoreTV = (TextView) rootView.findViewById(R.id.score_tv);

        refPlayer = (Button) rootView.findViewById(R.id.ref_player_btn);
        left_small = (ImageView) rootView.findViewById(R.id.left_small_img);
        left_big = (ImageView) rootView.findViewById(R.id.left_big_image);
        right_small = (ImageView) rootView.findViewById(R.id.right_small_image);
        right_big = (ImageView) rootView.findViewById(R.id.right_big_image);
        // The indicator images stay blank except while a take is being recorded.
        left_big.setImageBitmap(null);
        right_big.setImageBitmap(null);
        left_small.setImageBitmap(null);
        right_small.setImageBitmap(null);
        // Both bitmap sets are decoded once here, so each animation frame only swaps references.
        left_small_img = BitmapFactory.decodeResource(getResources(),
                (R.drawable.small));
        left_big_img = BitmapFactory.decodeResource(getResources(),
                (R.drawable.big));
        right_small_img = BitmapFactory.decodeResource(getResources(),
                (R.drawable.small_right));
        right_big_img = BitmapFactory.decodeResource(getResources(),
                (R.drawable.big_right));
        Oleft_small_img = BitmapFactory.decodeResource(getResources(),
                (R.drawable.osmall));
        Oleft_big_img = BitmapFactory.decodeResource(getResources(),
                (R.drawable.obig));
        Oright_small_img = BitmapFactory.decodeResource(getResources(),
                (R.drawable.osmall_right));
        Oright_big_img = BitmapFactory.decodeResource(getResources(),
                (R.drawable.obig_right));

        // If the native library fails to load, a toast is shown and setup goes on.
        loadLib();
        // Creates mRecorder and mBuffer, which the record button and the writer thread both use.
        initRecorder();

        chartContainer = new LinearLayout(getActivity());
        // Charts go into the layout's graph_1 view; openChart replaces whatever it holds.
        chartContainer = (LinearLayout) rootView.findViewById(R.id.graph_1);

        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                previousButtonMethod();

            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                nextButtonMethod();

            }
        });

        refPlayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                playReferenceFile();

            }
        });

        recordButton = (ImageButton) rootView.findViewById(R.id.record_button);
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startRecording();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                playRecording();

            }
        });

        resButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openFragment();

            }
        });

        // Fills wordList and the three parallel flag and score lists from the pack file and the
        // stored preferences.
        _initMenu_right();

        Intent intent = getActivity().getIntent();

        // With the openSpeech drill the user makes up a sentence around the word, so the prompt
        // wraps the word in an instruction.
        String selectedDrill = intent.getStringExtra(getResources().getString(
                R.string.selected_drill));

        // A word chosen from the menu sets the counter to its index. If the word is not in the
        // list, indexOf gives -1 and the item label shows 0.
        if (selectedWordFromMenuWord != null) {
            word = selectedWordFromMenuWord;
            countForWords = wordList.indexOf(word);
            if (selectedDrill.equals(getResources().getString(
                    R.string.openSpeech))) {
                wordTV.setText("Create your own sentence using the word:"
                        + "\n" + word);
            } else {
                wordTV.setText(word);

            }
            // The label counts from 1, so index 2 shows "3".
            ItemTV.setText(String.valueOf(countForWords + 1));

        } else {
            // Otherwise the first word is used, and indexOf of element 0 is always 0.
            word = wordList.get(0);
            countForWords = wordList.indexOf(word);
            if (selectedDrill.equals(getResources().getString(
                    R.string.openSpeech))) {
                wordTV.setText("Create your own sentence using the word:"
                        + "\n" + word);
            } else {
                wordTV.setText(word);

            }
            ItemTV.setText(String.valueOf(countForWords + 1));

        }
        // Loads and plots the reference for the word just chosen.
        selectedRefGraphLogic();
        return rootView;

    }

    /**
     * Plays the reference audio for the current word. The first line of help/settings.txt can name
     * a personal SLP or YOU template, stored as Recordings/SLP_<word>.pcm or YOU_<word>.pcm and
     * played raw. When that file is missing, or no template is named, the pack recording plays:
     * <word>.wav from the assets for the built-in pack, else unzipped/<pack>/<word>.wav. Example:
     * pack "p1", word "cat", setting YOU, no Recordings/YOU_cat.pcm, so
     * internalPath/unzipped/p1/cat.wav plays from the directory.
     */
    private void playReferenceFile()
    {
        Intent intent = getActivity().getIntent();

        String selectedPackID = intent.getStringExtra(getResources().getString(
                R.string.selected_techID));

        // Without a readable first line, value stays empty and the pack reference chosen next is
        // kept.
        String path = internalPath + "/help/settings.txt";
        ArrayList<String> valueArray = FileOperationClass.readFile(path);

        String value = "";
        if(valueArray!=null && valueArray.size()>0)
            value = valueArray.get(0);

        String DirName = "";
        String extension = "";
        // Default choice: assets for the built-in pack, else the pack's own wav.
        if(selectedPackID.equals(getString(R.string.gentleF)))
        {
            DirName="Asset";
        }
        else
        {
            extension = "wav";
            DirName = internalPath + "/unzipped/" + selectedPackID + "/" + word + ".wav";
        }

        // A personal SLP recording takes priority when it exists; otherwise the same pack fallback
        // as above is rebuilt.
        if(value.equals(getString(R.string.slp)))
        {
            String recordingName = "SLP_" + word + ".pcm";
            extension = "pcm";
            DirName = internalPath + "/Recordings/" + recordingName;
            File playRefFile = new File(DirName);
            if(!playRefFile.exists())
            {
                DirName = internalPath + "/unzipped/" + selectedPackID;
                if(selectedPackID.equals(getString(R.string.gentleF)))
                {
                    DirName="Asset";
                }
                else
                {
                    extension = "wav";
                    DirName = DirName + "/" + word + ".wav";
                }
            }
        }
        else if(value.equals(getString(R.string.you)))
        {
            String recordingName = "YOU_" + word + ".pcm";
            extension = "pcm";
            DirName = internalPath + "/Recordings/" + recordingName;

            File playRefFile = new File(DirName);

            if(!playRefFile.exists())
            {
                DirName = internalPath + "/unzipped/" + selectedPackID;
                if(selectedPackID.equals(getString(R.string.gentleF)))
                {
                    DirName="Asset";
                }
                else
                {
                    extension = "wav";
                    DirName = DirName + "/" + word + ".wav";
                }
            }
        }

        // "Asset" is a marker, not a path; the wav is opened by name through the AssetManager.
        if(DirName.equals("Asset"))
        {
            AssetManager am = getActivity().getAssets();
            pl = new PlayingClass2(word + ".wav", am);
            pl.playWavFromAssets();
        }
        else
        {
            pl = new PlayingClass2(DirName);
            // Personal templates are raw pcm and go through play(); pack files are wav and go
            // through playWavFromDir.
            if(extension.equals("wav"))
                pl.playWavFromDir();
            else
                pl.play();
        }
    }

    /**
     * Play/pause toggle for the current word's mp3, <session>/<index>.mp3; for index 3 that is
     * 3.mp3. A press after a pause goes through playRecording(path) again, and that resets the
     * player before starting.
     */
    public void playRecording() {

        String recordingFile = Sent_Session_Path + "/" +
                wordList.indexOf(word) + ".mp3";

        if (!isPlaying) {
            try {
                playRecording(recordingFile);

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            Bitmap play_image = BitmapFactory.decodeResource(getResources(),
                    (R.drawable.play));
            playButton.setImageBitmap(play_image);
            mediaPlayer.pause();
            isPlaying = false;
        }

    }

    /**
     * Does nothing when the file is missing, so the icon and isPlaying stay as they were.
     * Otherwise the player is reset to its idle state, loaded from a file descriptor, prepared and
     * started. The descriptor may be closed as soon as setDataSource returns. Errors are only
     * logged, after the pause icon is already shown.
     */
    public void playRecording(String path) throws IOException {
        File playFile = new File(path);
        if (playFile.exists()) {
            isPlaying = true;
            Bitmap pause_image = BitmapFactory.decodeResource(getResources(),
                    (R.drawable.pause));
            playButton.setImageBitmap(pause_image);
            mediaPlayer.reset();
            FileInputStream fileInputStream = new FileInputStream(path);
            try {
                mediaPlayer.setDataSource(fileInputStream.getFD());
                fileInputStream.close();
                mediaPlayer.prepare();

                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Record/stop toggle. The first press switches to the stop icon, locks navigation, result and
     * play, starts the indicator animation and begins capture. isRecording is set before the
     * writer thread starts, because the thread's loop ends as soon as it reads false. The second
     * press unlocks the buttons and calls stopRecording.
     */
    public void startRecording() {

        if (!isRecording) {
            Bitmap stop_record_img = BitmapFactory.decodeResource(
                    getResources(), (R.drawable.stop_button_img));
            recordButton.setImageBitmap(stop_record_img);
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
            resButton.setEnabled(false);
            playButton.setEnabled(false);
            // The animate runnable posts itself again every 400 ms until stopRecording or onPause
            // removes it.
            mHandler.post(animate);
            isRecording = true;

            mRecorder.startRecording();

            // The period below equals the marker: SAMPLE_RATE * 2 * 5 * 60 = 9,600,000. When the
            // recorder's position reaches that count, onPeriodicNotification ends the take through
            // stopRecording.
            mRecorder
                    .setNotificationMarkerPosition((SAMPLE_RATE * 2) * 5 * 60);

            mRecorder
                    .setPositionNotificationPeriod((SAMPLE_RATE * 2) * 5 * 60);

            // Positions count frames, and a mono 16-bit frame is one sample, so 9,600,000 frames
            // at 16,000 per second is 600 seconds. Without a handler, these callbacks come on the
            // looper of the thread that created mRecorder, the one that ran onCreateView.
            mRecorder.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
                @Override
                public void onPeriodicNotification(AudioRecord recorder) {
                    Log.i("log", "Inside period");
                    // the buttons come back on, as after the record button's stop
                    resButton.setEnabled(true);
                    playButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    previousButton.setEnabled(true);
                    stopRecording();

                }

                @Override
                public void onMarkerReached(AudioRecord recorder) {
                    Log.i("log", "Inside marker");
                }
            });

            // Every take for a word goes to the same <index>.pcm, so a new take replaces the last
            // one.
            mRecording = getFile("pcm");
            // Cleared before each take, so a failure in an earlier take does not stop this one
            // from being converted.
            writeFailed = false;
            startBufferedWrite(mRecording);


        } else {

            resButton.setEnabled(true);
            playButton.setEnabled(true);
            nextButton.setEnabled(true);
            previousButton.setEnabled(true);

            stopRecording();

        }
    }

    /**
     * Ends a take. Returns at once unless a take is running, so the length limit and a button
     * press cannot stop the same take twice. isRecording is cleared before mRecorder.stop(), so
     * the writer's loop ends after its current read. The join makes sure the pcm file is complete
     * before it is converted to mp3 and plotted.
     */
    public void stopRecording() {
        if (isRecording) {

            Bitmap record_img = BitmapFactory.decodeResource(
                    getResources(), (R.drawable.rec_button_img));
            recordButton.setImageBitmap(record_img);

            mHandler.removeCallbacks(animate);
            left_big.setImageBitmap(null);
            right_big.setImageBitmap(null);
            left_small.setImageBitmap(null);
            right_small.setImageBitmap(null);
            isRecording = false;
            mRecorder.stop();
            // the take is read below: wait until the writer has flushed and closed it
            try {
                writer.join();
            } catch (InterruptedException e) {
            }
            isRecording = false;
            // a take that could not be written whole is neither converted nor scored
            if (writeFailed)
                return;

            // The take's files are named by the word's index: a word at index 4 gives 4.pcm and
            // 4.mp3.
            String filePathSorce = Sent_Session_Path + "/" +
                    wordList.indexOf(word) + ".pcm";


            String filePathDestination = Sent_Session_Path + "/" +
                    wordList.indexOf(word) + ".mp3";

            // The last two arguments are the fixed tag "practice" and "session" followed by the
            // session number, for example "session7".
            new Livemp3Conversion(getActivity()).execute(
                    filePathSorce, filePathDestination,Sent_Session_Path,
                    "practice","session"+Sent_Session_Number);

            // Plots the new take's pcm with the current reference file and name; false is the
            // task's showRef flag.
            callPlottingMethod(false);
        }
    }

    /**
     * Opens the results popup. Scores are summed over all words and divided by the words attempted
     * this visit, in integer division. Scores 80 and 75 over two attempts give 155 / 2 = 77; save
     * writes 77.5 for the same data. Scores change only together with the attempted flags, so
     * words not tried add 0. With no attempts the total, 0, is shown. The popup goes on the back
     * stack, so previous and next can pop it.
     */
    private void openFragment() {

        int accCorr = 0;
        int wordsAttempt = 0;
        int i;
        if (scoreList != null) {

            for (i = 0; i < scoreList.size(); i++) {
                accCorr = accCorr + Integer.parseInt(scoreList.get(i));
            }

        }

        if(wordsAttempted != null) {
            for (i = 0; i < wordsAttempted.size(); i++) {
                wordsAttempt = wordsAttempt + Integer.parseInt(wordsAttempted.get(i));
            }
        }


        if(wordsAttempt != 0)
            accCorr = accCorr / wordsAttempt;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                R.anim.slide_out_right);

        Popup_Fragment_GO score_fragment = new Popup_Fragment_GO();

        score_fragment.listOfWords = wordList;
        score_fragment.listOfScores = scoreList;

        score_fragment.Ascore = String.valueOf(accCorr);
        score_fragment.Aitem = String.valueOf(wordsAttempt);

        Bundle args = new Bundle();

        score_fragment.setArguments(args);

        fragmentTransaction.replace(R.id.pop_container, score_fragment,
                "MYDETAILS");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * After the step back it shows the new word, turns next back on, and reloads the reference
     * graph. It also stops playback of the old take, resets the score label and closes any open
     * results popup.
     */
    public void previousButtonMethod() {

        // The counter stops at the first word, so it stays a valid index for the score lists.
        // Disabling the button at index 0 stops any further step back.
        if (countForWords > 0)
            countForWords--;

        Intent intent = getActivity().getIntent();

        String selectedDrill = intent.getStringExtra(getResources().getString(
                R.string.selected_drill));

        if (countForWords >= 0) {
            word = wordList.get(countForWords);
            if (selectedDrill.equals(getResources().getString(
                    R.string.openSpeech))) {
                wordTV.setText("Create your own sentence using the word:"
                        + "\n" + word);
            } else {
                wordTV.setText(word);

            }

            ItemTV.setText(String.valueOf(countForWords + 1));
            nextButton.setEnabled(true);

        }

        // At index 0 there is nothing earlier, so the button is disabled.
        if (countForWords <= 0) {
            previousButton.setEnabled(false);

        }

        // The graph must follow the new word, since plottingFileName and refFilePath are rebuilt
        // from it.
        selectedRefGraphLogic();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();

        }

        scoreTV.setText("0");

        // get fragment
        FragmentManager fm = getFragmentManager();
        // if popup fragment inflated with contents
        if (fm.getBackStackEntryCount() > 0) {
            // pop fragment from back stack
            fm.popBackStack();
        }
    }

    /**
     * Mirror of previousButtonMethod: step forward, show the word, turn previous back on, reload
     * the reference, stop playback, reset the score label and pop the popup.
     */
    public void nextButtonMethod() {

        // The counter stops at the last word, so it stays a valid index for the score lists.
        // Disabling the button at the last index stops any further step forward.
        if (countForWords < wordList.size() - 1)
            countForWords++;

        Intent intent = getActivity().getIntent();

        String selectedDrill = intent.getStringExtra(getResources().getString(
                R.string.selected_drill));

        if (countForWords < wordList.size()) {

            word = wordList.get(countForWords);
            if (selectedDrill.equals(getResources().getString(
                    R.string.openSpeech))) {
                wordTV.setText("Create your own sentence using the word:"
                        + "\n" + word);
            } else {
                wordTV.setText(word);

            }

            ItemTV.setText(String.valueOf(countForWords + 1));
            previousButton.setEnabled(true);

        }

        // At the last index the button is disabled; with a one-word list that happens on the first
        // press.
        if (countForWords == wordList.size() - 1) {
            nextButton.setEnabled(false);

        }
        selectedRefGraphLogic();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();

        }

        scoreTV.setText("0");

        // get fragment
        FragmentManager fm = getFragmentManager();
        // if popup fragment inflated with contents
        if (fm.getBackStackEntryCount() > 0) {
            // pop fragment from back stack
            fm.popBackStack();
        }

    }

    /**
     * Builds the drill's word list and the lists that run parallel to it. The pack file is sliced
     * by drill: continuants take entries 0–9, stopP 10–19, vowelI 20–29, and any other drill
     * leaves the list empty. subList throws when the file has fewer words than the slice's end, so
     * vowelI needs at least 30.
     */
    private void _initMenu_right() {

        Intent intent = getActivity().getIntent();

        String selectedDrill = intent.getStringExtra(getResources().getString(
                R.string.selected_drill));

        String selectedPack = intent.getStringExtra(getResources().getString(
                R.string.selected_packName));

        if (selectedDrill.equals(getResources()
                .getString(R.string.continuants))) {

            wordList = readFromtxt().subList(0, 10);

        } else if (selectedDrill
                .equals(getResources().getString(R.string.stopP))) {

            wordList = readFromtxt().subList(10, 20);

        } else if (selectedDrill.equals(getResources().getString(
                R.string.vowelI))) {

            wordList = readFromtxt().subList(20, 30);

        }

        // One "0" score per word keeps scoreList aligned with wordList by index.
        for (int i = 0; i < wordList.size(); i++) {
            scoreList.add("0");

        }


        // Restores the flags onPause saved under pack name plus drill name, for example "Basic"
        // and "Continuants" give "BasicContinuants". The stored value is a JSON array of "0"/"1"
        // strings. Without it, every word starts unattempted.
        Gson gson = new Gson();
        String key = selectedPack + selectedDrill;
        String arrayAttempted = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(key, null);
        if(arrayAttempted != null) {
            wordsAttemptedList = gson.fromJson(arrayAttempted, List.class);
        }
        else {
            for (int i = 0; i < wordList.size(); i++) {
                wordsAttemptedList.add("0");
            }
        }

        // This visit's flags always start at "0", so averages cover only words scored since the
        // view was created.
        for(int i = 0; i < wordList.size(); i++)
        {
            wordsAttempted.add("0");
        }

    }

    /**
     * Picks the reference template for the graph and starts plotting it without a take (third
     * argument null, showRef true). The first line of help/settings.txt chooses SLP or YOU data in
     * help_2 or help_1, with default_txt when there is no line. A missing personal file falls back
     * to the pack, "Asset" for the built-in pack or unzipped/<pack>, and refName turns into
     * default_txt. Example: YOU, word "sun", help_1/YOU_sun.txt exists, which gives
     * plottingFileName "YOU_sun", refFilePath internalPath/help_1 and a green label.
     */
    public void selectedRefGraphLogic() {
        Intent intent = getActivity().getIntent();

        String selectedPackID = intent.getStringExtra(getResources().getString(
                R.string.selected_techID));
        String path = internalPath + "/help/settings.txt";
        ArrayList<String> valueArray = FileOperationClass.readFile(path);

        String value = "";
        if(valueArray!=null && valueArray.size()>0)
            value = valueArray.get(0);
        else
            value = getString(R.string.default_txt);

        String DirName = "";

        if(value.equals(getString(R.string.slp)))
        {
            refName = getString(R.string.slp);
            plottingFileName = "SLP_" + word;
            // The full file path is only used to check that the file exists; the task gets the
            // base name and the directory separately.
            refFilePath = internalPath + "/help_2/" + plottingFileName + ".txt";

            File file = new File(refFilePath);
            if(!file.exists())
            {
                plottingFileName = word;
                DirName = internalPath + "/unzipped/" + selectedPackID;
                if(selectedPackID.equals(getString(R.string.gentleF))) {
                    refFilePath = "Asset";
                    refName = getString(R.string.default_txt);
                }
                else
                {
                    refFilePath = DirName;
                    refName = getString(R.string.default_txt);
                }
            }
            else
            {
                refFilePath = internalPath + "/help_2";
            }
        }
        else if(value.equals(getString(R.string.you)))
        {
            refName = getString(R.string.you);
            plottingFileName = "YOU_" + word;
            refFilePath = internalPath + "/help_1/" + plottingFileName + ".txt";

            File file = new File(refFilePath);
            if(!file.exists())
            {
                plottingFileName = word;
                DirName = internalPath + "/unzipped/" + selectedPackID;
                if(selectedPackID.equals(getString(R.string.gentleF))) {
                    refFilePath = "Asset";
                    refName = getString(R.string.default_txt);
                }
                else
                {
                    refFilePath = DirName;
                    refName = getString(R.string.default_txt);
                }
            }
            else
            {
                refFilePath = internalPath + "/help_1";
            }
        }
        else
        {
            plottingFileName = word;
            refName = getString(R.string.default_txt);
            DirName = internalPath + "/unzipped/" + selectedPackID;
            if(selectedPackID.equals(getString(R.string.gentleF)))
            {
                refFilePath = "Asset";
            }
            else
            {
                refName = getString(R.string.default_txt);
                refFilePath = DirName;
            }
        }
        GentlePlotAsyncGraph my_task = new GentlePlotAsyncGraph(
                getActivity(), this, true);
        // From Honeycomb on, plain execute() runs tasks one at a time. The thread pool lets this
        // plot run beside other AsyncTasks, such as the mp3 conversion.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    plottingFileName, refFilePath, null, refName);
        } else {
            my_task.execute(plottingFileName, refFilePath, null, refName);
        }

        // The label follows refName after any fallback, so it names the template actually plotted.
        if(refName.equals(getString(R.string.slp))) {
            refTV.setText("Selected Template: " + getString(R.string.slp));
            refTV.setTextColor(getResources().getColor(R.color.aquaColor));
        }
        else if(refName.equals(getString(R.string.you))) {
            refTV.setText("Selected Template: " + getString(R.string.you));
            refTV.setTextColor(getResources().getColor(R.color.greenColor));
        }
        else {
            refTV.setText("Selected Template: " + getString(R.string.default_txt));
            refTV.setTextColor(getResources().getColor(R.color.orangeColor));
        }
    }

    @Override
    public void updateUI(int value) {

    }

    /**
     * Writes the session summary into the session directory. The score file holds the date (day,
     * short month name, four-digit year), the session number, technique, drill, "pack;techID" and
     * the mean score. wordlist.txt holds the words attempted this visit, joined by commas. Files
     * are written only when createFile leaves them existing.
     */
    public void save() {
        float accCorr = 0;
        int wordsAttempt = 0;
        int i;
        if (scoreList != null) {

            for (i = 0; i < scoreList.size(); i++) {
                accCorr = accCorr
                        + Float.parseFloat(scoreList.get(i));
            }

        }

        if(wordsAttempted != null) {
            for (i = 0; i < wordsAttempted.size(); i++) {
                wordsAttempt = wordsAttempt + Integer.parseInt(wordsAttempted.get(i));
            }
        }


            // This is float division. Scores 80 and 75 over two attempts give 77.5. With nothing
            // attempted every score is "0", so 0.0 is written.
            if (wordsAttempt != 0)
                accCorr = accCorr / wordsAttempt;

            Intent intent = getActivity().getIntent();

            String selectedDrill = intent
                    .getStringExtra(getResources().getString(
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


            String dataToWrite = "Date " + formattedDate + "\n" + "SessionNumber " + Sent_Session_Number + "\n"
                    + selectedTechnique
                    + "\n" + selectedDrill
                    + "\n" + selectedPackname + ";" + selectedTechID + "\n"
                    + "AggregateScore " + String.valueOf(accCorr);


            File scoreFile = FileOperationClass.createFile(Sent_Session_Path, getResources().getString(R.string.prac_score_file));

            if (scoreFile.exists()) {
                FileOperationClass.writeFile(scoreFile,dataToWrite);
                Log.i("GO", dataToWrite);
            }

            // The loop runs over the stored list's length but reads this visit's flags and words,
            // so all three lists must be the word list's length. Example: words [a, b, c] with
            // flags ["1","0","1"] give "a,c".
            ArrayList<String> attemptedWords = new ArrayList<String>();
            for(i = 0; i < wordsAttemptedList.size(); i++)
            {
                if(wordsAttempted != null && wordsAttempted.size() > 0 && wordsAttempted.get(i).equals("1"))
                {
                    attemptedWords.add(wordList.get(i));
                }
            }
            File wordlistFile = FileOperationClass.createFile(Sent_Session_Path, "wordlist.txt");

            if (wordlistFile.exists()) {
                FileOperationClass.writeFile(wordlistFile,TextUtils.join(",", attemptedWords));
                Log.i("GO", TextUtils.join(",", attemptedWords));
            }
        }

    /**
     * Reads every word of the selected pack in file order. The built-in pack comes from the asset
     * <packName>.txt; any other pack comes from unzipped/<techID>/<lowercase pack name>.txt. Each
     * line is split on ';' and every piece is kept, so "cat;dog" adds two words. A missing file or
     * a read error leaves the list empty or partly filled.
     */
    @SuppressLint("DefaultLocale")
    private ArrayList<String> readFromtxt() {

        ArrayList<String> listOfword = new ArrayList<String>();

        Intent intent = getActivity().getIntent();
        String selectedPackname = intent.getStringExtra(getResources()
                .getString(R.string.selected_packName));

        String selectedTechID = intent.getStringExtra(getResources().getString(R.string.selected_techID));

        if (selectedPackname.equals(getResources().getString(
                R.string.gentleF))) {

            AssetManager am = getActivity().getAssets();

            try {

                InputStream idiomFileInputStream = am.open(selectedPackname
                        + ".txt");

                BufferedReader r = new BufferedReader(new InputStreamReader(
                        idiomFileInputStream));

                String line;
                while ((line = r.readLine()) != null) {

                    String[] splitA = line.split(";");
                    for (int i = 0; i < splitA.length; i++) {

                        listOfword.add(splitA[i]);

                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {

            // Example: techID "t2", pack "Basic" gives internalPath/unzipped/t2/basic.txt. The
            // lowercase mapping uses the default locale.
            String PATH = internalPath + "/unzipped/" + selectedTechID + "/" + selectedPackname.toLowerCase() +
                    ".txt";

            File filetoRead = new File(PATH);

            if (filetoRead.exists()) {

                BufferedReader bufferedReader;
                try {
                    bufferedReader = new BufferedReader(new FileReader(
                            filetoRead));
                    String line;

                    while ((line = bufferedReader.readLine()) != null) {

                        String[] splitA = line.split(";");
                        for (int i = 0; i < splitA.length; i++) {

                            listOfword.add(splitA[i]);

                        }

                    }
                } catch (FileNotFoundException e) {
                    Log.e("login activity", "File not found: " + e.toString());

                } catch (IOException e) {
                    Log.e("login activity", "Can not read file: " + e.toString());

                }
            }
        }
        return listOfword;

    }

    /**
     * Keeps the session state when the screen goes away. The attempted flags are serialized to
     * JSON and committed at once under the same key _initMenu_right reads. A running capture is
     * stopped; the writer ends but the take is not converted or plotted. Playback, the animation
     * and the reference player are stopped, and save() writes the summary files.
     */
    @Override
    public void onPause() {
        super.onPause();

        Intent intent = getActivity().getIntent();

        String selectedDrill = intent
                .getStringExtra(getResources().getString(
                        R.string.selected_drill));
        String selectedPack = intent.getStringExtra(getResources().getString(
                R.string.selected_packName));

        Gson gson = new Gson();
        String serializedMap = gson.toJson(wordsAttemptedList);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        String key = selectedPack + selectedDrill;
        edit.putString(key, serializedMap);
        edit.commit();

        // Clearing the flag first ends the writer loop; unlike stopRecording, nothing waits for
        // the writer here.
        if (mRecorder != null) {
            isRecording = false;
            mRecorder.stop();

        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();

        }

        mHandler.removeCallbacks(animate);
        save();

        if(pl!=null)
        {
            pl.stopWavPlay();
            pl.stop();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView makes a new recorder and player for the next view
        mRecorder.release();
        mediaPlayer.release();
    }

    /**
     * Two frames at 400 ms each make one full cycle of the indicator every 800 ms.
     */
    private Runnable animate = new Runnable() {
        public void run() {
            animateImages();
            mHandler.postDelayed(animate, 400);
        }
    };

    /**
     * Rebuilds the chart from the plotting task's static data on the handler's thread;
     * callReferenceGraphPlotting and callRecordedGraphPlotting(double) post it.
     */
    private Runnable mUpDateRefGraph = new Runnable() {
        public void run() {
            openChart();
        }
    };

    private Runnable mUpDateRecordedGraph = new Runnable() {
        public void run() {
            openChart();
        }
    };

    public void didFinishPlayback() {
    }

    /**
     * Alternates two frames on the UI thread: frame 0 shows the O images large and the plain ones
     * small, frame 1 the reverse. frame goes back to 0 once it passes 1, so it cycles 0, 1, 0, 1.
     */
    public void animateImages() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (frame > 1) {
                    frame = 0;
                }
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

    /**
     * Runs the capture loop on its own thread, since AudioRecord.read blocks. Each pass reads up
     * to mBuffer.length samples and writes them with DataOutputStream.writeShort, which stores
     * each sample big-endian. Negative error codes from read write nothing. The loop ends once
     * isRecording is false. Open, write or flush failures set writeFailed; a close failure is only
     * logged.
     */
    private void startBufferedWrite(final File file) {
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                DataOutputStream output = null;
                try {
                    output = new DataOutputStream(new BufferedOutputStream(
                            new FileOutputStream(file)));
                    while (isRecording) {
                        int size = mRecorder.read(mBuffer, 0, mBuffer.length);
                        for (int i = 0; i < size; i++) {
                            output.writeShort(mBuffer[i]);
                        }
                    }

                } catch (IOException e) {
                    Log.i("catch 1", e.getMessage());
                    writeFailed = true;
                } finally {
                    if (output != null) {
                        try {
                            output.flush();
                        } catch (IOException e) {
                            Log.i("catch 2", e.getMessage());
                            writeFailed = true;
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

    /**
     * Builds a fresh line chart from the static dataset1 and renderer1 of GentlePlotAsyncGraph.
     * Those must already hold the plotting task's results. Clearing the container first leaves
     * only one chart on screen.
     */
    public void openChart() {

        if (mChart1 != null) {
            mChart1 = null;

        }


        mChart1 = ChartFactory.getLineChartView(getActivity()
                        .getBaseContext(), GentlePlotAsyncGraph.dataset1,
                GentlePlotAsyncGraph.renderer1);

        chartContainer.removeAllViews();
        chartContainer.addView(mChart1);
    }

    public void drawTwoRecordedGraph() {
    }

    /**
     * Returns <session>/<index>.pcm, the same path stopRecording converts and callPlottingMethod
     * plots.
     */
    private File getFile(String suffix) {
        return new File(Sent_Session_Path + "/" +
                wordList.indexOf(word) + ".pcm");
    }

    public void callReferenceGraphPlotting() {
        // Even with no delay, posting runs openChart later on the handler's looper instead of
        // inside this call.
        mHandler.postDelayed(mUpDateRefGraph, 0);
    }

    @Override
    public void callRecordedGraphPlotting() {

    }

    @Override
    public void updateUI(int value1, int value2) {

    }

    /**
     * Undoes the playing state when a track ends: clears the flag, turns navigation back on and
     * shows the play icon.
     */
    public void onFinishPlayer() {
        isPlaying = false;
        nextButton.setEnabled(true);
        previousButton.setEnabled(true);
        Bitmap play_image = BitmapFactory.decodeResource(getResources(),
                (R.drawable.play));
        playButton.setImageBitmap(play_image);
    }

    /**
     * Starts a plot of the current take, <session>/<index>.pcm, against the current reference; the
     * caller decides showRef.
     */
    @Override
    public void callPlottingMethod(boolean showRef) {

        GentlePlotAsyncGraph my_task = new GentlePlotAsyncGraph(getActivity(), this,showRef);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,plottingFileName, refFilePath,Sent_Session_Path + "/" +
                    wordList.indexOf(word) + ".pcm",refName);
        } else {
            my_task.execute(plottingFileName, refFilePath,Sent_Session_Path + "/" +
                    wordList.indexOf(word) + ".pcm",refName);
        }

    }

    /**
     * Records a result for the current word: the score is cut to an int, so 87.9 shows and stores
     * "87". The word is marked attempted in both the stored and the per-visit flags, and a chart
     * rebuild is posted. countForWords must be a valid index, or set() throws.
     */
    @Override
    public void callRecordedGraphPlotting(double score) {
        scoreTV.setText(String.valueOf((int)score));
        scoreList.set(countForWords, String.valueOf((int)score));
        wordsAttemptedList.set(countForWords, "1");
        wordsAttempted.set(countForWords, "1");
        mHandler.postDelayed(mUpDateRefGraph, 0);

    }
    /**
     * Loads the native library libPronounce_App_Wrapper.so. If it cannot be loaded, the error is
     * logged and a centred toast is shown, and the fragment keeps running.
     */
    public void loadLib()
    {
        try {
            System.loadLibrary("Pronounce_App_Wrapper");
        }
        catch (UnsatisfiedLinkError e) {
            Log.e("JNI", "WARNING: Could not load Pronounce_App_Wrapper.so");

            CharSequence text = "Unable to load signal processing library " +
                    "on your hardware." +
                    "Please contact us through the help page.";
            int duration = 20;
            Toast toast = Toast.makeText(getActivity(), text, duration);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();

        }
    }
        /**
         * Creates a 16 kHz mono 16-bit microphone recorder. getMinBufferSize returns a byte count;
         * the same number sizes the recorder's buffer and sets mBuffer's length in shorts, and
         * each read fills at most that many.
         */
        private void initRecorder() {
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mRecorder = new AudioRecord(AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
            mBuffer = new short[bufferSize];
        }
}

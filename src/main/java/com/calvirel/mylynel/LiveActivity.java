/*
 * Records microphone audio into a per-session raw PCM file while showing a live level graph, the
 * current and peak level, an elapsed timer and alternating indicator images. A tap on the record
 * button starts a session: a counter in shared preferences is incremented, a session directory is
 * created, and a background writer thread reads the recorder, writes the samples and pushes level
 * values to the UI. Stopping clears the shared recording flag, waits for the writer and shows a
 * questionnaire fragment. Its answers come back through callFunctionQuestionairreEvent, are saved
 * in the session directory, and the PCM file is handed to LiveOggEncoder before the screen closes.
 * Pausing while recording stops and saves with "0" answers, and onStop adds the whole minutes
 * recorded to a running total.
 */
package com.calvirel.mylynel;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvirel.mylynel.classes.FileOperationClass;
import com.calvirel.mylynel.classes.LineGraph;
import com.calvirel.mylynel.classes.MockData;
import com.calvirel.mylynel.classes.Point;
import com.calvirel.mylynel.interfaces.LiveFragmentInterface;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.achartengine.GraphicalView;

public class LiveActivity extends FragmentActivity implements LiveFragmentInterface {

	ImageView left_big, right_big, left_small, right_small;
	/**
	 * The plain and "O" bitmaps are the two looks of each indicator, and animateImages swaps them
	 * on every frame.
	 */
	Bitmap left_big_img, right_big_img, left_small_img, right_small_img,Oleft_small_img,Oleft_big_img,Oright_big_img,Oright_small_img;
	private TextView curDBTV;
	private TextView maxDBTV;
	ImageButton recordButton;
	/**
	 * Read by the writer thread as its loop condition and set on the UI thread, so clearing it is
	 * what ends the writer.
	 */
	private boolean mIsRecording = false;
	private File mRecording;
	private Thread writer;
	private AudioRecord mRecorder;
	/**
	 * Sized from getMinBufferSize, but each read fills at most 512 samples of it.
	 */
	private short[] mBuffer;
	private static final int SAMPLE_RATE = 16000;
	private int globalRecordingCountLive;
	private String internalPath;
	/**
	 * Peak level across reads, reset only in onCreate, so a second take in the same screen keeps
	 * the earlier peak.
	 */
	private float maxDB = 0.0f;
	/**
	 * Animation phase; animateImages wraps it back to 0 once it passes 1, so it alternates between
	 * 0 and 1.
	 */
	int frame = 0;
	private LineGraph line = new LineGraph();
	private static GraphicalView view;
	LinearLayout container;
	private Handler mHandler = new Handler();
	long elapsedTimeBeforePause = 0;
	TextView elapseTime;
	long startTime;
	private String pathLive;
	Chronometer stopWatch = null;
	long countUp;
	float width;
	final String audioFileExtension =".ogg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.live_page);

		ActionBar actionBar = getActionBar();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
		getActionBar().setTitle(getString(R.string.livepage_title));

		left_small = (ImageView) findViewById(R.id.left_small_img);
		left_big = (ImageView) findViewById(R.id.left_big_image);
		right_small = (ImageView) findViewById(R.id.right_small_image);
		right_big = (ImageView) findViewById(R.id.right_big_image);

		left_big.setImageBitmap(null);
		right_big.setImageBitmap(null);
		left_small.setImageBitmap(null);
		right_small.setImageBitmap(null);

		left_small_img = BitmapFactory.decodeResource(getResources(), R.drawable.small);
		left_big_img = BitmapFactory.decodeResource(getResources(), R.drawable.big);
		right_small_img = BitmapFactory.decodeResource(getResources(), R.drawable.small_right);
		right_big_img = BitmapFactory.decodeResource(getResources(), R.drawable.big_right);

		Oleft_small_img = BitmapFactory.decodeResource(getResources(), R.drawable.osmall);
		Oleft_big_img = BitmapFactory.decodeResource(getResources(), R.drawable.obig);
		Oright_small_img = BitmapFactory.decodeResource(getResources(), R.drawable.osmall_right);
		Oright_big_img = BitmapFactory.decodeResource(getResources(), R.drawable.obig_right);
		
		// The recorder is created here but only starts capturing in startRecording and is released
		// in onDestroy.
		initRecorder();

		view = line.getView(this);
		container = (LinearLayout) findViewById(R.id.plot);
		container.addView(view);
		curDBTV = (TextView) findViewById(R.id.current_tv);
		maxDBTV = (TextView) findViewById(R.id.max_tv);
		recordButton = (ImageButton) findViewById(R.id.record_button);
		recordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startRecording();
			}
		});

		// Base for the session directories and the session-limit check; pathLive stays null until
		// a recording starts.
		internalPath = getFilesDir().getAbsolutePath();
		maxDB = 0.0f;
	}

	@Override
	public void onDestroy() {
		mRecorder.release();
		super.onDestroy();
	}

	private void initRecorder() {
		// Mono 16-bit capture at 16 kHz, with the smallest buffer the platform accepts for that
		// format.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		mBuffer = new short[bufferSize];

	}

	/**
	 * Starts the thread that copies audio into file until mIsRecording turns false; stopRecording
	 * joins it, so the file is complete before saveData encodes it.
	 */
	private void startBufferedWrite(final File file) {
		writer = new Thread(new Runnable() {
			@Override
			public void run() {
				DataOutputStream output = null;
				try {
					// DataOutputStream writes each short big-endian, so the file holds raw 16-bit
					// big-endian mono samples with no header.
					output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
					int i = 0;
					while (mIsRecording) {
						double sum = 0;
						// Reads up to 512 samples per pass, so the level and graph update about 31
						// times a second at 16 kHz; a non-positive result writes nothing and skips
						// the update.
						int readSize = mRecorder.read(mBuffer, 0, Math.min(mBuffer.length, 256 * 2));
						for (int j = 0; j < readSize; j++) {
							output.writeShort(mBuffer[j]);
							// Adds the square of the sample normalised to [-1, 1]; for example
							// 16384 gives 0.5 squared, which is 0.25.
							sum += (mBuffer[j] / 32768.0f) * mBuffer[j] / 32768.0f;
						}
						if (readSize > 0) {
							// Mean square of this read, for example 0.01 if every sample is about
							// 3277.
							final double amplitude = sum / readSize;
							float curDB = 0.0f;
							if (amplitude > 0.0) {
								// The offset of 11 shifts the log into a positive scale: a mean
								// square of 0.01 gives log10 of -2, so 10 × 9 = 90, full scale
								// (1.0) gives 110, and silence stays at 0 because the log of zero
								// is skipped.
								curDB = (float) Math.abs(10.0 * (Math.log10(amplitude) + 11) );
							}

							if (curDB > maxDB) {
								maxDB = curDB;
							}
							// Posted to the UI thread, because this thread may not touch the
							// views.
							changeTextValue((int) curDB, (int) maxDB);
							i = i + 1;
							// i counts non-empty reads, so points are numbered 0, 1, 2 … one per
							// read.
							Point newPoint = MockData.getDataFromReceiver(i - 1, curDB);

							width = 300;
							
							// Passes a 300-point window ending at the newest index; for i = 500
							// the range is 200 to 500.
							line.addNewPoints(newPoint,(int) (i-width),i);

							view.repaint();
						}

					}
				} catch (final IOException e) {
					Log.i("catch 1", e.getMessage());
					// the take cannot go on: stop it and say so
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Recording stopped: the file could not be written", Toast.LENGTH_LONG).show();
							stopRecording();
						}
					});
				} finally {
					// Flush and close sit in separate blocks, so a failed flush still closes the
					// stream.
					if (output != null) {
						try {
							output.flush();
						} catch (IOException e) {
							Log.i("catch 2", e.getMessage());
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
		// Every session stores its audio as recording.<suffix> inside pathLive, which
		// startRecording must set first.
		return new File(pathLive, "recording." + suffix);
	}

	private void changeTextValue(final int currentDb, final int maxDb) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				curDBTV.setText(String.valueOf(currentDb));
				maxDBTV.setText(String.valueOf(maxDb));
			}
		});

	}

	// Recording
	public void startRecording() {
		if (!mIsRecording) {
			// With 20 or more saved live sessions no recording starts, and OK opens the delete
			// list instead.
			if (FileOperationClass.checkTotalSessionLimit(internalPath, "live") >= 20) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Maximum saved session limit reached").setMessage("Please delete an old session")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent myIntent = new Intent(getApplicationContext(), Live_Delete_ListView.class);
								myIntent.putExtra("IFLIVEOREVAL", true);
								startActivity(myIntent);
							}

						});

				AlertDialog alert = builder.create();
				alert.show();
			} else {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// The counter is saved before the directory is created, so a failed createDir
				// still uses up that session number.
				globalRecordingCountLive = prefs.getInt(getResources().getString(R.string.GLOBALRECORDINGCOUNTLIVE), 0);// getting
																														// count
																														// from
																														// sharedPreference
				globalRecordingCountLive = globalRecordingCountLive + 1;

				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(getResources().getString(R.string.GLOBALRECORDINGCOUNTLIVE), globalRecordingCountLive);// putting
																																// incremented
																																// number
																																// to
																																// sharedPreference
				editor.commit();

				// For example, count 7 gives <files dir>/live/session_7.
				pathLive = new StringBuilder(internalPath).append("/live/session_")
						.append(String.valueOf(globalRecordingCountLive)).toString();
				boolean created = FileOperationClass.createDir(pathLive);
				if (created) {
					elapsedTime();
					mHandler.post(animate);
					// The flag is set before the writer starts, or its loop would end at once.
					mIsRecording = true;
					mRecorder.startRecording();
					Bitmap stop_record_img = BitmapFactory.decodeResource(getResources(), R.drawable.stop_button_img);
					recordButton.setImageBitmap(stop_record_img);

					// 60 × 16000 × 100 = 96,000,000 frames, which is 100 minutes at 16 kHz; the
					// periodic notification then stops the take.
					mRecorder.setNotificationMarkerPosition(60 * SAMPLE_RATE * 100);
					mRecorder.setPositionNotificationPeriod(60 * SAMPLE_RATE * 100);
					mRecorder.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
						@Override
						public void onPeriodicNotification(AudioRecord recorder) {
							stopRecording();
						}

						@Override
						public void onMarkerReached(AudioRecord recorder) {
							// Do nothing
						}
					});

					// Writes to session_N/recording.pcm, the path saveData later passes to the
					// encoder.
					mRecording = getFile("pcm");
					startBufferedWrite(mRecording);
				}
			}

		} else {

			// A second tap on the same button ends the take.
			stopRecording();

		}
	}

	public void stopRecording() {
		if (mIsRecording) {
			Bitmap record_img = BitmapFactory.decodeResource(getResources(), R.drawable.rec_button_img);
			recordButton.setImageBitmap(record_img);
			mHandler.removeCallbacks(animate);
			left_big.setImageBitmap(null);
			right_big.setImageBitmap(null);
			left_small.setImageBitmap(null);
			right_small.setImageBitmap(null);
			// Clearing the flag before the join lets the writer loop end, so join can return.
			mIsRecording = false;
			mRecorder.stop();
			// the take is encoded from the file: wait until the writer has flushed and closed it
			try {
				writer.join();
			} catch (InterruptedException e) {
			}
			mIsRecording = false;
			stopWatch.stop();
			// Kept as the chronometer reading at the moment of stopping.
			elapsedTimeBeforePause = SystemClock.elapsedRealtime() - stopWatch.getBase();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			// The fragment reports its answers back through callFunctionQuestionairreEvent, which
			// saves them and starts encoding.
			Fragment questionaire = new QuestionairreFragment(LiveActivity.this);

			fragmentTransaction.replace(R.id.pop_container, questionaire, "MYDETAILS");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

		}

	}

	/**
	 * Reposts itself every 400 ms until stopRecording removes it, giving a two-frame blink at 2.5
	 * frames a second.
	 */
	private Runnable animate = new Runnable() {
		@Override
		public void run() {
			animateImages();
			mHandler.postDelayed(animate, 400);
		}
	};

	public void animateImages() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (frame > 1)
					frame = 0;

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

	private void elapsedTime() {
		// Restarts the chronometer from zero on every take.
		stopWatch = (Chronometer) findViewById(R.id.chrono); // initiate a
																// chronometer
		startTime = SystemClock.elapsedRealtime();
		elapseTime = (TextView) findViewById(R.id.timer_tv);
		stopWatch.setBase(SystemClock.elapsedRealtime());
		stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Whole seconds since the base, also read by onStop to add the minutes recorded.
				countUp = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;

				String asText;
				// Pads single-digit seconds: 65 s shows "Recording 1:05", 130 s shows "Recording
				// 2:10".
				if(((countUp % 60) < 10))//added 0 to seconds for clearifying the format
					asText = "Recording " + (countUp / 60) + ":0" + (countUp % 60);
				else
					asText = "Recording " + (countUp / 60) + ":" + (countUp % 60);
				
				elapseTime.setText(asText);

			}
		});
		stopWatch.start();
	}

	@Override
	public void callFunctionQuestionairreEvent(String val1, String val2, String val3) {
		// Stores the answers given in QuestionairreFragment when the user
		// clicks the send button there.
		saveData(val1, val2, val3);

	}

	private void saveData(final String val1, final String val2, final String val3) {
		// Get the date to update in the text file
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		String formattedDate = df.format(c.getTime());

		// Joining all the variables
		String in = new StringBuilder(formattedDate).append("\n").append(val1).append("\n").append(val2).append("\n")
				.append(val3).append("\n").toString();

		// Creating the file to write
		File qsnrFile = FileOperationClass.createFile(pathLive, getResources().getString(R.string.live_qsnr_file));
		if (qsnrFile.exists()) {
			// Calling FileOperation class method 'writeFile' to store the
			// selected option to
			// a text file and get the status
			boolean flag = FileOperationClass.writeFile(qsnrFile, in);
			if (!flag) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
				TextView text = (TextView) layout.findViewById(R.id.text);
				text.setText("File Writing failed");
				Toast toast = new Toast(getApplicationContext());
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(layout);
				toast.show();
				// A file that could not be written is removed, so no partial answer file is left
				// in the session.
				FileOperationClass.deleteFile(qsnrFile);
			}
		} else {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText("File Creation failed");
			Toast toast = new Toast(getApplicationContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(layout);
			toast.show();

		}
		// Encoding runs even when the answer file failed, so the audio of the session is still
		// kept.
		String filePathSorce = new StringBuilder(pathLive).append("/recording.pcm").toString();
		String filePathDestination = new StringBuilder(pathLive).append("/").append("recording").append(
				audioFileExtension).toString();
		LiveOggEncoder encoder = new LiveOggEncoder(LiveActivity.this);
		// The five arguments are the source, the destination, the session directory, the type
		// "live" and the session name.
		encoder.execute(filePathSorce, filePathDestination, pathLive, "live", "session_" + globalRecordingCountLive);
		// Closes the screen right after starting the encoder, which keeps its own reference to
		// this activity.
		finish();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only whole minutes are added: 150 s adds 2 minutes and 59 s adds none.
		long minutes = countUp / 60;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = prefs.edit();
		long previousMinutes = prefs.getLong(getResources().getString(R.string.TOTALMINUTES), 0L);
		if (previousMinutes != 0)
			minutes = minutes + previousMinutes;
		edit.putLong(getResources().getString(R.string.TOTALMINUTES), minutes);
		edit.commit();
		// counted once: a later stop of this screen adds nothing again
		countUp = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mIsRecording && mRecorder != null) {
			stopRecording();
			// A take cut short by leaving the screen is still saved, with "0" as every answer.
			saveData("0", "0", "0");
			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

}

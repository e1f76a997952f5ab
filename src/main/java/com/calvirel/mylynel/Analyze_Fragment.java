/*
 * Shows one saved recording, plays it back and gets two speech-analysis numbers for it, shown in
 * read-only sliders and text views. onCreateView builds the views and a Sound client, loads any
 * stored numbers from the analysis file and, if there are none, starts UploadImageTask and
 * GetResultTask side by side. UploadImageTask gets signed upload fields, opens a ChannelAPI
 * channel with this fragment as listener, sends a ping and posts the .ogg file to cloud storage.
 * onMessage stores the server's reply in output or serverMSG, which GetResultTask polls once a
 * second before parsing and displaying it. onPause releases the player and writes the two numbers
 * back with saveData.
 */
package com.calvirel.mylynel;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appspot.computeandroid.channelAPI.ChannelAPI;
import com.appspot.computeandroid.channelAPI.ChannelService;
import com.appspot.computeandroid.sound.Sound;
import com.appspot.computeandroid.sound.model.ServicesStorageSignedUrlRequest;
import com.appspot.computeandroid.sound.model.ServicesStorageSignedUrlResponse;
import com.calvirel.mylynel.classes.FileOperationClass;
import com.calvirel.mylynel.classes.S3Uploader;
import com.calvirel.mylynel.interfaces.VoicingSRInterface;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as the listener for the playback seek bar, for MediaPlayer completion, for
 * VoicingSRInterface UI updates and for ChannelAPI events, so the channel's callbacks arrive at
 * the methods below.
 */
public class Analyze_Fragment extends Fragment implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, VoicingSRInterface, ChannelService {
	
	/**
	 * Joined with the web client id at credential creation to form the audience string for
	 * GoogleAccountCredential.
	 */
	private static final String AUDIENCE_NAMESPACE = "server:client_id:";
	private static final String URL =Constants.url("https://sound-backend.example");

		private static final String SCOPE = "audience:server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
		private static final String ACCOUNT_TYPE = "com.google";
		/**
		 * Static, so every instance of this fragment shares it; it stays null when the device has
		 * no Google account, and that blocks the analysis request in onCreateView.
		 */
		private static String accountName=null;
		GoogleAccountCredential credential;
		Sound service;
		private Account mAccount;
		/**
		 * Static path of the .ogg recording; set in onCreateView before UploadImageTask starts,
		 * because that task reads it in the background.
		 */
		private static File imageStoragePath;
		/**
		 * Shared between the upload path, which sets it false on any failure, and the
		 * GetResultTask loop, which stops polling and closes the channel when it turns false.
		 */
		boolean ifSuccessUploading=true;
		
		private File analyzeFile;
		
		/**
		 * Both are written by onMessage on the channel's thread and read by the GetResultTask
		 * loop; either one becoming non-null ends the wait.
		 */
		String output=null;
		String serverMSG=null;
		
		ChannelAPI channel=new ChannelAPI();

	
	/**
	 * Play button state: "" before the first play and "Play" after completion or pause both start
	 * the file from the beginning; "Pause" means playing and "Resume" means paused.
	 */
	String playPause = "";
	MediaPlayer mp;
	File file; 

	
	
	SeekBar syl_min_sb;
	SeekBar phon_sb;
	TextView syl_min_tv;
	TextView phon_tv;
	
	boolean isPlayPressed = false;

	SeekBar playSeekBar;
	
	private Handler mHandler = new Handler();
	
	ImageButton Play;
	
	ImageView left_small;
	ImageView left_big;
	ImageView right_small;
	ImageView right_big;
	
	Bitmap Oleft_big_img;
	Bitmap Oleft_small_img;
	Bitmap Oright_big_img;
	Bitmap Oright_small_img;
	
	Bitmap left_big_img;
	Bitmap left_small_img;
	Bitmap right_big_img;
	Bitmap right_small_img;
	
	String filenameToPlay;

	private String globalPath;
	private String internalPath;
	
	TextView right_min;
	TextView left_min;
	
	/**
	 * The two analysis results shown in the sliders; zero means no result, and saveData writes
	 * them to the analysis file as two lines.
	 */
	private int valueSR=0;
	private int valuePh=0;
	
	private boolean flagSR=false;

	private final String audioExtension = ".ogg";
	
	//JNI Native Method to get Voicing and Mrate
	

	 public native void voicing(short[] signal,int signalLen, double[] result, int[] decision);
	 
	 public native float getmrate(float[] data,int dataLen);

	
	    @Override 
	
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

	        View rootView= inflater.inflate(R.layout.analyze_page,container,false);
	        
	        // Takes the first Google account. With none on the device, no analysis is requested.
	        Account[] accounts = AccountManager.get(getActivity()).getAccountsByType(ACCOUNT_TYPE);
	        accountName = accounts.length > 0 ? accounts[0].name : null;


			// Token audience for the Sound endpoint client; with a null account name the client
			// has no selected account.
			credential = GoogleAccountCredential.usingAudience(getActivity(), AUDIENCE_NAMESPACE + "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");


			credential.setSelectedAccountName(accountName);


			// Use Compute service to upload sound byte.
			Sound.Builder builder = new Sound.Builder(
						AndroidHttp.newCompatibleTransport(),
						new GsonFactory(),
						credential);
				builder.setApplicationName("Smashpix");
				service = builder.build();
				
		
				
		
		 left_small=(ImageView) rootView.findViewById(R.id.left_small_img);
		 left_big=(ImageView) rootView.findViewById(R.id.left_big_image);
		 right_small=(ImageView) rootView.findViewById(R.id.right_small_image);
		 right_big=(ImageView) rootView.findViewById(R.id.right_big_image);
		 
		 left_big.setVisibility(View.INVISIBLE);
		 right_big.setVisibility(View.INVISIBLE);
		 left_small.setVisibility(View.INVISIBLE);
		 right_small.setVisibility(View.INVISIBLE);
		 
		 left_big.setImageBitmap(null);
		 right_big.setImageBitmap(null);
		 left_small.setImageBitmap(null);
		 right_small.setImageBitmap(null);


			// The recording's folder name comes from the launching Intent's "Filename" extra, so
			// all files below are read from internal storage under live/<Filename>.
			filenameToPlay = getActivity().getIntent().getStringExtra("Filename");
			
			internalPath = getActivity().getFilesDir().getAbsolutePath();
			globalPath = internalPath + "/live/" + filenameToPlay;
			
			
			syl_min_tv=(TextView) rootView.findViewById(R.id.syl_min_tv);
			phon_tv=(TextView) rootView.findViewById(R.id.phon_tv);


			syl_min_sb=(SeekBar) rootView.findViewById(R.id.syl_min_sb);
			phon_sb=(SeekBar) rootView.findViewById(R.id.phon_sb);
			
			// Ranges of the two result sliders: 0 to 300 and 0 to 100; they are disabled so they
			// only display values.
			syl_min_sb.setMax(300);
			phon_sb.setMax(100);
			
			syl_min_sb.setEnabled(false);
			phon_sb.setEnabled(false);
			

				
			left_min = (TextView) rootView.findViewById(R.id.left_min);
			right_min = (TextView) rootView.findViewById(R.id.right_min);
			
			file = new File(globalPath + File.separator + "recording"+".pcm");
			// Treats the raw PCM as 16 kHz, 2 bytes per sample: a 320000-byte file is 160000
			// samples, 10 s, 10000 ms, shown as "0:10".
			double secondsPerSample = 1 / 16000.0;
			double duration = secondsPerSample * (file.length() / 2.0f);
			double milliseconds = duration * 1000;

			right_min.setText("" + milliSecondsToTimer((int) (milliseconds)));
			
			playSeekBar = (SeekBar)rootView.findViewById(R.id.count_seekBar);
	        playSeekBar.setOnSeekBarChangeListener(this);
	        playSeekBar.setProgress(0);
			
	        // Returning true consumes every touch, so the user cannot drag the playback bar; it
	        // only moves from the timer updates.
	        playSeekBar .setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}  
				
			});
	        
			
			
	        Play = (ImageButton) rootView.findViewById(R.id.play_button);
	        
	        // Play is enabled only when the PCM file holds at least one whole 2-byte sample; a
	        // missing file has length 0.
	        if((file.length() / 2) > 0){
	        	Play.setEnabled(true);
	        }
	        else{
	        	Play.setEnabled(false);
	        }
	        
	       
	        
	        mp = new MediaPlayer();
	        
	      Play.setOnClickListener(new View.OnClickListener() {

		
		 @SuppressWarnings("deprecation")
			public void onClick(View view) {
			 

			 
			 // Pause and Resume act on the current player; any other state loads the .ogg file and
			 // starts from the beginning.
			 if (playPause.equals("Pause")) {

					Play.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.play));
					playPause = "Resume";
					mp.pause();

				} else if (playPause.equals("Resume")) {
					
					Play.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pause));
					playPause = "Pause";
					
					mp.start();
				
				}else {

					playPause = "Pause";
					Play.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pause));
					
						try {
						String path = globalPath + "/" +"recording" + ".ogg";
						File oggFile = new File(path);
						if (oggFile.exists()) {

							// Returns the player to the idle state so setDataSource is allowed
							// even after an earlier playback.
							mp.reset();

							FileInputStream fileInputStream = new FileInputStream(
									path);

							mp.setDataSource(fileInputStream.getFD());

							fileInputStream.close();
							 
								// Synchronous prepare, so start can be called right after it.
								mp.prepare();

					
								mp.start();
								playSeekBar.setProgress(0);
								
								// Start updating the progress bar once the player is prepared
		        	            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									
									@Override
									public void onPrepared(MediaPlayer player) {
										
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
	      	      
	      // Small text file that caches the two analysis numbers between visits to this recording.
	      analyzeFile = new File(globalPath+"/"+getString(R.string.elive_ana_file));
	      
	      if(analyzeFile.exists()){
	    	ArrayList<String> analysisLines=FileOperationClass.readFile(globalPath+"/"+getString(R.string.elive_ana_file));
	    	
	    	// Only a file with exactly two lines is used, first line for valueSR and second for
	    	// valuePh; any other content resets both to zero.
	    	if(analysisLines.size()==2){
	    		valueSR=Integer.parseInt(analysisLines.get(0));
	    		valuePh=Integer.parseInt(analysisLines.get(1));
	    		
	    		syl_min_tv.setText(analysisLines.get(0));
				phon_tv.setText(analysisLines.get(1));


				syl_min_sb.setProgress(Integer.parseInt(analysisLines.get(0)));
				phon_sb.setProgress(Integer.parseInt(analysisLines.get(1)));

	    	}else{
	    		valueSR=0;
	    		valuePh=0;
	    		syl_min_tv.setText("0");
				phon_tv.setText("0");


				syl_min_sb.setProgress(0);
				phon_sb.setProgress(0);

	    	}
	      }else{
	    	  valueSR=0;
	    	  valuePh=0;
	    	  syl_min_tv.setText("0");
				phon_tv.setText("0");


				syl_min_sb.setProgress(0);
				phon_sb.setProgress(0);

	      }
	      
	      // The server is asked only when no stored result exists and a Google account is present;
	      // a positive stored value skips the request.
	      if(valueSR<=0 && valuePh<=0 && accountName!=null){
	    	  
	    	  
	    	  
					//E-LIVE
					String filePathSource = globalPath + File.separator + "recording"+".ogg";
	    	      
	    		  imageStoragePath=new File(filePathSource);

					// Same first account used for accountName; its name is used for the auth token
					// and the channel.
					mAccount = AccountManager.get(getActivity()).getAccountsByType(ACCOUNT_TYPE)[0];
					
					// The constructor shows its progress dialog at once, so the task must be
					// created here on the UI thread.
					final UploadImageTask my_task = new UploadImageTask(getActivity());
					ifSuccessUploading=true;
					// On API 11 and later plain execute runs tasks one after another on one
					// thread, so the thread pool is needed for GetResultTask to poll while the
					// upload runs.
					if (Build.VERSION.SDK_INT >= 11) {
						my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						my_task.execute();
						
					}
					
					GetResultTask get_result_task=new GetResultTask(getActivity());
					// Checked right after the upload task starts, when the flag has just been set
					// true.
					if(ifSuccessUploading){
					if (Build.VERSION.SDK_INT >= 11) {
						get_result_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						get_result_task.execute();
						
					}
					}
	    	  
	      }
	      
	      if (Build.VERSION.SDK_INT >= 11) {
	    	  // Runs on every view creation whether or not analysis was requested, with folder
	    	  // path, "live", the recording name and the internal root as arguments.
	    	  new S3Uploader(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,globalPath,"live",filenameToPlay,internalPath);
				
			}else{
				new S3Uploader(getActivity()).execute(globalPath,"live",filenameToPlay,internalPath);
				
			}
	     
	      
	      ImageButton recordButton=(ImageButton)rootView.findViewById(R.id.record_button);
	      recordButton.setEnabled(false);
	      

	        return rootView;

	    }
	

	    /**
	     * Posts the file as a multipart form using the signed fields from the backend; returns
	     * true only for HTTP 204, and sets ifSuccessUploading to match the result.
	     */
	    public Boolean uploadToCloudStorage(ServicesStorageSignedUrlResponse signedUrlParams,File localImageStoragePath) {
			if (!signedUrlParams.isEmpty() && localImageStoragePath.exists()) {
				FileBody binary = new FileBody(localImageStoragePath);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(signedUrlParams.getFormAction());
				// BROWSER_COMPATIBLE mode builds the form in the layout a browser would submit.
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				try {
					// Assign each of the cloud storage form fields to separate
					// text fields
					entity.addPart("bucket",new StringBody(signedUrlParams.getBucket()));
					entity.addPart("key", new StringBody(signedUrlParams.getFilename()));
					entity.addPart("policy", new StringBody(signedUrlParams.getPolicy()));
					entity.addPart("signature",new StringBody(signedUrlParams.getSignature()));
					entity.addPart("GoogleAccessId",new StringBody(signedUrlParams.getGoogleAccessId()));
					// The x-goog-meta- fields are stored by cloud storage as object metadata
					// alongside the upload.
					entity.addPart("x-goog-meta-owner",new StringBody(accountName));
					entity.addPart("x-goog-meta-application",new StringBody("MyLynel"));
					entity.addPart("x-goog-meta-word",new StringBody("None"));
					entity.addPart("x-goog-meta-endian",new StringBody("None"));
					
					// Assign the binary file data to its own custom field named
					// "file"
					entity.addPart("file", binary);
				} catch (UnsupportedEncodingException e) {
					Log.e("Smashpix", e.getMessage());
					ifSuccessUploading=false;
					return false;
				}
				httpPost.setEntity(entity);

				try {
					HttpResponse response = httpClient.execute(httpPost);
					if (response.getStatusLine().getStatusCode() == 204) {
						
						ifSuccessUploading=true;
						return true;
					}
				} catch (ClientProtocolException e) {
					Log.e("Smashpix", e.getMessage());
				} catch (IOException e) {
					Log.e("Smashpix", e.getMessage());
				}
			}
			// Reached on empty signed fields, a missing file, an I/O error or any status other
			// than 204.
			ifSuccessUploading=false;
			Log.e("Smashpix", "Image Upload Failed");
			
			return false;
		}
		
		
		/**
		 * Asks the backend for signed upload fields for the file; returns null for a null path or
		 * on IOException, which also clears ifSuccessUploading.
		 */
		public ServicesStorageSignedUrlResponse getSignedUrlParams(File imageStoragePath) {
			ServicesStorageSignedUrlResponse result;
			try {
				ServicesStorageSignedUrlRequest request = new ServicesStorageSignedUrlRequest();

				
				if (imageStoragePath == null)
					return null;

				// Prefix the file name with the current time
				request.setFilename(System.currentTimeMillis() +"_"+ imageStoragePath.getName());
				request.setOwner(accountName);
				request.setApplication("MyLynel");
				request.setWord("None");
				request.setEndian("None");

				ifSuccessUploading=true;
				result = service.upload().storageSignedUrl(request).execute();
				return result;
			} catch (IOException e) {
				ifSuccessUploading=false;
				result=null;
				return result;
			}

			
		}
		
		/**
		 * An async task that requests the signed upload parameters, opens the
		 * result channel and uploads the recording to cloud storage.
		 */
		private class UploadImageTask extends AsyncTask<Void, Void, Boolean> {

			private final Activity activity;
			private final ProgressDialog uploadingDialog;

			public UploadImageTask(Activity activity) {
				this.activity = activity;

				uploadingDialog = ProgressDialog.show(this.activity, "Wait",
						"Processing Speech");
			}

			@Override
			protected Boolean doInBackground(Void... unused) {
				
				// Runs before the token and channel steps; its result is only checked at the end.
				ServicesStorageSignedUrlResponse signedUrlParams = getSignedUrlParams(imageStoragePath);
				
				/* Connect */  

				String accessToken = null;
				try {
					// Gets an ID token for the backend audience; any auth failure leaves
					// accessToken null and ends the task with false.
					accessToken = GoogleAuthUtil.getToken(getActivity(), mAccount.name, 
						SCOPE);
				} catch (UserRecoverableAuthException e1) {
					
					e1.printStackTrace();
					
				} catch (IOException e1) {
					
					e1.printStackTrace();
					
				} catch (GoogleAuthException e1) {
					
					e1.printStackTrace();
				
				}		
				if(accessToken==null){
					ifSuccessUploading=false;
					return false;
				}
				
				
				try{
					// Passes this fragment as ChannelService, so server messages arrive in
					// onMessage and fill output or serverMSG.
					channel = new ChannelAPI(URL, mAccount.name, Analyze_Fragment.this);
					channel.open();
				}
				catch(Exception e)
				{
					ifSuccessUploading=false;
					System.out.println("Something went wrong...");
					return false;
				}
				
				try {   
					// Sends the token to the /ping path on the opened channel; an IOException ends
					// the task with failure.
					channel.send(accessToken, "/ping");
				} catch (IOException e) {
					e.printStackTrace();
					ifSuccessUploading=false;
					return false;
				}   
				
				// Try uploading to cloud storage.
				if (signedUrlParams != null && !signedUrlParams.isEmpty()
						&& imageStoragePath.exists()) {
					// The upload happens only after the channel is open, so the reply can reach
					// onMessage.
					return uploadToCloudStorage(signedUrlParams, imageStoragePath);
				} else {
					ifSuccessUploading=false;
					return false;
				}
				
			}

			@Override
			protected void onPostExecute(final Boolean results) {
				// Runs on the UI thread after doInBackground, so the dialog can be dismissed here.
				uploadingDialog.dismiss();
				
				if (results) {
					
					
					
				} else {
					
					notifyDialog(activity, "Processing Error", "Please try again..");

				}
			}
		}
		
		/**
		 * Waits in the background for the analysis reply delivered through the channel and puts
		 * the two numbers into the views and fields.
		 */
		private class GetResultTask extends AsyncTask<Void, Void, Boolean> {

			private final Activity activity;
			private final ProgressDialog loadingDialog;

			public GetResultTask(Activity activity) {
				this.activity = activity;

				loadingDialog = ProgressDialog.show(this.activity, "Wait",
						"Processing Speech", true);
			}

			@Override
			protected Boolean doInBackground(Void... unused) {
				
				// Polls once a second for a result set by onMessage. It leaves early on a "PSI"
				// message, when the upload flag turns false, closing the channel, or when
				// ConnectionChangeReceiver reports no connection.
				while (output==null && serverMSG==null) {
                    try {
						// One-second polling interval; an interrupt is logged and the loop goes
						// on.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    
                    // An upload failure in the other task ends the wait at once.
                    if(!ifSuccessUploading){
						close();
						break;
					}
                    
                    if(!ConnectionChangeReceiver.ifConnection){
                    	break;
                    }

				}
                
                
                // A "PSI" message from the server, or a lost connection, is treated as failure,
                // closing the channel and showing the error dialog.
                if(serverMSG!=null && serverMSG.equals("PSI")){
	    			close();
	    			return false;
	    		}else if(!ConnectionChangeReceiver.ifConnection){
	    			close();
	    			return false;
	    		}else{
                
                if(ifSuccessUploading){
                // Expects a bracketed pair such as "[42.7, 180.3]"; with fewer than two comma
                // parts the views reset to zero and the task fails.
                String[] splitA=output.split(",");

				if(splitA.length<2){
					getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run(){
							syl_min_tv.setText(String.valueOf("0"));
							phon_tv.setText(String.valueOf("0"));


							syl_min_sb.setProgress(0);	
							phon_sb.setProgress(0);

						}
					});
					return false;
				}
				
				// For "[42.7, 180.3]" the first char of "[42.7" is cut to give "42.7", and the
				// last char of " 180.3]" is cut and trimmed to give "180.3".
				final String voicing=splitA[0].substring(1);
				final String SR=splitA[1].substring(0, splitA[1].length()-1).trim();
				
				// Truncates toward zero: 180.3 becomes 180 for valueSR and 42.7 becomes 42 for
				// valuePh, which saveData later stores.
				valueSR=(int)Double.parseDouble(SR);
				valuePh=(int)Double.parseDouble(voicing);
				
				// Views may only be changed on the UI thread, so the update is posted there from
				// the background thread.
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run(){
						syl_min_tv.setText(String.valueOf((int)Double.parseDouble(SR)));
						phon_tv.setText(String.valueOf((int)Double.parseDouble(voicing)));


						syl_min_sb.setProgress((int)Double.parseDouble(SR));	
						phon_sb.setProgress((int)Double.parseDouble(voicing));

					}
					
				});
				
                }
                
                return true;
	    		}
			}

			@Override
			protected void onPostExecute(final Boolean results) {
				// Both outcomes close the dialog; only a false result adds the error alert.
				loadingDialog.dismiss();
				if(!results){
					notifyDialog(activity, "Processing Error", "Please try again..");
				}
				
			}
		}
		
		/**
		 * Shows a simple alert with one OK button that closes it.
		 */
		public void notifyDialog(Activity activity, String dialogTitle, String dialogMessage){

		    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

	        builder.setTitle(dialogTitle)
	        .setMessage(dialogMessage)
	        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	dialog.dismiss();
			    }
			})
	        .show();

		}

		/**
		 * Formats as [h:]m:ss; minutes are not zero-padded: 3725000 ms gives 1 h, 2 min, 5 s,
		 * shown as "1:2:05", and 65000 ms gives "1:05".
		 */
		private String milliSecondsToTimer(long milliseconds) {
			String finalTimerString = "";
			String secondsString = "";

			int hours = (int) (milliseconds / (1000 * 60 * 60));
			int minutes = (int) (milliseconds % (1000 * 60 * 60) / (1000 * 60));
			int seconds = (int) ((milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000));
			// Add hours if there
			if (hours > 0) {
				finalTimerString = hours + ":";
			}
			// Prepending 0 to seconds if it is one digit
			if (seconds < 10) {
				secondsString = "0" + seconds;
			} else {
				secondsString = "" + seconds;
			}

			finalTimerString = finalTimerString + minutes + ":" + secondsString;

			// return timer string
			return finalTimerString;
		}
		
		/**
		 * Function to update seekbar
		 */

		public void updateProgressBar() {
			// Schedules the first refresh 100 ms from now; mUpdateTimeTask then reposts itself.
			mHandler.postDelayed(mUpdateTimeTask, 100);

		}

		/**
		 * Runnable that refreshes the seek bar and the timers while playing
		 * */

		private Runnable mUpdateTimeTask = new Runnable() {
			public void run() {
				// Both values are in milliseconds, so the seek bar's max and progress match the
				// player's timeline.
				long totalDuration = mp.getDuration();
				long currentDuration = mp.getCurrentPosition();

				// Displaying remaining time
				right_min.setText("" + milliSecondsToTimer(totalDuration - currentDuration));
				// Displaying time completed playing

				left_min.setText("" + milliSecondsToTimer(currentDuration));
				// Updating progress bar
				int progress = (int) (currentDuration);

				// Max is reset on every tick so it follows the current file's duration.
				playSeekBar.setMax((int) totalDuration);
				playSeekBar.setProgress(progress);

				// The completion listener stops the refresh loop and resets the button, so the
				// next press starts playback again from the start.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
						isPlayPressed = false;
						Play.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.play));
						playPause = "Play";
						mHandler.removeCallbacks(mUpdateTimeTask);
					}

				});
				

				// Running this again after 100 milliseconds
				mHandler.postDelayed(this, 100);
			}

		};

		

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		/**
		 * Stops the timer updates so they don't move the bar while it is being dragged.
		 */
		public void onStartTrackingTouch(SeekBar seekBar) {
			// remove message Handler from updating progress bar

			mHandler.removeCallbacks(mUpdateTimeTask);
		}
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			// Seek bar progress is in milliseconds, so it passes straight to seekTo before updates
			// restart.
			mp.seekTo(seekBar.getProgress());
			updateProgressBar();

		}

		public void onCompletion(MediaPlayer mp) {

		}
		
		@Override
		public void updateUI(int value) {
			
		}
		
	@Override
	public void onStop(){
		super.onStop();
		// Stops the 100 ms refresh so it does not run while the fragment is not visible.
		mHandler.removeCallbacks(mUpdateTimeTask);
		
	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The refresh must stop before the player is released, since mUpdateTimeTask reads mp.
		mHandler.removeCallbacks(mUpdateTimeTask);
		playPause = "Play";
		
		// Released and nulled so onResume knows to build a new player.
		if(mp!=null){
			mp.release();
			mp = null;
		}
		
		// Saves the current numbers on every pause, including zeros when no result came.
		saveData();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// A new player after a pause has no source, so the bar is reset to match.
		playSeekBar.setProgress(0);
		// On first start the player made in onCreateView is kept.
		if(mp == null)
			mp = new MediaPlayer();
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();

	}
	
	/**
	 * Rewrites the analysis file from scratch; if the file cannot be created it throws
	 * IllegalStateException, and if the write fails the partial file is deleted.
	 */
	private void saveData(){
		
		FileOperationClass.deleteFile(analyzeFile);

		try {
			analyzeFile.createNewFile(); 
		} catch (IOException e) {
			throw new IllegalStateException("Failed to create "
					+ analyzeFile.toString());
		}
		
		// For valueSR 180 and valuePh 42 the file holds "180\n42", the two-line form onCreateView
		// reads back.
		String analyzedData =String.valueOf(valueSR)+"\n"+String.valueOf(valuePh);
		
		boolean flagWrite=false;
		
		flagWrite=FileOperationClass.writeFile(analyzeFile, analyzedData);
		
		if(!flagWrite)
			FileOperationClass.deleteFile(analyzeFile);

	}
	
	/**
	 * Any exception while closing is caught and printed, so callers can call this even when the
	 * channel is closed or failed to open.
	 */
	public void close() {
        try {
            channel.close();
        }
        catch(Exception e)
        {
            System.out.println("Problem Closing Channel");
        }
    }

	@Override
	public void updateUI(int value1, int value2) {
		// Sets both text views and sliders; the slider ranges limit what they show.
		syl_min_tv.setText(String.valueOf(value1));
		phon_tv.setText(String.valueOf(value2));


		syl_min_sb.setProgress(value1);	
		phon_sb.setProgress(value2);

	}

	
	
	@Override
	public void onOpen() {
		
	}

	@Override
	public void onMessage(String message) {
		
		// "PSI" is kept apart from output so GetResultTask can stop waiting and report failure.
		if(message.equals("PSI")){
			serverMSG=message;
		}
		
		// Control messages "close", "IS", "PSI" and "AR" are never taken as a result; any other
		// text becomes output and ends the polling loop.
		if(!message.equals("close") && !message.equals("IS") && !message.equals("PSI") && !message.equals("AR"))
			output=message;
		// A "close" message from the server shuts the channel from this side too.
		if(message.equals("close"))
		{
			close();
		}
		
	}

	@Override
	public void onClose() {
		System.out.println("Closed channel");
	}

	@Override
	public void onError(Integer errorCode, String description) {
		// Channel errors are only printed; GetResultTask ends on its own checks, not on this
		// callback.
		System.out.println("Error: " + errorCode + " Reason: " + description);
	}

}

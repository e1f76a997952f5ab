/*
 * Encodes a recorded audio file to MP3 in the background through native encoder functions from the
 * mp3lame library. If encoding returns 0, it then uploads every non-PCM file in the session folder
 * and, once per install, a user-info text file to an S3 bucket. onPreExecute computes a
 * device-derived ID on the UI thread, and doInBackground later uses it to build the object keys.
 * The native calls run in the order initEncoder, encodeFile, destroyEncoder. onPostExecute does
 * nothing with the result.
 */
package com.calvirel.mylynel.classes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.calvirel.mylynel.Constants;
import com.calvirel.mylynel.R;

import java.io.File;
import java.util.UUID;

public class Livemp3Conversion extends AsyncTask<String, Void, Integer> {
	
	 static {
		 // Runs once when the class is loaded; the three native methods below resolve against this
		 // library, so they cannot be called before it loads.
		 System.loadLibrary("mp3lame");
    }
	
	private Context context;

	
	/**
	 * Stays -1 when no destination path is given, which also keeps upload from running.
	 */
	int resultFromMp3Conversion = -1;
	
	private AmazonS3Client s3Client = Constants.s3(new AmazonS3Client(
		    new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_KEY")));
	
	/**
	 * Encoder settings handed unchanged to initEncoder: one channel at 8000 Hz, with the bitrate,
	 * mode and quality values passed through as they stand.
	 */
	public static final int  NUM_CHANNELS = 1;
    public static final int  SAMPLE_RATE = 8000;
    public static final int  BITRATE = 128;
    public static final int  MODE = 1;
    public static final int  QUALITY = 3;
    
    private ProgressDialog dialog;
    
    String UniqueID;

    public Livemp3Conversion(Context context)
	{
		this.context = context;
		dialog = new ProgressDialog(context);
	}
    
    protected void onPreExecute()
    {
    	// Set here, before doInBackground starts, so that UniqueID is already filled in when
    	// upload builds its keys.
    	UniqueID = uniqueUserID();
    }
    
	public String uniqueUserID()
	{
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Prefixing with "" turns a null result into the text "null", so hashCode below never runs
		// on null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The most significant 64 bits come from the android ID hash; the least significant
		// combine the device hash shifted into the upper 32 bits with the serial hash ORed in.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}
      
    @SuppressLint("CommitPrefEdits")
	@Override
    protected Integer doInBackground(String... params) {

        // params must hold five entries in this order: source path, destination path, session
        // folder, the analysis-or-practice key segment, and the folder name.
        initEncoder( NUM_CHANNELS, SAMPLE_RATE, BITRATE, MODE, QUALITY);
        String filePathSource = params[0];
        String filePathDestination = params[1];

        String sentSessionPath = params[2];
        String pracORAnaString = params[3];
        String folderName = params[4];
        String interMemoryPath = context.getFilesDir().getAbsolutePath();
        
        if(filePathDestination!=null){
            resultFromMp3Conversion = encodeFile(filePathSource, filePathDestination);
        }
        // Runs whether or not encodeFile ran, pairing with the initEncoder call above.
        destroyEncoder();

		// Only a return of 0 from encodeFile uploads; the -1 left by a skipped encode, or any
		// other native result, skips it.
		if(resultFromMp3Conversion==0)
		{
			upload(sentSessionPath,pracORAnaString,folderName,interMemoryPath);
		}
    	return resultFromMp3Conversion;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
    }
    
    private native int encodeFile(String source, String target);
    private native void initEncoder(int  numChannels,
                                    int  sampleRate,
                                    int  bitRate,
                                    int  mode,
                                    int  quality );
    private native void destroyEncoder();
    
	/**
	 * True only when there is an active network and it reports itself connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
	    
	/**
	 * Runs on the background thread. Session files go to keys of the form "Android/MyLynel2/" +
	 * UniqueID + "/" + anaORPracString + "/" + folderName + "/" + file name. For example,
	 * "take1.mp3" ends as ".../folderName/take1.mp3".
	 */
	private void upload(String pathUptoSessionFolder, String anaORPracString, String folderName, String internalMemoryPath) 
	{			
		String platform = "Android/MyLynel2/";
		boolean isNetworkavail = isNetworkAvailable();
		
		if(isNetworkavail)
		{
			File[] listAllFiles = new File(pathUptoSessionFolder).listFiles();
		
			for (int i =0; i < listAllFiles.length; i++)
			{
				String filenm = listAllFiles[i].getName();
				// The split is on a literal dot and index 1 is tested, so "take1.pcm" is skipped
				// while "take1.mp3" is uploaded.
				String nameParts[] = filenm.split("\\.");
				String url = platform + UniqueID + "/" + anaORPracString + "/" + folderName + "/" + filenm;
					
				if(!nameParts[1].equals("pcm"))
				{		
					String pathToAllFiles = listAllFiles[i].getAbsolutePath();
				    try // raw pcm files are not uploaded
				    {
				    	// createBucket is called before every put, both here and for the info
				    	// file.
				    	s3Client.createBucket(Constants.getPictureBucket());
				    	PutObjectRequest por = new PutObjectRequest(Constants.getPictureBucket(), 
				    								url , new File(pathToAllFiles));
				    	s3Client.putObject(por);
					}
					catch (Exception e) 
					{
						// A failed put only dismisses the dialog if it is showing; the loop goes
						// on to the next file.
						if (dialog.isShowing())
						{
					    	dialog.dismiss();
					    }
					}
				}
			}
		}
		
		//To send Country info text file to Server
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// This check runs even when no network was found above, so an upload attempt is still made
		// offline.
		boolean ifCountrySubmitted = prefs.getBoolean(context.getResources().getString(R.string.COUNTRYINFOSUBMITTED), false);
		if(!ifCountrySubmitted)
		{
			String url = platform + UniqueID + "/" + "user-info.txt";
			
			File userInfo = new File(internalMemoryPath, "user-info.txt");
			String info = internalMemoryPath + "/user-info.txt";
			boolean sent = false;
			
			if(userInfo.exists())
			{
				try 
				{
			    	s3Client.createBucket(Constants.getPictureBucket());
			    	PutObjectRequest por = new PutObjectRequest(Constants.getPictureBucket(), url, new File(info));		    	
			    	s3Client.putObject(por);
			    	sent = true;
				} 
				catch (Exception e) {}
			}
			
			// The flag is set only once the info file is uploaded, so a missing file or a failed
			// upload is tried again with the next session.
			if (sent) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(context.getResources().getString(R.string.COUNTRYINFOSUBMITTED),true);
				edit.commit();
			}
		}
	}
}

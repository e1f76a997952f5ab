package com.calvirel.mylynel.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.calvirel.mylynel.Constants;
import com.calvirel.mylynel.R;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * params: session folder path, analysis-or-practice segment, folder name, internal storage path.
 * Uploads the session files and, at most once, user-info.txt.
 */
public class S3Uploader extends AsyncTask<String, Void, Boolean>{

	
    private AmazonS3Client s3Client = Constants.s3(new AmazonS3Client(new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_KEY")));
    private Context context;
	HttpURLConnection conn;
	String UniqueID;
	
	public S3Uploader(Context context)
		{
		this.context = context;
		}
	
	@Override
	protected void onPreExecute() 
	{
		UniqueID = new Livemp3Conversion(context).uniqueUserID();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		String pathUptoSessionFolder=params[0];
		String anaORPracString=params[1];
		String folderName=params[2];
		String internalMemoryPath = params[3];
		
		String pathToAllFiles; 
		String filenm;
		String platform = "Android/MyLynel2/";
		String url;
		
		boolean isNetworkavail = isNetworkAvailable();
		
		if(isNetworkavail)
		{
		File listAllFiles=new File(pathUptoSessionFolder);
		File[] takeFilesFromLiveDialog=listAllFiles.listFiles();
		    for (int i = 0; i < takeFilesFromLiveDialog.length; i++)
		    {
		        filenm=takeFilesFromLiveDialog[i].getName();
		        // Splits on a literal dot. nameParts[1] is the text after the first dot, so "take1.pcm"
		        // is skipped and "take1.mp3" is uploaded.
		        String[] nameParts = filenm.split("\\.");
		        url=platform+UniqueID+"/"+anaORPracString+"/"+folderName+"/"+filenm;

		        	if(!nameParts[1].equals("pcm"))
		        	{
   
				        pathToAllFiles=takeFilesFromLiveDialog[i].getAbsolutePath();
				        // Exceptions are swallowed per file, so one failed upload does not stop
				        // the rest. createBucket is called before every put.
				        try
				        {
					        	// Create a S3 Bucket
							    s3Client.createBucket(Constants.getPictureBucket());
		    
						    	// Upload a File to the Bucket
						    	PutObjectRequest por = new PutObjectRequest( Constants.getPictureBucket(), url, new File(pathToAllFiles));
								s3Client.putObject(por);
				        }
				        catch(Exception ex){}
				        
		        	}
		    }
		}
		
		// code to upload user info to s3
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		boolean cntrySubmitted = prefs.getBoolean(context.getResources().getString(R.string.COUNTRYINFOSUBMITTED), false);
		
		// This block runs even without a network. The flag is set only once the file is uploaded,
		// so a missing file or a failed upload is tried again with the next session.
		if(!cntrySubmitted)
		{
			String filePath = internalMemoryPath+"/user-info.txt";
			url = platform+UniqueID+"/"+"user-info.txt";
			File userInfo  = new File (internalMemoryPath, "user-info.txt");
			boolean sent = false;
			
			if (!userInfo.exists())
			{
			}
			else
			{
					try
					{
						    // Create the S3 bucket
						    s3Client.createBucket(Constants.getPictureBucket());
							
							// Upload a File to the Bucket
							PutObjectRequest por = new PutObjectRequest( Constants.getPictureBucket(), url, new File(filePath));
							s3Client.putObject(por);
							sent = true;
					
					}
					catch(Exception ex){}
			}
			
			if (sent) {
				SharedPreferences.Editor edit = prefs.edit();
			    edit.putBoolean(context.getResources().getString(R.string.COUNTRYINFOSUBMITTED), true); 
			    edit.commit();
			}
		}
		
		
		// Always returns true. Upload results are not reported.
		return true;
	}
	
	public boolean isNetworkAvailable()
	{
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when there is no default network.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    if(activeNetworkInfo != null && activeNetworkInfo.isConnected())
	    {
	    	return true;
	    }
	    else
	    {
	    	return false;
	    }
	    	
	}

	protected void onProgressUpdate(Void... progress) {
		
	}

	protected void onPostExecute(boolean... result) {

	}

}

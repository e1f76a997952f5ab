package com.calvirel.mylynel.classes;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRecord.OnRecordPositionUpdateListener;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** 
 * @description
 * Records 16-bit mono PCM audio from the microphone into a file.
 */  
public class RecordingClass extends AsyncTask<String, Void, Boolean> {

	private AudioRecord recorder = null;
	private OutputStream os = null;
    private BufferedOutputStream bos = null;
    private DataOutputStream dos = null;
	private int bufferSize;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	public final static int SAMPLE_RATE=16000;
	public final static int NUM_CHANNELS=1;
	public final static int BITRATE=128;
	public final static int QUALITY=3;
	public final static int MODE=1;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private Context context;
	private boolean recordingSucceeded = true;
	
	volatile boolean isRecording = false;  
    private Thread recordingThread = null;

	public RecordingClass(Context context)
	{   
		this.context = context;
		
	}
	
	@Override
	protected void onPreExecute() {
		
		// This is a size in bytes. The read buffer below holds this many shorts, which is twice
		// the minimum in bytes.
		bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
		// Set on the UI thread, so a stop that comes before doInBackground runs is not undone.
		isRecording = true;
	}
	

	@Override
	protected Boolean doInBackground(String... params) {
		
		String pathToWavFile=params[0];
		
		if (bufferSize != AudioRecord.ERROR_BAD_VALUE)
		recorder = new AudioRecord(AudioSource.MIC,SAMPLE_RATE,RECORDER_CHANNELS,RECORDER_AUDIO_ENCODING,bufferSize);
       
                if(recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED)
        			writeAudioDataToFile(pathToWavFile);
                else
                	recordingSucceeded = false;
				
		// onPostExecute treats false as failure and asks the user to record again.
		return recordingSucceeded;
	}
	
	protected void onPostExecute(Boolean result)
	{	
		if(!result)
		{
			Toast.makeText(context, "Please Record again", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void startRecording(String str) {
		
	}
    
    /**
     * May be called from another thread or from the period listener. Clearing isRecording ends the
     * read loop, which then stops and releases the recorder and closes dos.
     */
    public void stopRecording()
    { 
        isRecording = false;
    } 

    private void writeAudioDataToFile(String pathToWavFile)
    {
        final File file = new File(pathToWavFile);
        
        if (file.exists())
        {
        	// Deleting and recreating the file makes every recording start from an empty file.
        	file.delete();
        }

        try {
        	file.createNewFile();
        } catch(IOException e) {
        	// This is rethrown unchecked outside the catch below, so it escapes doInBackground.
        	throw new IllegalStateException("Failed to create " + file.toString());
        }
        	
		try {
			this.os = new FileOutputStream(file);
            this.bos = new BufferedOutputStream(this.os);
            this.dos = new DataOutputStream(this.bos);
            
            //read buffer from audio record
            short[] buffer = new short[bufferSize];
            //start!
            recorder.startRecording();
            // there are two ways to know the end of the recording
            // -1- when stopRecording() is called and another is below:
            // the next line is added for recording with a marker.
            recorder.setNotificationMarkerPosition(9600000);
            // Positions count frames, and a mono frame is one sample. 9600000 / 16000 = 600 s, so
            // the periodic notification stops a recording after ten minutes.
            recorder.setPositionNotificationPeriod(9600000);
            recorder.setRecordPositionUpdateListener(new OnRecordPositionUpdateListener() {
                @Override
                public void onPeriodicNotification(AudioRecord recorder) {
                    Log.i("log", "Inside period");
                    stopRecording();
                }
                @Override
                public void onMarkerReached(AudioRecord recorder) {
                    Log.i("log", "Inside marker");
                }
            });
            
            // read returns the number of shorts read, or a negative error code. In that case the
            // inner loop writes nothing.
            while (isRecording) {
            	// read buffer data
				int bufferReadResult = recorder.read(buffer, 0, bufferSize);
				//write data in buffer to output stream
				for (int i = 0;i<bufferReadResult;i++)
					dos.writeShort(buffer[i]);
			} 
            recordingSucceeded = true;
		} catch (Throwable t) {
			Log.e("Pronounce", "Catch Recording Failed");
			recordingSucceeded = false;
		} finally {
			// Only the reading thread stops and releases the recorder, after its last read.
			recorder.stop();
			recorder.release();
			recorder = null;
			// Closing dos flushes the buffered samples to the file.
			try {
				if (dos != null)
					dos.close();
			} catch (IOException e) {
				recordingSucceeded = false;
			}
		}
    } 
    
    
    
    static {
        // Loaded when the class is first initialized. If the library is missing, loadLibrary
        // throws UnsatisfiedLinkError.
        System.loadLibrary("mp3lame");
    }

    /**
     * These methods are implemented natively in the library loaded above.
     */
    private native void initEncoder(int numChannels, int sampleRate, int bitRate, int mode, int quality);

    private native int encodeFile(String sourcePath, String targetPath);

	private native void destroyEncoder();
}

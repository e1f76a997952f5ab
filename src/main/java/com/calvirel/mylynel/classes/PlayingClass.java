/*
 * Plays a file of raw 16-bit mono samples at 16 kHz in the background and reports back on the UI
 * thread. onPreExecute sizes the buffer. doInBackground reads the whole file into memory, streams
 * it to an AudioTrack, waits for the playback head to reach the last sample, and then releases the
 * track. onPostExecute calls the callback and shows a toast when the result is false.
 */
package com.calvirel.mylynel.classes;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calvirel.mylynel.interfaces.PlaybackInterface;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class PlayingClass extends AsyncTask<String, Void, Boolean> {

	private AudioTrack player=null;
    public final static int SAMPLE_RATE=16000;	
    private int bufferSize;
    /**
     * Static, so every instance shares it and each constructor replaces it; onPostExecute calls
     * whichever callback was set last.
     */
    private static PlaybackInterface mCallback = null;
    private Context context;
	
	public PlayingClass(Context context,PlaybackInterface callback)
	{
		this.context = context;
		this.mCallback = callback;
	}
	
    @Override
    protected void onPreExecute() {
        bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }
    
	@Override
	protected Boolean doInBackground(String... params) {
		boolean mStartPlaying = false;
		String pathToWavFile=params[0];
		
        // getMinBufferSize returns ERROR_BAD_VALUE when the rate, channel and encoding are not
        // supported; then no track is built and the task returns false.
        if(bufferSize != AudioTrack.ERROR_BAD_VALUE) {

            player=new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            if(player.getState() == AudioTrack.STATE_INITIALIZED)
            {
            final File file = new File(pathToWavFile);
            // Two bytes per sample: a 32,000-byte file gives 16,000 samples, which is one second
            // at 16 kHz; an odd last byte is left out.
            final int fileLength = (int)(file.length() / 2);
            final short[] speech = new short[fileLength];
            try{
                FileInputStream fis = null;
                BufferedInputStream bis = null;
                DataInputStream dis = null;
                try{
                fis = new FileInputStream(file) ;
                bis = new BufferedInputStream(fis) ;
                dis = new DataInputStream(bis) ;

                    // readShort reads each pair of bytes as big-endian.
                    for (int i=0; i<fileLength;i++)
                            speech[i]=dis.readShort();
                } finally {
                  fis.close();
                  bis.close();
                  dis.close() ;
                }

            player.play();
            player.setStereoVolume(100.0f,100.0f);
            int written = player.write(speech,0,speech.length);
            // write returns once the last samples are queued, so wait until they have played.
            while (player.getPlaybackHeadPosition() < written)
                Thread.sleep(10);

            mStartPlaying=true;
            }catch(Throwable t){
                mStartPlaying=false;
            }
       
            }
            // Runs after both success and failure once a track was built, so the track is freed
            // before onPostExecute runs.
            player.release();
        }
		return mStartPlaying;
	}
	
	protected void onPostExecute(Boolean result) {
            
	    mCallback.didFinishPlayback();
            
	    if(!result){
                Toast.makeText(context, "Playing failed", Toast.LENGTH_SHORT).show();
		}
	}

}

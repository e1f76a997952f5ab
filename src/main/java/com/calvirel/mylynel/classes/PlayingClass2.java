/*
 * Plays audio in two ways, through static fields that every instance shares. play() reads a file
 * of raw 16-bit mono samples into memory and streams it to an AudioTrack at 16 kHz, returning once
 * the samples are queued; a position listener then calls stop(), which releases and clears the
 * track. playWavFromAssets and playWavFromDir hand an asset or a file to a MediaPlayer and return
 * once it has started; its completion listener calls stopWavPlay, which releases and clears it.
 * Each constructor overwrites the shared path. Only the one-argument constructor sets bufferSize,
 * and only the two-argument one sets the asset manager.
 */
package com.calvirel.mylynel.classes;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PlayingClass2 {
	
	private static String pathToWavFile;
	private static AudioTrack player=null;
	private static MediaPlayer mediaPlayer=null;
	private static int bufferSize;
	private final static int SAMPLE_RATE=16000;
	private static boolean playMP;
	private static AssetManager mAssetManager;
	
	public PlayingClass2(String filePath,AssetManager assetManager)
	{
		mAssetManager = assetManager;
		pathToWavFile=filePath;
	}
	

	public PlayingClass2(String filePath){
		pathToWavFile=filePath;
		bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
	}
	
	public boolean play(){
		boolean mStartPlaying=false;
		 if(bufferSize != AudioTrack.ERROR_BAD_VALUE) {
		// A track left from an earlier call is reused; after stop() it is null, so a new one is
		// built.
		if (player==null)
		player=new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		player.flush();
		if(player.getState() == AudioTrack.STATE_INITIALIZED)
		{
		final File file = new File(pathToWavFile);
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
				for (int i=0; i<fileLength;i++)
					speech[i]=dis.readShort();
			} finally {
				  if(fis != null) 
					  fis.close();
				  if(bis != null)
					  bis.close();
				  if(dis != null)
					  dis.close() ;
				}
				
	            // The period equals the sample count, so the periodic notification comes once the
	            // head has moved past the whole clip; for example, 16,000 frames take about one
	            // second.
	            player.setPositionNotificationPeriod(fileLength);
	            player.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
	                public void onPeriodicNotification(AudioTrack player) {
	                    stop();
	                }
	                
	                public void onMarkerReached(AudioTrack player) {
	                    stop();
	            }});
		
			player.play();
			player.setStereoVolume(100.0f,100.0f);
			// In stream mode write blocks until the samples are queued, so play() returns while
			// they are still sounding.
			player.write(speech,0,speech.length);
			mStartPlaying=true;
		}catch(Throwable t){
			Log.e("AudioTrack",t.getMessage());
			mStartPlaying=false;
		}
		  }
		 } 
		return mStartPlaying;
	}
	
	public boolean playWavFromAssets() {
		
		// reset returns a reused player to the idle state that setDataSource requires.
		if (mediaPlayer != null)
		{
		  	mediaPlayer.reset();
		}
		else
		{
		  	mediaPlayer = new MediaPlayer();
		}
		
		try 
		{
			// openFd fails with an IOException for an asset stored compressed, which makes this
			// method return false.
			AssetFileDescriptor assetFileDescriptor = mAssetManager.openFd(pathToWavFile);
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			mediaPlayer.prepare();
			mediaPlayer.start();
			playMP=true;
			
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		        public void onCompletion(MediaPlayer mp) {
		        	playMP=true;
		        	stopWavPlay();
		        }
		        
			});
		} 
		catch (IOException e) 
		{
			playMP=false;
			e.printStackTrace();
		}
	    return playMP;
	}
	
	public boolean playWavFromDir() {
		// A missing file returns false without touching the player.
		if(new File(pathToWavFile).exists())
		{
		if (mediaPlayer != null)
		{
		  	mediaPlayer.reset();
		}
		else
		{
		  	mediaPlayer = new MediaPlayer();
		}
		
		try 
		{
			FileInputStream fileInputStream = new FileInputStream(pathToWavFile);
			mediaPlayer.setDataSource(fileInputStream.getFD());
			// setDataSource(FileDescriptor) leaves closing the descriptor to the caller once it
			// returns, so the stream can be closed before prepare.
			fileInputStream.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
			playMP=true;
			
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		        public void onCompletion(MediaPlayer mp) {
		        	playMP=true;
		        	stopWavPlay();
		        }
		        
			});
		} 
		catch (IOException e) 
		{
			playMP=false;
			e.printStackTrace();
		}
		}
		else
		{
			playMP=false;
		}
	    return playMP;
	}
	
	public void stopWavPlay()
	{
      if(mediaPlayer!=null)
      {
      	mediaPlayer.stop();
      	mediaPlayer.release();
      	mediaPlayer = null;
      }
	}
	
	public void stop() {	
		if (player != null) {		
			// stop() on an uninitialized track throws IllegalStateException.
			if (player.getState() != AudioTrack.STATE_UNINITIALIZED) {
			player.stop();
			}
			player.release();
		}
		// Cleared even when no track existed, so the next play() builds a fresh one.
		player = null;
	}
}

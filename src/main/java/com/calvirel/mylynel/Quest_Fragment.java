/*
 * Scores a session's questionnaire on three seek bars from 0.0 to 5.0 and keeps the date and
 * scores as four lines in the session's folder. onCreateView finds that folder from the hosting
 * activity's "Filename" extra. It restores the file when it has exactly four lines, and otherwise
 * starts from today's date and zeros. onProgressChanged keeps three float fields in step with the
 * bars, and onPause writes them back through saveData.
 */
package com.calvirel.mylynel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.calvirel.mylynel.classes.FileOperationClass;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Quest_Fragment extends Fragment implements SeekBar.OnSeekBarChangeListener{

	private SeekBar qsn1sb,qsn2sb,qsn3sb;
	/**
	 * Each holds its bar's progress divided by 10, so 0.0 to 5.0 with a max of 50; these fields,
	 * not the bars, are what onPause saves.
	 */
	private float seekbarVal1=0,seekbarVal2=0,seekbarVal3=0;
	private Calendar c;
	private	SimpleDateFormat df;
	/**
	 * Restored from the file's first line, so reopening a session keeps its first date instead of
	 * today's.
	 */
	private String date;
	private String internalPath,globalPath;
	private String filenameToPlay;
	private File qsnrFile;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.quest_page, container, false);

		filenameToPlay = getActivity().getIntent().getStringExtra("Filename");
		internalPath=getActivity().getFilesDir().getAbsolutePath();
		globalPath=internalPath+"/live/"+filenameToPlay;

		qsnrFile=new File(globalPath+"/"+getString(R.string.live_qsnr_file));

		qsn1sb = (SeekBar)rootView.findViewById(R.id.qsn1_sb);
		qsn2sb = (SeekBar)rootView.findViewById(R.id.qsn2_sb);
		qsn3sb = (SeekBar)rootView.findViewById(R.id.qsn3_sb);



		qsn1sb.setOnSeekBarChangeListener(this);
		qsn2sb.setOnSeekBarChangeListener(this);
		qsn3sb.setOnSeekBarChangeListener(this);

		// A max of 50 with a divisor of 10 gives steps of one tenth: progress 37 is a score of
		// 3.7.
		qsn1sb.setMax(50);
		qsn2sb.setMax(50);
		qsn3sb.setMax(50);	

		if(qsnrFile.exists())
		{
			ArrayList<String> qsnrLines = FileOperationClass.readFile(globalPath+"/"+getString(R.string.live_qsnr_file));
			// Line one is the date and lines two to four are the scores; any other line count is
			// handled like a missing file.
			if(qsnrLines.size()==4)
			{
				date=qsnrLines.get(0);
				seekbarVal1=Float.parseFloat(qsnrLines.get(1));
				seekbarVal2=Float.parseFloat(qsnrLines.get(2));
				seekbarVal3=Float.parseFloat(qsnrLines.get(3));
				// Score back to progress: 2.5 times 10 rounds to 25.
				qsn1sb.setProgress(Math.round(Float.parseFloat(qsnrLines.get(1)) *10));  
				qsn2sb.setProgress(Math.round(Float.parseFloat(qsnrLines.get(2)) *10));  
				qsn3sb.setProgress(Math.round(Float.parseFloat(qsnrLines.get(3)) *10));  
			}
			else
			{
				c = Calendar.getInstance();
				df = new SimpleDateFormat("dd-MMM-yyyy");
				date = df.format(c.getTime());
				seekbarVal1=0;
				seekbarVal2=0;
				seekbarVal3=0;
				qsn1sb.setProgress(0);  
				qsn2sb.setProgress(0);  
				qsn3sb.setProgress( 0);
			}

		}
		else
		{
			c = Calendar.getInstance();
			df = new SimpleDateFormat("dd-MMM-yyyy");
			date = df.format(c.getTime());
			seekbarVal1=0;
			seekbarVal2=0;
			seekbarVal3=0;
			qsn1sb.setProgress(0);  
			qsn2sb.setProgress(0);  
			qsn3sb.setProgress( 0);
		}		
		return rootView;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		switch (seekBar.getId()) {
		case R.id.qsn1_sb:
			// Float division keeps the tenth: progress 37 gives 3.7, where integer division would
			// give 3.
			seekbarVal1 = (float)progress/10;		
			break;
		case R.id.qsn2_sb:
			seekbarVal2 = (float)progress/10;		
			break;

		case R.id.qsn3_sb:
			seekbarVal3 = (float)progress/10;		
			break;

		default:
			break;
		}


	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStop() { 
		super.onStop(); 
	} 

	@Override 
	public void onPause(){
		super.onPause();
		saveData(String.valueOf(seekbarVal1),String.valueOf(seekbarVal2),String.valueOf(seekbarVal3));
	}
	@Override 
	public void onResume(){
		super.onResume();
	}
	@Override 
	public void onDestroy() {
		super.onDestroy(); 
	}


	private void saveData(String val1,String val2,String val3)
	{			
		// Same four-line order that onCreateView reads back: the date, then the three scores as
		// text such as "3.7".
		String in=date+"\n"+val1+"\n"+val2+"\n"+val3+"\n";
		File qsnrFile=FileOperationClass.createFile(globalPath, getResources().getString(R.string.live_qsnr_file));
		if(qsnrFile.exists())
		{
			boolean flag=FileOperationClass.writeFile(qsnrFile, in);
			// A failed write deletes the file, so the next open finds no file and starts from
			// today's date and zeros.
			if(flag==false)
			{
				FileOperationClass.deleteFile(qsnrFile);
			}
		}
	}





}

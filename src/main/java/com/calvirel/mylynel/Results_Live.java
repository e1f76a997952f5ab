/*
 * Pages through the saved live sessions and e-mails a text summary of the one on screen. onCreate
 * makes sure the live folder exists and gives it to a Result_Live_FragmentAdapter, shown in a
 * ViewPager with a circle indicator. The email menu item runs email(), which takes the current
 * page's folder name. From that folder it reads the questionnaire, the four stutter counts and the
 * two analysis values, then builds a plain-text body and offers it to any app that handles
 * ACTION_SEND.
 */
package com.calvirel.mylynel;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.calvirel.mylynel.classes.BaseActivityViewPager;
import com.calvirel.mylynel.classes.FileOperationClass;
import com.calvirel.mylynel.classes.LiveViewPageFragment;
import com.calvirel.mylynel.classes.Result_Live_FragmentAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Results_Live extends BaseActivityViewPager
{
	/**
	 * Holds the session's date line from the questionnaire file between reading it and building
	 * the message.
	 */
	private String readDate="";
	private String COUNT1="",COUNT2="",COUNT3="",COUNT4="";

	/**
	 * Labels for the four stutter counts; email() uses entries 0 to 3, in the same order as the
	 * lines of the count file.
	 */
	private List<String> labelList=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.result_live);

		ActionBar bar = getActionBar();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
		getActionBar().setTitle("Live Session Results");

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// mkdir creates only the last folder, and getFilesDir already exists, so the adapter has a
		// live folder even before any session is saved.
		File path=new File(getFilesDir().getAbsolutePath()+File.separator+"live");
		if(!path.exists())
		{
			path.mkdir();
		}
		mAdapter = new Result_Live_FragmentAdapter(getSupportFragmentManager(), path);

		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

	}

	private void email() {
		// with no session there is nothing to report
		if (mAdapter.getCount() == 0)
			return;
		// The adapter's item at the pager's current position is taken as the page on screen; its
		// mContent string is used as the session folder name.
		int pos=mPager.getCurrentItem();
		LiveViewPageFragment page=(LiveViewPageFragment) mAdapter.getItem(pos);
		String folderName=page.mContent.toString();
		Log.d("foldername",folderName);
		String bodyMessage = null;
		if(!folderName.equals(null)) {
			labelList.add("Syllable-Repetition");
			labelList.add("Sound-Repetition");
			labelList.add("Prolongation");
			labelList.add("Hesitation/Block");
			String filePath=getFilesDir().getAbsolutePath();
			File path=new File(filePath+File.separator+"live"+File.separator+folderName);
			File readfile=new File(path, getString(R.string.live_qsnr_file));
			String quest1 = null,quest2 = null,quest3 = null;
			try {
				// Reads the date and the three answers in the order Quest_Fragment.saveData writes
				// them. A missing line leaves the value null, which the message shows as "null"; a
				// missing or unreadable file stops the report with a message.
				BufferedReader br = new BufferedReader(new FileReader(readfile));
				readDate = br.readLine();

				String line = br.readLine();
				quest1=line;
				line = br.readLine();
				quest2=line;
				line = br.readLine();
				quest3=line;

				line = br.readLine();

				br.close();
			} catch (IOException e) {
				Toast.makeText(this, "The questionnaire of this session could not be read", Toast.LENGTH_LONG).show();
				return;
			}

			int sylr=0,sour=0,prol=0,hes=0;
			// The count file holds four integer lines: syllable repetitions, sound repetitions,
			// prolongations and hesitations, in that order, matching labelList. A missing file or
			// any other line count reports all four as 0.
			File fle=new File(path+"/"+getString(R.string.elive_stut_file));
			if(fle.exists())
			{					
				ArrayList<String> countLines=FileOperationClass.readFile(path+"/"+getString(R.string.elive_stut_file));
				if(countLines.size()==4)
				{
					sylr=Integer.parseInt(countLines.get(0));
					sour=Integer.parseInt(countLines.get(1));
					prol=Integer.parseInt(countLines.get(2));
					hes=Integer.parseInt(countLines.get(3));
				}
			}

			int valueSR=0,valuePh=0;
			File fle1=new File(path+"/"+getString(R.string.elive_ana_file));
			if(fle1.exists())
			{					
				ArrayList<String> analysisLines=FileOperationClass.readFile(path+"/"+getString(R.string.elive_ana_file));
				// The first line is the speaking rate and the second the voicing, as Analyze_Fragment
				// saves them. Any other line count leaves both at 0.
				if(analysisLines.size()==2)
				{
					valueSR=Integer.parseInt(analysisLines.get(0));
					valuePh=Integer.parseInt(analysisLines.get(1));

				}
			}


			// Each value goes on its own line under a label: the session, the date, the three
			// answers with their question text, the four counts, then speaking rate and percentage
			// voicing.
			bodyMessage = "Session Number: " +folderName+ "\nDate: " +readDate+"\nQ1. "+getString(R.string.quest1)+": " +quest1+"\nQ2. "+getString(R.string.quest2)+": " +quest2+ "\nQ3. "+getString(R.string.quest3)+": " +quest3 + "\nCount:"
					+"\n"+labelList.get(0)+": " +String.valueOf(sylr)+"\n"+ labelList.get(1)+": " +String.valueOf(sour)+"\n"+labelList.get(2)+": " +String.valueOf(prol)+"\n"+labelList.get(3)+": " +String.valueOf(hes)+"\n"+"Speaking rate: " +String.valueOf(valueSR)+"\n"+"Percentage Voicing: " +String.valueOf(valuePh);

		}

		// An ACTION_SEND intent with a subject and the body in EXTRA_TEXT; the chooser lists any
		// app that accepts the "text/html" type, not only e-mail apps.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "Client Evaluation Result");
		intent.putExtra(Intent.EXTRA_TEXT, bodyMessage);
		intent.setType("text/html");

		startActivity(Intent.createChooser(intent, "Send your email in: "));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the email action, which onOptionsItemSelected passes to email().
		getMenuInflater().inflate(R.menu.email_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow acts as back.
		case android.R.id.home:
			onBackPressed();
			return true;

		case R.id.action_email: 
			email();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

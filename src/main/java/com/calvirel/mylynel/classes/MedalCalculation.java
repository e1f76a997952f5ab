/*
 * A lazily created singleton that holds medal titles, share texts and per-medal earned flags. It
 * sets those flags from counters stored in the default SharedPreferences. Each *Calc method writes
 * "1" into its category's flag list once a counter reaches a threshold; nothing writes "0" back,
 * so flags only build up over the instance's life. calculateTotalNumberOfMedalsWon recomputes the
 * social flags and reads the other medals from boolean preferences. It counts the pack, live and
 * practice flags only as they stand, so liveSessionCalc, practiceSessionCalc and packsBoughtCalc
 * must be called first for those medals to count.
 */
package com.calvirel.mylynel.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class MedalCalculation {
	
	/**
	 * Static and set only by the constructor, so it keeps the first context given to
	 * getSharedInstance; only its application context is read.
	 */
	private static Context context;
	private static MedalCalculation sharedInstance;
	
	/**
	 * Title lists; index i of each one lines up with index i of the matching desc_ list and flag
	 * list (live 3, practice 4, packs 3, social 9, others 2).
	 */
	public ArrayList<String> liveAchievements;
	public ArrayList<String> practiceAchievements;
	public ArrayList<String> packsAchiever;
	public ArrayList<String> socialAchiever;
	public ArrayList<String> othersAchiever;
	
	/**
	 * These entries serve as SharedPreferences keys for boolean flags in the total count, not as
	 * display text.
	 */
	public ArrayList<String> othersArray;
	public ArrayList<String> packsBoughtArray;
	/**
	 * Nine slots that stay null until checkFBPostCount sets them to "1": slots 0 to 4 are
	 * post-count thresholds and slots 5 to 8 are referral thresholds.
	 */
	public String[] socialCountArray;
	
	public ArrayList<String> desc_socialAchiever;
	public ArrayList<String> desc_liveAchievements;
	public ArrayList<String> desc_practiceAchievements;
	public ArrayList<String> desc_packsAchiever;
	public ArrayList<String> desc_othersAchiever;
	
	/**
	 * One "0"/"1" flag per live or practice threshold, starting at "0".
	 */
	public ArrayList<String> liveSessionsArray;
	public ArrayList<String> practiceSessionsArray;
	
	private MedalCalculation(Context _context) {
		context = _context;
		
		liveAchievements = new ArrayList<String>();
		liveAchievements.add("GAINING MOMENTUM!");
		liveAchievements.add("TALKING A BLUE STREAK!");
		liveAchievements.add("SPEAKER EXTRORDINAIRE!");
		
		practiceAchievements = new ArrayList<String>();
		practiceAchievements.add("GREAT START!");
		practiceAchievements.add("NOT TALKING IN CIRCLES!");
		practiceAchievements.add("TALKING THE TALK!");
		practiceAchievements.add("NOT ALL TALK!");
		
		packsAchiever = new ArrayList<String>();
		packsAchiever.add("MyLynel ACE!");
		packsAchiever.add("MyLynel CHAMPION!");
		packsAchiever.add("MyLynel WIZ!");
		
		socialAchiever = new ArrayList<String>();
		socialAchiever.add("SPEAKING IN TURN!");
		socialAchiever.add("FEELING THE LOVE!");
		socialAchiever.add("SWEET TALKING!");
		socialAchiever.add("MyLynel IDOL!");
		socialAchiever.add("I REALLY LIKE MyLynel AND I WANT EVERYONE TO KNOW!");
		socialAchiever.add("FIST BUMP!");
		socialAchiever.add("SPREADING THE NEWS!");
		socialAchiever.add("LOOK WHO'S TALKING!");
		socialAchiever.add("SOCIAL BUTTERFLY!");
		
		othersAchiever = new ArrayList<String>();
		othersAchiever.add("LIKE MyLynel!");
		othersAchiever.add("ALWAYS SOMETHING THERE TO REMIND ME!");
		
		othersArray = new ArrayList<String>();
		othersArray.add("LIKE SPEAKAP!");
		othersArray.add("REMINDERON!");
		
		packsBoughtArray = new ArrayList<String>();
		packsBoughtArray.add("0");
		packsBoughtArray.add("0");
		packsBoughtArray.add("0");
		
		socialCountArray = new String[9];
		
		desc_socialAchiever = new ArrayList<String>();
		desc_socialAchiever.add("Hey Facebook Family: I am earning more MyLynel medals and have shared them 5 times!");
		desc_socialAchiever.add("Hey Facebook Family: I am earning more MyLynel medals and have shared them 10 times!");
		desc_socialAchiever.add("Hey Facebook Family: I am earning more MyLynel medals and have shared them 25 times!");
		desc_socialAchiever.add("Hey Facebook Family: I am earning more MyLynel medals and have shared them 50 times!");
		desc_socialAchiever.add("Hey Facebook Family: I am earning more MyLynel medals and have shared them 100 times!");
		desc_socialAchiever.add("I wanted 5 of my friends to know about MyLynel!");
		desc_socialAchiever.add("I told 10 of my friends about MyLynel!");
		desc_socialAchiever.add("I wanted 25 of my friends to know about MyLynel!");
		desc_socialAchiever.add("I wanted 50 of my friends to know about MyLynel!");
				
		desc_liveAchievements = new ArrayList<String>();
		desc_liveAchievements.add("I used MyLynel for 10 successful transfers into real-life conversations!");
		desc_liveAchievements.add("I used MyLynel for 50 successful transfers into real-life conversations!");
		desc_liveAchievements.add("I used MyLynel for 100 successful transfers into real-life conversations!");
		
		desc_practiceAchievements = new ArrayList<String>();
		desc_practiceAchievements.add("I completed 10 session using MyLynel for practicing techniques!");
		desc_practiceAchievements.add("I completed 50 session using MyLynel for practicing techniques!");
		desc_practiceAchievements.add("I completed 100 session using MyLynel for practicing techniques!");
		desc_practiceAchievements.add("I completed 200 session using MyLynel for practicing techniques!");
		
		desc_packsAchiever = new ArrayList<String>();
		desc_packsAchiever.add("I finished 10 therapy packs using MyLynel for practicing techniques!");
		desc_packsAchiever.add("I finished 20 therapy packs using MyLynel for practicing techniques!");
		desc_packsAchiever.add("I finished 40 therapy packs using MyLynel for practicing techniques!");
		
		desc_othersAchiever = new ArrayList<String>();
		desc_othersAchiever.add("I wrote a review for MyLynel!");
		desc_othersAchiever.add("I set a daily reminder to practice with MyLynel!");
		
		liveSessionsArray = new ArrayList<String>();
		liveSessionsArray.add("0");
		liveSessionsArray.add("0");
		liveSessionsArray.add("0");
		
		practiceSessionsArray = new ArrayList<String>();
		practiceSessionsArray.add("0");
		practiceSessionsArray.add("0");
		practiceSessionsArray.add("0");
		practiceSessionsArray.add("0");
	}

	public void liveSessionCalc() 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// A missing key reads as 0, which meets no threshold.
		int val  = prefs.getInt("GLOBALRECORDINGCOUNTLIVE",0);
		int totalLiveSessionNumber = 0;
		if(val != 0)
			totalLiveSessionNumber = val;
		
		// Thresholds 10, 50 and 100 are checked independently. For example, 57 sets indexes 0 and
		// 1 and leaves index 2 at "0".
		if((totalLiveSessionNumber >= 10) && (totalLiveSessionNumber != 0))
		{
			liveSessionsArray.set(0,"1");
		}
		if((totalLiveSessionNumber >= 50) && (totalLiveSessionNumber != 0))
		{
			liveSessionsArray.set(1,"1");
		}
		if((totalLiveSessionNumber >= 100) && (totalLiveSessionNumber != 0))
		{
			liveSessionsArray.set(2,"1");
		}
	}

	public void practiceSessionCalc() 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		int val  = prefs.getInt("GLOBALRECORDINGCOUNTPRACTICE", 0);
		int totalPracticeSessionNumber = 0;
		if(val != 0)
			totalPracticeSessionNumber = val;
		
		// Thresholds 10, 50, 100 and 200; a count of 120 sets indexes 0, 1 and 2.
		if((totalPracticeSessionNumber >= 10) && (totalPracticeSessionNumber != 0))
		{
			practiceSessionsArray.set(0,"1");
		}
		if((totalPracticeSessionNumber >= 50) && (totalPracticeSessionNumber != 0))
		{
			practiceSessionsArray.set(1,"1");
		}
		if((totalPracticeSessionNumber >= 100) && (totalPracticeSessionNumber != 0))
		{
			practiceSessionsArray.set(2,"1");
		}
		if((totalPracticeSessionNumber >= 200) && (totalPracticeSessionNumber != 0))
		{
			practiceSessionsArray.set(3,"1");
		}
	}

	/**
	 * The first call creates the instance with its context; later calls return that same instance
	 * and ignore their argument.
	 */
	public static MedalCalculation getSharedInstance(Context _context) {
		if (sharedInstance == null) {
			sharedInstance = new MedalCalculation(_context);
		}
		return sharedInstance;
	}
	
	public void packsBoughtCalc()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		int packsBoughtCount = prefs.getInt("TOTALPACKS",0);
		if(packsBoughtCount != 0)
		{
			// Thresholds 10, 20 and 40; for example, 25 packs sets indexes 0 and 1.
			if(packsBoughtCount >= 10)
				packsBoughtArray.set(0,"1");
			if(packsBoughtCount >= 20)
				packsBoughtArray.set(1,"1");
			if(packsBoughtCount >= 40)
				packsBoughtArray.set(2,"1");
		}
	}

	
	/**
	 * The post count comes from the caller, while the referral count is read from REFERFRIENDS.
	 * For example, 30 posts and 7 referrals set slots 0, 1, 2 and 5.
	 */
	public void checkFBPostCount(int FBPostCount) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		int TellGlobalCount = prefs.getInt("REFERFRIENDS",0);
		int TellFrndCount = 0;
		
		if(TellGlobalCount != 0)
		{
			TellFrndCount = TellGlobalCount;
		}
		
		if(FBPostCount >= 5)
		{
			socialCountArray[0] = "1";
		}
		
		if(FBPostCount >= 10)
		{
			socialCountArray[1] = "1";
		}
		
		if(FBPostCount >= 25)
		{
			socialCountArray[2] = "1";
		}
		
		if(FBPostCount >= 50)
		{
			socialCountArray[3] = "1";
		}
		
		if(FBPostCount >= 100)
		{
			socialCountArray[4] = "1";
		}
		
		if(TellFrndCount >= 5)
		{
			socialCountArray[5] = "1";
		}
		
		if(TellFrndCount >= 10)
		{
			socialCountArray[6] = "1";
		}
		
		if(TellFrndCount >= 25)
		{
			socialCountArray[7] = "1";
		}
		
		if(TellFrndCount >= 50)
		{
			socialCountArray[8] = "1";
		}
	}
	
	public int calculateTotalNumberOfMedalsWon() 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		int totalMedalsWon = 0;
		
		//For Minutes
		long totalMinutes = prefs.getLong("TOTALMINUTES", 0);
			
		// Any nonzero total of minutes adds exactly one medal; this medal has no flag list of its
		// own.
		if(totalMinutes!=0)		totalMedalsWon += 1;

		int FBPostCount = 0;
		int fbGlobalCount = prefs.getInt("globalFBPostCount", 0);
		if(fbGlobalCount != 0)
			FBPostCount = fbGlobalCount;

		// The social flags are refreshed here from globalFBPostCount, so callers do not need to
		// call checkFBPostCount before counting.
		checkFBPostCount(FBPostCount);
		
		for(int i=0; i<socialCountArray.length; i++)
		{
			String flag = socialCountArray[i];
			// Null slots are thresholds never reached and are skipped.
			if(flag != null)
			{
				if(Integer.parseInt(flag) == 1)
				{
					totalMedalsWon++;
				}
			}
		}
		
		for(int i=0; i<othersArray.size(); i++)
		{
			String otherKey = othersArray.get(i);
			// A key that was never stored reads as false.
			boolean otherEarned = prefs.getBoolean(otherKey, false);
			
			if(otherEarned==true)
			{
				totalMedalsWon += 1;
			}
		}
		
		// These three lists reflect only the last calc calls. With every flag set, the total is 1
		// + 9 + 2 + 3 + 3 + 4 = 22.
		for(int i=0; i<packsBoughtArray.size(); i++)
		{
			if(Integer.parseInt(packsBoughtArray.get(i)) == 1)
				totalMedalsWon += 1;
		}
		
		for(int i=0; i<liveSessionsArray.size(); i++)
		{
			if(Integer.parseInt(liveSessionsArray.get(i)) == 1)
				totalMedalsWon += 1;
		}
		
		for(int i=0; i<practiceSessionsArray.size(); i++)
		{
			if(Integer.parseInt(practiceSessionsArray.get(i)) == 1)
				totalMedalsWon += 1;
		}
		return totalMedalsWon;
	}
}

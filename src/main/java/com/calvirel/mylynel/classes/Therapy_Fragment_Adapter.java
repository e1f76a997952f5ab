/*
 * Reuses the parent adapter's page count and titles for the given folder and only changes the type
 * of page it creates.
 */
package com.calvirel.mylynel.classes;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calvirel.mylynel.TherapyPageFragment;

import java.io.File;

/**
 * One TherapyPageFragment per session folder of the practice folder, titled with the folder's name.
 */
public class Therapy_Fragment_Adapter extends Result_Live_FragmentAdapter {

	public Therapy_Fragment_Adapter(FragmentManager fm, File dir) {
		super(fm, dir);
	}

	@Override
	public Fragment getItem(int position) {
		// The page title doubles as the folder name handed to the page, so titles and pages match
		// by position.
		return TherapyPageFragment.newInstance(getPageTitle(position).toString());
	}
}

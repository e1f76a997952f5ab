/*
 * Holds three protected fields for a subclass to assign and use; this class sets and reads none of
 * them, so they stay null until the subclass fills them.
 */
package com.calvirel.mylynel.classes;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;

/**
 * Results_Live's base: the live sessions' adapter, pager and indicator, assigned by the subclass.
 */
public class BaseActivityViewPager extends FragmentActivity {

	protected Result_Live_FragmentAdapter mAdapter;
	protected ViewPager mPager;
	protected PageIndicator mIndicator;
}

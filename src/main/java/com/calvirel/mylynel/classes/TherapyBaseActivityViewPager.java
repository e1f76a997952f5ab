/*
 * Base activity that only declares the adapter, pager and page indicator fields for subclasses to
 * set up and use; it adds no behaviour.
 */
package com.calvirel.mylynel.classes;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;

import java.util.Random;

public class TherapyBaseActivityViewPager extends FragmentActivity {

    private static final Random RANDOM = new Random();
                                                          
    
    protected Therapy_Fragment_Adapter mAdapter;
    protected ViewPager mPager;
    protected PageIndicator mIndicator;
}

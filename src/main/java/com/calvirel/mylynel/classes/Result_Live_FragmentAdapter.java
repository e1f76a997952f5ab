/*
 * Pager adapter with one page per subdirectory of the given folder. Each page gets a
 * LiveViewPageFragment built from the directory name, and the same name is the page title. The
 * page count starts as the number of directories and can be changed with setCount.
 */
package com.calvirel.mylynel.classes;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.viewpagerindicator.IconPagerAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class Result_Live_FragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private File path;
    /**
     * These values are set in the constructor from a listing filtered to directories.
     */
    private File[] files;
    private String[] CONTENT;
    private int mCount;

    @SuppressLint("SdCardPath")
	public Result_Live_FragmentAdapter(FragmentManager fm, File dir) {
        super(fm);
        path = dir;
        FileFilter fileFilter = new FileFilter() {
             public boolean accept(File file) {
                 return file.isDirectory();
              }
           };
         // listFiles gives no guaranteed order, so the pages follow the order it returns.
         files = path.listFiles(fileFilter);
         // a missing folder holds no session
         if (files == null)
             files = new File[0];
         CONTENT = new  String[files.length];
         mCount = CONTENT.length;
         
        Log.i("fileLength", String.valueOf(files.length));
        ArrayList<String> names = new ArrayList<String>();
        for(int i=0;i<files.length;i++)
        {
        	names.add(files[i].getName());
        }
        
        for(int i=0;i<names.size();i++)
        {
            CONTENT[i] = names.get(i);    
        }
    }

    @Override
    public Fragment getItem(int position)
    {
        // The index wraps: with 3 directories, position 4 uses name 1.
        return LiveViewPageFragment.newInstance(CONTENT[position % CONTENT.length]);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT[position % CONTENT.length];
    }

	@Override
	public int getIconResId(int index) {
		// No icons; returns 0 for each page.
		return 0;
	}

    /**
     * Values outside 1 to 10 are ignored; a count above the directory count repeats names through
     * the wrap in getItem.
     */
    public void setCount(int count) {
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}

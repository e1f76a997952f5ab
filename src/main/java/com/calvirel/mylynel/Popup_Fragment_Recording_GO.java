/*
 * Shows a popup listing the gentle-onsets words from resources, each paired with a check mark
 * value from checkMarkArray, above a text with itemsTotal. A tapped word's title, view and
 * position are forwarded to the OnListItemClickInterface callback. itemsTotal and checkMarkArray
 * are written to the saved state and read back in onCreateView, so a rebuilt fragment shows the
 * same items.
 */
package com.calvirel.mylynel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirel.mylynel.classes.Gentle_popup_MenuAdapter;
import com.calvirel.mylynel.classes.Gentle_popup_MenuItemModel;
import com.calvirel.mylynel.interfaces.OnListItemClickInterface;

import java.util.ArrayList;

/**
 * The fragment takes its callback through the constructor. The system rebuilds it through the
 * no-argument constructor; it then restores its items from the saved state and the screen that
 * shows it sets the callback again.
 */
@SuppressLint("ValidFragment")
public class Popup_Fragment_Recording_GO  extends Fragment
{
	
	public String itemsTotal;
	/**
	 * Entry i belongs to word i of gentle_words_list, so it needs at least as many entries as that
	 * array.
	 */
	public ArrayList<Integer> checkMarkArray;
    ListView wordsListview;
    TextView recorded_items_tv;
    
    /**
     * Used only when a list item is clicked, so it has to be set by then, through the constructor
     * or setCallback.
     */
    private OnListItemClickInterface mCallback = null;
	
	public Popup_Fragment_Recording_GO( OnListItemClickInterface callback) 
	{
		mCallback = callback;
	}

	public Popup_Fragment_Recording_GO()
	{
	}

	void setCallback(OnListItemClickInterface callback)
	{
		mCallback = callback;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("itemsTotal", itemsTotal);
		outState.putIntegerArrayList("checkMarkArray", checkMarkArray);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.popup_fragment_recording_gentleonsets, container, false);
		// Saved values overwrite whatever the caller set on the fields, so after a rebuild the
		// saved state wins.
		if(savedInstanceState != null)
		{
			itemsTotal = savedInstanceState.getString("itemsTotal");
			checkMarkArray = savedInstanceState.getIntegerArrayList("checkMarkArray");
		}
		wordsListview = (ListView)rootView.findViewById(R.id.wordListview);
		recorded_items_tv = (TextView)rootView.findViewById(R.id.recorded_items_tv);
		// A null itemsTotal shows as empty text.
		recorded_items_tv.setText(itemsTotal);
		ImageButton closeBtn = (ImageButton)rootView.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				dismiss();
			}
		});
		
		wordsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		    @Override
		    public void onItemClick(AdapterView<?> adapter,View view, int position, long arg) 
		    {
		    	Gentle_popup_MenuItemModel nItemModel = (Gentle_popup_MenuItemModel)wordsListview.getItemAtPosition(position);
		        // The callback receives the word title, not the model object.
		        mCallback.onListItemClick(nItemModel.title,view,position);
		    }
		});
		
		_initMenu_right();
		return rootView;
	}
	
	public void dismiss() 
	{
        FragmentManager fm = getFragmentManager();
        // With an empty back stack nothing is popped, so the popup stays on screen.
        if (fm.getBackStackEntryCount() > 0) 
        {
      	    fm.popBackStack();
        }
	}
	
	private void _initMenu_right() 
	{
		Gentle_popup_MenuAdapter mAdapter_right = new Gentle_popup_MenuAdapter(getActivity());
		String[] menuItems = getResources().getStringArray(R.array.gentle_words_list);
		Gentle_popup_MenuItemModel mItem;
		for(int i =0; i<menuItems.length; i++)
		{
			// A null or shorter checkMarkArray makes this throw, so the caller must fill it before
			// the view is created.
			mItem = new Gentle_popup_MenuItemModel(menuItems[i], checkMarkArray.get(i));
			mAdapter_right.addItem(mItem);
		}
		wordsListview.setAdapter(mAdapter_right);
	}
}

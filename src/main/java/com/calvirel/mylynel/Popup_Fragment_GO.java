/*
 * Shows a results popup for a gentle-onsets session: an aggregated score, the number of items
 * attempted and a list of word and score pairs. The caller fills Aitem, Ascore, listOfWords and
 * listOfScores before the view is created, since onCreateView reads them once. Closing pops the
 * back stack.
 */
package com.calvirel.mylynel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirel.mylynel.classes.popup_MenuAdapter;
import com.calvirel.mylynel.classes.popup_MenuItemModel;

import java.util.ArrayList;
import java.util.List;

public class Popup_Fragment_GO extends Fragment
{
	
	public String Aitem;
	public String Ascore;
	
	/**
	 * Index-aligned with listOfScores; listOfScores needs at least as many entries, or building
	 * the list throws.
	 */
	public List<String> listOfWords = new ArrayList<String>();
    public List<String> listOfScores  = new ArrayList<String>();  
	
    TextView aggregated_scoreTV;
    TextView totalItems_TV;
    ListView wordsListview;
	
	public Popup_Fragment_GO() 
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.popup_fragment_gentleonsets, container, false);
		
		aggregated_scoreTV = (TextView)rootView.findViewById(R.id.aggre_tv);
		totalItems_TV = (TextView)rootView.findViewById(R.id.totalItems_tv);
		
		// A null Ascore or Aitem shows as the text "null".
		aggregated_scoreTV.setText("Aggregated Score: "+Ascore);
		totalItems_TV.setText("Items Attempted: "+Aitem);
		
		ImageButton closeBtn = (ImageButton)rootView.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() 
			{
							@Override
							public void onClick(View view) {
								dismiss();
							}
			});
		
		wordsListview = (ListView)rootView.findViewById(R.id.wordListview);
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
		popup_MenuAdapter mAdapter_right = new popup_MenuAdapter(getActivity());
		popup_MenuItemModel mItem;
		for(int i=0; i< listOfWords.size();i++)
		{
			mItem = new popup_MenuItemModel(listOfWords.get(i) ,listOfScores.get(i));
			mAdapter_right.addItem(mItem);
		}
		wordsListview.setAdapter(mAdapter_right);
	}
}

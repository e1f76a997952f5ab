/*
 * Array adapter that shows each Tech_MenuItemModel title in an inflated row and colours the title
 * text by row position when the row is first inflated.
 */
package com.calvirel.mylynel.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvirel.mylynel.R;

public class Techniques_Menu_Adapter extends ArrayAdapter<Tech_MenuItemModel> {

	public Techniques_Menu_Adapter(Context context)
	{
		// Passes resource 0 because getView inflates its own row layout.
		super(context,0);
	}
	
	public void addItem(String drawerItem, String drawerDescription, int iconRes) {
        // Only the title is kept; the description and icon are dropped.
        add(new Tech_MenuItemModel(drawerItem));
    }
	
	public void addItem(Tech_MenuItemModel item) {
        add(item);
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        Tech_MenuItemModel listItem = getItem(position);

        View viewToUse = convertView;
        
        // Colours are set only here, so a recycled row keeps the colour of the position it was
        // inflated for.
        if (viewToUse == null) {
            viewToUse = LayoutInflater.from(getContext()).inflate(R.layout.techniques_list_row, null);

            final TextView title = (TextView) viewToUse.findViewById(R.id.menurow_title);
            // Positions 0 to 9 each get a fixed colour; later positions keep the layout's text
            // colour.
            if(position==0)
            	title.setTextColor(Color.rgb(192, 253, 253)); 
            if(position==1)
            	title.setTextColor(Color.rgb(107, 254, 255)); 
            if(position==2)
            	title.setTextColor(Color.rgb(0, 211, 212)); 
            
            if(position==3)
            	title.setTextColor(Color.rgb(255, 204, 179)); 
            if(position==4)
            	title.setTextColor(Color.rgb(255, 126, 62)); 
            if(position==5)
            	title.setTextColor(Color.rgb(244, 94, 20)); 
            if(position==6)
            	title.setTextColor(Color.rgb(193, 64, 0)); 
            
            if(position==7)
            	title.setTextColor(Color.rgb(168, 255, 188)); 
            if(position==8)
            	title.setTextColor(Color.rgb(24, 246, 75)); 
            if(position==9)
            	title.setTextColor(Color.rgb(22, 187, 60)); 
            viewToUse.setTag(new ViewHolder(title));
        } 
        if (viewToUse != null) {
            Object tag = viewToUse.getTag();
            // A convertView without a ViewHolder tag leaves holder null, and the text is then not
            // set.
            if (tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            }
        }

        if (listItem != null && holder != null) {
            if (holder.title != null) {
                holder.title.setText(listItem.title);
            }
            
        }
        
        return viewToUse;
    }
	
	/**
	 * Caches the title view so reused rows skip findViewById.
	 */
	public static class ViewHolder {

	    public final TextView title;

	    public ViewHolder(TextView title) {
	        this.title = title;
	      }
	}
	
	
}

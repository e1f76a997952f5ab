/*
 * An ArrayAdapter that draws Packs_MenuItemModel rows either as bold header rows or as pack rows
 * with a title, a grey subtitle and a buy button. Two view types keep header and pack layouts from
 * being recycled into each other. getView inflates a layout and tags it with a ViewHolder only
 * when no recycled view is passed in; otherwise it reads the holder back from the tag. Clicks on
 * any buy button are forwarded to the PackInterface callback along with the clicked view.
 */
package com.calvirel.mylynel.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvirel.mylynel.R;
import com.calvirel.mylynel.interfaces.PackInterface;

public class Packs_Menu_Adapter extends ArrayAdapter<Packs_MenuItemModel> {

	private Context _context;
	private PackInterface mCallback = null;
	
	public static class ViewHolder {
		public final TextView title;
		public final TextView subTitle;
		public final ImageButton buyButton;
	
		public ViewHolder(TextView title, TextView subTitle, ImageButton buyButton) {
			this.title = title;
			this.subTitle = subTitle;
			this.buyButton = buyButton;
		}
		
		public ViewHolder(TextView title) {
			this.title = title;
			this.subTitle = null;
			this.buyButton = null;			
		}
	}
	
	public Packs_Menu_Adapter(Context context, PackInterface callback) {
		super(context, 0);
		this._context = context;
		this.mCallback = callback;
	}

	public void addHeader(String title) {
		add(new Packs_MenuItemModel(title, true));
	}

	/**
	 * Adds a non-header row that is not bought.
	 */
	public void addItem(String title, String subtitle, String packID,int visi, int icon) {
		add(new Packs_MenuItemModel(title, subtitle, packID,visi, false));
	}
	
	public void addItem(Packs_MenuItemModel itemModel) {
		add(itemModel);
	}
	
	@Override
	public int getViewTypeCount() {
		// This must match the two values returned by getItemViewType, since the list hands back
		// recycled views only of the same type.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is a header row and type 1 is a pack row.
		return getItem(position).isHeader ? 0 : 1;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return !getItem(position).isHeader;
	}
	
	/**
	 * One listener is shared by all buy buttons; the callback gets only the clicked button view,
	 * not the row position or the item.
	 */
	private View.OnClickListener mBuyButtonClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			mCallback.buyPack(v);
		}
	};
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent)
	{
		ViewHolder holder = null;
		Packs_MenuItemModel item = getItem(position);
		
		if (convertView == null) 
		{
			int layout = R.layout.pack_techniques_listrow;
			if (item.isHeader) 
			{
				layout = R.layout.ns_menu_row_header;
			}
			convertView = LayoutInflater.from(getContext()).inflate(layout, null);
			
			if (item.isHeader) 
			{
				TextView itemTitle = (TextView) convertView.findViewById(R.id.menurow_title);
				itemTitle.setTypeface(null, Typeface.BOLD);
				holder = new ViewHolder(itemTitle);
				convertView.setTag(holder);
			} 
			else 
			{
				TextView iTitle = (TextView) convertView.findViewById(R.id.menurow_title);
				TextView iSubtitle = (TextView) convertView.findViewById(R.id.menurow_subtitle);
				ImageButton buyButton = (ImageButton) convertView.findViewById(R.id.post_btn);
				iTitle.setTypeface(null, Typeface.BOLD);
				if(item.buyVisibility == 0)
				{
					buyButton.setVisibility(View.GONE);
				}
				else
					buyButton.setVisibility(View.VISIBLE);
				buyButton.setOnClickListener(mBuyButtonClickListener);
				holder = new ViewHolder(iTitle, iSubtitle, buyButton);
				convertView.setTag(holder);
			}
		}
	
		// A null holder here means convertView was recycled; its tag holds the ViewHolder created
		// when it was first inflated.
		if (holder == null && convertView != null) 
		{
			Object tagHolder = convertView.getTag();
			if (tagHolder instanceof ViewHolder)
			{
				holder = (ViewHolder) tagHolder;
				
			}
			
		}
		if ((item != null) && (holder != null)) 
		{
			if (item.isHeader) 
			{
				if (holder.title != null) 
				{
					holder.title.setText(item.title);
					holder.title.setTypeface(null, Typeface.BOLD);
				}
			} 
			else 
			{
				if (holder.title != null) 
				{
					holder.title.setText(item.title);
				}
				
				if (holder.subTitle != null) 
				{
					holder.subTitle.setText(item.Subtitle);
					holder.subTitle.setTextColor(_context.getResources().getColor(R.color.LightGreyColor));
				}	
			}
		}
		
		// The button state is worked out again on every bind because a recycled row keeps its
		// earlier state. Bought is checked first, so an item with ifBought true and buyVisibility
		// 0 still shows the button, with the tick image.
		if((!item.isHeader) && (holder.buyButton != null))
		{
			if(item.ifBought)
			{
				holder.buyButton.setVisibility(View.VISIBLE);
				// The tick drawable is looked up by name at run time through the package's
				// resources.
				holder.buyButton.setImageResource(_context.getResources().getIdentifier("icon_tick", "drawable", _context.getPackageName()));
			}
			else if(item.buyVisibility == 0)
			{
				holder.buyButton.setVisibility(View.GONE);
			}
			else
			{
				holder.buyButton.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
}

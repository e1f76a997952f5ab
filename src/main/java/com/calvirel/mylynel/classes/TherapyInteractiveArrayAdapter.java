/*
 * List adapter that shows each LiveModel's name and date in a row and, when the button value is
 * "EDIT", a delete button per row. A click removes the row's model from the list, deletes the
 * folder of the same name under the practice folder in the app files directory along with its
 * files, and refreshes the view. The button's tag is set to the current model on every getView
 * call, so a recycled row removes the entry it now shows.
 */
package com.calvirel.mylynel.classes;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvirel.mylynel.R;

import java.io.File;
import java.util.List;

public class TherapyInteractiveArrayAdapter extends ArrayAdapter<LiveModel> {

	  private final Activity context;
	  private final List<LiveModel> list;
	  private final String buttonValue;
	  
	  String filePath;
	  String folder = "practice";
	  static class ViewHolder {
	    protected TextView subtext;
		protected TextView text; 
	    protected ImageButton btn;
	  }

	  public TherapyInteractiveArrayAdapter(Activity context, List<LiveModel> list,String val) {
	    super(context, R.layout.live_delete_list_row, list);
	    this.context = context;
	    this.list = list;
	    this.buttonValue= val;
	  }

	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
	    View view = null;
	    if (convertView == null) {
	      LayoutInflater inflator = context.getLayoutInflater();
	      view = inflator.inflate(R.layout.live_delete_list_row, null);
	      // Stored in a field that the click handler reads at click time.
	      filePath = context.getFilesDir().getAbsolutePath();
	    
	      // Configure view holder
	      final ViewHolder viewHolder = new ViewHolder();
	      viewHolder.text = (TextView) view.findViewById(R.id.label);
	      viewHolder.subtext = (TextView) view.findViewById(R.id.sublabel);
	      viewHolder.btn = (ImageButton) view.findViewById(R.id.edit_btn);
	      
	      // The colour cycles with position mod 3: positions 0, 3 and 6 get the first colour, and
	      // 1 and 4 the second. It is set only at inflation, so recycled rows keep it.
	      if(position%3==0)
	    	  viewHolder.text.setTextColor(Color.rgb(0, 211, 212));
	      else if(position%3==1)
	        viewHolder.text.setTextColor(Color.rgb(255, 126, 62)); 
	      else
	        viewHolder.text.setTextColor(Color.rgb(1, 128, 0));
	      
	      if("EDIT".equals(buttonValue))
	    	  viewHolder.btn.setVisibility(View.VISIBLE);
	      else
	    	  viewHolder.btn.setVisibility(View.GONE);
	      
	      viewHolder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the tagged object, not by position, so it still matches after
					// earlier deletions shift positions.
					list.remove((LiveModel)viewHolder.btn.getTag());
					String filenameDel = viewHolder.text.getText().toString();
					
					File root = new File(filePath+"/"+folder);
					File[] dir = root.listFiles();
					// With no practice folder or an empty one, only the list entry is removed.
					if (dir == null || dir.length == 0){}
					else
					{
					for (int i = 0; i < dir.length; i++) {
						String folderName = dir[i].getName();
						if(folderName.equals(filenameDel))
						{
						File del=new File(root, dir[i].getName());
					    if (del.isDirectory())
					       {
					         // Direct children go first because File.delete removes a directory
					         // only when it is empty.
					         String[] children = del.list();
					           for (int j = 0; j < children.length; j++)
					        		{
					               new File(del, children[j]).delete();
					        		} 
					        }
					    del.delete();
						}
					}
					}
					notifyDataSetChanged();
				}
		 });
	      
	      view.setTag(viewHolder);
	      viewHolder.btn.setTag(list.get(position));
	    } else {
	      view = convertView;
	      ((ViewHolder) view.getTag()).btn.setTag(list.get(position));
	    }
	    ViewHolder holder = (ViewHolder) view.getTag();
	    holder.text.setText(list.get(position).getName());
	    holder.subtext.setText(list.get(position).getDate());
	    return view;
	  }

	  @Override
	  public int getCount(){
		  return list.size();
	  }
	  @Override
	  
      public long getItemId(int position){
		  // The id is the position, so ids shift when a row is deleted.
		  return position;
	  }
	  
       public LiveModel getItem(int position){
		  return list == null ? null : list.get(position);
	  }
}

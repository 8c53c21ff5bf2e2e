/*
 * Shows the home grid of six entries, each pairing an icon from mActivityIcons with a title from
 * the mActivitiyTitles string array, and starts the matching screen when one is tapped.
 * AppsAdapter builds the cells from both arrays by position, and MainListener maps the same
 * position to an activity through the NUMBER_LIST to ABOUT constants. The icon order, the title
 * array order and those constants must therefore all agree. On first launch it also shows the
 * notes dialog once.
 */
package com.zalvazo.firewall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvazo.firewall.firewall.FirewallSettings;
import com.zalvazo.firewall.provider.Parameter;
import com.zalvazo.firewall.sceneMode.SceneMode;

public class Main extends Activity {
	public static final boolean DEBUG = true;
	private static final int NUMBER_LIST = 0;
	private static final int BLOCKED_RECORD = 1;
	private static final int SCENES = 2;
	
	private static final int SETTINGS = 3;
	
	private static final int COMMENTS = 4;
	
	private static final int ABOUT = 5;
	 private String[] mActivitiyTitles;
	 /**
	  * Holds six entries, while getCount uses the title array's length, so that array must not be
	  * longer or getView indexes past the end of this one.
	  */
	 private Integer[] mActivityIcons = {R.drawable.number_list,R.drawable.blocked_record,R.drawable.scenes,R.drawable.settings,R.drawable.comments,R.drawable.about};
    	Context context;
        GridView mGrid;
        View view;
        ImageView mImageView;
        TextView mMessage;
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mActivitiyTitles = getResources().getStringArray(R.array.mActivitiyTitles);
        this.setContentView(R.layout.main);  
        mGrid = (GridView) findViewById(R.id.Grid);
        // AppsAdapter's inflater field reads context when the adapter is constructed, so context
        // must be assigned before this line.
        mGrid.setAdapter(new AppsAdapter()); 
        mGrid.setOnItemClickListener(new MainListener());
		mGrid.setOnItemSelectedListener(new MainItemSelectedListener());
		
		//show the notes once, then turn them off
		if("1".equals(Parameter.getShowNotes(context))){
			// Only the exact string "1" triggers this; storing "0" through Parameter keeps later
			// launches from showing the notes again.
			Notes.getNotes(context).show();
			Parameter.setShowNotes(context,"0");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	 public class AppsAdapter extends BaseAdapter {
	        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        public final int getCount() {
	        	
	            return mActivitiyTitles.length;
	        }

	        /**
	         * Both the item and its id are just the position, which MainListener uses to pick the
	         * screen.
	         */
	        public final Object getItem(int position) {
	            
	            return position;
	        }

	        public final long getItemId(int position) {
	            return position;
	        }

	        /**
	         * Reuses recycled cells: a new cell is inflated and its child views cached in a
	         * ViewHolder tag once, and later calls only fetch the holder and rebind the icon and
	         * title for the position.
	         */
	        public View getView(int positon, View convertView, ViewGroup parent) {
	            
	        	 ViewHolder holder;
	            
	            // Check the convertView
	            if (convertView == null) {
	                convertView = inflater.inflate(R.layout.main_element, null);            

	                holder = new ViewHolder();
	                holder.logo = (ImageView) convertView.findViewById(R.id.other_stream_icon);
	                holder.title = (TextView) convertView.findViewById(R.id.message);
	                
	                convertView.setTag(holder);
	            } else {

	                holder = (ViewHolder) convertView.getTag();
	            }
	            
	            holder.logo.setImageResource(mActivityIcons[positon]);
	            holder.title.setText(mActivitiyTitles[positon]);
                
	            return convertView;
	        }
	    }
	 class ViewHolder {
	        ImageView logo;
	        TextView title;
	    }
	    public class MainItemSelectedListener implements AdapterView.OnItemSelectedListener
	    {
	    	public void onItemSelected(AdapterView parent, View v, int position, long id)
	    	{
	    		switch(position)
	    		{
	    		}
	    	}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		}
	    public class MainListener implements AdapterView.OnItemClickListener
	    {
			/**
			 * Example: tapping the third cell gives position 2 (SCENES) and opens SceneMode;
			 * positions outside 0 to 5 start nothing.
			 */
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				switch(position){
				case NUMBER_LIST:
					Main.this.startActivity(new Intent(Main.this.context,NumberList.class));
					break;
				case BLOCKED_RECORD:
					Main.this.startActivity(new Intent(Main.this.context,BlockedRecord.class));
					break;
				case SCENES:
					Main.this.startActivity(new Intent(Main.this.context,SceneMode.class));
					break;
				case SETTINGS:
					Main.this.startActivity(new Intent(Main.this.context,FirewallSettings.class));
					break;
				case COMMENTS:
					Main.this.startActivity(new Intent(Main.this.context,SubmitComments.class));
					break;
				case ABOUT:
					Main.this.startActivity(new Intent(Main.this.context,AboutDialog.class));
					break;	
					default:			
				}
			}
	    }
}

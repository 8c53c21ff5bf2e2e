/*
 * Shows the white-list numbers from WhiteListColumns in a list under a header row, and offers four
 * menu routes for adding numbers: typing one into a dialog, or opening the call log, SMS
 * conversation or contact list screens. The activity owns the query cursor from onCreate until
 * onDestroy. The inner adapter binds each cursor row to its number, location and contact name.
 * Tapping a row hands that row's id and number to WhiteListEditDialog, which is where a number is
 * removed.
 */
package com.zalvazo.firewall.firewall;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.call.RecentCallsListActivity;
import com.zalvazo.firewall.incomingCallService.GetLocationFromDatabase;
import com.zalvazo.firewall.provider.WhiteListColumns;
import com.zalvazo.firewall.sms.ConversationList;
import com.zalvazo.firewall.utils.ContactInfo;
import com.zalvazo.firewall.utils.NumberProcess;

import java.io.IOException;

public class WhiteList extends ListActivity {
	
	/**
	 * Cursor over the white-list rows, which the adapter reads for each row's id and number.
	 */
	Cursor mCursor;
	WhiteListAdapter mAdapter;
	String mNumber;
	/**
	 * Id of the manual-entry item, while the other three items use the literal ids 1 to 3,
	 * matched by the same literals in onOptionsItemSelected.
	 */
	static final int MENU_ITEM_ADD_WHITE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCursor = WhiteListColumns.getQueryCursor(this);
		mAdapter = new WhiteListAdapter(this, mCursor);
		LayoutInflater inflater = LayoutInflater.from(this);   
		View view = inflater.inflate(R.layout.white_list_header_view, null);
		// The header is added before setListAdapter because ListView expects header views to be in
		// place before an adapter is set.
		getListView().addHeaderView(view);
		setListAdapter(mAdapter);
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(Menu.NONE, MENU_ITEM_ADD_WHITE, 0, R.string.add_white_number).setIcon(
                R.drawable.input);
		menu.add(Menu.NONE, 1, 0, R.string.add_white_from_call_log).setIcon(
                R.drawable.ic_tab_selected_recent);
		menu.add(Menu.NONE, 2, 0, R.string.add_white_from_sms_log).setIcon(
                R.drawable.sms_log);
		menu.add(Menu.NONE, 3, 0, R.string.add_white_from_contact).setIcon(
                R.drawable.contact_list); 
		return true;
    }
	
	@Override
	public void onResume() {
	    super.onResume();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed here, at the end of the activity's life, because the adapter
		// has read from it until now.
		mCursor.close();
	}

	
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case MENU_ITEM_ADD_WHITE:{
				LayoutInflater factory = LayoutInflater.from(this);
	            final View textEntryView = factory.inflate(R.layout.input_white_number, null);
	            final EditText whiteNumberView = (EditText)textEntryView.findViewById(R.id.white_number);
	            AlertDialog dlg = new AlertDialog.Builder(this)
	            .setIcon(R.drawable.icon)
	            .setTitle(R.string.input_white_number)
	            .setView(textEntryView)
	            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	                // The text is passed exactly as typed, with no trimming in this code, and
	                // every manually entered number is stored with BlockType(3).
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	BlockType bt = new BlockType(BlockType.BLOCKTYPE_CALL_SMS);
		        		WhiteListColumns.addWhiteList(WhiteList.this,whiteNumberView.getText().toString(),bt);	
	                }
	            })
	            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                }
	            })
	            .create();
	            dlg.show();
				break;
			}
	        // Cases 1 to 3 only start other activities, so nothing is added to the list from this
	        // method for them.
	        case 1: {
	            startActivity(new Intent(this, RecentCallsListActivity.class));
	            break;
	        }
	        case 2: {
	        	startActivity(new Intent(this, ConversationList.class));
	            break;
	        }
	        case 3: {
	        	startActivity(new Intent(this, ContactList.class));
	        	break;
	        }
		}
		
	
		// Every branch, including an unmatched id, ends by returning the superclass result rather
		// than true.
		return super.onOptionsItemSelected(item);
		
    }
	
	/**
	 * Binds white-list cursor rows to white_number_list row views. newView only inflates a row,
	 * and bindView repeats the location and contact lookups each time a row is bound.
	 */
	private class WhiteListAdapter extends CursorAdapter {	
		private LayoutInflater mInflater;

		public WhiteListAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}
	    @Override
	    public View newView(Context context, Cursor c, ViewGroup parent) {
	    	View view = mInflater.inflate(R.layout.white_number_list, null);
	    	return view;
	    }
	    
	    @Override
	    public void bindView(View view, Context context, final Cursor c) {
	    	// The id and phone values are final so that the click listener below can capture this
	    	// row's values after the cursor has moved to other rows.
	    	final int id = c.getInt(WhiteListColumns.WHITELIST_ID_INDEX);
	    	final String phone = c.getString(WhiteListColumns.WHITELIST_PHONE_INDEX);
	    	final Context lineContext = context;
			// A new holder is built on every bind and is never attached to the view, so each bind
			// repeats the findViewById calls.
			ViewHolder holder = new ViewHolder();
			holder.text=(TextView)view.findViewById(R.id.text);
			holder.location=(TextView)view.findViewById(R.id.location);
			holder.intercept_type=(TextView)view.findViewById(R.id.intercept_type);
			holder.name =  (TextView)view.findViewById(R.id.name);
			holder.text.setText(phone);
			// The location starts empty, so if the lookup throws an IOException the row shows a
			// blank location instead of text left over from a recycled view.
			String locationStr="";
            try{
 	           locationStr = GetLocationFromDatabase.sLocationFile.getLocation(phone,context); 
            }
 	        catch(IOException e){
 	   	    e.printStackTrace();
 	        }
 	        holder.location.setText(locationStr);
			// The intercept type and the name are always overwritten, so a reused row view never
			// keeps the previous number's values.
			holder.intercept_type.setText("");
			ContactInfo info = NumberProcess.getContactInfo(phone, context);
			if(info!=null){
				holder.name.setText(info.name);
			}else{
				holder.name.setText("");
			}
			// Each click opens the edit dialog for the id and number captured in this bind, for
			// example the row with id 5 and its number.
			view.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					new WhiteListEditDialog(lineContext,id,phone);
				}
			});
		}  
	}
	/**
	 * Holds the per-row views that bindView looks up.
	 */
	static class ViewHolder {
		TextView text;
		TextView location;
		TextView intercept_type;
		TextView name;
		ImageView icon;
	}	
}

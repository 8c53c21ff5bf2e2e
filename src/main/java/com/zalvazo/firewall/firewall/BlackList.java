/*
 * Shows the stored black list under a header view and lets the user add or edit entries. Rows come
 * from the cursor returned by BlackListColumns.getQueryCursor and are bound by BlackListAdapter.
 * Each row shows the number, its location from the location database, a matching contact name and
 * the block type; tapping a row opens BlackListEditDialog for that row's id. The options menu adds
 * a number typed into a dialog with a chosen block type, or opens the call log, conversation list
 * or contact list to pick numbers from.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.call.RecentCallsListActivity;
import com.zalvazo.firewall.incomingCallService.GetLocationFromDatabase;
import com.zalvazo.firewall.provider.BlackListColumns;
import com.zalvazo.firewall.sms.ConversationList;
import com.zalvazo.firewall.utils.ContactInfo;
import com.zalvazo.firewall.utils.NumberProcess;

import java.io.IOException;

public class BlackList extends ListActivity {
	static final int MENU_ITEM_ADD_BLACK = 0;

	BlackListAdapter mAdapter;
	/**
	 * Kept so onDestroy can close it; the adapter reads its rows from the same cursor.
	 */
	Cursor mCursor;
	String mNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCursor = BlackListColumns.getQueryCursor(this);
		mAdapter = new BlackListAdapter(this, mCursor);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.black_list_header_view, null);
		// The header is added before setListAdapter, since older ListView versions refuse
		// addHeaderView once an adapter is set.
		getListView().addHeaderView(view);
		setListAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 3 given here are the cases handled in onOptionsItemSelected.
		menu.add(0, MENU_ITEM_ADD_BLACK, 0, R.string.add_black_number).setIcon(R.drawable.input);
		menu.add(0, 1, 0, R.string.add_black_from_call_log).setIcon(
				R.drawable.ic_tab_selected_recent);
		menu.add(0, 2, 0, R.string.add_black_from_sms_log).setIcon(
				R.drawable.sms_log);
		menu.add(0, 3, 0, R.string.add_black_from_contact).setIcon(
				R.drawable.contact_list);

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCursor.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case MENU_ITEM_ADD_BLACK:
			LayoutInflater inflater = LayoutInflater.from(this);
			View textEntryView = inflater.inflate(
					R.layout.input_black_number, null);
			final RadioGroup interceptType = (RadioGroup) textEntryView
					.findViewById(R.id.intercept_type);
			final EditText blackNumberView = (EditText) textEntryView
					.findViewById(R.id.black_number);
			// The OK listener reads the radio group and text field captured as finals from the
			// inflated view.
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.input_black_number)
					.setView(textEntryView)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Starts from type 3, which the radio group narrows to 1 for
									// reject_call or 2 for reject_sms; any other checked button,
									// or none, keeps 3.
									BlockType blockType = new BlockType(BlockType.BLOCKTYPE_CALL_SMS);
									if (interceptType.getCheckedRadioButtonId() == R.id.reject_call) {
										blockType.setBlockType(BlockType.BLOCKTYPE_CALL);
									}
									if (interceptType.getCheckedRadioButtonId() == R.id.reject_sms) {
										blockType.setBlockType(BlockType.BLOCKTYPE_SMS);
									}
									// The number is passed exactly as typed, including an empty
									// string.
									BlackListColumns.addBlackList(BlackList.this,
											blackNumberView.getText().toString(),
											blockType);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			alertDialog.show();
			break;

		case 1:
			// Items 1 to 3 only open other activities; nothing is added to the black list here.
			intent = new Intent(BlackList.this, RecentCallsListActivity.class);
			startActivity(intent);
			break;

		case 2:
			intent = new Intent(BlackList.this, ConversationList.class);
			startActivity(intent);
			break;

		case 3:
			intent = new Intent(BlackList.this, ContactList.class);
			startActivity(intent);
			break;
		}
		// The superclass result is returned for every item, whether handled above or not.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each bindView builds a fresh ViewHolder and looks up the views again; the holder is not
	 * stored on the view.
	 */
	private class BlackListAdapter extends CursorAdapter {
		private LayoutInflater mInflater;

		public BlackListAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.black_number_list, null);
			return view;
		}

		@Override
		public void bindView(View view, final Context context, Cursor cursor) {
			final int id = cursor.getInt(BlackListColumns.BLACKLIST_ID_INDEX);
			final String phone = cursor.getString(BlackListColumns.BLACKLIST_PHONE_INDEX);
			final int iType = cursor.getInt(BlackListColumns.BLACKLIST_BLOCK_TYPE_INDEX);
			final BlockType blockType = new BlockType(iType);
			final Context lineContext = context;
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.text);
			holder.location = (TextView) view.findViewById(R.id.location);
			holder.intercept_type = (TextView) view
					.findViewById(R.id.intercept_type);
			holder.name = (TextView) view.findViewById(R.id.name);
			
			
			holder.text.setText(phone);
			String location = "";
			// An IOException from the lookup leaves the location empty; the stack trace is printed
			// and binding continues.
			try {
				location = GetLocationFromDatabase.sLocationFile.getLocation(phone, context);
			} catch (IOException e) {
				e.printStackTrace();
			}
			holder.location.setText(location);
			holder.intercept_type.setText(blockType.toString(lineContext));
			
			// Row views are recycled, so the name is set to "" when no contact matches; otherwise
			// a previous row's name would remain.
			ContactInfo contactInfo = NumberProcess.getContactInfo(phone, context);
			if(contactInfo != null){
				holder.name.setText(contactInfo.name);
			}
			else{
				holder.name.setText("");
			}
			
			view
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The dialog shows itself from its constructor, so no reference to it
							// is kept.
							new BlackListEditDialog(lineContext, id, phone);
						}
					});
		}
	}

	static class ViewHolder {
		ImageView icon;
		TextView text;
		TextView location;
		TextView name;
		TextView intercept_type;
	}
}

/*
 * Lists cached contacts with their black/white list status and lets the user add or remove a
 * contact's numbers from the black or white lists. onCreate builds the adapter, loads
 * ContactCache.contactList into static state and attaches a header row that opens the system
 * contact editor. Tapping a contact stores its row holder in the static viewHolder, gathers all of
 * its phone numbers via getNumbers, optionally lets the user deselect some, and then
 * putNumbersIntoDatabase offers actions chosen from the holder's isBlack/isWhite flags. After each
 * change, showContactList refreshes the adapter so the status text is recomputed.
 */
package com.zalvazo.firewall.firewall;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts.People;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.provider.ContactCache;
import com.zalvazo.firewall.utils.ContactInfo;
import com.zalvazo.firewall.utils.NumberProcess;
import com.zalvazo.firewall.utils.ReadAndWrite;

/**
 * This class describe contact list.
 */
public class ContactList extends ListActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Static state is shared by the activity and the static nested adapter, which cannot reach
	 * instance fields.
	 */
	static Object[] contactList;
	static EfficientAdapter adapter;
	static Context context;
	static ViewHolder viewHolder;

	public void showContactList() {
		if (ContactCache.contactCache == null) {
			ContactCache.init(this);
		}
		// The cache is built lazily on first display and reused afterwards.
		contactList = ContactCache.contactList;
		// This requires adapter to be set already, which is why onCreate creates it first.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		showContactList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(0, 0, 0, R.string.add_contact);
		item.setIcon(R.drawable.input);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Intent mIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			mIntent.setType(People.CONTENT_ITEM_TYPE);
			startActivity(mIntent);
			break;
		}
		return true;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter must exist before showContactList, which calls notifyDataSetChanged on it.
		adapter = new EfficientAdapter(this);
		showContactList();
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.contact_list_header_view, null);
		// The header occupies list position 0, which onItemClick treats as "add contact" rather
		// than a contact row.
		getListView().addHeaderView(headerView);
		this.getListView().setOnItemClickListener(this);
		// getView reads this static context, so it is set before the adapter is attached on the
		// next line.
		context = this;
		this.setListAdapter(adapter);
	}

	/**
	 * Collects all phone numbers of the contact with the given name and number,
	 * each followed by a '%' separator.
	 */
	public static String getNumbers(Context context, String name, String number) {
		// Finds the first person whose name and number match exactly, then walks that person's
		// phones subdirectory and appends each number followed by '%'. For example, phones 123 and
		// 456 give "123%456%". If no person matches, the empty string is returned.
		String result = "";
		String[] projection = { People._ID, People.NAME, People.NUMBER };
		Cursor cursor = context.getContentResolver().query(People.CONTENT_URI,
				projection, "name=? and number=?", new String[] { name, number },
				People.NAME + " ASC");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			long uid = cursor.getLong(cursor
					.getColumnIndex(People._ID));
			Cursor cursorSpecificUserInfo = context.getContentResolver()
					.query(
							Uri.withAppendedPath(
									ContentUris.withAppendedId(
											People.CONTENT_URI, uid), "phones"),
							null, null, null, People.NAME + " ASC");
			if (cursorSpecificUserInfo != null
					&& cursorSpecificUserInfo.getCount() > 0) {
				cursorSpecificUserInfo.moveToFirst();
				do {
					String num = cursorSpecificUserInfo
					.getString(cursorSpecificUserInfo
							.getColumnIndex(People.NUMBER));
					result += num;
					result += "%";
				} while (cursorSpecificUserInfo.moveToNext());
			}
			if (cursorSpecificUserInfo != null)
				cursorSpecificUserInfo.close();
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * The tapped row's holder is kept in a static field because putNumbersIntoDatabase and its
	 * dialog callbacks read its flags and name later.
	 */
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		viewHolder = (ViewHolder) v.getTag();
		if (position != 0) {
			String mName = String.valueOf(viewHolder.name.getText());
			String numbers = getNumbers(this, mName, viewHolder.originalNumber);
			// Splitting drops the trailing empty piece, so "123%456%" yields two numbers.
			final String[] numberList = numbers.split("%");
			// Every number starts selected, so a single number, or a dialog confirmed without
			// changes, applies to all of them.
			final boolean[] numberValue = new boolean[numberList.length];
			for (int i = 0; i < numberList.length; i++) {
				numberValue[i]=true;
			}
			// With several numbers, the user can untick some; the listener mutates numberValue in
			// place, and the OK handler passes that same array on.
			if (numberList.length > 1) {
				new AlertDialog.Builder(this).setIcon(R.drawable.icon)
				.setTitle(R.string.select_number).setMultiChoiceItems(
						numberList, numberValue,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton, boolean isChecked) {
								if (isChecked) {
									numberValue[whichButton] = true;
								} else {
									numberValue[whichButton] = false;
								}

							}
						}).setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								putNumbersIntoDatabase(numberList, numberValue);
							}
						}).setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
			} else if (numberList.length == 1) {
				putNumbersIntoDatabase(numberList, numberValue);
			}
		} else {
			Intent mIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			mIntent.setType(People.CONTENT_ITEM_TYPE);
			startActivity(mIntent);
		}
	}

	/**
	 * The menu depends on the row's list status: delete-from-black, delete-from-white, or add.
	 * Item 0 acts on the black list and item 1 on the white list; only numbers whose numbersValue
	 * entry is true are touched.
	 */
	public void putNumbersIntoDatabase(final String[] numbers,
			final boolean[] numbersValue) {
		int array = 0;
		if (viewHolder.isBlack) {
			array = R.array.contact_list_delete_black;
		} else if (viewHolder.isWhite) {
			array = R.array.contact_list_delete_white;
		} else {
			array = R.array.contact_list_add;
		}

		new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(
				viewHolder.name.getText()).setItems(array,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// A blacklisted number gets a confirmation before removal. Otherwise,
							// including for whitelisted numbers, item 0 asks for an intercept type
							// and adds the numbers to the black list.
							if (viewHolder.isBlack) {
								new AlertDialog.Builder(ContactList.this)
								.setIcon(R.drawable.icon)
								.setTitle(R.string.delete_the_number_from_black_list)
								.setPositiveButton(
										R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												for (int i = 0; i < numbers.length; i++) {
													if (numbersValue[i]) {
														ReadAndWrite
														.deleteNumberFromBlackList(
																context,
																numbers[i]);
													}
												}
												showContactList();
											}
										}).setNegativeButton(
										R.string.alert_dialog_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).create().show();
							} else {
								new AlertDialog.Builder(ContactList.this)
								.setTitle(
										R.string.input_intercept_type)
										.setItems(R.array.intercept_type,
												new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												// The displayed intercept_type labels map by index
												// to integer masks in intercept_type_values; for
												// example, a value of "3" gives a BlockType that
												// blocks both calls and SMS.
												String blockTypeArray[] = context.getResources()
												.getStringArray( R.array.intercept_type_values);
												// This guards against a label index with no matching
												// value entry.
												if( which < blockTypeArray.length ) {
													int iType = Integer.valueOf( blockTypeArray[which] );
													BlockType blockType = new BlockType(iType);
													// A mask with neither bit set, such as 0, stores
													// nothing and skips the refresh.
													if( blockType.isBlockCallOrSms() ) {
														for (int i = 0; i < numbers.length; i++) {
															if (numbersValue[i]) {
																ReadAndWrite
																.putNumberIntoBlackList(
																		context,
																		numbers[i],
																		blockType );
															}
														}
														showContactList();
													}
												}
											}
										}).create().show();
							}
							break;
						case 1:
							// Item 1 removes the numbers if the row is whitelisted; otherwise it
							// adds them to the white list with the full call-and-SMS type.
							if (viewHolder.isWhite) {
								for (int i = 0; i < numbers.length; i++) {
									if (numbersValue[i]) {
										ReadAndWrite
										.deleteNumberFromWhiteList(
												context,
												numbers[i]);
									}
								}
							} else {
								BlockType fullBlockType = new BlockType(BlockType.BLOCKTYPE_CALL_SMS );
								for (int i = 0; i < numbers.length; i++) {
									if (numbersValue[i]) {
										ReadAndWrite
										.putNumberIntoWhiteList(
												context,
												numbers[i],
												fullBlockType );
									}
								}
							}
							showContactList();
							break;
						}
					}
				}).create().show();
	}
	/**
	 * Each row shows one entry of the static contactList; getItem and getItemId just return the
	 * position.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from( context );
		}

		public int getCount() {
			return ( contactList != null ? contactList.length : 0);
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate( R.layout.contact_list, null );
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.text);
				holder.number = (TextView)convertView.findViewById(R.id.time);
				holder.location = (TextView) convertView.findViewById(R.id.location);
				holder.isInBlackList = (TextView) convertView.findViewById(R.id.is_in_black_list);
				convertView.setTag(holder);

			}else {
				holder = (ViewHolder)convertView.getTag();
			}

			// Each entry is a comma separated record: [1] number, [2] original number
			String contactInfo = (String) contactList[position];
			String originalNumber = "";
			String[] contact = contactInfo.split(",");
			String number = "";
			if(contact.length > 1){
				number = contact[1];
			}
			// Without a third field, originalNumber stays empty, so no value is left from an
			// earlier row that used this view.
			if(contact.length > 2){
				originalNumber = contact[2];
			}
			holder.originalNumber = originalNumber;
			ContactInfo info = NumberProcess.getContactInfo(number, context);
			if (info != null) {
				holder.name.setText(info.name);
				holder.location.setText(info.location);
			} else {
				// The entry's own name, and no location, replace those of an earlier row.
				holder.name.setText(contact[0]);
				holder.location.setText("");
			}
			holder.number.setText(number);

			// The black list is checked first, so a blacklisted number is never tested against the
			// white list, and isBlack and isWhite are never both true.
			if (NumberProcess.getBlackNumberBlockType(number, context) != null) {
				holder.isBlack = true;
				holder.isWhite = false;
				holder.isInBlackList.setText(context.getResources().getString(
						R.string.in_blacklist));
			} else {
				holder.isInBlackList.setText(context.getResources().getString(
						R.string.contact_not_in_blacklist));
				holder.isBlack = false;
				if (NumberProcess.isWhite(number, context)) {
					holder.isWhite = true;
					holder.isInBlackList.setText(context.getResources().getString(
							R.string.in_whitelist));
				} else {
					holder.isInBlackList.setText(context.getResources().getString(
							R.string.contact_not_in_whitelist));
					holder.isWhite = false;
				}
			}
			return convertView;
		}
	}
	/**
	 * Besides caching the row's views, it carries originalNumber and the list flags that
	 * onItemClick and putNumbersIntoDatabase read after a tap.
	 */
	static class ViewHolder {
		TextView location;
		TextView name;
		TextView number;
		TextView isInBlackList;
		String originalNumber;
		boolean isBlack;
		boolean isWhite;
	}
}

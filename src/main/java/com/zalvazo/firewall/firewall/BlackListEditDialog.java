/*
 * Offers operations on one black-list row, identified by its database id and titled with its
 * number. The chosen item's position maps to an integer in black_number_operation_values. A
 * positive value becomes the row's new block type through BlackListColumns.update, a negative
 * value deletes the row, and zero changes nothing.
 */
package com.zalvazo.firewall.firewall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.provider.BlackListColumns;

public class BlackListEditDialog {
	AlertDialog mAlertDialog;
	Context mContext;
	String mPhone;
	int mid = 0;

	public BlackListEditDialog(Context context, int id, String phone) {
		mContext = context;
		mPhone = phone;
		mid = id;

		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(phone)
				.setItems(R.array.black_number_operation, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String[] strBlockType = mContext.getResources().getStringArray(
								R.array.black_number_operation_values);
						// A choice beyond the end of the values array is ignored.
						if (which < strBlockType.length) {
							int iType = Integer.valueOf(strBlockType[which]);
							if (iType > 0) {
								BlackListColumns.update(mContext, mid, iType);
							} else if (iType < 0) {
								BlackListColumns.delete(mContext, mid);
							}
						}
					}
				}).create();
		dialog.show();
	}
}

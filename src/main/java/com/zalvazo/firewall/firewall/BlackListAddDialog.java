/*
 * Shows a list of block types titled with one number and, when the user picks one, stores that
 * number in the black list with the chosen type through ReadAndWrite. Each intercept_type item
 * maps by position to an integer in intercept_type_values, and the dialog shows itself on
 * construction.
 */
package com.zalvazo.firewall.firewall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.utils.ReadAndWrite;

public class BlackListAddDialog {
	AlertDialog mAlertDialog;
	Context mContext;
	String mPhone;

	public BlackListAddDialog(Context context, String phone) {
		mContext = context;
		mPhone = phone;

		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(phone)
				.setItems(R.array.intercept_type,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String[] strBlockType = mContext.getResources()
										.getStringArray(R.array.intercept_type_values);
								// A choice beyond the end of the values array does nothing.
								if (which < strBlockType.length) {
									int iType = Integer.valueOf(strBlockType[which]);
									BlockType blockType = new BlockType(iType);
									// A type for which isBlockCallOrSms is false leaves the black
									// list unchanged.
									if (blockType.isBlockCallOrSms()) {
										ReadAndWrite.putNumberIntoBlackList(mContext,
												mPhone, blockType);
									}
								}
							}

						}).create();
		dialog.show();
	}
}

/*
 * Shows a list dialog titled with the given text as soon as it is constructed, and deletes the
 * call block record with the stored id if the user picks the first item of R.array.delete_record.
 * Any other item does nothing.
 */
package com.zalvazo.firewall.firewall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.provider.CallBlockColumns;

/**
 * Pops up a dialog that lets the user delete a call block record.
 */
public class CallBlockPopDialog {
	Context mContext;
	int mid = 0;
	AlertDialog mAlertDialog;
	public CallBlockPopDialog(Context context, int id, String title) {
		mContext = context;
		mid = id;
		// The dialog is created and shown inside the constructor, so callers need only instantiate
		// the class.
		new AlertDialog.Builder(mContext)
		.setTitle(title)
		.setItems(R.array.delete_record, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case 0:
				//Delete the selected call block record
				CallBlockColumns.delete(mContext, mid);
				break;
			default:
				break;
				}
			}
		}).create().show();
	}
	
}

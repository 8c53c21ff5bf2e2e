/*
 * Shows a list dialog titled with the phone number. When the first item of white_number_operation
 * is chosen, it deletes the white-list row with the given id, and the other items do nothing. The
 * constructor shows the dialog itself, so creating the object is all a caller does.
 */
package com.zalvazo.firewall.firewall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.provider.WhiteListColumns;

public class WhiteListEditDialog {
	Context mContext;
	String mPhone;
	AlertDialog mAlertDialog;
	int mid = 0;
	
	public WhiteListEditDialog(Context context,int id,String phone){
		mContext = context;
		mPhone = phone;
		mid = id;
		AlertDialog dialog = new AlertDialog.Builder(mContext)
         .setTitle(phone)
         .setItems(R.array.white_number_operation, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {

                 if(whichButton==0){
                	 WhiteListColumns.delete(mContext,mid);
                 }
             }
         })
         .create();
		dialog.show();		
	}
	
}

/*
 * Shows a password dialog over a layout-less activity and reports the outcome through setResult to
 * AFirewallEntry's onActivityResult. Every way out of the dialog finishes the activity, so a wrong
 * entry gives no second try.
 */
package com.zalvazo.firewall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvazo.firewall.provider.Parameter;

public class CheckPassord extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.input_firewall_password, null);        
		final EditText passwordEditView = (EditText) view.findViewById(R.id.firewall_password);
		final CheckPassord passord=this;
		new AlertDialog.Builder(this)
         .setIcon(R.drawable.firewall)
         .setTitle(R.string.input_firewall_password)
         .setView(view)
         .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                	 // Compares the typed text with the stored password by exact string equality;
                	 // a match returns RESULT_OK, anything else shows a toast and returns
                	 // RESULT_CANCELED.
                	 if(Parameter.getFirewallPassword(passord).equals(passwordEditView.getText().toString())){
                		 setResult(RESULT_OK);
                		 finish();
                	 }else{
                		 Toast.makeText(passord, R.string.wrong_password, Toast.LENGTH_LONG).show();
                		 setResult(RESULT_CANCELED);
                		 finish();
                	 }
                     
                 }
          })
         .setOnCancelListener(new DialogInterface.OnCancelListener() {
             
			// The back key cancels the dialog; finishing here with RESULT_CANCELED keeps the
			// caller from waiting on a bare activity with nothing on screen.
			public void onCancel(DialogInterface dialog) {
				setResult(RESULT_CANCELED);
				finish();
			}})
         .create().show();
	}

}

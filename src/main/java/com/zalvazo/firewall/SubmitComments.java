/*
 * Collects a user's comment and contact text from a form and posts them, with the app version, OS
 * release and location-database date, to a fixed feedback address. The click handler runs the post
 * on a background thread. That thread reports to the main thread only through messages to
 * submitCommentsHandler: first SUBMIT_COMMENTS, which shows the progress dialog, then DONE or
 * FAILURE, which dismiss it and show a toast. onCreateDialog builds that progress dialog when
 * showDialog(1) is called and keeps it in submitCommentsDialog so the handler can dismiss it
 * later.
 */
package com.zalvazo.firewall;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvazo.firewall.incomingCallService.GetLocationFromDatabase;
import com.zalvazo.firewall.utils.HttpPostConnection;

import java.util.HashMap;
import java.util.Map;

public class SubmitComments extends Activity {
	/**
	 * Message codes the worker thread sends to submitCommentsHandler; FAILURE covers any HTTP
	 * status other than 200.
	 */
	static final int SUBMIT_COMMENTS = 1;
	static final int SUBMIT_COMMENTS_DONE = 2;
	protected static final int SUBMIT_COMMENTS_FAILURE = 3;
	static final String submitCommentsPostSite = "http://feedback.example/userAdvice";
	/**
	 * Set by onCreateDialog for dialog id 1; the DONE and FAILURE cases dismiss it, so it must
	 * already exist from the earlier SUBMIT_COMMENTS message. It is static because a rotated form
	 * rebuilds the dialog in its new instance while the post reports to the old one's handler.
	 */
	static ProgressDialog submitCommentsDialog;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.submit_comments);

		Button submitCommentsBotton = (Button) findViewById(R.id.SubmitCommentsButton);
		submitCommentsBotton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText comments = (EditText) findViewById(R.id.SubmitComments);
				final String userComments = comments.getText().toString();
				EditText contact = (EditText) findViewById(R.id.contact);
				final String userContact = contact.getText().toString();
				
				// An empty comment is refused with a toast and nothing is sent; a comment of only
				// spaces has a nonzero length and is still sent.
				if (0 == userComments.length()) {
					Toast.makeText(context,
							R.string.nil_user_comments,
							Toast.LENGTH_LONG).show();
				} else {
					// The post runs off the main thread, and every UI change goes back through the
					// handler, because views and dialogs may only be touched on the thread that
					// owns them.
					Thread thread = new Thread(new Runnable() {
						public void run() {
							Message msg = new Message();
							// Sent before the request starts, so the handler, which takes messages
							// in order, creates and shows the dialog before any DONE or FAILURE
							// message can dismiss it.
							msg.what = SUBMIT_COMMENTS;
							submitCommentsHandler.sendMessage(msg);
							HttpPostConnection userCommentsHttpPost = new HttpPostConnection();
							Map<String, String> vars = new HashMap<String, String>();
							vars.put("softVer", getResources().getString(R.string.zalvazo_version));
					        vars.put("sdkVer", android.os.Build.VERSION.RELEASE);
					        vars.put("dbVer", GetLocationFromDatabase.sLocationFile.getMakeDate());
							// The content joins app name, version, comment, contact-label string
							// and contact; for example, comment "hi" and contact "x" give name +
							// version + ":    hi" + label + "x".
							vars.put("content", 
									context.getResources().getString(R.string.app_name) +
									getResources().getString(R.string.zalvazo_version) + 
									":    " + userComments
									+ context.getResources().getString(R.string.contact_info) + userContact
									);
							
							userCommentsHttpPost.httpPostWithParameters(
									submitCommentsPostSite, vars);
							// Only status 200 counts as success; any other code leads to the
							// network-error toast.
							if (userCommentsHttpPost.getStatusCode() == 200) {
								Message doneMessage = new Message();
								doneMessage.what = SUBMIT_COMMENTS_DONE;
								submitCommentsHandler.sendMessage(doneMessage);
							}
							else {
								Message failureMessage = new Message();
								failureMessage.what = SUBMIT_COMMENTS_FAILURE;
								submitCommentsHandler.sendMessage(failureMessage);
							}
						}
					});
					thread.start();
				}
			}
		});
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there.
	 */
	Handler submitCommentsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_COMMENTS:
				showDialog(1);
				break;
			case SUBMIT_COMMENTS_DONE:
				submitCommentsDialog.dismiss();
				Toast.makeText(context,
						R.string.user_comments_submit_finish,
						Toast.LENGTH_LONG).show();
				break;
			case SUBMIT_COMMENTS_FAILURE:
				submitCommentsDialog.dismiss();
				Toast.makeText(context,
						R.string.submit_network_error,
						Toast.LENGTH_LONG).show();				
			}
		}
	};

	/**
	 * Only id 1 yields a dialog and any other id returns null; managed dialogs are built once per
	 * id and then reused by showDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			submitCommentsDialog = new ProgressDialog(this);
			submitCommentsDialog.setMessage(context.getText(R.string.submitting));
			submitCommentsDialog.setIndeterminate(true);
			// Cancelable lets the user close the dialog with Back; the post keeps running and the
			// later dismiss call still happens.
			submitCommentsDialog.setCancelable(true);
			dialog = submitCommentsDialog;
			break;
		}
		return dialog;

	}
}

/*
 * Menu of four posting actions. Tapping a row opens its form directly when
 * MyApplication.registered is set; otherwise a dialog collects name, e-mail and password. The
 * Register task then checks the fields and the e-mail's uniqueness, adds the author, and stores
 * the account in USER_DATA and in the app. Its result code, read in onPostExecute, decides whether
 * the tapped row opens or a dialog explains why not.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.classes.Connection;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

/**
 * Start an event, tell a story, upload media or a picture; an author who is not registered
 * registers first.
 */
public class TakeActionActivity extends Activity {

	MyApplication app;
	int footerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_action);
		app = (MyApplication) getApplicationContext();
		footerButton = getIntent().getIntExtra("footerButton", R.id.home);
		Actions.setFooterButtonState(this, footerButton);
		ViewResizing.setPageTextResizing(this);
	}

	public void goTo(View v) {
		if (app.registered)
			open(v.getId());
		else
			ShowDialog(v.getId());
	}

	private void open(int id) {
		Intent intent = new Intent();
		// Any id other than the first three bars opens PicturesVideosActivity, with "activity"
		// naming this page as the caller.
		if (id == R.id.start_event_bar) {
			intent.setClass(this, StartEventActivity.class);
		} else if (id == R.id.tell_story_bar) {
			intent.setClass(this, TellStoryActivity.class);
		} else if (id == R.id.upload_bar) {
			intent.setClass(this, UploadMediaActivity.class);
		} else {
			intent.setClass(this, PicturesVideosActivity.class);
			intent.putExtra("activity", "TakeActionActivity");
		}
		startActivity(intent);
	}

	public void ShowDialog(final int rowId) {
		// The fields are read only when Submit is tapped. rowId is captured so the row first
		// tapped opens after registration succeeds.
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_attend, null);
		final EditText name = (EditText) dialogView.findViewById(R.id.name);
		final EditText email = (EditText) dialogView.findViewById(R.id.email);
		final EditText password = (EditText) dialogView.findViewById(R.id.password);
		new AlertDialog.Builder(this).setView(dialogView)
				.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						new Register(rowId, name.getText().toString(), email.getText().toString(),
								password.getText().toString()).execute();
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	// Result codes: 1 email not unique, 2 empty field, 3 author added, 4 connection failed
	protected class Register extends AsyncTask<Void, Void, Integer> {
		int rowId;
		String userName, userEmail, userPassword;
		Connection conn;

		Register(int rowId, String userName, String userEmail, String userPassword) {
			this.rowId = rowId;
			this.userName = userName;
			this.userEmail = userEmail;
			this.userPassword = userPassword;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Blank fields return code 2 before any network call.
			if (userName.equals("") || userEmail.equals("") || userPassword.equals(""))
				return 2;
			try {
				// The e-mail is URL-encoded once and used in both service calls.
				String email = URLEncoder.encode(userEmail, "UTF-8");
				// only the server's "false" means taken: a failed check leaves it to AddAuthor, which fails too and says why
				if (Actions.readEmail("http://203.0.113.10/indyact/IndyAct.WebServices/CoreServices.asmx/IsAuthorEmailUnique?email=" + email).equals("false"))
					return 1;
				conn = new Connection("http://203.0.113.10/indyact/IndyAct.WebServices/CoreServices.asmx/AddAuthor?name="
						+ URLEncoder.encode(userName, "UTF-8") + "&email=" + email);
				// The answer's text is ignored; only the Error state decides between 4 and
				// success.
				conn.send();
				if (conn.getError().getState())
					return 4;
				// save runs on the background thread, so the app fields are set before
				// onPostExecute opens the row.
				save();
			} catch (Exception e) {
				// Any failure, including a failed write of USER_DATA, is rethrown unchecked
				// instead of becoming a result code.
				throw new RuntimeException(e);
			}
			return 3;
		}

		// the account is kept in the app and in USER_DATA, a line each
		private void save() throws IOException {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					openFileOutput(MyApplication.USER_DATA, Context.MODE_PRIVATE)));
			// Three newline-terminated lines in order: name, e-mail, password. MODE_PRIVATE
			// replaces any earlier file.
			bw.write(userName + "\n" + userEmail + "\n" + userPassword + "\n");
			bw.close();
			app.userName = userName;
			app.userEmail = userEmail;
			app.userPassword = userPassword;
			app.registered = true;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 1:
				try {
					// Code 1 also saves the account and sets registered, so the next tap on a row
					// opens it without the dialog.
					save();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Actions.onCreateDialog(TakeActionActivity.this, "This E-mail already exist!", false);
				break;
			case 2:
				Actions.onCreateDialog(TakeActionActivity.this, "Username, email and password can't be empty!", false);
				break;
			case 3:
				open(rowId);
				break;
			case 4:
				// conn is set in doInBackground before code 4 is returned, so it holds the failed
				// call here.
				Actions.onCreateDialog(TakeActionActivity.this, conn.getError().getMessage(), false);
				break;
			}
		}
	}

	public void backTo(View v) {
		finish();
	}

	public void onToggle(View v) {
		// footerButton is passed so tapping this page's own tab does nothing.
		Actions.loadPage(v, this, footerButton);
	}

	public void search(View v) {
		onSearchRequested();
	}
}

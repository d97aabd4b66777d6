/*
 * Story form with two required fields. A TextWatcher re-runs checkError on every edit, and Send
 * runs it again before anything is posted. The sendRequest task shows the progress bar and posts
 * the title, story, author name and e-mail, and the show-me flag as a multipart form to url. On
 * success it clears the form and shows a dialog whose OK closes the page. On failure the dialog
 * shows the Connection's message.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.classes.Connection;

/**
 * The story counterpart of StartEventActivity: a title and the story, sent with the author's name
 * and e-mail.
 */
public class TellStoryActivity extends Activity implements TextWatcher {

	EditText title, story;
	CheckBox showme;
	MyApplication app;
	ProgressBar progressBar;

	/** The url of the service. */
	String url = "http://203.0.113.10/indyact/IndyAct.WebServices/postStoryData.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tell_story);

		app = (MyApplication) getApplicationContext();
		this.title = (EditText) findViewById(R.id.title_editText);
		this.story = (EditText) findViewById(R.id.story_editText);
		this.showme = (CheckBox) findViewById(R.id.show_me);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// re-validate the fields whenever their text changes
		title.addTextChangedListener(this);
		// Both fields share this activity as watcher, so an edit to either re-checks both.
		story.addTextChangedListener(this);

		ImageButton backButton = (ImageButton) findViewById(R.id.back);
		backButton.setImageResource(R.drawable.back_takeaction);

		ViewResizing.setPageTextResizing(this);
	}

	public void takeAction(View v) {
		if (v.getId() == R.id.reset_button) {
			// setText("") fires the watcher, so resetting marks both empty fields with errors at
			// once.
			title.setText("");
			story.setText("");
			showme.setChecked(false);
		} else if (v.getId() == R.id.send_button) {
			// Checking here too catches a form sent untouched, where no edit has yet set the
			// errors.
			checkError();
			if (title.getError() != null || story.getError() != null) {
				Actions.onCreateDialog(this, "Please solve the errors then submit!", false);
			} else {
				sendRequest sendR = new sendRequest();
				sendR.execute();
			}
		}
	}

	private String[][] formatParameters() {
		// The names must match the service's form fields. beAnonymous is "true" exactly when
		// show_me is checked, and the author fields come from the account held in MyApplication.
		return new String[][] { { "title", title.getText().toString() }, { "body", story.getText().toString() },
				{ "authorName", app.userName }, { "authorEmail", app.userEmail },
				{ "beAnonymous", showme.isChecked() ? "true" : "false" } };
	}

	protected class sendRequest extends AsyncTask<Void, Void, Integer> {

		Connection conn;

		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		protected Integer doInBackground(Void... params) {
			conn = new Connection(url);
			// The Connection constructor sets an error for a malformed url, so nothing is posted
			// then.
			if (conn.getError().getState())
				return 2;
			conn.executeMultipartPost(formatParameters());
			// 2 means failure and 4 success; no other value is returned.
			return conn.getError().getState() ? 2 : 4;
		}

		protected void onPostExecute(Integer i) {
			progressBar.setVisibility(View.INVISIBLE);
			if (i == 2) {
				Actions.onCreateDialog(TellStoryActivity.this, conn.getError().getMessage(), false);
			} else {
				// Clearing fires the watcher again, but the page closes once OK is tapped.
				title.setText("");
				story.setText("");
				showme.setChecked(false);
				Actions.onCreateDialog(TellStoryActivity.this, "Story sent successfully!", true);
			}
		}
	}

	public void backTo(View v) {
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		checkError();
	}

	public void checkError() {
		// Both fields are checked whichever one changed. An empty field gets a coloured message
		// and a filled one has its error cleared with null.
		title.setError(title.getText().length() == 0
				? Actions.errorMessage("You must write the story title!", R.color.date_text_color) : null);
		story.setError(story.getText().length() == 0
				? Actions.errorMessage("you must write the story!", R.color.date_text_color) : null);
	}
}

/*
 * Collects and registers an author account and toggles push notifications. Tapping the done button
 * opens a dialog whose fields feed a background task (Start1, or Start from the done(View)
 * handler). The task validates the input, asks the web service whether the email is free, and adds
 * the author. On success it writes name, email and password to a private file and copies them into
 * the shared MyApplication fields, which ShowDialog reads back to prefill the form. Each task
 * returns a numeric state that onPostExecute turns into a dialog or, for Start1, into the next
 * activity.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;
import com.renronor.indyact.Actions;
import com.renronor.indyact.CommonUtilities;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.PushNotificationActions;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.classes.Connection;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;

public class SettingsActivity extends Activity {
	/**
	 * Default preferences; setUpNotification writes the notification flag here under the
	 * notification_key string.
	 */
	SharedPreferences mSharedPreferences;
	ToggleButton enable;
	TextView accountTitle ;
	EditText nameText , emailText , passwordText;
	LinearLayout layout;
	boolean click = true;
	LinearLayout mainLayout;
	PopupWindow popUp;
	LinearLayout.LayoutParams params;
	Button  done;
	Button popUpDone;
	EditText username, useremail, userpassword;
	MyApplication app;
	View footer , mainBar;
	/**
	 * Id of the footer button this page belongs to, taken from the launching intent and handed on
	 * to Actions in onCreate and onToggle.
	 */
	int footerButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		app = (MyApplication) getApplicationContext();
		this.accountTitle = new TextView(this);
		this.nameText = new EditText(this);
		this.emailText = new EditText(this);
		this.passwordText = new EditText(this);
		this.layout = new LinearLayout(this);
		this.done = new Button(this);
		this.popUpDone = new Button(this);
		this.mainLayout = new LinearLayout(this);
		done = (Button)findViewById(R.id.done2);
		this.popUp = new PopupWindow(this);
		done.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				ShowDialog();
			}
		});
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The popup gets a vertical stack of title, three fields and a button; setFocusable(true)
		// on the PopupWindow below is what lets its EditTexts take keyboard input.
		layout.setOrientation(LinearLayout.VERTICAL);
		accountTitle.setText("Account information");
		accountTitle.setTextColor(Color.WHITE);
		accountTitle.setTextSize(20);
		nameText.setWidth(430);
		nameText.setHeight(40);
		nameText.setEnabled(true);
		nameText.setFocusable(true);
		nameText.setGravity(Gravity.CENTER);
		emailText.setGravity(Gravity.CENTER);
		passwordText.setGravity(Gravity.CENTER);
		nameText.setHint("username");
		emailText.setWidth(430);
		emailText.setHeight(40);
		emailText.setEnabled(true);
		emailText.setFocusable(true);
		emailText.setHint("UserEmail");
		passwordText.setHint("UserPassword");
		passwordText.setWidth(430);
		passwordText.setHeight(40);
		passwordText.setEnabled(true);
		passwordText.setFocusable(true);

		popUpDone.setWidth(120);
		popUpDone.setHeight(40);
		popUpDone.setBackgroundResource(R.drawable.done);
		popUpDone.setEnabled(true);
		popUpDone.setFocusable(true);


		layout.addView(accountTitle,params);
		layout.addView(nameText,params);
		layout.addView(emailText,params);
		// The password variation masks the typed characters.
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(passwordText,params);
		layout.addView(popUpDone,params);

		this.popUp.setFocusable(true);
		this.popUp.setContentView(layout);
		
		mainBar = findViewById(R.id.mainbar);
		
		app = (MyApplication) getApplicationContext();
		
		// Falls back to R.id.settings when the intent carries no "footerButton" extra.
		footerButton = getIntent().getIntExtra("footerButton", R.id.settings);
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		enable = (ToggleButton) findViewById(R.id.enable);
		
		Actions.setFooterButtonState(this, footerButton);
		
		ViewResizing.setPageTextResizing(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Update UI with actual notification registration state
		enable.setChecked(PushNotificationActions.isRegistered(this));
	}

	public void ShowDialog() {        
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get the layout inflater
		LayoutInflater inflater = getLayoutInflater();
		View textEntryView = inflater.inflate(R.layout.dialog_attend, null);
		final EditText name = (EditText) textEntryView.findViewById(R.id.name);
		final EditText email = (EditText) textEntryView.findViewById(R.id.email);
		final EditText password = (EditText) textEntryView.findViewById(R.id.password);
		
		// Prefill only happens once an account has been stored in the application object during
		// this process.
		if(app.registered){
			email.setText(app.userEmail);
			name.setText(app.userName);
			password.setText(app.userPassword);

		}

		builder.setView(textEntryView).setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			// The field values are read before the dialog is dismissed. The id argument of this
			// callback is what Start1 later compares against the bar ids.
			public void onClick(DialogInterface dialog, int id) {
				String userEmail = email.getText().toString();
				String userName = name.getText().toString();
				String userPassword = password.getText().toString();
				dialog.dismiss();
				Start1 start = new Start1(id , userName , userEmail , userPassword);
				start.execute();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			// Empty listener: AlertDialog buttons close the dialog on their own, so cancel needs
			// no action.
			public void onClick(DialogInterface dialog, int id) {
			}
		});      
		builder.create().show();
	}

	/**
	 * Receiving push messages
	 */
	private final BroadcastReceiver mHandleMessageReceiver =
			new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("message");		
		}
	};
	
	/**
	 * The view is the toggle itself, cast to read its new checked state. The sender id is set
	 * first so that both register and unregister use it.
	 */
	public void setUpNotification(View view) {
		ToggleButton tb = (ToggleButton) view;
		SharedPreferences.Editor edit = mSharedPreferences.edit();

		// set the SENDER_ID to the CommonUtilities.java class
		CommonUtilities.setSenderId(this);
		
		if (tb.isChecked()) {
			boolean registered = PushNotificationActions.isRegistered(this);
			// A checked toggle registers only when not already registered, so repeated taps don't
			// re-register.
			if (!registered) {
				PushNotificationActions.register(this, edit);
			}
		} else {
			// When switched off, false is stored under the notification key, the device is
			// unregistered from GCM, and only this path commits the editor here.
			edit.putBoolean(getResources().getString(R.string.notification_key), false);
			// If we're currently registered, let's remove all the google registration information
			GCMRegistrar.unregister(this);
			edit.commit();
		}
	}

	/**
	 * Reads the three fields and runs the same validate-and-add flow as the dialog, through Start.
	 */
	public void done (View v){

		String userEmail = useremail.getText().toString();
		String userName = username.getText().toString();
		String userPassword = userpassword.getText().toString();

		Start start = new Start(userName , userEmail , userPassword);
		start.execute();
	}


	/**
	 * States returned from doInBackground: 2 some field is empty, 1 the email is taken, 5 the
	 * Connection reported an error right after construction, 4 it reported one after send, 3 the
	 * author was added.
	 */
	public class Start extends AsyncTask <String, Void, Integer>{

		Connection conn;
		String userName, userEmail , userPassword;

		public Start(String userName , String userEmail , String userPassword){
			this.userEmail= userEmail;
			this.userName = userName;
			this.userPassword = userPassword;

		}

		@Override
		protected Integer doInBackground(String... email) {
			Integer state= 0;

			// Only exact empty strings fail; a field holding a single space passes. Example: name
			// "a", email "", password "x" gives 2 with no network call.
			if (userName.equals("") || userEmail.equals("") || userPassword.equals("")){
				state =2;
			}
			else if (!isUnique(userEmail)){
				state =1;
			}
			else{
				// Both values are URL-encoded so that spaces or '&' cannot break the query; for
				// instance "a b&c" becomes "a+b%26c".
				String myUrl = "http://203.0.113.10/indyact/IndyAct.WebServices/CoreServices.asmx/AddAuthor?name="+encodeParam(userName)+"&email="+encodeParam(userEmail);
				conn = new Connection(myUrl);
				// The error state is checked twice: once after construction (state 5) and once
				// after send (state 4).
				if (conn.getError().getState()){
					state= 5;
				}
				else{
					String str = conn.send();
					Log.d("result", str);
					if (conn.getError().getState()){
						state =4;
					}
					else{
						state = 3;
					}
				}
				// save the information on the file
				FileOutputStream fos;
				// the account is kept once the server has added the author
				if (state == 3) try {
					fos = SettingsActivity.this.openFileOutput(MyApplication.USER_DATA, Context.MODE_PRIVATE);
					app.userEmail = userEmail;
					app.userName = userName;
					app.userPassword = userPassword;
					app.registered = true;
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
					// File layout: three lines, holding name, email and password, in that order.
					bw.write(userName);
					bw.newLine();
					bw.write(userEmail);
					bw.newLine();
					bw.write(userPassword);
					bw.newLine();
					bw.close();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return state;
		}

		/**
		 * Runs on the UI thread. States 4 and 5 show the Connection's own error message, which is
		 * why conn is kept as a field.
		 */
		protected void onPostExecute(Integer state) {
			switch (state){
			// On a taken email the entered account is still stored, in the file and in the app
			// fields, before the dialog reports that the email exists.
			case 1:
				// save the information on the file
				FileOutputStream fos;
				try {
					fos = SettingsActivity.this.openFileOutput(MyApplication.USER_DATA, Context.MODE_PRIVATE);
					app.userEmail = userEmail;
					app.userName = userName;
					app.userPassword = userPassword;
					app.registered = true;
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
					bw.write(userName);
					bw.newLine();
					bw.write(userEmail);
					bw.newLine();
					bw.write(userPassword);
					bw.newLine();
					bw.close();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Actions.onCreateDialog(SettingsActivity.this, "This E-mail already exist!", false); break;
			case 2: Actions.onCreateDialog(SettingsActivity.this, "Username and email can't be empty!", false); break;
			case 3: Actions.onCreateDialog(SettingsActivity.this, "Information saved successfully!", false);break;
			case 4: Actions.onCreateDialog(SettingsActivity.this, conn.getError().getMessage(), false); break;
			case 5: Actions.onCreateDialog(SettingsActivity.this, conn.getError().getMessage(), false); break;
			}
		}
	}
	/**
	 * The result stays "" if readEmail throws, so only a literal "false" from the server makes
	 * this return false.
	 */
	public boolean isUnique(String email){
		String url = "http://203.0.113.10/indyact/IndyAct.WebServices/CoreServices.asmx/IsAuthorEmailUnique?email="+encodeParam(email);
		String result ="";
		try {
			result = Actions.readEmail(url);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// only the server's "false" means taken: a failed check leaves it to AddAuthor, which fails too and says why
		return !result.equals("false");

	}

	/**
	 * UTF-8 support is required on every Java platform, so the checked exception is rethrown
	 * unchecked instead of being declared.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same validation, request and storage as Start. It differs in the empty-field message and in
	 * what it does on success.
	 */
	public class Start1 extends AsyncTask <String, Void, Integer>{

		Connection conn;
		String userName, userEmail , userPassword;
		int id ;

		public Start1(int id,String userName , String userEmail , String userPassword){
			this.userEmail= userEmail;
			this.userName = userName;
			this.userPassword = userPassword;
			this.id = id;
		}

		@Override
		protected Integer doInBackground(String... email) {
			Integer state= 0;

			if (userName.equals("") || userEmail.equals("") || userPassword.equals("")){
				state =2;
			}
			else if (!isUnique(userEmail)){
				state =1;
			}
			else{
				String myUrl = "http://203.0.113.10/indyact/IndyAct.WebServices/CoreServices.asmx/AddAuthor?name="+encodeParam(userName)+"&email="+encodeParam(userEmail);
				conn = new Connection(myUrl);
				if (conn.getError().getState()){
					state= 5;
				}
				else{
					String str = conn.send();
					Log.d("result", str);
					if (conn.getError().getState()){
						state =4;
					}
					else{
						state = 3;
					}
				}
				// save the information on the file
				FileOutputStream fos;
				// the account is kept once the server has added the author
				if (state == 3) try {
					fos = SettingsActivity.this.openFileOutput(MyApplication.USER_DATA, Context.MODE_PRIVATE);
					app.userEmail = userEmail;
					app.userName = userName;
					app.userPassword = userPassword;
					app.registered = true;
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
					bw.write(userName);
					bw.newLine();
					bw.write(userEmail);
					bw.newLine();
					bw.write(userPassword);
					bw.newLine();
					bw.close();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return state;
		}

		protected void onPostExecute(Integer state) {
			switch (state){
			case 1:
				// save the information on the file
				FileOutputStream fos;
				try {
					fos = SettingsActivity.this.openFileOutput(MyApplication.USER_DATA, Context.MODE_PRIVATE);
					app.userEmail = userEmail;
					app.userName = userName;
					app.userPassword = userPassword;
					app.registered = true;
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
					bw.write(userName);
					bw.newLine();
					bw.write(userEmail);
					bw.newLine();
					bw.write(userPassword);
					bw.newLine();
					bw.close();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Actions.onCreateDialog(SettingsActivity.this, "This E-mail already exist!", false); break;
			case 2: Actions.onCreateDialog(SettingsActivity.this, "Username, email and password can't be empty!", false); break;
			case 3: 
			 	// On success, id picks the activity to open when it matches one of the three bar
			 	// ids; any other id only shows the confirmation dialog.
			 	if (id ==R.id.start_event_bar){
					Intent intent = new Intent(SettingsActivity.this,StartEventActivity.class);
					startActivity(intent);
				}else if (id == R.id.tell_story_bar){
					Intent intent = new Intent(SettingsActivity.this,TellStoryActivity.class);
					startActivity(intent);				
				}else if(id == R.id.upload_bar){
					Intent intent = new Intent(SettingsActivity.this,UploadMediaActivity.class);
					startActivity(intent);
				}else {
					Actions.onCreateDialog(SettingsActivity.this, "Information saved successfully!", false);
				}
				break;
			case 4: Actions.onCreateDialog(SettingsActivity.this, conn.getError().getMessage(), false); break;
			case 5: Actions.onCreateDialog(SettingsActivity.this, conn.getError().getMessage(), false); break;
			}
		}
	}	
	
	public void search(View v) {
		// Opens the system search UI for this activity.
		this.onSearchRequested();
	}

	public void backTo(View v){
		finish();
	}
	
	public void onToggle (View v){
		// Navigation is delegated to Actions, together with the footer button this page was opened
		// with.
		Actions.loadPage(v, this, footerButton);
	}

}

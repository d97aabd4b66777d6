/*
 * Launch screen that restores saved user credentials into MyApplication, registers for push
 * notifications when the preference allows, and then moves on to HomeActivity. The Launching task
 * records the screen size off the main thread and waits one second. Its onPostExecute then opens
 * HomeActivity and finishes this activity.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.example.testjar.Simple;
import com.renronor.indyact.Actions;
import com.renronor.indyact.CommonUtilities;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.PushNotificationActions;
import com.renronor.indyact.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {

	MyApplication app;
	FileInputStream fis;
	
	boolean acceptNotification;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		app = (MyApplication) getApplicationContext();

		// Reads the three lines that Attend writes (name, email, password). registered becomes
		// true only after all three reads; a missing file sets it false, and a read error leaves
		// it unchanged.
		try {
			fis = openFileInput(MyApplication.USER_DATA);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));

			try {
				app.userName = br.readLine();
				app.userEmail = br.readLine();
				app.userPassword = br.readLine();
				app.registered = true;
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			app.registered = false;
			e.printStackTrace();
		}

		// Push Notification
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = mPrefs.edit();
		// Notifications count as accepted when the preference has never been set.
		acceptNotification = mPrefs.getBoolean(
				getString(R.string.notification_key),
				true);
		if (acceptNotification) {
			CommonUtilities.setSenderId(this);

			// Registration runs only when not already registered, and the preference editor is
			// passed along to it.
			if (!PushNotificationActions.isRegistered(this)) {
				PushNotificationActions.register(this, edit);
			}
		}

		Launching mLaunching = new Launching();
		mLaunching.execute();

	}
	
	
    public void loadPage() {
        Intent myIntent = new Intent(this, HomeActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // HomeActivity reads this extra to set the footer state, defaulting to home if it is
        // absent.
        myIntent.putExtra("footerButton", R.id.home);
        startActivity(myIntent);
        // Finishing removes the launch screen, so back from home does not return to it.
        finish();
    }

	protected class Launching extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Actions.setScreenWidthHeight(MainActivity.this);

			try {
				// Keeps the launch layout on screen for at least a second before the home screen
				// opens.
				TimeUnit.SECONDS.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer unused) {
			Toast.makeText(MainActivity.this,
		   		  String.valueOf(Simple.add(2, 5)), Toast.LENGTH_LONG).show();
			loadPage();
			

		}

	}

}

/*
 * Provides a form for posting a new event. Name and description are checked on every text change
 * through the TextWatcher callbacks and again before sending. Date and time live in separate int
 * fields, are shown as zero-padded text, and are changed through managed picker dialogs keyed by
 * DATE_DIALOG_ID and TIME_DIALOG_ID. Sending runs sendRequest, which joins the two displayed
 * strings into the event date and posts it with the author stored in MyApplication, showing a
 * progress bar meanwhile.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.classes.Connection;

import java.util.Calendar;

public class StartEventActivity extends Activity implements TextWatcher{

	EditText name , description , location;
	CheckBox showme;
	static final int DATE_DIALOG_ID = 0;
	private TextView mDateDisplay;
	private Button mPickDate;
	private int mYear;
	private int mMonth;
	private int mDay;
	static final int TIME_DIALOG_ID = 1;
	private TextView mTimeDisplay;
	private Button mPickTime;
	private int pHour;
	private int pMinute;
	MyApplication app ;
	ProgressBar progressBar;
	String date ,time;
	
	/** The url of the service. */
	String url= "http://203.0.113.10/indyact/IndyAct.WebServices/postEventData.aspx";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_event);
		
		app = (MyApplication)getApplicationContext();
		this.name = (EditText)findViewById(R.id.name_editText);
		this.description = (EditText)findViewById(R.id.description_editText);
		this.location = (EditText)findViewById(R.id.location_editText);
		this.showme = (CheckBox)findViewById(R.id.show_me);
		this.mDateDisplay = (TextView) findViewById(R.id.dateDisplay);
		this.mPickDate = (Button) findViewById(R.id.pickDate);
		this.mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
		this.mPickTime = (Button) findViewById(R.id.pickTime); 
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// re-validate the fields whenever their text changes
		name.addTextChangedListener(this);
		description.addTextChangedListener(this);
		location.addTextChangedListener(this);
		showme.addTextChangedListener(this);
		
		ImageButton backButton = (ImageButton) findViewById(R.id.back);
		backButton.setImageResource(R.drawable.back_takeaction);
		
		// add a click listener to the button
		mPickDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		// get the current date
		final Calendar c = Calendar.getInstance();
		// The fields must be set before updateDateDisplay, which only reads them.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// display the current date
		updateDateDisplay();

		// add a click listener to the button
		mPickTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});

		// get the current time
		final Calendar ca = Calendar.getInstance();
		pHour = ca.get(Calendar.HOUR_OF_DAY);
		pMinute = ca.get(Calendar.MINUTE);
		// display the current time
		updateTimeDisplay();
		
		ViewResizing.setPageTextResizing(this);

	}

	// updates the date in the TextView
	private void updateDateDisplay() {
		// Calendar months are zero-based, hence the +1: month 0 shows as "01", and day 5 as "05".
		mDateDisplay.setText(
				new StringBuilder()
				.append(mYear)
				.append("-")
				.append(pad(mMonth + 1))
				.append("-")
				.append(pad(mDay)));
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =new DatePickerDialog.OnDateSetListener() {

		// The picker also reports zero-based months, so the value is stored as is and the +1 is
		// applied only when displaying.
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Called through showDialog with one of the two ids; the pickers open on the current field
	 * values.
	 */
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		case TIME_DIALOG_ID:
			// false asks for a 12-hour picker, while the display itself uses the 24-hour hour from
			// HOUR_OF_DAY.
			return new TimePickerDialog(this, mTimeSetListener, pHour, pMinute, false);
		default:
			return null;
		}
	}

	// updates the time in the TextView
	private void updateTimeDisplay() {
		mTimeDisplay.setText(new StringBuilder().append(pad(pHour)).append(":").append(pad(pMinute)));
	}

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =  new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker tp, int hourOfDay, int min) {
			pHour = hourOfDay;
			pMinute = min;
			updateTimeDisplay();		
		}
	};

	//pad a digit with a leading zero
	private static String pad(int c) {
		// Adds a leading zero to single digits: 7 gives "07", while 12 stays "12".
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	public void takeAction(View v){
		// Both form buttons share this handler, which branches on the clicked view's id.
		if (v.getId()==R.id.reset_button){
			name.setText("");
			description.setText("");
			location.setText("");
			showme.setChecked(false);
			// Reset reloads the current date and time and refreshes both displays.
			final Calendar ca = Calendar.getInstance();
			this.pHour = ca.get(Calendar.HOUR_OF_DAY);
			this.pMinute = ca.get(Calendar.MINUTE);
			this.mYear = ca.get(Calendar.YEAR);
			this.mMonth = ca.get(Calendar.MONTH);
			this.mDay = ca.get(Calendar.DAY_OF_MONTH);
			updateDateDisplay();
			updateTimeDisplay();

		}else if (v.getId()==R.id.send_button){
			// checkError runs first so that the getError checks below reflect the current text.
			// Only name and description are required.
			checkError();
			if (name.getError()!=null || description.getError()!=null){
				Actions.onCreateDialog(StartEventActivity.this, "Please solve the errors then submit!", false);
			}else{
				sendRequest sendR = new sendRequest();
				sendR.execute();
			}
		}
	}
	
	/**
	 * Builds seven name/value pairs carrying the same values that sendRequest posts. beAnonymous
	 * is "true" when the show_me box is checked.
	 */
	private String[][] formatParameters() {
		String [][]params = new String[7][2];
		params[0][0] = "title";
		params[0][1] = name.getText().toString();
		params[1][0] = "description";
		params[1][1] = description.getText().toString();
		params[2][0] = "eventDate";
		// The date text "yyyy-MM-dd", a "T" and the time text "HH:mm" plus ":00" give a date-time
		// with seconds but no zone.
		params[2][1] = mDateDisplay.getText().toString()+"T"+mTimeDisplay.getText().toString()+":00";
		params[3][0] = "location";
		params[3][1] = location.getText().toString();
		params[4][0] = "authorName";
		params[4][1] = app.userName;
		params[5][0] = "authorEmail";
		params[5][1] = app.userEmail;
		params[6][0] = "beAnonymous";
		if (showme.isChecked()){
			params[6][1] = "true";
		}else{
			params[6][1] = "false";
		}
		return params;

	}
	/**
	 * States: 2 if the Connection reports an error right after construction, 3 if it reports one
	 * after the post, 4 on success.
	 */
	protected class sendRequest extends AsyncTask <Void, Void, Integer>{

		Connection conn;
		protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
		}

		protected Integer doInBackground(Void... params) {
			conn = new Connection(url);
			String ischeck;

			Integer state= 0;

			if (conn.getError().getState()){
				state= 2;
				Log.d("passing here", "error in url");
			}
			else{
				if(showme.isChecked()){
					ischeck = "true";
				}
				else{
					ischeck = "false";
				}
				try {
					conn.executeMultipartPost_event(name.getText().toString() , description.getText().toString(),mDateDisplay.getText().toString()+"T"+mTimeDisplay.getText().toString()+":00",location.getText().toString(),ischeck,app.userName , app.userEmail);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (conn.getError().getState()){
					state= 3;
				}
				else{
					state = 4;
				}
			}
			return state;
		}

		protected void onPostExecute(Integer i) {
			// The progress bar is hidden for every outcome. States 2 and 3 show the Connection's
			// message.
			progressBar.setVisibility(View.INVISIBLE);

			switch (i){
			case 1: Actions.onCreateDialog(StartEventActivity.this, "Please solve the errors then submit!", false); break;
			case 2: Actions.onCreateDialog(StartEventActivity.this, conn.getError().getMessage(), false); break;
			case 3: Actions.onCreateDialog(StartEventActivity.this, conn.getError().getMessage(), false); break;
			// Clearing the name and description fires afterTextChanged, so checkError marks them
			// as errors again until the user types.
			case 4: name.setText("");
			description.setText("");
			location.setText("");
			showme.setChecked(false);
			Actions.onCreateDialog(StartEventActivity.this, "Event sent successfully!", true); 
			break;
			}

		}
	}

	public void backTo(View v){
		finish();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {


	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {


	}

	@Override
	public synchronized void afterTextChanged(Editable s) {
		// Called for changes in any watched field; it re-checks both required fields each time.
		checkError();
	}

	public void checkError(){

		// Each required field gets an error when empty and is cleared with null otherwise;
		// takeAction's getError checks depend on that null.
		if (name.getText().toString().length() == 0){
			name.setError(Actions. errorMessage("You must write the event name!", R.color.date_text_color));
		}else {
			name.setError(null);
		}

		if (description.getText().toString().length() == 0){
			description.setError(Actions. errorMessage("you must write the event description!", R.color.date_text_color));
		}else {
			description.setError(null);
		}
	}

}

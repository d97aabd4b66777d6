package com.renronor.indyact;

import android.app.Application;

import com.renronor.indyact.classes.Category;

/**
 * Holds the author's account, read from USER_DATA by the splash, the news categories and the
 * screen size for the whole app.
 */
public class MyApplication extends Application {

	public static final String USER_DATA = "user_data";

	static MyApplication instance;

	public String userName;
	public String userEmail;
	public String userPassword;
	public boolean registered;
	public Category[] category;
	public int screenWidth;
	public int screenHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

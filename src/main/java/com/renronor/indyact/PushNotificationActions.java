package com.renronor.indyact;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registration of the device for push messages.
 */
public class PushNotificationActions {

	public static boolean isRegistered(Context context) {
		return !GCMRegistrar.getRegistrationId(context).equals("");
	}

	/** Registers with CommonUtilities.SENDER_ID and stores notification_key = true. */
	public static void register(Context context, SharedPreferences.Editor editor) {
		GCMRegistrar.register(context, CommonUtilities.SENDER_ID);
		editor.putBoolean(context.getString(R.string.notification_key), true);
		editor.commit();
	}
}

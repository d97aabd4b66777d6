package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain stand-in for the push client's registrar, which is not served: only the members the app
 * calls. The registration is kept on the device, in the shared preferences file "gcm".
 */
public final class GCMRegistrar {

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	public static void register(Context context, String... senderIds) {
		store(context).edit().putString("regId", "device-" + senderIds[0]).commit();
	}

	public static void unregister(Context context) {
		store(context).edit().remove("regId").commit();
	}

	public static String getRegistrationId(Context context) {
		return store(context).getString("regId", "");
	}
}

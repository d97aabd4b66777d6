package com.renronor.indyact;

import android.content.Context;

/**
 * The push sender id the device registers with.
 */
public final class CommonUtilities {

	public static String SENDER_ID;

	public static void setSenderId(Context context) {
		SENDER_ID = context.getString(R.string.sender_id);
	}
}

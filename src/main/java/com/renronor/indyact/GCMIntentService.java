/*
 * Handles a push message from the GCM base service by posting a notification whose pending intent
 * opens EventsDetailsActivity or NewsDetailsActivity, with the item's id passed as "idd". The id's
 * hashCode serves as both the pending intent's request code and the notification id. A second
 * message for the same id therefore replaces the earlier notification, while different ids show
 * side by side.
 */
package com.renronor.indyact;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.renronor.indyact.activities.EventsDetailsActivity;
import com.renronor.indyact.activities.NewsDetailsActivity;

/**
 * Turns a push message (extras "kind": "news" or "event", "id", "message") into a notification
 * whose tap opens that news item or event.
 */
public class GCMIntentService extends GCMBaseIntentService {

	static final String CHANNEL = "indyact";

	public GCMIntentService() {
		// SENDER_ID is read when the service is built, so CommonUtilities.setSenderId must have
		// run by then.
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onMessage(Context context, Intent message) {
		String id = message.getStringExtra("id");
		// Any kind other than "event", including a missing one, opens the news page.
		Intent intent = new Intent(context, "event".equals(message.getStringExtra("kind"))
				? EventsDetailsActivity.class : NewsDetailsActivity.class);
		intent.putExtra("caller", "notification");
		intent.putExtra("idd", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The message must carry "id". FLAG_UPDATE_CURRENT puts the new extras into an existing
		// pending intent with the same request code.
		PendingIntent pending = PendingIntent.getActivity(context, id.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created on every message. Android leaves an existing channel with this id
		// in place, so repeating the call is harmless.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL).setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message.getStringExtra("message")).setContentIntent(pending).setAutoCancel(true)
				.build();
		manager.notify(id.hashCode(), notification);
	}
}

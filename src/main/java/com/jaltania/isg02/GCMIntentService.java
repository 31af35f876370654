/*
 * Handles Google Cloud Messaging callbacks. On registration it passes the id to GcmRegistrar and
 * records it in DeviceManager as the device id, with the registered flag set. On unregistration it
 * passes the id to GcmRegistrar.unregister. Each incoming message becomes a notification whose
 * text is the "price" extra and which opens MainActivity when tapped. Deleted-message notices and
 * errors are only logged.
 */
package com.jaltania.isg02;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Calendar;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.v("test", "Device registered: regId = " + registrationId);
		// GcmRegistrar gets the id first, then DeviceManager is marked registered and given the
		// same id.
		GcmRegistrar.register(context, registrationId);
		
		DeviceManager.getInstance().setRegistered( true );
		DeviceManager.getInstance().setDeviceId( registrationId );
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCMIntentService", "Device unregistered");
		GcmRegistrar.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		// getString returns null when the message carries no "price" extra, and that null is then
		// used as the notification text.
		String msg = intent.getExtras().getString("price");
		Log.v("test", "RECIBIMOS UNA PUSH");
		
		// notificacion:
					
			Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);		
			
			// With CLEAR_TOP and SINGLE_TOP, a tap reuses a MainActivity already in the task
			// instead of stacking a new copy.
			Intent tapResult = new Intent(context,MainActivity.class);
			tapResult.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
			// PendingIntent, which is updated in place.
			PendingIntent tapPendingIntent = PendingIntent.getActivity(context,
					0, tapResult, PendingIntent.FLAG_UPDATE_CURRENT);
	        
			NotificationManager nm = (NotificationManager) (getApplicationContext().getSystemService(NOTIFICATION_SERVICE));
        
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					getApplicationContext());
			Notification notification = builder.setWhen(Calendar.getInstance().getTimeInMillis())
					.setContentTitle("DoorLink")
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg).setSmallIcon(R.drawable.noti_icon).setAutoCancel(true)
					.setTicker("DoorLink").setLargeIcon(largeIcon)
					.setDefaults(7).setContentIntent(tapPendingIntent)
					.build();
			// Using the current time in milliseconds, narrowed to int, as the id gives each
			// message its own notification instead of replacing the previous one.
			nm.notify((int) Calendar.getInstance().getTimeInMillis(),
					notification);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("GCMIntentService", "Received deleted messages notification");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received recoverable error: " + errorId);
		// Logs the error, then leaves the retry decision to the base class.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received error: " + errorId);
	}
}

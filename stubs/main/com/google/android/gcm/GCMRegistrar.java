// Stand-in for the push library's GCMRegistrar (the library is not served): registration makes
// its own id and hands it to the app's GCMIntentService; the "registered on server" flag lives in
// the app's SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void register(Context context, String senderId) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("sender", senderId);
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		context.startService(intent);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit()
				.putBoolean("onServer", flag).commit();
	}
}

package com.jaltania.isg02;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class GcmRegistrar {

	/**
	 * Random number generator.
	 */
	private static final Random random = new Random();	
	
	/**
	 * Logs the registration id and passes true to the GCM library.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration id.
	 */
	static void register(final Context context, String regId) {
		// The registration id is written to the verbose log.
		Log.v("test", "registering device (regId = " + regId + ")");

		final Map<String, String> params = new HashMap<String, String>();

		long backoff = 2000 + random.nextInt(1000);

		// Only one attempt is made, so the logged attempt number is always 1.
		Log.v("test", "Attempt #" + 1 + " to register");
		com.google.android.gcm.GCMRegistrar.setRegisteredOnServer(context, true);
	}

	/**
	 * Counterpart of register: passes false to the GCM library.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration id.
	 */
	static void unregister(final Context context, String regId) {
		Log.v("test", "paso por UNregister");
		com.google.android.gcm.GCMRegistrar.setRegisteredOnServer(context, false);
	}
}

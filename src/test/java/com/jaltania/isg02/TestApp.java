package com.jaltania.isg02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.time.Duration;

/** Test helpers: stored gates, waiting on the app's threads, and a fresh DeviceManager per test. */
class TestApp {

	interface Check {
		boolean ok();
	}

	/** Runs the main looper and its clock on until the check holds (10 s at most). */
	static void waitUntil(Check check) {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (check.ok()) {
				return;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out");
	}

	/** Runs a TabActivity's tab as the device would: its activity, with the tab host as parent. */
	static <T extends Activity> T tab(TabActivity host, String tag, Class<T> cls) {
		ShadowTabHost tabHost = Shadow.extract(host.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabHost.getSpecByTag(tag));
		T child = Robolectric.buildActivity(cls, spec.getContentAsIntent()).setup().get();
		ReflectionHelpers.setField(child, "mParent", host);
		shadowOf(child).setParent(host);
		return child;
	}

	/** Checks the class of the activity that the given one started last. */
	static Intent started(Activity from, Class<? extends Activity> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the activity that the given one started last. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	static MenuActivity openMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.buttonMenu).performClick();
		return next(main, MenuActivity.class);
	}

	static String latestDialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** Presses a button of the latest dialog and lets its listener run. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void store(String name, String password, int port, int mode) {
		GateConfig gate = new GateConfig(name, password, port, mode, "", 0);
		gate.normalize();
		GateDatabase helper = new GateDatabase(RuntimeEnvironment.getApplication(), "gates", null, 3);
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.insertGate(gate, db);
		db.close();
	}

	/** Stops the poller of the last test, frees its port and drops the singleton. */
	static void reset() {
		DeviceManager manager = DeviceManager.getInstance();
		if (manager.isPolling()) {
			manager.stopPolling();
			Object poller = ReflectionHelpers.getField(manager, "poller");
			DatagramSocket socket = ReflectionHelpers.getField(poller, "socket");
			if (socket != null) {
				socket.close();
			}
		}
		ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
	}
}

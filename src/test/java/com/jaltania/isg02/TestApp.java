package com.jaltania.isg02;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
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

/*
 * Robolectric tests that run MainActivity against a GateStub that answers on the gate's local
 * port. Each test seeds a stored gate, starts a stub with the matching padded name and password,
 * and then waits through TestApp.waitUntil, which advances the main looper while the poller's own
 * threads run. The stub's fields decide what the next status packets report (door word, enabled
 * mask, state, mode), and the stub records commands, pulses and HTTP posts for the asserts.
 */
package com.jaltania.isg02;

import static com.jaltania.isg02.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private GateStub gate;
	private MainActivity activity;

	private MainActivity startWith(int mode) throws Exception {
		return startWith("Home", mode);
	}

	/**
	 * The stub must hold the name and password in the stored, normalized form: the name padded or
	 * cut to 8 characters and "1234" as "00001234".
	 */
	private MainActivity startWith(String name, int mode) throws Exception {
		TestApp.store(name, "1234", 8001, mode);
		gate = new GateStub((name + "        ").substring(0, 8), "00001234", 8001, mode);
		gate.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return activity;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void waitForText(final int id, final String expected) {
		waitUntil(new TestApp.Check() {
			public boolean ok() {
				return text(id).equals(expected);
			}
		});
	}

	/**
	 * Sends the touch through the view, so the listener set up in setupDoor receives it.
	 */
	private void touch(int id, int action) {
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@After
	public void tearDown() {
		if (gate != null) {
			gate.stop();
		}
		TestApp.reset();
	}

	@Test
	public void showsGateDoorsAndStatesAndStoresRemoteHost() throws Exception {
		startWith(48);
		// word 2 reports door 2 as open and enabled 3 reports door 3 as disabled; door 1 stays
		// closed.
		gate.word = 2;
		gate.enabled = 3;
		waitForText(R.id.textDoor2, "Middle open");
		assertEquals("Home    ", text(R.id.textGate));
		assertEquals("Left closed", text(R.id.textDoor1));
		assertEquals("Right disabled", text(R.id.textDoor3));
		GateConfig stored = DeviceManager.getInstance().getGateDatabase()
				.loadGates(DeviceManager.getInstance().getGateDatabase().getReadableDatabase())[0];
		// The remote host comes from the stub's replies and is stored back into the database row.
		assertEquals("abcdefghij", stored.remote);
	}

	@Test
	public void doorButtonSendsItsCommandAndReportsTheChange() throws Exception {
		startWith(48);
		waitForText(R.id.textDoor2, "Middle closed");
		touch(R.id.buttonDoor2, MotionEvent.ACTION_DOWN);
		// In mode 48, releasing the button adds no further step; the command has already gone out
		// on the press.
		touch(R.id.buttonDoor2, MotionEvent.ACTION_UP);
		waitForText(R.id.textDoor2, "Middle open");
		assertEquals(2, gate.lastDoor);
		waitUntil(new TestApp.Check() {
			public boolean ok() {
				// posted is filled from the stub's threads, so it is read under its lock.
				synchronized (gate.posted) {
					return gate.posted.containsKey("/wspush/changeStatusUser.php");
				}
			}
		});
		Map<String, String> change = gate.posted.get("/wspush/changeStatusUser.php");
		assertEquals("2", change.get("door"));
		assertEquals("O", change.get("order"));
	}

	@Test
	public void nextAndPreviousSwitchGateAndKey() throws Exception {
		// Office is stored first and is current at start; no stub answers for its password, so its
		// door reads as empty info plus "offline".
		TestApp.store("Office", "999", 8001, 48);
		startWith(48);
		waitForText(R.id.textGate, "Office  ");
		assertEquals("  offline", text(R.id.textDoor1));
		// Pressing a door on the offline gate changes nothing visible; after switching to Home,
		// the same press opens door 1.
		touch(R.id.buttonDoor1, MotionEvent.ACTION_DOWN);
		activity.findViewById(R.id.buttonNext).performClick();
		waitForText(R.id.textDoor1, "Left closed");
		assertEquals("Home    ", text(R.id.textGate));
		touch(R.id.buttonDoor1, MotionEvent.ACTION_DOWN);
		waitForText(R.id.textDoor1, "Left open");
		activity.findViewById(R.id.buttonPrevious).performClick();
		waitForText(R.id.textDoor1, "  offline");
		assertEquals("Office  ", text(R.id.textGate));
	}

	@Test
	public void cameraPictureReachesTheScreen() throws Exception {
		startWith(48);
		waitUntil(new TestApp.Check() {
			public boolean ok() {
				return ((ImageView) activity.findViewById(R.id.imageCamera)).getDrawable() != null;
			}
		});
	}

	@Test
	public void pushRegistrationAndMessage() throws Exception {
		TestApp.store("Office", "999", 8001, 48);
		startWith(48);
		// The registration intent is the service that GCMRegistrar.register started in onCreate;
		// running it through GCMIntentService puts the id into the manager's deviceId.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		final GCMIntentService service = Robolectric.buildService(GCMIntentService.class, registration).create().get();
		service.onStartCommand(registration, 0, 1);
		final String id = registration.getStringExtra("registration_id");
		waitUntil(new TestApp.Check() {
			public boolean ok() {
				return id.equals(ReflectionHelpers.getField(DeviceManager.getInstance(), "deviceId"));
			}
		});
		// Switching gates makes the app post the stored id to register.php on the new gate.
		activity.findViewById(R.id.buttonNext).performClick();
		waitUntil(new TestApp.Check() {
			public boolean ok() {
				synchronized (gate.posted) {
					Map<String, String> fields = gate.posted.get("/wspush/register.php");
					return fields != null && id.equals(fields.get("device"));
				}
			}
		});

		// A RECEIVE intent's "price" text becomes a notification whose tap opens MainActivity.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", "Door 1 opened");
		service.onStartCommand(message, 0, 2);
		final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(new TestApp.Check() {
			public boolean ok() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Door 1 opened", shadowOf(notification).getContentText().toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void packetWithWrongHeaderCrcOrModeChangesNothing() throws Exception {
		startWith(48);
		// With talking off, the stub only sends the packets that the test hands it.
		gate.talking = false;
		gate.send(gate.status());
		waitForText(R.id.textDoor1, "Left closed");
		gate.doorNames[0] = "Other";
		gate.word = 1;
		byte[] header = gate.status();
		// One packet has a flipped header bit, one a flipped byte 9, and one reports mode 32 for a
		// gate stored as 48; none of them may change the screen.
		header[0] ^= 0x01;
		byte[] crc = gate.status();
		crc[9] ^= 0x01;
		gate.mode = 32;
		byte[] mode = gate.status();
		gate.send(header);
		gate.send(crc);
		gate.send(mode);
		// The sleep gives the three bad packets time to arrive before the screen is checked again.
		Thread.sleep(500);
		waitForText(R.id.textDoor1, "Left closed");
		gate.mode = 48;
		gate.send(gate.status());
		waitForText(R.id.textDoor1, "Other open");
	}

	@Test
	public void statesFollowTheMode() throws Exception {
		startWith(16);
		// In mode 16, enabled 1 leaves door 2 disabled.
		gate.enabled = 1;
		gate.word = 1;
		waitForText(R.id.textDoor1, "Left open");
		assertEquals("Middle disabled", text(R.id.textDoor2));
		// Stops the first stub and manager mid-test; the Home row stays in the database, so next
		// selects the Switch gate.
		tearDown();
		startWith("Switch", 32);
		activity.findViewById(R.id.buttonNext).performClick();
		// In mode 32, doors show off or on, and state 2 turns door 2 on.
		gate.state = 2;
		waitForText(R.id.textDoor2, "Middle on");
		assertEquals("Left off", text(R.id.textDoor1));
	}

	@Test
	public void pulseRepeatsUntilReleased() throws Exception {
		startWith(16);
		waitForText(R.id.textDoor1, "Left closed");
		// Holding the button in mode 16 keeps sending pulses until the stub has counted at least
		// 3.
		touch(R.id.buttonDoor1, MotionEvent.ACTION_DOWN);
		waitUntil(new TestApp.Check() {
			public boolean ok() {
				return gate.pulses >= 3;
			}
		});
		touch(R.id.buttonDoor1, MotionEvent.ACTION_UP);
		// After the release and 700 ms for pulses still under way, the count must stay the same
		// for another second.
		Thread.sleep(700);
		int pulses = gate.pulses;
		Thread.sleep(1000);
		assertEquals(pulses, gate.pulses);
		assertEquals(1, gate.lastDoor);
	}
}

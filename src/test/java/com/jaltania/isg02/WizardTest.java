/*
 * Robolectric tests that drive the setup wizard and the transmission screen it leads to. The form
 * tests open the wizard from the menu's first item and fill fields through DeviceManager's
 * numbered edit-text and radio registry. They check that each bad entry shows a titled dialog and
 * starts nothing, and that a good form, once its WARNING dialog is confirmed, starts EzpActivity
 * with the FrameEncoder filled. The transmission tests fill the encoder directly, press Start, and
 * sample the screen's lights until the NOTE dialog shows. The sampled bits are then compared with
 * the encoder's own field encodings.
 */
package com.jaltania.isg02;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	@Before
	public void setUp() {
		// Every data source given to a MediaPlayer reports a 100 ms duration and no preparation
		// delay, because the shadow rejects setDataSource for sources it has no info for.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
	}

	@After
	public void tearDown() {
		TestApp.reset();
	}

	/**
	 * Clicks position 0 of the menu list and returns the WizardActivity that this click started.
	 */
	private WizardActivity openWizard() {
		MenuActivity menu = TestApp.openMenu();
		((ListView) menu.findViewById(R.id.amlistMenu1)).performItemClick(null, 0, 0);
		return TestApp.next(menu, WizardActivity.class);
	}

	/**
	 * Writes into the field that DeviceManager keeps under index id, not into a view looked up by
	 * resource id.
	 */
	private static void type(int id, String text) {
		DeviceManager.getInstance().getEditText(id).setText(text);
	}

	/** Each bad value raises its dialog and starts nothing; then the good form is sent. */
	private void checkRejects(Button start, String[][] cases) {
		// The form lives in a tab, so started activities are read from the activity hosting the
		// tab, not from the form.
		Activity host = ((Activity) start.getContext()).getParent();
		for (String[] bad : cases) {
			int id = Integer.parseInt(bad[0]);
			// Keeps the current good text so it can be restored after the bad case, which lets
			// each case fail on exactly one field.
			String good = DeviceManager.getInstance().getEditText(id).getText().toString();
			// A fourth entry, whatever its text, checks option 1 of radio group 5 for that case
			// only; option 2 is checked again after every case.
			if (bad.length == 4) {
				DeviceManager.getInstance().getRadio(5, 1).setChecked(true);
			}
			type(id, bad[1]);
			start.performClick();
			assertEquals(bad[2], TestApp.latestDialogTitle());
			assertNull(shadowOf(host).getNextStartedActivity());
			type(id, good);
			DeviceManager.getInstance().getRadio(5, 2).setChecked(true);
		}
		// With every field restored, Start shows only a WARNING dialog, and EzpActivity starts
		// only after its positive button is pressed.
		start.performClick();
		assertEquals("WARNING", TestApp.latestDialogTitle());
		TestApp.press(AlertDialog.BUTTON_POSITIVE);
		TestApp.started(host, EzpActivity.class);
	}

	private static void fillCommon() {
		type(0, "Garage1");
		type(1, "1234");
		type(6, "HomeNet");
		type(7, "secret");
		type(14, "ab12");
		type(17, "Left door");
	}

	@Test
	public void standardTabChecksInputAndFillsTheEncoder() {
		WizardStandardActivity form = TestApp.tab(openWizard(), "standard", WizardStandardActivity.class);
		fillCommon();
		checkRejects((Button) form.findViewById(R.id.startButton), new String[][] {
				{ "0", "Gar@ge", "Invalid GoGoGate Name" }, { "1", "123456789", "Invalid Password" },
				{ "7", "1234567890", "Invalid SSID password", "WEP" }, { "14", "12G4", "Invalid Door1 Sensor ID" } });
		FrameEncoder encoder = DeviceManager.getInstance().getFrameEncoder();
		// Port 8001 and mode 48 are not typed here, so they come from the standard form itself.
		// The sensor typed as "ab12" comes back uppercased as "AB12".
		assertEquals("Garage1/1234/48/8001/secret/3/AB12/Left door/1",
				encoder.getName() + "/" + encoder.getPassword() + "/" + encoder.getMode() + "/" + encoder.getPort() + "/"
						+ encoder.getNetworkPassword() + "/" + encoder.getEncryption() + "/" + encoder.getSensor1() + "/"
						+ encoder.getDoorName1() + "/" + encoder.getWizardType());
		// The encoder's network name is checked by comparing field 6's encoded bits with those of
		// a fresh encoder holding only "HomeNet".
		FrameEncoder network = new FrameEncoder();
		network.setNetworkName("HomeNet");
		assertArrayEquals(network.encodeField(6), encoder.encodeField(6));
	}

	@Test
	public void advancedTabChecksPortModeAndAddresses() {
		WizardAdvancedActivity form = TestApp.tab(openWizard(), "advanced", WizardAdvancedActivity.class);
		fillCommon();
		type(2, "8005");
		String[] addresses = { "192.168.1.20", "255.255.255.0", "192.168.1.1", "8.8.8.8", "8.8.4.4" };
		for (int i = 0; i < 5; i++) {
			// Fields 9 to 13 receive the five addresses in order, and they come back through
			// getChannel, getCode, getTag, getLabel and getNote.
			type(9 + i, addresses[i]);
		}
		DeviceManager.getInstance().getRadio(3, 2).setChecked(true);
		checkRejects((Button) form.findViewById(R.id.startAButton), new String[][] {
				{ "0", "Gar@ge", "Invalid GoGoGate Name" }, { "2", "7999", "Invalid Port Number" },
				{ "2", "65534", "Invalid Port Number" }, { "2", "80a1", "Invalid Port Number" },
				{ "9", "192.168.1.256", "Invalid IP address" },
				{ "13", "8.8.4", "Invalid DNS2" } });
		FrameEncoder encoder = DeviceManager.getInstance().getFrameEncoder();
		assertEquals("16/8005/192.168.1.20/255.255.255.0/192.168.1.1/8.8.8.8/8.8.4.4/2",
				encoder.getMode() + "/" + encoder.getPort() + "/" + encoder.getChannel() + "/" + encoder.getCode() + "/"
						+ encoder.getTag() + "/" + encoder.getLabel() + "/" + encoder.getNote() + "/" + encoder.getWizardType());
	}

	private static boolean lit(TextView light) {
		// A light counts as lit only when its background is opaque white; a background that is not
		// a ColorDrawable throws ClassCastException here.
		return ((ColorDrawable) light.getBackground()).getColor() == 0xFFFFFFFF;
	}

	/** Presses Start and reads a bit from the data light each time the clock light comes on. */
	private static List<Boolean> transmit(EzpActivity ezp) throws InterruptedException {
		ezp.findViewById(R.id.EzStartButton).performClick();
		TextView left = (TextView) ezp.findViewById(R.id.leftDataLight);
		TextView right = (TextView) ezp.findViewById(R.id.rightClockLight);
		List<Boolean> bits = new ArrayList<Boolean>();
		boolean clock = false;
		long end = System.currentTimeMillis() + 200000;
		// Stops once the NOTE dialog appears, or after 200 seconds of wall-clock time.
		while (!TestApp.latestDialogTitle().equals("NOTE") && System.currentTimeMillis() < end) {
			// Runs the main looper's pending work, so the light changes the screen posted become
			// visible before they are sampled.
			shadowOf(Looper.getMainLooper()).idle();
			// A bit is taken only on the clock's unlit-to-lit edge, so a clock that stays lit
			// across several 10 ms polls still yields one bit.
			if (lit(right) && !clock) {
				bits.add(lit(left));
			}
			clock = lit(right);
			Thread.sleep(10);
		}
		return bits;
	}

	/**
	 * Builds the expected stream by concatenating the encoder's encodeField bits for each type, in
	 * the order given.
	 */
	private static List<Boolean> frames(int... types) {
		List<Boolean> bits = new ArrayList<Boolean>();
		for (int type : types) {
			for (boolean bit : DeviceManager.getInstance().getFrameEncoder().encodeField(type)) {
				bits.add(bit);
			}
		}
		return bits;
	}

	private static void waitForDialog(final String title) {
		TestApp.waitUntil(new TestApp.Check() {
			public boolean ok() {
				// Titles are compared exactly, so "Note" and "NOTE" are different dialogs.
				return TestApp.latestDialogTitle().equals(title);
			}
		});
	}

	@Test
	public void pulseModeSendsSensorBlocksAndYesSavesTheDevice() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		FrameEncoder encoder = DeviceManager.getInstance().getFrameEncoder();
		encoder.setName("Pulse");
		encoder.setPassword("42");
		encoder.setPort("8005");
		encoder.setMode("16");
		encoder.setSensor1("AB12");
		encoder.setWizardType(2);
		EzpActivity ezp = Robolectric.buildActivity(EzpActivity.class).setup().get();
		// With wizard type 2, the stream is field 254, fields 14 to 19, then field 255.
		assertEquals(frames(254, 14, 15, 16, 17, 18, 19, 255), transmit(ezp));
		TestApp.press(AlertDialog.BUTTON_POSITIVE);
		waitForDialog("Note");
		TestApp.press(AlertDialog.BUTTON_NEUTRAL);
		TestApp.started(ezp, MainActivity.class);
		GateConfig saved = DeviceManager.getInstance().getGateDatabase()
				.loadGates(DeviceManager.getInstance().getGateDatabase().getReadableDatabase())[0];
		// The saved gate is padded: the name "Pulse" becomes eight characters with trailing
		// spaces, and the password "42" becomes "00000042".
		assertEquals("Pulse   /00000042/8005/16", saved.name + "/" + saved.password + "/" + saved.port + "/" + saved.mode);
	}

	@Test
	public void openNetworkLeavesOutItsPasswordAndNoAsksToStartAgain() throws Exception {
		FrameEncoder encoder = DeviceManager.getInstance().getFrameEncoder();
		encoder.setName("A");
		encoder.setPassword("1");
		encoder.setPort("8001");
		encoder.setMode("48");
		encoder.setEncryption("1");
		encoder.setNetworkName("N");
		encoder.setWizardType(1);
		EzpActivity ezp = Robolectric.buildActivity(EzpActivity.class).setup().get();
		// With wizard type 1 and encryption "1", fields 4, 7 and 9 to 13 are absent; field 7 is
		// the one the form fills from its network password field.
		assertEquals(frames(254, 0, 1, 2, 3, 5, 6, 8, 14, 15, 16, 17, 18, 19, 255), transmit(ezp));
		// A back press leaves this dialog showing, so it can only be left through its buttons.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		TestApp.press(AlertDialog.BUTTON_NEGATIVE);
		waitForDialog("Note");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Please press the Start"));
		final Button start = (Button) ezp.findViewById(R.id.EzStartButton);
		TestApp.waitUntil(new TestApp.Check() {
			public boolean ok() {
				return start.getText().toString().equals("Start");
			}
		});
		// Start begins a countdown, and pressing back during it returns to WizardActivity; the
		// button then reads "Start" again, showing the countdown was dropped.
		start.performClick();
		TestApp.waitUntil(new TestApp.Check() {
			public boolean ok() {
				return start.getText().toString().equals("Starting in 5");
			}
		});
		ezp.onBackPressed();
		TestApp.started(ezp, WizardActivity.class);
		TestApp.waitUntil(new TestApp.Check() {
			public boolean ok() {
				return start.getText().toString().equals("Start");
			}
		});
	}
}

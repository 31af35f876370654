/*
 * Robolectric tests that drive the setup screens and the gate store end to end: menu navigation,
 * adding a device with its input checks, listing, deleting and editing devices, the GateDatabase's
 * unique-name and column-upgrade rules, and how DeviceManager keeps its current gate when configs
 * change. The tests build activities and seed gates through the TestApp helpers and then read
 * results back from the database, the manager and the latest dialog. tearDown resets the singleton
 * after each test, so no poller or selection leaks into the next one.
 */
package com.jaltania.isg02;

import static com.jaltania.isg02.TestApp.latestDialogTitle;
import static com.jaltania.isg02.TestApp.next;
import static com.jaltania.isg02.TestApp.press;
import static com.jaltania.isg02.TestApp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	@After
	public void tearDown() {
		TestApp.reset();
	}

	/**
	 * Passing the position as both position and id is enough for the lists' item listeners; the
	 * row view itself is null.
	 */
	private static void click(android.app.Activity activity, int listId, int position) {
		((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
	}

	/**
	 * Fields are reached through the manager's EditText registry by index: these tests use 0 for
	 * the name, 1 for the password, 2 for the port and 50 for the remote host.
	 */
	private static void type(int id, String text) {
		DeviceManager.getInstance().getEditText(id).setText(text);
	}

	/**
	 * Joins every stored gate as name/password/port/mode/remote followed by ";" in load order, so
	 * one assert checks the whole table.
	 */
	private static String gates() {
		GateDatabase helper = DeviceManager.getInstance().getGateDatabase();
		GateConfig[] gates = helper.loadGates(helper.getReadableDatabase());
		String all = "";
		for (GateConfig gate : gates) {
			all += gate.name + "/" + gate.password + "/" + gate.port + "/" + gate.mode + "/" + gate.remote + ";";
		}
		return all;
	}

	/**
	 * getChildAt only reaches rows that the ListView has laid out, so the position must be a row
	 * that is on screen.
	 */
	private static String row(android.app.Activity activity, int listId, int position, int textId) {
		ListView list = (ListView) activity.findViewById(listId);
		return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString();
	}

	@Test
	public void menuCardsAndBackOpenTheirScreens() {
		MenuActivity menu = TestApp.openMenu();
		click(menu, R.id.amlistMenu1, 0);
		started(menu, WizardActivity.class);
		click(menu, R.id.amlistMenu2, 0);
		started(menu, MenuEditDevicesActivity.class);
		click(menu, R.id.amlistMenu2, 1);
		started(menu, GAActivity.class);
		// The first row of the third list carries the app version line.
		assertEquals("Gogogate APP: V1.0", row(menu, R.id.amlistMenu3, 0, R.id.textLine1));
		click(menu, R.id.amlistMenu3, 0);
		started(menu, ChangeAppSettingsActivity.class);
		// Back from the menu starts the main screen instead of just closing.
		menu.onBackPressed();
		started(menu, MainActivity.class);
	}

	@Test
	public void appSettingsOpenDeviceScreens() {
		MenuActivity menu = TestApp.openMenu();
		click(menu, R.id.amlistMenu3, 0);
		ChangeAppSettingsActivity settings = next(menu, ChangeAppSettingsActivity.class);
		click(settings, R.id.CASlistMenu1, 0);
		started(settings, MenuEditDevicesActivity.class);
		click(settings, R.id.CASlistMenu1, 1);
		started(settings, GAActivity.class);
		settings.onBackPressed();
		started(settings, MenuActivity.class);
	}

	@Test
	public void addDeviceChecksAndStoresIt() {
		MenuActivity menu = TestApp.openMenu();
		click(menu, R.id.amlistMenu2, 1);
		GAActivity ga = next(menu, GAActivity.class);
		GAStandardActivity standard = TestApp.tab(ga, "standard", GAStandardActivity.class);
		// "@" fails the name check before the password is looked at.
		type(0, "Gar@ge");
		type(1, "1234");
		standard.findViewById(R.id.startGAButton).performClick();
		assertEquals("Invalid DoorLink Name", latestDialogTitle());
		type(0, "Garage");
		type(1, "12a");
		standard.findViewById(R.id.startGAButton).performClick();
		assertEquals("Invalid Password", latestDialogTitle());
		type(1, "1234");
		// The first valid submit stores the gate; submitting the same name again gives "Invalid
		// Name", so duplicates are refused.
		standard.findViewById(R.id.startGAButton).performClick();
		assertEquals("Save Device", latestDialogTitle());
		standard.findViewById(R.id.startGAButton).performClick();
		assertEquals("Invalid Name", latestDialogTitle());
		// The neutral button closes the error dialog so the advanced tab can be used in the same
		// test.
		press(AlertDialog.BUTTON_NEUTRAL);

		GAAdvancedActivity advanced = TestApp.tab(ga, "advanced", GAAdvancedActivity.class);
		type(0, "Shed");
		type(1, "55");
		// 7999 is refused as a port, and so is a non-numeric port, while 8010 is accepted.
		type(2, "7999");
		advanced.findViewById(R.id.startGAAButton).performClick();
		assertEquals("Invalid Port Number", latestDialogTitle());
		type(2, "80a1");
		advanced.findViewById(R.id.startGAAButton).performClick();
		assertEquals("Invalid Port Number", latestDialogTitle());
		type(2, "8010");
		// The second radio of group 3 stores mode 32; in the edit test, the third radio stores 16.
		DeviceManager.getInstance().getRadio(3, 1).setChecked(true);
		advanced.findViewById(R.id.startGAAButton).performClick();
		assertEquals("Save Device", latestDialogTitle());
		// Names are stored right-padded with spaces to 8 characters and passwords left-padded with
		// zeros to 8: "1234" becomes "00001234". The standard tab stores port 8001 and mode 48.
		assertEquals("Garage  /00001234/8001/48/zzzzzzzzzz;Shed    /00000055/8010/32/zzzzzzzzzz;", gates());
		MenuEditDevicesActivity list = Robolectric.buildActivity(MenuEditDevicesActivity.class).setup().get();
		// The row label is "Devices " plus the position plus the padded name.
		assertEquals("Devices 0: Garage  ", row(list, R.id.EDLlistMenu1, 0, R.id.EditDevicetextView1));
	}

	@Test
	public void deviceListDeletesAndOpensEditing() {
		MenuActivity menu = TestApp.openMenu();
		click(menu, R.id.amlistMenu2, 0);
		MenuEditDevicesActivity empty = next(menu, MenuEditDevicesActivity.class);
		// With no stored gates, the list screen shows the "No Devices" dialog, and its neutral
		// button goes back to the menu.
		assertEquals("No Devices", latestDialogTitle());
		press(AlertDialog.BUTTON_NEUTRAL);
		started(empty, MenuActivity.class);

		TestApp.store("Home", "1", 8001, 48);
		TestApp.store("Office", "2", 8001, 48);
		// Re-running init makes the manager reload the two gates seeded after the menu was opened.
		DeviceManager.getInstance().init(DeviceManager.getInstance().getGateDatabase());
		MenuEditDevicesActivity list = Robolectric.buildActivity(MenuEditDevicesActivity.class).setup().get();
		assertEquals("Devices 1: Office  ", row(list, R.id.EDLlistMenu1, 1, R.id.EditDevicetextView1));
		((ListView) list.findViewById(R.id.EDLlistMenu1)).getChildAt(0).findViewById(R.id.EditDeviceDelete).performClick();
		assertEquals("Warning", latestDialogTitle());
		// Confirming the warning deletes Home from the database and from the manager's configs,
		// then returns to the menu.
		press(AlertDialog.BUTTON_POSITIVE);
		started(list, MenuActivity.class);
		assertEquals("Office  /00000002/8001/48/;", gates());
		assertEquals(false, DeviceManager.getInstance().hasConfigNamed("Home"));

		list = Robolectric.buildActivity(MenuEditDevicesActivity.class).setup().get();
		((ListView) list.findViewById(R.id.EDLlistMenu1)).getChildAt(0).findViewById(R.id.EditDeviceEdit).performClick();
		started(list, MenuChangeDeviceActivity.class);
		assertEquals("Office  ", DeviceManager.getInstance().getEditConfig().name);
	}

	/** Presses Edit on a row of the device list. */
	private static MenuChangeDeviceActivity edit(int position) {
		MenuEditDevicesActivity list = Robolectric.buildActivity(MenuEditDevicesActivity.class).setup().get();
		((ListView) list.findViewById(R.id.EDLlistMenu1)).getChildAt(position).findViewById(R.id.EditDeviceEdit).performClick();
		return next(list, MenuChangeDeviceActivity.class);
	}

	@Test
	public void editDeviceSavesRenamesAndRefusesTakenNames() {
		TestApp.store("Home", "1", 8001, 48);
		TestApp.store("Office", "2", 8001, 48);
		TestApp.openMenu();
		MenuChangeDeviceActivity change = edit(0);
		EditDeviceStandarActivity standard = TestApp.tab(change, "standard", EditDeviceStandarActivity.class);
		type(1, "11");
		// The stored remote keeps the first 10 characters of the typed host:
		// "1234567890.my-gogogate.com" becomes "1234567890".
		type(50, "1234567890.my-gogogate.com");
		standard.findViewById(R.id.EDSstartButton).performClick();
		assertEquals("Info", latestDialogTitle());
		press(AlertDialog.BUTTON_POSITIVE);
		started(change, MenuEditDevicesActivity.class);
		assertEquals("Home    /00000011/8001/48/1234567890;Office  /00000002/8001/48/;", gates());

		standard = TestApp.tab(edit(0), "standard", EditDeviceStandarActivity.class);
		// Renaming to a name that another gate already uses is refused.
		type(0, "Office");
		standard.findViewById(R.id.EDSstartButton).performClick();
		assertEquals("Invalid Name", latestDialogTitle());
		type(0, "Garage");
		standard.findViewById(R.id.EDSstartButton).performClick();
		assertEquals("Info", latestDialogTitle());
		// After the rename, Garage is listed after Office.
		assertEquals("Office  /00000002/8001/48/;Garage  /00000011/8001/48/1234567890;", gates());

		// Row 0 is now Office, which is renamed to Barn below.
		EditDeviceAdvancedActivity advanced = TestApp.tab(edit(0), "advanced", EditDeviceAdvancedActivity.class);
		// 65534 is refused as a port, and so is a non-numeric port, while 9000 is accepted.
		type(2, "65534");
		advanced.findViewById(R.id.EDAstartButton).performClick();
		assertEquals("Invalid Port", latestDialogTitle());
		type(2, "80a1");
		advanced.findViewById(R.id.EDAstartButton).performClick();
		assertEquals("Invalid Port", latestDialogTitle());
		type(0, "Barn");
		type(2, "9000");
		DeviceManager.getInstance().getRadio(3, 2).setChecked(true);
		advanced.findViewById(R.id.EDAstartButton).performClick();
		assertEquals("Info", latestDialogTitle());
		assertEquals("Garage  /00000011/8001/48/1234567890;Barn    /00000002/9000/16/;", gates());
	}

	@Test
	public void gateDatabaseRules() {
		GateDatabase helper = new GateDatabase(RuntimeEnvironment.getApplication(), "gates", null, 3);
		SQLiteDatabase db = helper.getWritableDatabase();
		// An empty table loads as null, not as an empty array.
		assertNull(helper.loadGates(db));
		GateConfig gate = new GateConfig("Home    ", "00000001", 8001, 48, "", 0);
		helper.insertGate(gate, db);
		try {
			// The name column is unique, so a second insert under the same name throws.
			helper.insertGate(gate, db);
			fail("a second gate of the same name was stored");
		} catch (SQLiteConstraintException expected) {
			// the name is unique
		}
		GateConfig office = new GateConfig("Office  ", "00000002", 8001, 48, "", 0);
		helper.insertGate(office, db);
		try {
			// A rename onto a taken name throws, and both rows are still there afterwards.
			helper.replaceGate(gate, office, db);
			fail("a gate was renamed to a taken name");
		} catch (SQLiteConstraintException expected) {
			assertEquals(2, helper.loadGates(db).length);
		}
		db.close();
		// Builds a database with the six-column gates table and no notify column.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("old"), null);
		old.execSQL("CREATE TABLE gates (id INTEGER PRIMARY KEY AUTOINCREMENT, gate TEXT UNIQUE, password TEXT, port TEXT, mode TEXT, remote TEXT)");
		old.close();
		helper = new GateDatabase(RuntimeEnvironment.getApplication(), "old", null, 3);
		// addNotifyColumn runs twice; the checks below need exactly one notify column, at index 6,
		// so the second call must add nothing.
		for (int i = 0; i < 2; i++) {
			db = helper.getWritableDatabase();
			helper.addNotifyColumn(db);
			db.close();
		}
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM gates", null);
		assertEquals(7, c.getColumnCount());
		assertEquals(6, c.getColumnIndex("notify"));
	}

	@Test
	public void addReplaceAndRemoveKeepTheCurrentGate() {
		TestApp.store("Home", "1", 8001, 48);
		TestApp.store("Office", "2", 8001, 48);
		TestApp.openMenu();
		DeviceManager manager = DeviceManager.getInstance();
		// The seeded order is Home then Office, and next moves from Home to Office.
		manager.selectNext();
		assertEquals("Office  ", manager.getCurrentName());
		GateConfig shed = new GateConfig("Shed", "3", 8002, 32, "", 0);
		shed.normalize();
		// Adding a config makes it the current gate, port included.
		manager.addConfig(shed);
		assertEquals("Shed    ", manager.getCurrentName());
		assertEquals(8002, manager.getCurrentPort());

		// Next from the last gate, Shed, wraps around to Home.
		manager.selectNext();
		manager.setEditConfig(shed);
		GateConfig barn = new GateConfig("Barn", "3", 8002, 32, "", 0);
		barn.normalize();
		// Replacing a gate that is not current leaves Home selected.
		manager.replaceConfig(barn);
		assertEquals("Home    ", manager.getCurrentName());
		// Previous from Home wraps to the last gate, which is the one loaded at index 2.
		manager.selectPrevious();
		manager.setEditConfig(manager.getGateDatabase().loadGates(manager.getGateDatabase().getReadableDatabase())[2]);
		GateConfig stable = new GateConfig("Stable", "4", 8003, 16, "", 0);
		stable.normalize();
		// Replacing the current gate makes the new config current, with its mode 16.
		manager.replaceConfig(stable);
		assertEquals("Stable  ", manager.getCurrentName());
		assertEquals(16, manager.getCurrentMode());

		// Removing the current gate falls back to Home.
		manager.removeConfig(stable);
		assertEquals("Home    ", manager.getCurrentName());
	}
}

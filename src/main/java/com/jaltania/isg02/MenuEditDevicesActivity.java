/*
 * Lists the gate configurations saved in the database as rows with Edit and Delete buttons.
 * onCreate loads the configs once into the devices list and then binds that list to the ListView;
 * if the load returns null, a dialog sends the user back to MenuActivity. Delete removes a config
 * through the shared DeviceManager and restarts MenuActivity, and Edit stores the chosen config on
 * DeviceManager before opening MenuChangeDeviceActivity.
 */
package com.jaltania.isg02;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MenuEditDevicesActivity extends Activity {

	// declarations
	private List<DeviceEntry> devices = new ArrayList<DeviceEntry>();

	private void loadDevices() {
		// The database is closed right after loadGates, so later code uses only the returned
		// array.
		SQLiteDatabase db = DeviceManager.getInstance().getGateDatabase().getReadableDatabase();
		final GateConfig[] gcs = DeviceManager.getInstance().getGateDatabase().loadGates(db);
		db.close();

		//If no devices are found the user is sent back to the menu
		if (gcs == null) {
			// Only a null result triggers this dialog; an empty array skips it and just leaves the
			// list empty. onCreate still binds the empty list after this return.
			new AlertDialog.Builder(this).setTitle("No Devices")
					.setMessage("No devices found")
					.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							Intent menuIntent = new Intent(getApplicationContext(), MenuActivity.class);
							startActivity(menuIntent);
							overridePendingTransition(R.anim.left_in, R.anim.right_out);

						}
					}).show();
			return;
		}

		//appended all the devices found in database
		for (int i = 0; i < gcs.length; i++)
			devices.add(new DeviceEntry(gcs[i], i, gcs[i].name));
	}

	/**
	 * Row adapter over the same devices list; each row shows the entry's label and wires its two
	 * buttons to that entry.
	 */
	private class DeviceAdapter extends ArrayAdapter<DeviceEntry> {

		List<DeviceEntry> devices;

		public DeviceAdapter(List<DeviceEntry> items) {
			super(MenuEditDevicesActivity.this, R.layout.editdevicescell, items);
			this.devices = items;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// The entry is read for this position and captured as final, so the listeners set
			// below act on the row's current entry, not on the one a recycled view showed before.
			final DeviceEntry entry = devices.get(position);
			View v = convertView;

			if (v == null) {
				LayoutInflater inflater = getLayoutInflater();
				v = inflater.inflate(R.layout.editdevicescell, parent, false);
			}

			TextView txt = (TextView) v.findViewById(R.id.EditDevicetextView1);
			txt.setText(entry.getLabel());

			final Button buttonDelete = (Button) v.findViewById(R.id.EditDeviceDelete);
			// Listeners are replaced on every getView call because row views are recycled across
			// positions.
			buttonDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(MenuEditDevicesActivity.this)
					.setTitle("Warning")
					.setMessage("Do you want to delete this device?")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list is not refreshed in place; after removal MenuActivity is
							// restarted and this screen finished, so a later visit loads the
							// configs again in onCreate.
							DeviceManager.getInstance().removeConfig(entry.getDevice());

					
							Intent i = new Intent(getApplicationContext(), MenuActivity.class);
							startActivity(i);
							
                            finish();
                            
                            overridePendingTransition(R.anim.left_in, R.anim.right_out);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						// Cancel does nothing beyond the dialog's default dismissal.
						@Override
						public void onClick(DialogInterface dialog, int which) {
								
							
						}
					})
					.show();

				}
			});

			final Button buttonEdit = (Button) v.findViewById(R.id.EditDeviceEdit);
			buttonEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The chosen config is handed over through the shared DeviceManager before
					// MenuChangeDeviceActivity starts, since the intent carries no extras.
					DeviceManager.getInstance().setEditConfig(entry.getDevice());

					Intent i = new Intent(MenuEditDevicesActivity.this, MenuChangeDeviceActivity.class);
					startActivity(i);
					finish();
					
        			
        			overridePendingTransition(R.anim.right_in, R.anim.left_out);

				}
			});

			return v;

		}

	}

	private void bindDeviceList() {

		ArrayAdapter<DeviceEntry> adapter = new DeviceAdapter(devices);
		ListView lv = (ListView) findViewById(R.id.EDLlistMenu1);
		lv.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {

		
		// Back replaces the default handling: it finishes this screen and starts a new
		// MenuActivity with a slide-back animation.
		finish();
		Intent menuIntent = new Intent(MenuEditDevicesActivity.this, MenuActivity.class);
		startActivity(menuIntent);
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_edit_devices);

		loadDevices();
		bindDeviceList();

	}
}

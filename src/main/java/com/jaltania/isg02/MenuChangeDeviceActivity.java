package com.jaltania.isg02;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The Class MenuChangeDeviceActivity. This activity contains all screens when
 * user sets or modifies a device
 * 
 */
public class MenuChangeDeviceActivity extends TabActivity {

	/**
	 * the tab host that is used to switch the setup screen
	 */
	private TabHost tabHost;


	/*
	 * When user press back button the activity returns to MenuEditDevicesActivity
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {

		// Back always reopens the device list and finishes this screen, whatever started it.
		Intent i = new Intent(MenuChangeDeviceActivity.this, MenuEditDevicesActivity.class);
			startActivity(i);
			finish();
		
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
		
	}
	

	/*
	 * When Activity is created it deals with loading the layout and creating
	 * the tab host functionality. Then also activates the tabs for mode
	 * selection
	 * 
	 * (non-Javadoc)
	 * @see android.app.ActivityGroup#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_change_device);

		tabHost = getTabHost();

		// Each tab is a whole activity, started through its intent.
		Intent intentStandard = new Intent(this,
				EditDeviceStandarActivity.class);

		TabHost.TabSpec tabSpecStandard = tabHost.newTabSpec("standard")
				.setIndicator("Standard")
				.setContent(intentStandard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		tabHost.addTab(tabSpecStandard);

		Intent intentAdvanced = new Intent(this,
				EditDeviceAdvancedActivity.class);

		TabHost.TabSpec tabSpecAdvanced = tabHost.newTabSpec("advanced")
				.setIndicator("Advanced")
				.setContent(intentAdvanced.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		tabHost.addTab(tabSpecAdvanced);

		

		// Tab indices follow the addTab order, so index 0 is "standard".
		tabHost.setCurrentTab(0);

	}

	
}

package com.jaltania.isg02;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

/**
 * The Class WizardActivity. This activity contains all screens when user sets
 * or modifies a device
 * 
 */
public class WizardActivity extends TabActivity {

	/**
	 * the tab host that is used to switch the setup screen
	 */
	private TabHost tabHost;
	/**
	 * Set only by a back press, so onPause can tell a back exit from other pauses. onCreate resets
	 * it.
	 */
	boolean exiting = false;

	/*
	 * When user press back button the activity returns to MenuActivity.
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {

		exiting = true;

		// Back always starts MenuActivity and finishes this screen, whatever started it.
		Intent i = new Intent(WizardActivity.this, MenuActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		Log.v("udp", "finish WizardActivity ");

	}

	/*
	 * When Activity is created it deals with loading the layout and creating
	 * the tab host functionality. Then also activates the tabs for mode
	 * selection
	 * 
	 * (non-Javadoc)
	 * 
	 * @see android.app.ActivityGroup#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard);
		exiting = false;
		tabHost = getTabHost();

		// Tab indices follow the addTab order, so setCurrentTab(0) selects "standard".
		Intent intentStandard = new Intent(this, WizardStandardActivity.class);
		TabHost.TabSpec tabSpecStandard = tabHost.newTabSpec("standard")
				.setIndicator("Standard")
				.setContent(intentStandard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(tabSpecStandard);

		Intent intentAdvanced = new Intent(this, WizardAdvancedActivity.class);
		TabHost.TabSpec tabSpecAdvanced = tabHost.newTabSpec("advanced")
				.setIndicator("Advanced")
				.setContent(intentAdvanced.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(tabSpecAdvanced);

		tabHost.setCurrentTab(0);

	}

	
	@Override
    protected void onPause() {
        Log.v("udp", "pause Wizard activity" +getCurrentActivity());
    	super.onPause();
    	// Unless back was pressed, the forward slide is applied to the pause. On back, the flag
    	// keeps the backward slide set in onBackPressed.
    	if (!(exiting))
    		overridePendingTransition(R.anim.right_in, R.anim.left_out);
    	return;
    }


}

/*
 * Shows device setup as two tabs, Standard and Advanced, each backed by its own activity launched
 * with FLAG_ACTIVITY_CLEAR_TOP. The host opens on the first tab, Back finishes it and starts
 * MenuActivity, and pausing plays a slide transition.
 */
package com.jaltania.isg02;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

public class GAActivity extends TabActivity {
	
	private TabHost tabHost;
	
	@Override
	public void onBackPressed() {
	    // finish() runs before startActivity, so this host is removed from the back stack and
	    // MenuActivity opens in its place.
	    finish();
		Intent i = new Intent(this, MenuActivity.class);
		startActivity(i);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ga);
		 
		this.tabHost= getTabHost();  
		
		//PRIMERA TAB
		TabHost.TabSpec tabspecStandard = tabHost
				.newTabSpec("standard")
				.setIndicator("Standard")
				.setContent(new Intent(this,GAStandardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));	
		tabHost.addTab(tabspecStandard);
		
		//SEGUNDA TAB
		TabHost.TabSpec tabspecAdvanced = tabHost
				.newTabSpec("advanced")
				.setIndicator("Advanced")
				.setContent(new Intent(this,GAAdvancedActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));		
		tabHost.addTab(tabspecAdvanced);
		
		// inicializar tabs
		tabHost.setCurrentTab(0);

}
@Override 
protected void onPause() { 
    Log.v("udp", "pause Wizard activity"); 
    super.onPause(); 
	// Called after super.onPause(), so the left_in/right_out animation applies to the transition
	// that is pausing this screen.
	overridePendingTransition(R.anim.left_in, R.anim.right_out);
} 
}

/*
 * Builds a menu screen from three separate ListViews, each filled from its own list of cards and a
 * matching list of activity classes kept in the same order. onCreate runs populate, bind and click
 * setup for each list in turn. A tap on row N starts the class at index N of that list's class
 * list, finishes this screen and plays a slide animation. Back goes to a new MainActivity rather
 * than to the previous screen.
 */
package com.jaltania.isg02;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level menu with three ListViews, each bound to its own card list. Tapping a row in any list
 * starts the activity at the same index in that list's class list.
 */
public class MenuActivity extends Activity {

	// declarations
	private List<MenuCard> menuItems = new ArrayList<MenuCard>();
	private List<MenuCard> editMenuItems = new ArrayList<MenuCard>();
	private List<MenuCard> infoMenuItems = new ArrayList<MenuCard>();
	
	/**
	 * Target classes, one per card at the same index of the matching card list; each populate
	 * method adds a card and its class together so both lists stay the same length, since a
	 * missing class makes the tap lookup throw IndexOutOfBoundsException.
	 */
	private List<Class> menu1Classes = new ArrayList<Class>();
	private List<Class> menu2Classes = new ArrayList<Class>();
	private List<Class> menu3Classes = new ArrayList<Class>();

	
	/**
	 * Adapter shared by all three lists; it renders a card's icon, selected icon, title and
	 * subtitle into R.layout.celllayout rows.
	 */
	private class MenuItemAdapter extends ArrayAdapter<MenuCard> {

		List<MenuCard> items;

		public MenuItemAdapter(List<MenuCard> items) {
			super(MenuActivity.this, R.layout.celllayout, items);
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled row is reused when given, so every field below is set on each call; an
			// unset field would keep the data of the position the view held before.
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = getLayoutInflater();
				v = inflater.inflate(R.layout.celllayout, parent, false);
			}
			MenuCard menuItemCurrent = items.get(position);
			ImageView icon = (ImageView) v.findViewById(R.id.iconMenu);
			icon.setImageDrawable(menuItemCurrent.getIcon());

			ImageView selIcon = (ImageView) v.findViewById(R.id.arrowimage);
			if (selIcon == null) {
				selIcon.setVisibility(View.INVISIBLE);
			} else {
				// The selected-icon drawable can be null, as for the version card of the third
				// list, which leaves the arrow image empty while still VISIBLE.
				selIcon.setImageDrawable(menuItemCurrent.getSelectedIcon());
				selIcon.setVisibility(View.VISIBLE);
			}

			TextView txLine1 = (TextView) v.findViewById(R.id.textLine1);
			txLine1.setText(menuItemCurrent.getTitle());

			TextView txLine2 = (TextView) v.findViewById(R.id.textLine2);
			txLine2.setText(menuItemCurrent.getSubtitle());

			return v;

		}

	}

	private void setupMenu1Click() {
		ListView lv = (ListView) findViewById(R.id.amlistMenu1);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes menu1Classes directly, so row 0 starts WizardActivity.
				Intent i = new Intent(MenuActivity.this, menu1Classes.get(position));

			
				startActivity(i);
				// This menu is finished so it does not stay under the started activity; the
				// transition override is called right after startActivity and finish so it applies
				// to this switch.
				finish();
				
				overridePendingTransition(R.anim.right_in, R.anim.left_out);

			}
		});

	}
	
	private void setupMenu2Click() {
		ListView lv = (ListView) findViewById(R.id.amlistMenu2);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Example: tapping row 1 of the second list starts GAActivity, the class added
				// second in populateMenu2.
				Intent i = new Intent(MenuActivity.this, menu2Classes.get(position));

			
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);

			}
		});

	}

	private void setupMenu3Click() {
		ListView lv = (ListView) findViewById(R.id.amlistMenu3);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent i = new Intent(MenuActivity.this, menu3Classes.get(position));
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);

			}
		});

	}

	private void populateMenu1() {

		// Both drawables are loaded through the application resources; the right arrow is passed
		// as the card's selected icon.
		menuItems.add(new MenuCard("Begin your installation",
				"Configure GogoGate device & App", getApplication()
						.getResources().getDrawable(R.drawable.menu_config),
				getApplication().getResources().getDrawable(R.drawable.right)));
		menu1Classes.add(WizardActivity.class);
	}

	private void bindMenu1() {
		ArrayAdapter<MenuCard> adapter = new MenuItemAdapter(menuItems);
		ListView lv = (ListView) findViewById(R.id.amlistMenu1);
		lv.setAdapter(adapter);
	}

	
	private void populateMenu2() {

		editMenuItems.add(new MenuCard("Edit Devices",
				"Should be done after installation", getApplication()
						.getResources().getDrawable(R.drawable.menu_config),
				getApplication().getResources().getDrawable(R.drawable.right)));
		menu2Classes.add(MenuEditDevicesActivity.class);
		
		editMenuItems.add(new MenuCard("Add Gogogate",
				"Should be done after installation", getApplication()
						.getResources().getDrawable(R.drawable.menu_config),
				getApplication().getResources().getDrawable(R.drawable.right)));
		menu2Classes.add(GAActivity.class);
	}

	private void bindMenu2() {
		ArrayAdapter<MenuCard> adapter = new MenuItemAdapter(editMenuItems);
		ListView lv = (ListView) findViewById(R.id.amlistMenu2);
		lv.setAdapter(adapter);
	}

	
	private void populateMenu3() {
		
		PackageInfo pInfo = null;

		try {
			// Flag 0 asks only for basic package info; its versionName goes into the card title,
			// so a versionName of 2.1 makes the title end in "V2.1".
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = pInfo.versionName;
		
		
		infoMenuItems.add(new MenuCard("Gogogate APP: V"+ version,
				"Current version", getApplication()
						.getResources().getDrawable(R.drawable.menu_config),
				null));
		// The single info card opens ChangeAppSettingsActivity when tapped.
		menu3Classes.add(ChangeAppSettingsActivity.class);

	}



	private void bindMenu3() {
		ArrayAdapter<MenuCard> adapter = new MenuItemAdapter(infoMenuItems);
		ListView lv = (ListView) findViewById(R.id.amlistMenu3);
		lv.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		// Back starts a new MainActivity and finishes this one, with the menu sliding out to the
		// bottom.
		Intent i = new Intent(MenuActivity.this, MainActivity.class);
		startActivity(i);
		finish();
		
    	overridePendingTransition(R.anim.nothing, R.anim.bottom_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which would otherwise make it
		// throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu);
		ColorDrawable colour = new ColorDrawable(
				android.graphics.Color.TRANSPARENT);
		this.getWindow().setBackgroundDrawable(colour);

		// Records state 2 on the shared DeviceManager instance before any menu is built.
		DeviceManager.getInstance().setState(2);

		// Each list is filled before its adapter is set, so no notifyDataSetChanged call is
		// needed. Each list gets its click listener.
		populateMenu1();
		bindMenu1();
		setupMenu1Click();

		
		populateMenu2();
		bindMenu2();
		setupMenu2Click();
		
		populateMenu3();
		bindMenu3();
		setupMenu3Click();

	}
}

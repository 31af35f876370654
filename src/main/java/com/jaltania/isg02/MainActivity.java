/*
 * Runs the gate control screen on top of the DeviceManager singleton. onCreate hands the manager
 * the app context and a "gates" database, registers for push, sets the register and camera flags,
 * and starts polling only if no poller is running yet. While the activity is resumed, one Runnable
 * re-posts itself every 500 ms and copies the current gate name, the three door labels with their
 * state words, and the camera picture from the manager into the views. Door buttons start the
 * manager's cooldown on press and, in mode 16, clear that door's channel flag on release.
 */
package com.jaltania.isg02;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

/**
 * Main screen: starts the device manager and its polling, shows the current gate, its three doors
 * and the camera picture, and sends a door's command while its button is pressed.
 */
public class MainActivity extends Activity {

	/**
	 * Indexed directly by manager.getState(door), so a state of 1 shows "closed" and 2 shows
	 * "open"; any value outside 0 to 5 throws ArrayIndexOutOfBoundsException inside the refresh
	 * loop.
	 */
	private static final String[] STATES = { "offline", "closed", "open", "off", "on", "disabled" };

	private Handler handler = new Handler();

	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// Reads everything fresh from the manager on each tick, because the poller changes
			// these values on its own threads.
			DeviceManager manager = DeviceManager.getInstance();
			((TextView) findViewById(R.id.textGate)).setText(manager.getCurrentName());
			((TextView) findViewById(R.id.textDoor1)).setText(manager.getInfoOne() + " " + STATES[manager.getState(1)]);
			((TextView) findViewById(R.id.textDoor2)).setText(manager.getInfoTwo() + " " + STATES[manager.getState(2)]);
			((TextView) findViewById(R.id.textDoor3)).setText(manager.getInfoThree() + " " + STATES[manager.getState(3)]);
			// With no picture yet, the previous drawable, or none, stays on screen.
			if (manager.getCameraImage() != null) {
				((ImageView) findViewById(R.id.imageCamera)).setImageDrawable(manager.getCameraImage());
			}
			// Re-posting itself keeps the loop going until onPause removes it; a second post in
			// onResume without that removal would run two loops.
			handler.postDelayed(this, 500);
		}
	};

	/**
	 * Binds one door to its button; the button of another door goes along to beginCooldown
	 * together with the pressed one.
	 */
	private void setupDoor(final int door, int buttonId, int otherButtonId) {
		final ImageButton button = (ImageButton) findViewById(buttonId);
		final ImageButton other = (ImageButton) findViewById(otherButtonId);
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Every press starts the command for this door, whatever the mode.
					DeviceManager.getInstance().beginCooldown(door, 1, button, other);
				}
				// a pulse command repeats until the button is released
				if (event.getAction() == MotionEvent.ACTION_UP && DeviceManager.getInstance().getCurrentMode() == 16) {
					// Door numbers other than 1 and 2 fall through to channel 3.
					if (door == 1) {
						DeviceManager.getInstance().setChannelOn1(false);
					} else if (door == 2) {
						DeviceManager.getInstance().setChannelOn2(false);
					} else {
						DeviceManager.getInstance().setChannelOn3(false);
					}
				}
				// Returning false leaves the touch unconsumed, so the button's own press handling
				// still runs after this listener.
				return false;
			}
		});
	}

	/**
	 * Each door's other button is the next door's, with door 3 wrapping to door 1.
	 */
	private void setupButtons() {
		setupDoor(1, R.id.buttonDoor1, R.id.buttonDoor2);
		setupDoor(2, R.id.buttonDoor2, R.id.buttonDoor3);
		setupDoor(3, R.id.buttonDoor3, R.id.buttonDoor1);
		((Button) findViewById(R.id.buttonPrevious)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceManager.getInstance().selectPrevious();
			}
		});
		((Button) findViewById(R.id.buttonNext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceManager.getInstance().selectNext();
			}
		});
		((Button) findViewById(R.id.buttonMenu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MenuActivity.class));
				// The main screen closes behind the menu; going back from the menu starts a fresh
				// MainActivity.
				finish();
			}
		});
		((Button) findViewById(R.id.buttonWeb)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, WebActivity.class);
				// The web screen reads the gate address from the "address" extra.
				i.putExtra("address", DeviceManager.getInstance().getUrl());
				startActivity(i);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DeviceManager manager = DeviceManager.getInstance();
		manager.setContext(getApplicationContext());
		// Database name "gates" at version 3, the same helper the tests open to seed gates.
		manager.init(new GateDatabase(this, "gates", null, 3));
		GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		manager.setRegisterSent(true);
		manager.setCameraReady(true);
		// The manager outlives this activity, so reopening the screen must not start a second
		// poller.
		if (!manager.isPolling()) {
			manager.startPolling();
		}
		setupButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the refresh loop each time the screen comes to the front.
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the loop so no view updates run while the screen is hidden.
		handler.removeCallbacks(refresh);
	}
}

/*
 * Collects only a DoorLink name and password in a two-row list and saves them as a GateConfig
 * whose port is fixed at 8001 and mode at 0x30. populateItems builds the rows, and setupList
 * attaches MenuAdapter and sizes the ListView to fit them. Binding a row registers its editor with
 * the DeviceManager singleton under the item's id. The start button's handler reads the editors
 * back by ids 0 and 1 and checks them. After a successful addConfig, it returns to MenuActivity
 * once the confirmation is dismissed.
 */
package com.jaltania.isg02;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GAStandardActivity extends Activity {
	// variables usadas
		private List<Item> items = new ArrayList<Item>();
		private ListView listView;

		/**
		 * Every row inflates the same layout holding all four editors; the item's getType() picks
		 * which one is shown.
		 */
		private class MenuAdapter extends ArrayAdapter<Item> {

			/**
			 * This is the activity's item list; getView looks up the row's item and type by
			 * position.
			 */
			List<Item> items;

			public MenuAdapter(List<Item> items) {
				super(GAStandardActivity.this, R.layout.generalmenulayout, items);
				this.items = items;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// A reused row may still show a different editor, so each known type below resets
				// all four panel visibilities.
				View view = convertView;
				if (view == null) {
					LayoutInflater inflater = getLayoutInflater();
					view = inflater.inflate(R.layout.generalmenulayout, parent,
							false);
				}
				//esto controla el layout a colocar, 1:text, 2:pass, 3:options, 4:notifications
				switch (items.get(position).getType()) {
				case 1:
					//insertar texto
					LinearLayout textlayout = (LinearLayout) view.findViewById(R.id.layoutText);
					LinearLayout passlayout = (LinearLayout) view.findViewById(R.id.layoutPass);
					LinearLayout threeOplayout = (LinearLayout) view.findViewById(R.id.layoutThreeOption);
					LinearLayout notiflayout = (LinearLayout) view.findViewById(R.id.layoutNoti);
					
					// The cast assumes an item of type 1 is a TextItem; a different class at this
					// position throws ClassCastException.
					TextItem currentItemText = (TextItem) items.get(position); 
					TextView gmtextofijo1 =  (TextView) textlayout.findViewById(R.id.gmtextofijo1);
					gmtextofijo1.setText(currentItemText.getLabel());
					EditText textoin = (EditText) textlayout.findViewById(R.id.textoin);
					textoin.setHint(currentItemText.getHint());
					if (currentItemText.getValue() != ""){
						textoin.setText(currentItemText.getValue());
					}
					textlayout.setVisibility(View.VISIBLE);
					passlayout.setVisibility(View.INVISIBLE);
					threeOplayout.setVisibility(View.INVISIBLE);
					notiflayout.setVisibility(View.INVISIBLE);
					
					// Stores this EditText in DeviceManager under the item's id; the start button
					// later fetches it with getEditText(0).
					DeviceManager.getInstance().setEditText(textoin, currentItemText.getId());
					break;
				case 2:
					//insertar pass
					textlayout = (LinearLayout) view.findViewById(R.id.layoutText);
					passlayout = (LinearLayout) view.findViewById(R.id.layoutPass);
					threeOplayout = (LinearLayout) view.findViewById(R.id.layoutThreeOption);
					notiflayout = (LinearLayout) view.findViewById(R.id.layoutNoti);
					
					PasswordItem currentItemPass = (PasswordItem) items.get(position); 
					TextView gmtextofijo2 =  (TextView) passlayout.findViewById(R.id.gmtextofijo2);
					gmtextofijo2.setText(currentItemPass.getLabel());
					EditText textopass = (EditText) passlayout.findViewById(R.id.textopass);
					textopass.setHint(currentItemPass.getHint());
					if (currentItemPass.getValue() != ""){
						textopass.setText(currentItemPass.getValue());
					}
				
					textlayout.setVisibility(View.INVISIBLE);
					passlayout.setVisibility(View.VISIBLE);
					threeOplayout.setVisibility(View.INVISIBLE);
					notiflayout.setVisibility(View.INVISIBLE);
					
					// The password editor is registered under its item's id, which the click
					// handler reads as getEditText(1).
					DeviceManager.getInstance().setEditText(textopass, currentItemPass.getId());
					break;
				case 3:
					//insertar opciones
					textlayout = (LinearLayout) view.findViewById(R.id.layoutText);
					passlayout = (LinearLayout) view.findViewById(R.id.layoutPass);
					threeOplayout = (LinearLayout) view.findViewById(R.id.layoutThreeOption);
					notiflayout = (LinearLayout) view.findViewById(R.id.layoutNoti);
					
					RadioItem currentItemOption = (RadioItem) items.get(position); 
					TextView textooptionfijo =  (TextView) threeOplayout.findViewById(R.id.textooptionfijo);
					textooptionfijo.setText(currentItemOption.getLabel());
					
					// Option n labels the radio button at index n-1, and a selected option of 1 to
					// 3 checks that button. Buttons are never unchecked here.
					RadioButton radio0 = (RadioButton) threeOplayout.findViewById(R.id.radio0);
					radio0.setText(currentItemOption.getOption(1));
					if( currentItemOption.getSelectedOption() == 1 ){
						radio0.setChecked(true);
					}
					RadioButton radio1 = (RadioButton) threeOplayout.findViewById(R.id.radio1);
					radio1.setText(currentItemOption.getOption(2));
					if( currentItemOption.getSelectedOption() == 2 ){
						radio1.setChecked(true);
					}
					RadioButton radio2 = (RadioButton) threeOplayout.findViewById(R.id.radio2);
					radio2.setText(currentItemOption.getOption(3));
					if( currentItemOption.getSelectedOption() == 3 ){
						radio2.setChecked(true);
					}
								
					textlayout.setVisibility(View.INVISIBLE);
					passlayout.setVisibility(View.INVISIBLE);
					threeOplayout.setVisibility(View.VISIBLE);
					notiflayout.setVisibility(View.INVISIBLE);
					
					DeviceManager.getInstance().setRadioGroup(radio0, radio1, radio2, currentItemOption.getId());
					break;
				case 4:
					Log.v("test","case 4");
					//insertar notificaciones
					textlayout = (LinearLayout) view.findViewById(R.id.layoutText);
					passlayout = (LinearLayout) view.findViewById(R.id.layoutPass);
					threeOplayout = (LinearLayout) view.findViewById(R.id.layoutThreeOption);
					notiflayout = (LinearLayout) view.findViewById(R.id.layoutNoti);
					
					CheckItem currentItemCheck = (CheckItem) items.get(position); 
					TextView gmtextofijo3 =  (TextView) notiflayout.findViewById(R.id.gmtextofijo3);
					CheckBox notificheck = (CheckBox) notiflayout.findViewById(R.id.notificheck);
					// Only a value of exactly 1 checks the box; other values leave its state
					// unchanged.
					if (currentItemCheck.getValue() == 1){
						notificheck.setChecked(true);
					}
					gmtextofijo3.setText(currentItemCheck.getLabel());
					
					textlayout.setVisibility(View.INVISIBLE);
					passlayout.setVisibility(View.INVISIBLE);
					threeOplayout.setVisibility(View.INVISIBLE);
					notiflayout.setVisibility(View.VISIBLE);
					
					// The check box is handed to DeviceManager without an item id, unlike the
					// other editors.
					DeviceManager.getInstance().setCheckBox( notificheck);
					break;
				// Any getType() outside 1 to 4 shows a toast and returns the row unchanged.
				default:
					Toast.makeText(GAStandardActivity.this, "error en tipo", Toast.LENGTH_SHORT).show();
				}
				return view;
			}
		}

		private void populateItems() {
			// The last arguments 0 and 1 match the indexes the click handler passes to getEditText
			// for the name and the password.
			items.add(new TextItem("DoorLink name", "", "My Home", 0));
			items.add(new PasswordItem("Password", "", "12345678", 1));
		}

		private void setupList() {
			MenuAdapter adapter = new MenuAdapter(items);
			listView = (ListView) findViewById(R.id.listGAMenu1);
			listView.setAdapter(adapter);

			// Fixes the list height to the total of its rows; this calls getView for each item,
			// which also registers the row editors with DeviceManager.
			this.adjustListHeight(listView);
		}

		private void setupStartButton() {
			Button startButton = (Button) findViewById(R.id.startGAButton);

			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared by any failed check. Both checks always run, so two dialogs can open
					// from a single click.
					boolean passcorr = true;
					// The name must be 1 to 8 ASCII letters, digits or spaces: "My Home" is
					// accepted, while "" and "Gate_01" are not.
					if ((Pattern.matches("^[A-Z0-9a-z ]{1,8}$", DeviceManager.getInstance().getEditText(0).getText().toString())) == false) {
						AlertDialog.Builder mensaje = new AlertDialog.Builder(GAStandardActivity.this);
						mensaje.setTitle("Invalid DoorLink Name");
						mensaje.setMessage("Please use letters or numbers only (max 8 characters in lenght");
						mensaje.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						mensaje.show();
						passcorr = false;
					}
					// The password must be 1 to 8 digits: "12345678" is accepted, while "abc" and
					// a nine-digit value are not.
					if ((Pattern.matches("^[0-9]{1,8}$", DeviceManager.getInstance().getEditText(1).getText().toString())) == false) {
						AlertDialog.Builder mensaje6 = new AlertDialog.Builder(GAStandardActivity.this);
						mensaje6.setTitle("Invalid Password");
						mensaje6.setMessage("Please,choose numbers only (max of 8 charcters)");
						mensaje6.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						mensaje6.show();
						passcorr = false;
					}
					
					// The config is built only when both checks passed.
					if (passcorr) {
						// Port 8001 and mode 0x30 are fixed here, so the standard tab never asks
						// for them.
						GateConfig tempConf = new GateConfig(DeviceManager.getInstance().getEditText(0).getText().toString(),
								DeviceManager.getInstance().getEditText(1).getText().toString(), 8001, 0x30,
								"zzzzzzzzzz.doorlink.example", 0);
						tempConf.normalize();
						// A false result is shown as the name being in use, and the user stays on
						// this screen.
						if (!DeviceManager.getInstance().addConfig(tempConf)) {
							//el nombre ya está en uso
							AlertDialog.Builder mensaje6 = new AlertDialog.Builder(
									GAStandardActivity.this);
							mensaje6.setTitle("Invalid Name");
							mensaje6.setMessage(DeviceManager.getInstance().getEditText(0).getText().toString()
									+ "is already in use");
							mensaje6.setNeutralButton("Ok",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									});
							mensaje6.show();
						}else{
							AlertDialog.Builder mensaje8 = new AlertDialog.Builder(GAStandardActivity.this);
							mensaje8.setTitle("Save Device");
							mensaje8.setMessage("DoorLink Saved!");
							mensaje8.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The activity closes and the menu opens only after Ok
											// is pressed on the saved dialog.
											finish();
											Intent i = new Intent(getApplicationContext(), MenuActivity.class);
											startActivity(i);
										}
									});
							mensaje8.show();
						}
									
					}
				}
			});
		}
		/**
		 * Measures every row through getView with an unbounded spec and sums the heights, then
		 * adds 2 pixels plus one divider per gap. For example, two 100 px rows with a 2 px divider
		 * give 200 + 2 + 2 = 204.
		 */
		public void adjustListHeight(ListView myList) {
		    // get listview height
		    int totalHeight = 0;
		    ListAdapter adapter = myList.getAdapter();
		    for (int i=0; i<adapter.getCount(); i++) {
		        View listItem = adapter.getView(i,null,myList);
		        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		        totalHeight += listItem.getMeasuredHeight();
		    }
		    //extra space
		    totalHeight += 2;
		    
		    ViewGroup.LayoutParams params = myList.getLayoutParams();
		    // When the adapter is empty, getCount() - 1 is -1, so one divider height is subtracted
		    // from the 2 pixels.
		    params.height = totalHeight + (myList.getDividerHeight() * (adapter.getCount() - 1));
		    myList.setLayoutParams(params);
		    myList.requestLayout();
		}
		@Override
		public void onBackPressed() {
		    // finish() precedes startActivity, so this screen leaves the back stack as
		    // MenuActivity opens.
		    finish();
			Intent i = new Intent(this, MenuActivity.class);
			startActivity(i);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_gastandard);
			// The click listener touches DeviceManager only when pressed, so it can be installed
			// before the rows exist.
			setupStartButton();

			// Must precede setupList: the adapter and the height calculation use the items present
			// when setupList runs.
			populateItems();
			setupList();
			
		}
}

package com.jaltania.isg02;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Setup wizard screen with four lists of input rows: gate, Wi-Fi network, three sensor ids and
 * three door names. Fields are later looked up by numeric id through DeviceManager, so the ids given
 * to items here must match the ids the Start handler reads.
 */
public class WizardStandardActivity extends Activity {
	
	private ListView gogoGateList; //listview en el layout asignado al scroll
	private ListView networkList;  //listview en el layout asignado al scroll
	private ListView sensorList;   //listview en el layout asignado al scroll
	private ListView doorNameList; //listview en el layout asignado al scroll
	
	private List<Item> gogoGateItems = new ArrayList<Item>();  //lista de objetos que se usa para cargar los layout
	private List<Item> networkItems = new ArrayList<Item>();  //lista de objetos que se usa para cargar los layout
	private List<Item> sensorItems = new ArrayList<Item>();  //lista de objetos que se usa para cargar los layout
	private List<Item> doorNameItems = new ArrayList<Item>();  //lista de objetos que se usa para cargar los layout

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//se infla el layout, formado principalmente por listview
		setContentView(R.layout.activity_wizard_standard); 
		
		setupStartButton();
		//cargar informacion de la gogogate&network y pasarlo al layout a traves del scroll
		loadGateItems();
		// Each list is filled before its adapter is made because the adapter wraps that same List.
		// Setup also measures every row, which registers each field with DeviceManager before Start
		// can be pressed.
		setupGateList();
		loadNetworkItems();
		setupNetworkList();
		loadSensorItems();
		setupSensorList();
		loadDoorNameItems();
		setupDoorNameList();
		setupInfoButton();
		
	}
	//carga la informacion de la gogogate en la lista items del tipo objeto item
	private void loadGateItems() { 
		// (GogoGate name=label, "My Home"=hint)
		// (GogoGate name=label, getName=el dato de la key busca la informacion en el manager)
		gogoGateItems.add(new TextItem("GogoGate name", DeviceManager.getInstance().getFrameEncoder().getName(), "My Home",0));
		//el dato password se usa para el item password
		gogoGateItems.add(new PasswordItem("Password", DeviceManager.getInstance().getFrameEncoder().getPassword(), "12345678",1));		
	}
	
	private void setupGateList() { //asigna la lista de objetos item al scroll de la gogogate
		//esta clase extiende el arrayadapter con el tipo objeto item
		ItemAdapter adaptergate = new ItemAdapter(gogoGateItems);
		gogoGateList = (ListView)findViewById(R.id.listMenu1); //define cual es el listview
		gogoGateList.setAdapter(adaptergate); //le asigna los datos
		fitListHeight(gogoGateList); //prepara para el resize de la lista
	}
	//basicamente igual que la de la gogogate
	private void loadNetworkItems() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		// getSSID() usually returns the name inside double quotes, so "Home" with quotes is stored
		// as Home. When Wi-Fi is not connected the value is empty and the hint shows instead.
		if(mWifi.isConnected()){
			// (WiFi name=label, getSSID=el dato de la key busca la informacion en el wifi info)
			networkItems.add(new TextItem("Network Name", wifiInfo.getSSID().replaceAll("\"", ""), "SSID", 6)); //hint=ssid		
		}
		else{
			networkItems.add(new TextItem("Network Name", "", "SSID", 6)); //hint=ssid		
		}
		//el dato getNetworkPassword se usa en el item de password (enc key en este caso)
		networkItems.add(new PasswordItem("Password", DeviceManager.getInstance().getFrameEncoder().getNetworkPassword(), "1234567890123",7));		
		//(encryption=lable, opciones , key=getEncryptionCode)
		
		networkItems.add(new RadioItem("Encryption", "Open", "WEP", "WPA", DeviceManager.getInstance().getFrameEncoder().getEncryptionCode(), 
				"Different networks use different encryption systems. Unless you know the encryption of your home network, we suggest you keep the WPA"
				+ "(WPA1/WPA2) setting. If your installation fails you may want to try WEP128bit (WEP64bit not supported) or OPEN settings.", 5));
	
	}
	
	
	//basicamente igual que la de la gogogate
		private void setupNetworkList() {
			//esta clase extiende el arrayadapter con el tipo objeto item
			ItemAdapter adapternetwork = new ItemAdapter(networkItems);
			networkList = (ListView)findViewById(R.id.listMenu2); //define cual es el listview
			networkList.setAdapter(adapternetwork); //le asigna los datos
			fitListHeight(networkList); //prepara para el resize de la lista
		}
		
		/**
		 * Sensor rows use ids 14 to 16. Their values come from the encoder's sensor1 to sensor3,
		 * and Start writes them back to the same fields.
		 */
		private void loadSensorItems() {
			// (sensor's id 1=label, "ABCD"=hint, getSensor1()=valor key datagate info)
			sensorItems.add(new TextItem("Door's Sensor 1", DeviceManager.getInstance().getFrameEncoder().getSensor1(), "ABCD",14));
			sensorItems.add(new TextItem("Door's Sensor 2", DeviceManager.getInstance().getFrameEncoder().getSensor2(), "ABCD",15));
			sensorItems.add(new TextItem("Door's Sensor 3", DeviceManager.getInstance().getFrameEncoder().getSensor3(), "ABCD",16));
		}
		
		private void setupSensorList() {
			//esta clase extiende el arrayadapter con el tipo objeto item
			ItemAdapter adaptersensor = new ItemAdapter(sensorItems);
			sensorList = (ListView)findViewById(R.id.listMenu3); //define cual es el listview
			sensorList.setAdapter(adaptersensor); //le asigna los datos
			fitListHeight(sensorList); //prepara para el resize de la lista
		}
		
		/**
		 * Door name rows use ids 17 to 19. Their values come from doorName1 to doorName3, and
		 * Start writes them back to the same fields.
		 */
		private void loadDoorNameItems() {
			doorNameItems.add(new TextItem("Door's Name 1", DeviceManager.getInstance().getFrameEncoder().getDoorName1(), "Susy's garage",17));
			doorNameItems.add(new TextItem("Door's Name 2", DeviceManager.getInstance().getFrameEncoder().getDoorName2(), "John's garage",18));
			doorNameItems.add(new TextItem("Door's Name 3", DeviceManager.getInstance().getFrameEncoder().getDoorName3(), "Joe's garage",19));
		}
		
		private void setupDoorNameList() {
			//esta clase extiende el arrayadapter con el tipo objeto item
			ItemAdapter adapterdoor = new ItemAdapter(doorNameItems);
			doorNameList = (ListView)findViewById(R.id.listMenu4); //define cual es el listview
			doorNameList.setAdapter(adapterdoor); //le asigna los datos
			fitListHeight(doorNameList); //prepara para el resize de la lista
		}
		
		private void setupStartButton(){
			// agarra los datos de la key al presionar start
			Button startButton = (Button) findViewById(R.id.startButton);
			// Every check runs even after an earlier one fails, so several dialogs can stack. The
			// encoder is written only if flag is still true after all checks.
			startButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0)
				{	
					boolean flag=true;
					// Gate name must be 1 to 8 ASCII letters, digits or spaces. An empty name
					// fails.
					if(!Pattern.matches("^[A-Z0-9a-z ]{1,8}$", DeviceManager.getInstance().getEditText(0).getText().toString())){
						new AlertDialog.Builder(WizardStandardActivity.this)
						.setTitle("Invalid GoGoGate Name")
						.setMessage("Please use letters or numbers only (max 8 characters in lenght")
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 

							}
						})
						.show();
						flag=false;		
					}	
					// This is separate from the format check, so one name can raise both dialogs.
					if(DeviceManager.getInstance().hasConfigNamed(DeviceManager.getInstance().getEditText(0).getText().toString())){
						new AlertDialog.Builder(WizardStandardActivity.this)
						.setTitle("Invalid GoGoGate Name")
						.setMessage("This GogoGate name already exist")
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 

							}
						})
						.show();
						flag=false;
					}
					
					
					// Gate password must be 1 to 8 digits, for example 12345678.
					if(!Pattern.matches("^[0-9]{1,8}$", DeviceManager.getInstance().getEditText(1).getText().toString())){
						new AlertDialog.Builder(WizardStandardActivity.this)
						.setTitle("Invalid Password")
						.setMessage("Please,choose numbers only (max of 8 charcters)")
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 

							}
						})
						.show();
						flag=false;
					}
					// Rejects a slash, backslash, double quote, ampersand or percent anywhere in
					// the network name.
					if(Pattern.matches(".*[/\\\\\"&/%].*", DeviceManager.getInstance().getEditText(6).getText().toString())){
						new AlertDialog.Builder(WizardStandardActivity.this)
						.setTitle("Invalid Network Name")
						.setMessage("Special characters like '\"' '&' '/' '%' are not supported")
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 

							}
						})
						.show();
						flag=false;
					}
					// The + makes an empty name fail here, which is why the message asks to insert
					// one. Non-ASCII characters fail too.
					if(!Pattern.matches("^[\\p{ASCII}]+$", DeviceManager.getInstance().getEditText(6).getText().toString())){
						new AlertDialog.Builder(WizardStandardActivity.this)
						.setTitle("Invalid Network Name")
						.setMessage("Please,insert one")
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 

							}
						})
						.show();
						flag=false;
					}
					// Radio index 1 is WEP. Only 13 or 26 characters pass, the 128-bit WEP key
					// lengths in ASCII or hex. 5 or 10 characters (64-bit) fail. The characters
					// themselves are not checked.
					if((DeviceManager.getInstance().getRadio(5, 1).isChecked())&&(DeviceManager.getInstance().getEditText(7).getText().toString().length()!=13)&&(DeviceManager.getInstance().getEditText(7).getText().toString().length()!=26)){
						new AlertDialog.Builder(WizardStandardActivity.this)
						.setTitle("Invalid SSID password")
						.setMessage("Please,insert one. (WEP 64 bit not supported)")
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 

							}
						})
						.show();
						flag=false;
					}
					// Index 2 is WPA. The key must be non-empty and free of the same special
					// characters as the network name. No key check runs for Open (index 0).
					if((DeviceManager.getInstance().getRadio(5, 2).isChecked())){
						if(DeviceManager.getInstance().getEditText(7).getText().toString().length()==0){
							new AlertDialog.Builder(WizardStandardActivity.this)
							.setTitle("Invalid SSID password")
							.setMessage("Please,insert one")
							.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { 

								}
							})
							.show();
							flag=false;
						}
						if(Pattern.matches(".*[/\\\\\"&/%].*", DeviceManager.getInstance().getEditText(7).getText().toString())){
							new AlertDialog.Builder(WizardStandardActivity.this)
							.setTitle("Invalid SSID password")
							.setMessage("Special characters like '\"' '&' '/' '%' are not supported")
							.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { 

								}
							})
							.show();
							flag=false;
						}
						
					}
				
					// Door names may be empty and may have at most 17 ASCII characters. Doors 2
					// and 3 follow the same rule.
					if(!Pattern.matches("^[\\p{ASCII}]{0,17}$", DeviceManager.getInstance().getEditText(17).getText().toString())){
						new AlertDialog.Builder(WizardStandardActivity.this)
						.setTitle("Invalid Door1 Name")
						.setMessage("length error or only occidental letters")
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 

							}
						})
						.show();
						flag=false;
					}	
					if(!Pattern.matches("^[\\p{ASCII}]{0,17}$", DeviceManager.getInstance().getEditText(18).getText().toString())){
						new AlertDialog.Builder(WizardStandardActivity.this)
						.setTitle("Invalid Door2 Name")
						.setMessage("length error or only occidental letters")
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 

							}
						})
						.show();
						flag=false;
					}
					if(!Pattern.matches("^[\\p{ASCII}]{0,17}$", DeviceManager.getInstance().getEditText(19).getText().toString())){
						new AlertDialog.Builder(WizardStandardActivity.this)
						.setTitle("Invalid Door3 Name")
						.setMessage("length error or only occidental letters")
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 

							}
						})
						.show();
						flag=false;
					}
					// Sensor ids are optional: an empty field skips the check. Otherwise it must
					// be exactly 4 hex digits in either case, for example 1a2F, and it is
					// uppercased when saved.
					if(DeviceManager.getInstance().getEditText(14).getText().toString().length()!=0)
						if(!Pattern.matches("^[0-9A-Fa-f]{4}$", DeviceManager.getInstance().getEditText(14).getText().toString())){
							new AlertDialog.Builder(WizardStandardActivity.this)
							.setTitle("Invalid Door1 Sensor ID")
							.setMessage("Please check 4 digit code located on the front of sensor 1 device(capital letters)")
							.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { 

								}
							})
							.show();
							flag=false;
						}
					if(DeviceManager.getInstance().getEditText(15).getText().toString().length()!=0)
						if(!Pattern.matches("^[0-9A-Fa-f]{4}$", DeviceManager.getInstance().getEditText(15).getText().toString())){
							new AlertDialog.Builder(WizardStandardActivity.this)
							.setTitle("Invalid Door2 Sensor ID")
							.setMessage("Please check 4 digit code located on the front of sensor 2 device(capital letters)")
							.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { 

								}
							})
							.show();
							flag=false;
						}
					if(DeviceManager.getInstance().getEditText(16).getText().toString().length()!=0)
						if(!Pattern.matches("^[0-9A-Fa-f]{4}$", DeviceManager.getInstance().getEditText(16).getText().toString())){
							new AlertDialog.Builder(WizardStandardActivity.this)
							.setTitle("Invalid Door3 Sensor ID")
							.setMessage("Please check 4 digit code located on the front of sensor 3 device(capital letters)")
							.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { 

								}
							})
							.show();
							flag=false;
						}
					if(flag){
						FrameEncoder encoder=DeviceManager.getInstance().getFrameEncoder();
						// These values are fixed for this wizard and do not depend on the form.
						encoder.setWizardType(1);
						encoder.setName(DeviceManager.getInstance().getEditText(0).getText().toString());
						encoder.setPassword(DeviceManager.getInstance().getEditText(1).getText().toString());
						// mode=48  port=8001  notify=0
						encoder.setMode("48");
						encoder.setPort("8001");
						encoder.setNetworkName(DeviceManager.getInstance().getEditText(6).getText().toString());
						encoder.setNetworkPassword(DeviceManager.getInstance().getEditText(7).getText().toString());
						// Radio index 0 to 2 (Open, WEP, WPA) is stored as encryption "1" to "3", the
						// same 1-based numbering RadioItem uses for selectedOption. If no button
						// is checked, the encryption is left as it was.
						if(DeviceManager.getInstance().getRadio(5, 0).isChecked())
							encoder.setEncryption("1");
						if(DeviceManager.getInstance().getRadio(5, 1).isChecked())
							encoder.setEncryption("2");
						if(DeviceManager.getInstance().getRadio(5, 2).isChecked())
							encoder.setEncryption("3");
						// Saved ids are empty or hex digits only, so the default locale's
						// uppercase rules give plain A to F here.
						Locale loc = Locale.getDefault();
						encoder.setSensor1((DeviceManager.getInstance().getEditText(14).getText().toString()).toUpperCase(loc));
						encoder.setSensor2((DeviceManager.getInstance().getEditText(15).getText().toString()).toUpperCase(loc));
						encoder.setSensor3((DeviceManager.getInstance().getEditText(16).getText().toString()).toUpperCase(loc));
						encoder.setDoorName1(DeviceManager.getInstance().getEditText(17).getText().toString());
						encoder.setDoorName2(DeviceManager.getInstance().getEditText(18).getText().toString());
						encoder.setDoorName3(DeviceManager.getInstance().getEditText(19).getText().toString());
						encoder.setEnabled(true);
						encoder.setNotify(0);				
						// The encoder is already updated at this point. Cancel only closes the
						// dialog and keeps those values.
						new AlertDialog.Builder(WizardStandardActivity.this)
					    .setTitle("WARNING")
					    .setMessage("THE FOLLOWING SCREEN CONTAINS FLASHING LIGHTS WHICH MAY NOT BE SUITABLE FOR PEOPLE WITH PHOTOSENSITIVE EPILEPSY. "
					    		+ "DO NOT LOOK AT THE SCREEN AFTER YOU PRESS THE START BUTTON. CONSULT A PHYSICIAN IF YOU EXPERIENCE ANY UNUSUAL SYMPTOMS "
					    		+ "WHILE PERFORMING THIS INSTALLATION.")
					    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface arg0, int arg1) {
								Intent startActivityIntent = new Intent(WizardStandardActivity.this,EzpActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("key",1); //key=1 proviene de este lugar que es el wizard
								startActivityIntent.putExtras(bundle);
				   				startActivity(startActivityIntent);
				   				// finish() takes the wizard off the back stack, so Back from
				   				// EzpActivity does not return to this form.
				   				finish();
				   				
					        }
					     })
					    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					            dialog.cancel();
					        }
					    })
					     .show();
						}
				}//on click
			});			
		}
		
		
		public void setupInfoButton(){
			// muestra la informacion del codigo del sensor al apretar el boton
			ImageButton infoButton = (ImageButton) findViewById(R.id.WSimageButton1);
			infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View arg0) {
				new AlertDialog.Builder(WizardStandardActivity.this)
			    .setTitle("INFO")
			    .setMessage("This is a 4 digit code found on the front of your "
			    		+ "wireless door sensor. We suggest you write down this number "
			    		+ "and store it in a secure location for future reference.")
			    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			 
			        }
			     })
			     .show();
				}
			});		
		}
		
		  /**
		   * One adapter serves every row kind. Each row inflates the same layout, which holds four
		   * sections, and getType() picks the one shown: 1 text, 2 password, 3 radio, 4 checkbox.
		   */
		  private class ItemAdapter extends ArrayAdapter<Item> { //un adaptador generico para manejar distintos tipos de items
		    List<Item> items;
		    public ItemAdapter(List<Item> items) { //constructor
		      super(WizardStandardActivity.this, R.layout.generalmenulayout, items);
		      this.items = items;
		    }
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	//regresa un view adecuado al tipo de item
		      if (convertView == null) {
		        // A new row is inflated only when the list has none to recycle.
		        convertView = getLayoutInflater().inflate(R.layout.generalmenulayout, parent, false);
		      }
		      
		      switch(items.get(position).getType()) { //getType() devuelve el tipo de item
		      //dependiendo del tipo de item muestra el layout adecuado
		      case 1: {
		    	  LinearLayout tipotext=(LinearLayout)convertView.findViewById(R.id.layoutText); //los layout son divs en la activity
		    	  LinearLayout tipopass=(LinearLayout)convertView.findViewById(R.id.layoutPass);
		    	  LinearLayout tipooption=(LinearLayout)convertView.findViewById(R.id.layoutThreeOption);
		    	  LinearLayout tiponoti=(LinearLayout)convertView.findViewById(R.id.layoutNoti);
		          TextItem textItem = (TextItem)items.get(position); //proviene de la lista creada al cargar activity
		          //acciones colocacion de texto 
		          TextView text=(TextView)tipotext.findViewById(R.id.gmtextofijo1);
		          text.setText(textItem.getLabel());
		          EditText edittext=(EditText)tipotext.findViewById(R.id.textoin);
		          edittext.setHint(textItem.getHint());
		          if(textItem.getValue()!= ""){
		        	  edittext.setText(textItem.getValue());
		          }
		          // All four sections get an explicit visibility because a recycled row may still
		          // show another kind's section. INVISIBLE keeps the hidden sections' space in the
		          // row.
		          tipotext.setVisibility(View.VISIBLE);
		          tipopass.setVisibility(View.INVISIBLE);
		          tipooption.setVisibility(View.INVISIBLE);
		          tiponoti.setVisibility(View.INVISIBLE);
		          // Stored under the item id that the Start handler reads. fitListHeight calls
		          // getView once per row, so this already happens during setup.
		          DeviceManager.getInstance().setEditText(edittext, textItem.getId()); //registra el campo con su id en el manager
		          break;
		      }
		    	case 2: {
		    		LinearLayout tipotext=(LinearLayout)convertView.findViewById(R.id.layoutText);
			    	LinearLayout tipopass=(LinearLayout)convertView.findViewById(R.id.layoutPass);
			    	LinearLayout tipooption=(LinearLayout)convertView.findViewById(R.id.layoutThreeOption);
			    	LinearLayout tiponoti=(LinearLayout)convertView.findViewById(R.id.layoutNoti);
		    		PasswordItem passItem = (PasswordItem)items.get(position);
		    		TextView text=(TextView)tipopass.findViewById(R.id.gmtextofijo2);
			        text.setText(passItem.getLabel());
			        EditText editpass=(EditText)tipopass.findViewById(R.id.textopass);
			        editpass.setHint(passItem.getHint());
			        if(passItem.getValue()!= ""){
			        	editpass.setText(passItem.getValue());
			        }
		    		tipotext.setVisibility(View.INVISIBLE);
			        tipopass.setVisibility(View.VISIBLE);
			        tipooption.setVisibility(View.INVISIBLE);
			        tiponoti.setVisibility(View.INVISIBLE);
			        DeviceManager.getInstance().setEditText(editpass, passItem.getId());
		    		break;
		    	}
		    	case 3: {
		    		LinearLayout tipotext=(LinearLayout)convertView.findViewById(R.id.layoutText);
			    	LinearLayout tipopass=(LinearLayout)convertView.findViewById(R.id.layoutPass);
			    	LinearLayout tipooption=(LinearLayout)convertView.findViewById(R.id.layoutThreeOption);
			    	LinearLayout tiponoti=(LinearLayout)convertView.findViewById(R.id.layoutNoti);
		    		final RadioItem radioItem0 = (RadioItem)items.get(position);
		    		TextView textoptions=(TextView)tipooption.findViewById(R.id.textooptionfijo);
		    		textoptions.setText(radioItem0.getLabel());
		    		// Options are numbered from 1, so radio0 to radio2 map to 1 to 3. A
		    		// selectedOption outside 1 to 3 leaves all three unchecked.
		    		RadioButton option00=(RadioButton)tipooption.findViewById(R.id.radio0);
		    		//getoption index a partir de 1 
		    		option00.setText(radioItem0.getOption(1));
		    		if(radioItem0.getSelectedOption()==1)
		    			option00.setChecked(true);
		    		RadioButton option10=(RadioButton)tipooption.findViewById(R.id.radio1);
		    		option10.setText(radioItem0.getOption(2));
		    		if(radioItem0.getSelectedOption()==2)
		    			option10.setChecked(true);
		    		RadioButton option20=(RadioButton)tipooption.findViewById(R.id.radio2);
		    		option20.setText(radioItem0.getOption(3));
		    		if(radioItem0.getSelectedOption()==3)
		    			option20.setChecked(true);
		    		tipotext.setVisibility(View.INVISIBLE);
			    	tipopass.setVisibility(View.INVISIBLE);
			    	tipooption.setVisibility(View.VISIBLE);
			    	tiponoti.setVisibility(View.INVISIBLE);
			    	ImageButton infobutton=(ImageButton)tipooption.findViewById(R.id.infobutton);
			        infobutton.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				            new AlertDialog.Builder(WizardStandardActivity.this)
				                     .setTitle("INFO")
				                     .setMessage(radioItem0.getInfoText())
				                     .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				                            public void onClick(DialogInterface dialog, int which) { 
				                            }
				                     })
				                     .show();
				        }
				 });
			    	// The Start handler reads these back as getRadio(id, 0), (id, 1) and
			    	// (id, 2).
			    	DeviceManager.getInstance().setRadioGroup(option00, option10, option20, radioItem0.getId());
		    	    break;
		    	}
		    	case 4: {
		    		LinearLayout tipotext=(LinearLayout)convertView.findViewById(R.id.layoutText);
			    	LinearLayout tipopass=(LinearLayout)convertView.findViewById(R.id.layoutPass);
			    	LinearLayout tipooption=(LinearLayout)convertView.findViewById(R.id.layoutThreeOption);
			    	LinearLayout tiponoti=(LinearLayout)convertView.findViewById(R.id.layoutNoti);
		    		CheckItem checkItem = (CheckItem)items.get(position);
		    		TextView text2=(TextView)tiponoti.findViewById(R.id.gmtextofijo3);
		    		CheckBox cb=(CheckBox)tiponoti.findViewById(R.id.notificheck);
		    		if(checkItem.getValue()==1)
		    			cb.setChecked(true);
		    		text2.setText(checkItem.getLabel());
		    		tipotext.setVisibility(View.INVISIBLE);
			        tipopass.setVisibility(View.INVISIBLE);
			        tipooption.setVisibility(View.INVISIBLE);
			        tiponoti.setVisibility(View.VISIBLE);
			        // Registered without an id, unlike the other row kinds.
			        DeviceManager.getInstance().setCheckBox(cb);
		    		break;
		    	}
		    	default:
			    	// An unknown type code shows a toast and returns the row with nothing set.
			    	Toast.makeText(WizardStandardActivity.this, "error en tipo", Toast.LENGTH_SHORT).show();
		    	}//switch
		      return convertView; //retorna la view adecuada con el tipo de item asignado
		    }//get view
		  } //private class
		  
	/**
	 * Sets a ListView to the full height of all its rows, so each list shows every row without
	 * scrolling inside itself. Example: 3 rows of 100 px with a 1 px divider give 300 + 2 + 1*2 =
	 * 304 px.
	 */
	@SuppressWarnings("deprecation")
	public void fitListHeight(ListView scroller){
		//le asigna la altura total que tiene la lista adaptada al layout asignado
		ListAdapter listAdapter = scroller.getAdapter(); //adaptador de la lista
	    int totalHeight = 0;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        View listItem = listAdapter.getView(i, null, scroller); //determina el tamaño de la vista de cada item de la lista
	        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); //pide el tamaño default del item
	        totalHeight += listItem.getMeasuredHeight(); //suma del tamaño de c/u de los items y la guarda
	    }
	    ViewGroup.LayoutParams params = scroller.getLayoutParams();
	    // With no rows, count - 1 is -1, so the height becomes 2 minus one divider height.
	    params.height = totalHeight + (2 + (scroller.getDividerHeight() * (listAdapter.getCount() - 1))); //asigna el tamaño del divisor por items
	    scroller.setLayoutParams(params);
	    scroller.requestLayout();
	} //metodo para ajustar tamaño de scrolls/lisviews
	
	/**
	 * Assumes this activity runs embedded in a parent activity, because getParent() returns null
	 * otherwise.
	 */
	@Override
	public void onBackPressed() { 
	    // delega el regreso a la actividad padre
		getParent().onBackPressed();
	}

}

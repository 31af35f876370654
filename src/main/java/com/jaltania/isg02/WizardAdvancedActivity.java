/*
 * Shows the advanced setup form as five list sections: gate, network, door sensors, door names and
 * IP settings. Each section is built from the current FrameEncoder values held by DeviceManager.
 * Every row carries a numeric id. When ItemAdapter binds a row, it registers that row's EditText
 * or radio buttons with DeviceManager under the id, and the start button later reads the inputs
 * back through DeviceManager by the same ids. Pressing start runs every check independently,
 * opening one dialog per failure. Only when all checks pass are the inputs copied into the
 * FrameEncoder; a warning dialog then leads to EzpActivity and this activity finishes.
 */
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
import android.view.LayoutInflater;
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
 * Row ids used on this screen: gate 0 to 3, encryption 5, network name 6, network password 7, IP
 * fields 9 to 13, sensors 14 to 16 and door names 17 to 19. Ids 4 and 8 are not built here, and
 * the start button reads none of them.
 */
public class WizardAdvancedActivity extends Activity{
	
	/**
	 * One ListView per section. Each is filled once in onCreate and then given a fixed height by
	 * fitListHeight.
	 */
	private ListView gateList;
	private ListView networkList;
	private ListView sensorList;
	private ListView doorList;
	private ListView ipList;
	/**
	 * Row models per section, in display order. Each list becomes the backing list of its
	 * ItemAdapter, so a row's index here is its adapter position.
	 */
	private List<Item> gateItems=new ArrayList<Item>();
	private List<Item> networkItems=new ArrayList<Item>();
	private List<Item> sensorItems=new ArrayList<Item>();
	private List<Item> doorItems=new ArrayList<Item>();
	private List<Item> ipItems=new ArrayList<Item>();
	private String ipAddressPattern="^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +  
	         "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +  
	         "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +  
	         "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set first, because every later step looks up views by id in it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_advance);
		
		// Only attaches a listener. The inputs it reads are registered by the list setup below,
		// which finishes inside onCreate before the user can press anything.
		bindStartButton();
		
		// Each build call fills a row list before its show call wraps it in an adapter. Sizing the
		// list runs getView on every row, so all inputs are already registered with DeviceManager
		// when onCreate returns.
		buildGateItems();
		showGateList();
		
		buildNetworkItems();
		showNetworkList();
		
		buildSensorItems();
		showSensorList();
		
		buildDoorItems();
		showDoorList();
		
		buildIpItems();
		showIpList();
		
		bindInfoButton();
	}
	
	
	//////////////////gate list//////////////////////////////////
	private void buildGateItems() {
		// Ids 0 to 3 here are the indexes the start button passes to getTextField and
		// getRadio. Renumbering a row means changing both places.
		gateItems.add(new TextItem("GogoGate name",DeviceManager.getInstance()
				.getFrameEncoder().getName(),"My Home",0));
		// Password and port start from the encoder's stored values; the port is kept as text, not
		// as a number.
		gateItems.add(new PasswordItem("Password",DeviceManager.getInstance()
				.getFrameEncoder().getPassword(),"12345678",1));
		gateItems.add(new TextItem("Port",DeviceManager.getInstance()
				.getFrameEncoder().getPort(),"8001",2));
		// The encoder's mode code is passed along with the three labels. In getView, a selected
		// option of 1, 2 or 3 checks radio0, radio1 or radio2. On start, radio index 0, 1 or 2 is
		// saved as mode 48, 32 or 16.
		gateItems.add(new RadioItem("Mode",
					"GRG", "O/O", "PUL",
				 DeviceManager.getInstance()
				.getFrameEncoder().getModeCode(),
				"GRG: The DEFAULT option for garage or gate operation."
				+ System.getProperty("line.separator")
				+ System.getProperty("line.separator")
				+ "O/O: This On/OFF switch Allows operation of light switches or sprinkler systems."
				+ System.getProperty("line.separator")
				+ System.getProperty("line.separator")
				+ "PUL: PULSE mode for control of devices such as electric blinds."
				+ System.getProperty("line.separator")
				+ System.getProperty("line.separator")
				+ System.getProperty("line.separator")
				+ "Please consult your manual for more detailed information or an authorized installer",
				3));
		
	}
	
	/**
	 * Every show method follows the same steps: wrap the rows in a new ItemAdapter, attach it to
	 * the section's ListView from the layout, then size the view to fit all its rows.
	 */
	private void showGateList(){
		ItemAdapter ob = new ItemAdapter(gateItems);
		gateList = (ListView) findViewById(R.id.listAMenu1);
		gateList.setAdapter(ob);
		fitListHeight(gateList);
	}
	
	
	///////////////////network list////////////////////////
	
	private void buildNetworkItems() {
		// Wi-Fi state is read only to prefill the network name row.
		ConnectivityManager connManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi= connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
		WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
		
		// If Wi-Fi is connected, the SSID is used with all double quotes removed, since Android
		// reports a UTF-8 SSID wrapped in quotes; a reported "HomeNet" becomes HomeNet. Otherwise
		// the field starts empty, and an empty name fails validation on start.
		if(mWifi.isConnected()){
			networkItems.add(new TextItem("Network Name",wifiInfo.getSSID().replaceAll("\"", ""),"SSID",6));
		}else{
			networkItems.add(new TextItem("Network Name","","SSID",6));
		}
		// The network password is kept in the encoder's networkPassword field.
		networkItems.add(new PasswordItem("Password",DeviceManager.getInstance().getFrameEncoder().getNetworkPassword(),"1234567890123",7));
		// Open, WEP and WPA become radio indexes 0, 1 and 2, which are saved as encryption "1", "2" and
		// "3".
		networkItems.add(new RadioItem("Encryption", "Open", "WEP", "WPA", DeviceManager.getInstance()
				.getFrameEncoder().getEncryptionCode(),
				"Different networks use different encryption systems. Unless you know the encryption of your home network, we suggest you keep the WPA(WPA1/WPA2) setting. If your installation fails you may want to try WEP128bit (WEP64bit not supported) or OPEN settings.",
				5));
		
	}
	
	//show networkList on screen
	private void showNetworkList(){
		ItemAdapter ob = new ItemAdapter(networkItems);
		networkList = (ListView) findViewById(R.id.listAMenu2);
		networkList.setAdapter(ob);
		fitListHeight(networkList);
	}
	
	
	///////////////////////////////////sensor list//////////////////////////////
	private void buildSensorItems() {
		// On start an empty sensor field is accepted; otherwise exactly four hex digits are
		// required, and the value is saved upper-cased.
		sensorItems.add(new TextItem("Door's Sensor 1",DeviceManager.getInstance().getFrameEncoder().getSensor1(),"ABCD",14));
		sensorItems.add(new TextItem("Door's Sensor 2",DeviceManager.getInstance().getFrameEncoder().getSensor2(),"ABCD",15));
		sensorItems.add(new TextItem("Door's Sensor 3",DeviceManager.getInstance().getFrameEncoder().getSensor3(),"ABCD",16));
	}
	
	//show sensorList on screen
	private void showSensorList() {
		ItemAdapter ob = new ItemAdapter(sensorItems);
		sensorList = (ListView) findViewById(R.id.listAMenu3);
		sensorList.setAdapter(ob);
		fitListHeight(sensorList);
	}
	
	////////////////////Door list///////////////////////////////////
	private void buildDoorItems() {
		// Each door name accepts 0 to 17 ASCII characters, so leaving one blank passes validation.
		doorItems.add(new TextItem("Door's Name 1",DeviceManager.getInstance().getFrameEncoder().getDoorName1(),"Susy's garage",17));
		doorItems.add(new TextItem("Door's Name 2",DeviceManager.getInstance().getFrameEncoder().getDoorName2(),"John's garage",18));
		doorItems.add(new TextItem("Door's Name 3",DeviceManager.getInstance().getFrameEncoder().getDoorName3(),"Joe's garage",19));
	}
	
	private void showDoorList() {
		ItemAdapter ob = new ItemAdapter(doorItems);
		doorList = (ListView) findViewById(R.id.listAMenu4);
		doorList.setAdapter(ob);
		fitListHeight(doorList);
	}
	
	
	
	
	/////////////////////////ip list/////////////////////////////
	private void buildIpItems() {
		
		// The IP settings are read from and written back to the encoder through
		// getChannel/setChannel (IP), getCode/setCode (mask), getTag/setTag (gateway),
		// getLabel/setLabel (DNS1) and getNote/setNote (DNS2). All five must match
		// ipAddressPattern, so none may be blank.
		ipItems.add(new TextItem("IP address",DeviceManager.getInstance().getFrameEncoder().getChannel(),"192.168.1.111",9));
		ipItems.add(new TextItem("Mask",DeviceManager.getInstance().getFrameEncoder().getCode(),"255.255.255.0",10));
		ipItems.add(new TextItem("Gateway",DeviceManager.getInstance().getFrameEncoder().getTag(),"192.168.1.1",11));
		ipItems.add(new TextItem("DNS1",DeviceManager.getInstance().getFrameEncoder().getLabel(),"8.8.8.8",12));
		ipItems.add(new TextItem("DNS2",DeviceManager.getInstance().getFrameEncoder().getNote(),"8.8.4.4",13));
	}
	
	private void showIpList(){
		ItemAdapter ob = new ItemAdapter(ipItems);
		ipList = (ListView) findViewById(R.id.listAMenu5);
		ipList.setAdapter(ob);
		fitListHeight(ipList);
	}

	/**
	 * The handler reads every registered view through DeviceManager by row id. It checks every
	 * field, and only if all pass does it write them to the FrameEncoder and ask for confirmation
	 * before launching the installation screen.
	 */
	private void bindStartButton(){
		Button startButton=(Button)findViewById(R.id.startAButton);
		startButton.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// Set to false by any failed check. Checks do not stop at the first failure, so
				// one click can open several error dialogs stacked on each other.
				boolean allGood=true;
				//validate gate name
				if(!Pattern.matches("^[A-Z0-9a-z ]{1,8}$", DeviceManager.getInstance().getEditText(0).getText().toString()))
				{
					// The gate name must be 1 to 8 ASCII letters, digits or spaces. For example,
					// My Home (7 characters) passes, Garage#1 fails on the #, and an empty field
					// fails the {1,8} count.
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid GoGoGate Name").setMessage("Please use letters or numbers only (max 8 characters in lenght").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				//gate name must not be taken yet
				if(DeviceManager.getInstance().hasConfigNamed(DeviceManager.getInstance().getEditText(0).getText().toString())){
					// This runs even when the format check failed, so a badly formatted name that
					// is also already taken yields two dialogs.
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid GoGoGate Name").setMessage("This GogoGate name already exist").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				//validate password
				if(!Pattern.matches("^[0-9]{1,8}$", DeviceManager.getInstance().getEditText(1).getText().toString()))
				{
					// The gate password must be 1 to 8 decimal digits: 12345678 passes, while
					// 123456789 and an empty field fail.
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid Password").setMessage("Please,choose numbers only (max of 8 charcters)").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				//validate port number
				Integer portnumber=0;
				// A leading 0 is prepended so an empty field parses as 0 instead of throwing. For
				// example, an empty field becomes 0 and 8001 becomes 08001, which parses to 8001.
				// Text that is not a number, or exceeds the int range, throws and leaves
				// portnumber at 0.
				try {
					portnumber=Integer.valueOf("0"+DeviceManager.getInstance().getEditText(2).getText().toString());
				} catch (NumberFormatException e) {
					// not a number: 0 fails the range check below
				}
				// The accepted range is 8000 to 65533 inclusive; 7999 and 65534 are both rejected.
				// portnumber is unboxed here and cannot be null, because it starts at 0 and is
				// only replaced by a parsed value.
				if(portnumber<=7999||portnumber>=65534)
				{
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid Port Number").setMessage("Please,choose a valid port between 8001 and 65534").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				//validate Network Name
				if(!Pattern.matches("^[\\p{ASCII}]+$", DeviceManager.getInstance().getEditText(6).getText().toString()))
				{
					// The network name must be at least one ASCII character. The + quantifier
					// makes an empty name fail, which is what happens when Wi-Fi was not connected
					// and nothing was typed.
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid Network Name").setMessage("Please,insert one").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				if(Pattern.matches(".*[/\\\\\"&/%].*", DeviceManager.getInstance().getEditText(6).getText().toString()))
				{
					// Separately from the ASCII check, a network name containing a slash,
					// backslash, double quote, ampersand or percent sign is rejected.
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid Network Name").setMessage("Special characters like '\"' '&' '/' '%' are not supported").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				//validate ssid password
				if(DeviceManager.getInstance().getRadio(5, 1).isChecked()&&DeviceManager.getInstance().getEditText(7).getText().toString().length()!=13&&DeviceManager.getInstance().getEditText(7).getText().toString().length()!=26) 
				{
					// With WEP (encryption radio index 1), the key must be exactly 13 or 26
					// characters long, with no check on its content; a 10-character key fails.
					// With Open, no password check runs at all.
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid SSID password").setMessage("Please,insert one. (WEP 64 bit not supported)").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				// With WPA (radio index 2), the key must be non-empty and must not contain the
				// special characters already rejected in the network name.
				if(DeviceManager.getInstance().getRadio(5, 2).isChecked())
				{
					if(DeviceManager.getInstance().getEditText(7).getText().toString().length()==0)
					{
						allGood=false;
						AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
						alertDialogBuilder1.setTitle("Invalid SSID password").setMessage("Please,insert one").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
					}
					if(Pattern.matches(".*[/\\\\\"&/%].*", DeviceManager.getInstance().getEditText(7).getText().toString()))
					{
						allGood=false;
						AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
						alertDialogBuilder1.setTitle("Invalid SSID password").setMessage("Special characters like '\"' '&' '/' '%' are not supported").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
					}
				}
				//validate door name
				if(!Pattern.matches("^[\\p{ASCII}]{0,17}$", DeviceManager.getInstance().getEditText(17).getText().toString()))
				{
					// Door names allow 0 to 17 ASCII characters. An 18-character name, or one with
					// an accented letter, fails.
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid Door1 Name").setMessage("length error or only occidental letters").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				if(!Pattern.matches("^[\\p{ASCII}]{0,17}$", DeviceManager.getInstance().getEditText(18).getText().toString()))
				{
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid Door2 Name").setMessage("length error or only occidental letters").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				if(!Pattern.matches("^[\\p{ASCII}]{0,17}$", DeviceManager.getInstance().getEditText(19).getText().toString()))
				{
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid Door3 Name").setMessage("length error or only occidental letters").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				//validate sensor1
				if(DeviceManager.getInstance().getEditText(14).getText().toString().length()!=0)
				{
					// Checked only when non-empty: exactly four hex digits in either case. For
					// example, ab12 passes and is later saved as AB12, while ABCG or ABC fails.
					if(!Pattern.matches("^[0-9A-Fa-f]{4}$", DeviceManager.getInstance().getEditText(14).getText().toString()))
					{
						allGood=false;
						AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
						alertDialogBuilder1.setTitle("Invalid Door1 Sensor ID").setMessage("Please check 4 digit code located on the front of sensor 1 device(capital letters)").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
					}
				}
				//validate sensor2
				if(DeviceManager.getInstance().getEditText(15).getText().toString().length()!=0)
				{
					if(!Pattern.matches("^[0-9A-Fa-f]{4}$", DeviceManager.getInstance().getEditText(15).getText().toString()))
					{
						allGood=false;
						AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
						alertDialogBuilder1.setTitle("Invalid Door2 Sensor ID").setMessage("Please check 4 digit code located on the front of sensor 2 device(capital letters)").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
					}
				}
				//validate sensor3
				if(DeviceManager.getInstance().getEditText(16).getText().toString().length()!=0)
				{
					if(!Pattern.matches("^[0-9A-Fa-f]{4}$", DeviceManager.getInstance().getEditText(16).getText().toString()))
					{
						allGood=false;
						AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
						alertDialogBuilder1.setTitle("Invalid Door3 Sensor ID").setMessage("Please check 4 digit code located on the front of sensor 3 device(capital letters)").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
					}
				}
				
				//validate ip address
				if(!Pattern.matches(ipAddressPattern,DeviceManager.getInstance().getEditText(9).getText().toString()))
				{
					// The IP address, mask, gateway and both DNS servers share ipAddressPattern,
					// so each is checked only as a dotted quad of octets from 0 to 255.
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid IP address").setMessage("Please,choose another IP address").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				//validate mask
				if(!Pattern.matches(ipAddressPattern,DeviceManager.getInstance().getEditText(10).getText().toString()))
				{
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid masks").setMessage("Please,choose another mask").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				//validate gateway
				if(!Pattern.matches(ipAddressPattern,DeviceManager.getInstance().getEditText(11).getText().toString()))
				{
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid gateway").setMessage("Please,choose another gateway").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				//validate DNS1
				if(!Pattern.matches(ipAddressPattern,DeviceManager.getInstance().getEditText(12).getText().toString()))
				{
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid DNS1").setMessage("Please,choose another DNS1").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				//validate DNS2
				if(!Pattern.matches(ipAddressPattern,DeviceManager.getInstance().getEditText(13).getText().toString()))
				{
					allGood=false;
					AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
					alertDialogBuilder1.setTitle("Invalid DNS2").setMessage("Please,choose another DNS2").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				// Reached only when every check above passed. The inputs are copied into the
				// shared FrameEncoder before the warning dialog appears, so pressing Cancel later
				// does not undo these writes.
				if(allGood){
					//set parameters
					FrameEncoder frame=DeviceManager.getInstance().getFrameEncoder();
					frame.setWizardType(2);
					frame.setName(DeviceManager.getInstance().getEditText(0).getText().toString());
					frame.setPassword(DeviceManager.getInstance().getEditText(1).getText().toString());
					// If no mode radio is checked, none of these setters runs and the encoder
					// keeps its earlier mode.
					if(DeviceManager.getInstance().getRadio(3, 0).isChecked()){
						frame.setMode("48");
					}
					if(DeviceManager.getInstance().getRadio(3, 1).isChecked()){
						frame.setMode("32");
					}
					if(DeviceManager.getInstance().getRadio(3, 2).isChecked()){
						frame.setMode("16");
					}
					// The port is stored as the raw text, not the parsed number. A typed 08001
					// passes the check (as 008001, which parses to 8001) and is saved as 08001.
					frame.setPort(DeviceManager.getInstance().getEditText(2).getText().toString());
					frame.setNetworkName(DeviceManager.getInstance().getEditText(6).getText().toString());
					// The network password is saved whatever the encryption; with Open it was
					// never validated.
					frame.setNetworkPassword(DeviceManager.getInstance().getEditText(7).getText().toString());
					// If no encryption radio is checked, the encoder keeps its previous encryption.
					if(DeviceManager.getInstance().getRadio(5, 0).isChecked()){
						frame.setEncryption("1");
					}
					if(DeviceManager.getInstance().getRadio(5, 1).isChecked()){
						frame.setEncryption("2");
					}
					if(DeviceManager.getInstance().getRadio(5, 2).isChecked()){
						frame.setEncryption("3");
					}
					// Sensor ids are upper-cased with the default locale before saving. That is
					// enough for hex digits, which contain no locale-sensitive letters, and an
					// empty field stays empty.
					Locale currentLocale = Locale.getDefault();
					frame.setSensor1(DeviceManager.getInstance().getEditText(14).getText().toString().toUpperCase(currentLocale));
					frame.setSensor2(DeviceManager.getInstance().getEditText(15).getText().toString().toUpperCase(currentLocale));
					frame.setSensor3(DeviceManager.getInstance().getEditText(16).getText().toString().toUpperCase(currentLocale));
					frame.setDoorName1(DeviceManager.getInstance().getEditText(17).getText().toString());
					frame.setDoorName2(DeviceManager.getInstance().getEditText(18).getText().toString());
					frame.setDoorName3(DeviceManager.getInstance().getEditText(19).getText().toString());
					frame.setChannel(DeviceManager.getInstance().getEditText(9).getText().toString());
					frame.setCode(DeviceManager.getInstance().getEditText(10).getText().toString());
					frame.setTag(DeviceManager.getInstance().getEditText(11).getText().toString());
					frame.setLabel(DeviceManager.getInstance().getEditText(12).getText().toString());
					frame.setNote(DeviceManager.getInstance().getEditText(13).getText().toString());
					// Every save from this screen also sets enabled to false and notify to 0,
					// whatever they were before.
					frame.setEnabled(false);
					frame.setNotify(0);
					
					// Only Continue on this warning starts the next screen.
					AlertDialog.Builder flashAlert=new AlertDialog.Builder(WizardAdvancedActivity.this);
					flashAlert.setTitle("WARNING").setMessage("THE FOLLOWING SCREEN CONTAINS FLASHING LIGHTS WHICH MAY NOT BE SUITABLE FOR PEOPLE WITH PHOTOSENSITIVE EPILEPSY. DO NOT LOOK AT THE SCREEN AFTER YOU PRESS THE START BUTTON. CONSULT A PHYSICIAN IF YOU EXPERIENCE ANY UNUSUAL SYMPTOMS WHILE PERFORMING THIS INSTALLATION.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface warningAlert, int which) {
							// EzpActivity receives key = 1 in its extras. finish() removes the
							// wizard, so Back from there does not return here.
							Intent intent = new Intent(WizardAdvancedActivity.this,EzpActivity.class);
							Bundle b=new Bundle();
							b.putInt("key",1);
							intent.putExtras(b);
							WizardAdvancedActivity.this.startActivity(intent);
							finish();	
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface cancelDialog, int which) {
							 // Cancel only dismisses the dialog. The form stays open with its
							 // values, and the encoder keeps what was just written.
							 cancelDialog.cancel();	
						}
					}).show();
				}
			}
		});
		
	}
	/**
	 * Shows a fixed help dialog about the door sensor code; it neither reads nor changes any
	 * field.
	 */
	public void bindInfoButton() {
		ImageButton infoButton=(ImageButton)findViewById(R.id.WAimageButton1);
		infoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
				alertDialogBuilder1.setTitle("INFO").setMessage("This is a 4 digit code found on the front of your wireless door sensor. We suggest you write down this number and store it in a secure location for future reference.").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
				
			}
		});
	}
	/**
	 * Every row uses one layout holding four sub-layouts, and the item's getType() picks which one is
	 * shown: 1 text, 2 password, 3 three options, 4 check box. Each branch sets the visibility of
	 * all four because a recycled convertView may last have shown a different kind.
	 */
	private class ItemAdapter extends ArrayAdapter<Item> {
		/**
		 * The same list object that backs the adapter; getView reads rows from it by position.
		 */
		List<Item> items;
		public ItemAdapter(List<Item> objects) {
			super(WizardAdvancedActivity.this, R.layout.generalmenulayout, objects);
			items = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row is reused when given; it is inflated fresh only when convertView is
			// null. fitListHeight always passes null, so each of its measuring calls inflates a
			// new row.
			View v = convertView;
			if (v == null) {
				LayoutInflater li = getLayoutInflater();
				v = li.inflate(R.layout.generalmenulayout, parent, false);
			}
			
			// The cast in each case assumes the item's class matches its type. For example, a type
			// 1 item that is not a TextItem throws ClassCastException.
			switch (items.get(position).getType()){
			case 1:
				// item with edittext and only label on the left-side--------
				LinearLayout layoutText=(LinearLayout)v.findViewById(R.id.layoutText);
				LinearLayout layoutPass=(LinearLayout)v.findViewById(R.id.layoutPass);
				LinearLayout layoutOption=(LinearLayout)v.findViewById(R.id.layoutThreeOption);
				LinearLayout layoutNoti=(LinearLayout)v.findViewById(R.id.layoutNoti);
				TextItem item1 = (TextItem) items.get(position);
				
				TextView text=(TextView)layoutText.findViewById(R.id.gmtextofijo1);
				text.setText(item1.getLabel());
				EditText inp=(EditText)layoutText.findViewById(R.id.textoin);
				inp.setHint(item1.getHint());
				if(item1.getValue()!="")
					inp.setText(item1.getValue());
				layoutText.setVisibility(View.VISIBLE);
				layoutPass.setVisibility(View.INVISIBLE);
				layoutOption.setVisibility(View.INVISIBLE);
				layoutNoti.setVisibility(View.INVISIBLE);
				// Registers this EditText under the item id so the start button can read it with
				// getEditText(id). getView runs once for measuring and again when the list
				// displays, so the same id is registered more than once, with different view
				// objects.
				DeviceManager.getInstance().setEditText(inp, item1.getId());
				break;
			case 2:
				// password field with label on the left-side
				LinearLayout layoutText2=(LinearLayout)v.findViewById(R.id.layoutText);
				LinearLayout layoutPass2=(LinearLayout)v.findViewById(R.id.layoutPass);
				LinearLayout layoutOption2=(LinearLayout)v.findViewById(R.id.layoutThreeOption);
				LinearLayout layoutNoti2=(LinearLayout)v.findViewById(R.id.layoutNoti);
				
				
				PasswordItem item = (PasswordItem) items.get(position);
				TextView text2=(TextView)layoutPass2.findViewById(R.id.gmtextofijo2);
				text2.setText(item.getLabel());
				EditText passedit=(EditText)layoutPass2.findViewById(R.id.textopass);
				passedit.setHint(item.getHint());
				if(item.getValue()!="")
					passedit.setText(item.getValue());
				layoutText2.setVisibility(View.INVISIBLE);
				layoutPass2.setVisibility(View.VISIBLE);
				layoutOption2.setVisibility(View.INVISIBLE);
				layoutNoti2.setVisibility(View.INVISIBLE);
				// Password rows register the same way as text rows, so ids 1 and 7 are read back
				// with getEditText too.
				DeviceManager.getInstance().setEditText(passedit, item.getId());
				break;
			case 3:
				// item with three choose option and only label and button on the left-side
				LinearLayout layoutText3=(LinearLayout)v.findViewById(R.id.layoutText);
				LinearLayout layoutPass3=(LinearLayout)v.findViewById(R.id.layoutPass);
				LinearLayout layoutOption3=(LinearLayout)v.findViewById(R.id.layoutThreeOption);
				LinearLayout layoutNoti3=(LinearLayout)v.findViewById(R.id.layoutNoti);
				
				RadioItem item2 = (RadioItem) items.get(position);
				TextView text3=(TextView)layoutOption3.findViewById(R.id.textooptionfijo);
				text3.setText(item2.getLabel());
				RadioButton radio0=(RadioButton)layoutOption3.findViewById(R.id.radio0 );
				// Option numbers are 1-based: getOption(1), (2) and (3) label radio0, radio1 and
				// radio2, and a selected option of 1 to 3 checks the matching button.
				radio0.setText(item2.getOption(1));
				if(item2.getSelectedOption()==1)
				{
					radio0.setChecked(true);
				}
				RadioButton radio1=(RadioButton)layoutOption3.findViewById(R.id.radio1 );
				radio1.setText(item2.getOption(2));
				if(item2.getSelectedOption()==2)
				{
					radio1.setChecked(true);
				}
				RadioButton radio2=(RadioButton)layoutOption3.findViewById(R.id.radio2 );
				radio2.setText(item2.getOption(3));
				if(item2.getSelectedOption()==3)
				{
					radio2.setChecked(true);
				}
				
				layoutText3.setVisibility(View.INVISIBLE);
				layoutPass3.setVisibility(View.INVISIBLE);
				layoutOption3.setVisibility(View.VISIBLE);
				layoutNoti3.setVisibility(View.INVISIBLE);
				
				// Each bind sets a new listener showing this item's own info text.
				// setOnClickListener replaces the old one, so a recycled row never shows the
				// previous item's help.
				ImageButton infoButton=(ImageButton)layoutOption3.findViewById(R.id.infobutton );
				infoButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alertDialogBuilder1=new AlertDialog.Builder(WizardAdvancedActivity.this);
						alertDialogBuilder1.setTitle("INFO").setMessage(item2.getInfoText()).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
						
					}
				});
				// Registers the three buttons under the item id; the start button reads them back
				// with getRadio(id, index).
				DeviceManager.getInstance().setRadioGroup(radio0, radio1, radio2, item2.getId());
				break;
			case 4:
				LinearLayout layoutText4=(LinearLayout)v.findViewById(R.id.layoutText);
				LinearLayout layoutPass4=(LinearLayout)v.findViewById(R.id.layoutPass);
				LinearLayout layoutOption4=(LinearLayout)v.findViewById(R.id.layoutThreeOption);
				LinearLayout layoutNoti4=(LinearLayout)v.findViewById(R.id.layoutNoti);
				
				// A type 4 row shows a check box that is checked when the item's value is 1. It is
				// registered with setCheckBox, which takes no id.
				CheckItem item3= (CheckItem) items.get(position);
				TextView text4=(TextView)layoutNoti4.findViewById(R.id.gmtextofijo3);
				CheckBox check=(CheckBox)layoutNoti4.findViewById(R.id.notificheck);
				if(item3.getValue()==1)
				{
					check.setChecked(true);
				}
				text4.setText(item3.getLabel());
				layoutText4.setVisibility(View.INVISIBLE);
				layoutPass4.setVisibility(View.INVISIBLE);
				layoutOption4.setVisibility(View.INVISIBLE);
				layoutNoti4.setVisibility(View.VISIBLE);
				DeviceManager.getInstance().setCheckBox(check);
				
				break;
			default:
				// Any other type shows a short toast and returns the row showing whatever
				// sub-layout it last had.
				Toast.makeText(WizardAdvancedActivity.this, "error en tipo", Toast.LENGTH_SHORT).show();
				break;
			}
			
			return v;
		}
	}
	// fit the ListView's height to all of its rows
		public void fitListHeight(ListView lv) {
			// Must run after setAdapter, since it reads the rows back from lv.getAdapter(). Each
			// row is built through getView with no convertView and measured without size limits.
			ListAdapter l = lv.getAdapter();
			int h1 = 0;
			// sum height of all childs
			for (int i = 0; i < l.getCount(); i++) {
				View v2 = l.getView(i, null, lv);
				v2.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
						View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
				h1 += v2.getMeasuredHeight();
			}
			// sum of divider heights
			h1 += (l.getCount() - 1) * lv.getDividerHeight();
			// 2 bordes de 1 pixel
			ViewGroup.LayoutParams params = lv.getLayoutParams();
			// The total is the row heights plus (rows - 1) dividers plus 2 px for the border. For
			// example, 3 rows of 60 px with a 1 px divider give 180 + 2 + 2 = 184. With 0 rows the
			// divider term is negative, giving 2 minus the divider height.
			params.height = (h1) + 2;
			lv.setLayoutParams(params);
			lv.requestLayout();
		}
		@Override
		public void onBackPressed() {
			// Back is handed to the parent activity returned by getParent() instead of the default
			// handling, which would finish this activity.
			getParent().onBackPressed();
		}
}

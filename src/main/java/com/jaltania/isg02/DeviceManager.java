/*
 * Holds the app-wide state for a list of saved gate configurations and runs the UDP link to the
 * selected gate. One shared instance, from getInstance, keeps the config list loaded from
 * GateDatabase, the selected entry's name, password, port, mode and host, the widgets that screens
 * register, and flags that the UI and background threads read and write without locking.
 * startPolling launches PollTask. Its receiver thread tracks whether valid frames keep arriving,
 * while its background loop binds a socket, checks and decrypts each datagram, updates channel
 * state and info texts, and sends an encrypted command when a channel flag is pending. Getters
 * that touch poller need startPolling to have run first, since poller is created there.
 */
package com.jaltania.isg02;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Singleton reached through getInstance; the constructor is private, so every screen and worker
 * thread shares the same fields.
 */
public class DeviceManager {
	
	/**
	 * Number of seconds beginCooldown keeps both buttons unclickable; the cooldown thread reads
	 * it.
	 */
	private int cooldownSeconds;
	private int statusCodeA;
	private int statusCodeB;
	private int notify;
	/**
	 * Sent by registerDevice, which skips registration when the id is shorter than 5 characters,
	 * as the one-space default is.
	 */
	private String deviceId=" ";
	/**
	 * Gates both registerDevice and changeStatus; neither posts anything while this is false.
	 */
	private boolean registerSent=false;
	private ImageButton buttonA;
	private ImageButton buttonB;
	private boolean flagU;
	private boolean flagT;
	private RadioButton group5Option0;
	private RadioButton group5Option1;
	private RadioButton group5Option2;
	private RadioButton group3Option0;
	private RadioButton group3Option1;
	private RadioButton group3Option2;
	/**
	 * poll starts a new CameraTask only while this is true, and fetchCamera clears it for the
	 * length of a fetch, so fetches do not overlap.
	 */
	private boolean cameraReady;
	private GateDatabase gateDatabase;
	private SQLiteDatabase database;
	private CameraTask cameraTask;
	private Context context;
	private Drawable cameraImage;
	/**
	 * Set by beginCooldown and cleared by its thread, so only one cooldown runs at a time.
	 */
	private boolean busy;
	private boolean polling;
	private PollTask poller;
	/**
	 * Consumed by the receiver thread, which zeroes counter, drops active and clears this flag.
	 */
	private boolean resetRequested=false;
	/**
	 * Ends the receiver thread's loop; that thread clears it again on exit.
	 */
	private boolean stopRequested=false;
	/**
	 * True while poll's inner receive loop should keep running; clearing it from any thread ends
	 * that loop and makes the outer loop rebuild the keys.
	 */
	private boolean loaded;
	private boolean running;
	private boolean connected;
	private boolean reachable;
	/**
	 * Array returned by loadGates; may be null, so the readers check it before use.
	 */
	private GateConfig[] configs;
	private GateConfig editConfig;
	private int configIndex;
	private GateConfig currentConfig;
	private int attempts;
	private boolean registered=false;
	/**
	 * Eight spaces, because poll reads exactly bytes 0 to 7 of the name and password; the blank
	 * default keeps those reads in range.
	 */
	private String currentName="        ";
	private String currentPassword="        ";
	/**
	 * poll opens a socket only when this is above 7999; lower values make it idle in 100 ms
	 * sleeps.
	 */
	private int currentPort=0;
	/**
	 * Compared with the command byte of each decrypted frame; getState handles the values 48, 32
	 * and 16.
	 */
	private int currentMode=0;
	private String blank=" ";
	/**
	 * Pending command flags for channels 1 to 3; poll sends a command for the first set flag on
	 * the next valid frame.
	 */
	private boolean channelOn1=false;
	private boolean channelOn2=false;
	private boolean channelOn3=false;
	private FrameEncoder frameEncoder=new FrameEncoder();
	private String infoOne="";
	private String infoTwo="";
	private String infoThree="";
	private String host="";
	/**
	 * Count of valid frames since the receiver thread last reset its window; any value above zero
	 * marks the link active.
	 */
	private int counter;
	private boolean paused;
	private CheckBox checkBox;
	
	private static DeviceManager instance=null;
	private EditText editText0;
	private EditText editText1;
	private EditText editText2;
	private EditText editText6;
	private EditText editText7;
	private EditText editText9;
	private EditText editText10;
	private EditText editText11;
	private EditText editText12;
	private EditText editText13;
	private EditText editText14;
	private EditText editText15;
	private EditText editText16;
	private EditText editText17;
	private EditText editText18;
	private EditText editText19;
	private EditText editText50;
	
	/**
	 * Per-channel enable bits copied from bits 16 to 18 of the last decrypted frame.
	 */
	private boolean enabled1=false;
	private boolean enabled2=false;
	private boolean enabled3=false;
	private int state;
	private int countdown;
	/**
	 * clockHigh, dataBit and dataHigh are written by their setters and read back through isBusy,
	 * isLeftLit and isRightLit.
	 */
	private boolean clockHigh;
	private boolean dataBit;
	private boolean dataHigh;
	private boolean setupDone;
	private int result;
	
	private DeviceManager() {
		enabled1=false;
		enabled2=false;
		enabled3=false;
		counter=0;
		registered=false;
	} 
	
	/**
	 * Synchronized, so concurrent first calls from the UI and from worker threads still create
	 * only one instance.
	 */
	public static synchronized DeviceManager getInstance() { 
		if (instance == null) { 
			instance = new DeviceManager(); 
		} 
		return instance; 
	}

	/**
	 * Steps to the next saved config and wraps past the end; with fewer than two configs it does
	 * nothing. Example: with 3 configs and configIndex 2, the index becomes 3 and wraps to 0.
	 */
	public void selectNext(){
		if (configs!=null){
			if (configs.length>1){
				// Makes the receiver thread drop active and zero counter, so the old gate's state
				// is not shown as the new gate's.
				resetRequested=true;
				registered=false;
				configIndex++;
				if (configIndex>=configs.length){
					configIndex=0;
				}
				currentConfig=configs[configIndex];
				currentName=currentConfig.name;
				currentPassword=currentConfig.password;
				currentMode=currentConfig.mode;
				currentPort=currentConfig.port;
				host=currentConfig.remote;
				notify=currentConfig.notify;
				infoOne="";
				infoTwo="";
				infoThree="";
				// Ends poll's current receive loop, so the next pass rebuilds keyA, keyB and the
				// key words from the new name and password.
				loaded=false;
			}
		}
	}
	/**
	 * Mirror of selectNext; stepping back from index 0 wraps to the last entry.
	 */
	public void selectPrevious(){
		if (configs!=null){
			if (configs.length>1){
				resetRequested=true;
				registered=false;
				configIndex--;
				if (configIndex<0){
					configIndex=configs.length-1;
				}
				currentConfig=configs[configIndex];
				currentName=currentConfig.name;
				currentPassword=currentConfig.password;
				currentMode=currentConfig.mode;
				currentPort=currentConfig.port;
				host=currentConfig.remote;
				notify=currentConfig.notify;
				infoOne="";
				infoTwo="";
				infoThree="";
				loaded=false;
			}
		}
	}
	/**
	 * Clamps the index so the result is not negative.
	 */
	public int getCurrentIndex() {
		return configIndex > 0 ? configIndex: 0;
	}

	public int getConfigCount() {
		// Returns 0 for both a null and an empty array.
		return (configs == null || configs.length == 0) ? 0: configs.length;
	}
	
	/**
	 * Adds a config built from the wizard's FrameEncoder values; wizard types other than 1 and 2
	 * add nothing.
	 */
	public void addDefaultConfig() {
		if (getFrameEncoder().getWizardType()==1){
			// Wizard type 1 uses a fixed port of 8001 and mode 48.
			GateConfig config=new GateConfig(getFrameEncoder().getName(),getFrameEncoder().getPassword(),8001,48,"",getFrameEncoder().getNotify());
			config.normalize();
			addConfig(config);
		}
		if (getFrameEncoder().getWizardType()==2){
			// Integer.valueOf throws NumberFormatException when the port or mode text is not a
			// whole number.
			GateConfig config=new GateConfig(getFrameEncoder().getName(),getFrameEncoder().getPassword(),Integer.valueOf(getFrameEncoder().getPort()),Integer.valueOf(getFrameEncoder().getMode()),"",getFrameEncoder().getNotify());
			config.normalize();
			addConfig(config);
			}
	}
	public boolean isConnected(){
		return connected;
	}
	
	public boolean isReachable() {
		return reachable;
	}
	
	public int getStatusCodeA() {
		return statusCodeA;
	}
	public int getStatusCodeB() {
		return statusCodeB;
	}
	
	public boolean isFlagU(){
		return flagU;
	}
	public boolean isFlagT(){
		return flagT;
	}
	/**
	 * Looks up a button registered by setRadioGroup: device is the group modifier 3 or 5, and mode
	 * picks option 0, 1 or 2. Any other pair returns null.
	 */
	public RadioButton getRadio(int device, int mode){
		if (device==3){
			if (mode==0){
				return group3Option0;
			}
			if (mode==1){
				return group3Option1;
			}
			if (mode==2){
				return group3Option2;
			}
		}
		if (device==5){
			if (mode==0){
				return group5Option0;
			}
			if (mode==1){
				return group5Option1;
			}
			if (mode==2){
				return group5Option2;
			}
		}
		return null;
	}
	/**
	 * Accepts channels 1 to 3 only; other channel numbers are ignored. poll calls this for every
	 * accepted frame.
	 */
	public void setEnabled(int channel,boolean value) {
		if (channel==1){
			enabled1=value;
		}
		if (channel==2){
			enabled2=value;
		}
		if (channel==3){
			enabled3=value;
		}
	}
	public void setContext(Context context) {
		this.context=context;
	}
	public void setCheckBox(CheckBox checkbox) {
		checkBox=checkbox;
	}
	/**
	 * Stores the field in the slot named by modifier. Slot 1 is switched to numeric masked input
	 * and slot 2 to numeric input; modifiers with no slot are dropped, and getEditText then
	 * returns null for them.
	 */
	public void setEditText(EditText editText, int modifier) {
		if (modifier==0){
			editText0=editText;
		}
		if (modifier==1){
			editText1=editText;
			editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText1.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		if (modifier==2){
			editText2=editText;
			editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		if (modifier==6){
			editText6=editText;
		}
		if (modifier==7){
			editText7=editText;
		}

		if (modifier==9){
			editText9=editText;
		}
		if (modifier==10){
			editText10=editText;
		}
		if (modifier==11){
			editText11=editText;
		}
		if (modifier==12){
			editText12=editText;
		}
		if (modifier==13){
			editText13=editText;
		}
		if (modifier==14){
			editText14=editText;
		}
		if (modifier==15){
			editText15=editText;
		}
		if (modifier==16){
			editText16=editText;
		}
		if (modifier==17){
			editText17=editText;
		}
		if (modifier==18){
			editText18=editText;
		}
		if (modifier==19){
			editText19=editText;
		}
		if (modifier==50){
			editText50=editText;
		}
	}
	/**
	 * Only modifiers 3 and 5 are stored; getRadio reads them back.
	 */
	public void setRadioGroup(RadioButton option0, RadioButton option1, RadioButton option2,int modifier) {
		if (modifier==3){
			group3Option0=option0;
			group3Option1=option1;
			group3Option2=option2;
		}
		if (modifier==5){
			group5Option0=option0;
			group5Option1=option1;
			group5Option2=option2;
		}
	}
	
	/**
	 * Must run before addConfig, removeConfig, updateConfig or replaceConfig, because those use
	 * gateDatabase. The writable handle is opened for addNotifyColumn and closed before a readable
	 * one is opened to load the gates.
	 */
	public void init(GateDatabase gateDatabase2) {
		gateDatabase=gateDatabase2;
		database=gateDatabase.getWritableDatabase();
		gateDatabase.addNotifyColumn(database);
		database.close();
		database=gateDatabase.getReadableDatabase();
		GateConfig[] gates=gateDatabase.loadGates(database);
		database.close();
		configs=gates;
		if (gates!=null){
		if (gates.length>0){
			// configIndex is still 0 on the first call, so the first stored gate is selected.
			currentConfig=gates[configIndex];
			currentName=currentConfig.name;
			currentPassword=currentConfig.password;
			currentMode=currentConfig.mode;
			currentPort=currentConfig.port;
			notify=currentConfig.notify;
			host=currentConfig.remote;
		}}
		loaded=false;
	}

	public void setDeviceId(String id) {
		deviceId=id;
	}
	public void setResetRequested(boolean value) {
		resetRequested=value;
	}
	public boolean isEnabled(int channel) {
		if (channel==1){
			return enabled1;
		}
		if (channel==2){
			return enabled2;
		}
		if (channel==3){
			return enabled3;
		}
		return false;
	}
	/**
	 * Starts a cooldown and returns true only when none is running; a call while busy returns
	 * false and changes nothing. Type 1 to 3 sets that channel's pending flag to whether the
	 * poller is active, which queues a command for the next valid frame. Example: infoNum 5
	 * disables both buttons for 5000 ms.
	 */
	public synchronized boolean beginCooldown(int type,int infoNum, ImageButton button, ImageButton button2) {
		if (busy==false){
			busy=true;
			cooldownSeconds=infoNum;
			buttonA=button;
			buttonB=button2;
			if (type==1){
				if (poller.isActive()){
					channelOn1=true;
				}else{
					channelOn1=false;
				}
			}
			if (type==2){
				if (poller.isActive()){
					channelOn2=true;
				}else{
					channelOn2=false;
				}
			}
			if (type==3){
				if (poller.isActive()){
					channelOn3=true;
				}else{
					channelOn3=false;
				}
			}
			// When the poller is inactive, the thread leaves the buttons alone and clears busy at
			// once.
			new Thread(){
				public void run(){
					try {
						if (poller.isActive()){
							buttonA.setClickable(false);
							buttonB.setClickable(false);
							Thread.sleep(cooldownSeconds*1000);
							buttonA.setClickable(true);
							buttonB.setClickable(true);
						}
						busy=false;
					} catch (InterruptedException e) {
						e.printStackTrace();
						buttonA.setClickable(true);
						buttonB.setClickable(true);
						busy=false;
					}
				}
			}.start();
			return true;
		}
		return false;
	}

	/**
	 * Returns false when a config with exactly the same name already exists. Otherwise it inserts
	 * the gate, reloads the list and selects the new entry by name.
	 */
	public synchronized boolean addConfig(GateConfig gate) {
		if (configs!=null){
		for (int i=0;i<configs.length;i++){
			if (configs[i].name.equals(gate.name)){
				return false;
			}
		}}
		database=gateDatabase.getWritableDatabase();
		gateDatabase.insertGate(gate,database);
		GateConfig[] gates=gateDatabase.loadGates(database);
		database.close();
		configs=gates;
		if (configs!=null){
		for (int i=0;i<configs.length;i++){
			if (configs[i].name.equals(gate.name)){
				configIndex=i;
				currentConfig=configs[configIndex];
				currentName=currentConfig.name;
				currentPassword=currentConfig.password;
				currentMode=currentConfig.mode;
				currentPort=currentConfig.port;
				host=currentConfig.remote;
				notify=currentConfig.notify;
			}
		}
		}
		loaded=false;
		return true;
	}

	/**
	 * Returns a display code. In modes 48 and 16, an enabled channel gives 2 when its wordC bit is
	 * set and 1 when it is clear, and a disabled channel gives 5. In mode 32, the stateC bit gives
	 * 4 or 3. Example: mode 48, channel 2 enabled, wordC 0b010 gives 2. An inactive or unloaded
	 * link, or any other mode, gives 0.
	 */
	public int getState(int channel) {
		if (poller.isActive()&&loaded){
			if (currentMode==48||currentMode==16){
				if (isEnabled(channel)){
					if (poller.isBitSetW(channel)){
						return 2;
					}else{
						return 1;
					}
				}else{
					return 5;
				}
			}
			if (currentMode==32){
				if (poller.isBitSet(channel)){
					return 4;
				}else{
					return 3;
				}
			}
		}
		return 0;
	}

	public Drawable getCameraImage() {
		return cameraImage;
	}

	/**
	 * After the delete, the selection moves to the first remaining entry. When none remain, the
	 * fields go back to the eight-space name and password, so poll's 8-byte reads stay in range.
	 */
	public synchronized void removeConfig(GateConfig gate) {
		database=gateDatabase.getWritableDatabase();
		gateDatabase.deleteGate(gate,database);
		GateConfig[] gates=gateDatabase.loadGates(database);
		database.close();
		configs=gates;
		if (configs!=null&&configs.length>0){
			configIndex=0;
			currentConfig=configs[configIndex];
			currentName=currentConfig.name;
			currentPassword=currentConfig.password;
			currentMode=currentConfig.mode;
			currentPort=currentConfig.port;
			host=currentConfig.remote;
			notify=currentConfig.notify;
			infoOne="";
			infoTwo="";
			infoThree="";
		}else{
			currentName="        ";
			currentPassword="        ";
			currentPort=0;
			currentMode=0;
			notify=0;
			host="";
			infoOne="";
			infoTwo="";
			infoThree="";
		}
		loaded=false;
	}

	public void setInfoOne(String message) {
		infoOne=message;
	}

	public void setCameraReady(boolean b) {
		cameraReady=b;
	}

	public EditText getEditText(int modifier) {
		EditText editText=null;
		if (modifier==0){
			editText=editText0;
		}
		if (modifier==1){
			editText=editText1;
		}
		if (modifier==2){
			editText=editText2;
		}

		if (modifier==6){
			editText=editText6;
		}
		if (modifier==7){
			editText=editText7;
		}
		if (modifier==9){
			editText=editText9;
		}
		if (modifier==10){
			editText=editText10;
		}
		if (modifier==11){
			editText=editText11;
		}
		if (modifier==12){
			editText=editText12;
		}
		if (modifier==13){
			editText=editText13;
		}
		if (modifier==14){
			editText=editText14;
		}
		if (modifier==15){
			editText=editText15;
		}
		if (modifier==16){
			editText=editText16;
		}
		if (modifier==17){
			editText=editText17;
		}
		if (modifier==18){
			editText=editText18;
		}
		if (modifier==19){
			editText=editText19;
		}
		if (modifier==50){
			editText=editText50;
		}
		return editText;
	}

	public void setEditConfig(GateConfig b) {
		editConfig=b;
	}

	public void setInfoTwo(String message) {
		infoTwo=message;
	}

	public void setRegisterSent(boolean b) {
		registerSent=b;
	}

	public boolean isRegisterSent() {
		return registerSent;
	}

	public void setAttempts(int i) {
		attempts=i;
	}

	public void setInfoThree(String message) {
		infoThree=message;
	}

	public void setRegistered(boolean b) {
		registered=b;
	}

	public boolean isPolling() {
		return polling;
	}

	/**
	 * Returns true when the reloaded list holds an entry named gate.name. That entry becomes the
	 * selection, its info texts are cleared and loaded is dropped.
	 */
	public synchronized boolean updateConfig(GateConfig gate) {
		boolean done=false;
		database=gateDatabase.getWritableDatabase();
		gateDatabase.updateGate(gate,database);
		GateConfig[] gates=gateDatabase.loadGates(database);
		database.close();
		configs=gates;
		for (int i=0;i<configs.length;i++){
			if (configs[i].name.equals(gate.name)){
				configIndex=i;
				currentConfig=configs[configIndex];
				currentName=currentConfig.name;
				currentPassword=currentConfig.password;
				currentMode=currentConfig.mode;
				currentPort=currentConfig.port;
				host=currentConfig.remote;
				notify=currentConfig.notify;
				infoOne="";
				infoTwo="";
				infoThree="";
				loaded=false;
				done=true;
				break;
			}
		}
		return done;
	}

	public int getPollState() {
		return poller.getMessageType();
	}

	public void setStatusCodeA(int i) {
		statusCodeA=i;
	}
	
	/**
	 * Called from poll with the host decoded from a frame. It writes only when the value changed,
	 * and it persists the current settings with the new remote through updateConfig, which matches
	 * the entry by name.
	 */
	public void setHost(String ip) {
		if (!getHost().equals(ip)){
			host=ip;
			GateConfig gate=new GateConfig(getCurrentName(),getCurrentPassword(),getCurrentPort(),getCurrentMode(),host,getCurrentNotify());
			gate.normalize();
			updateConfig(gate);
		}
	}

	public void setPaused(boolean b) {
		paused=b;
	}

	/**
	 * Needs editConfig from setEditConfig and a selected currentConfig. Returns false only when a
	 * rename would clash with another saved name; every other path returns true.
	 */
	public synchronized boolean replaceConfig(GateConfig gate) {
		// Name of the selected entry, used to reselect it after the list is reloaded.
		String sync=currentConfig.name;
		if (!gate.name.equals(editConfig.name)){
			for (int i=0;i<configs.length;i++){
				if (configs[i].name.equals(gate.name)){
					return false;
				}
			}
			// When the entry being edited is the selected one, the selection follows it to its new
			// name.
			if (sync.equals(editConfig.name)){
				sync=gate.name;
			}
			database=gateDatabase.getWritableDatabase();
			gateDatabase.replaceGate(gate, editConfig, database);
			GateConfig[] gates=gateDatabase.loadGates(database);
			database.close();
			configs=gates;
			for (int i=0;i<configs.length;i++){
				if (configs[i].name.equals(sync)){
					configIndex=i;
					currentConfig=configs[configIndex];
					currentName=currentConfig.name;
					currentPassword=currentConfig.password;
					currentMode=currentConfig.mode;
					currentPort=currentConfig.port;
					host=currentConfig.remote;
					notify=currentConfig.notify;
					infoOne="";
					infoTwo="";
					infoThree="";
					loaded=false;
				}
			}
		}else{
			// Same name: a plain update, after which the selected entry is found again by name.
			database=gateDatabase.getWritableDatabase();
			gateDatabase.updateGate(gate,database);
			GateConfig[] gates=gateDatabase.loadGates(database);
			database.close();
			configs=gates;
			for (int i=0;i<configs.length;i++){
				if (configs[i].name.equals(sync)){
					configIndex=i;
					currentConfig=configs[configIndex];
					currentName=currentConfig.name;
					currentPassword=currentConfig.password;
					currentMode=currentConfig.mode;
					currentPort=currentConfig.port;
					host=currentConfig.remote;
					notify=currentConfig.notify;
					infoOne="";
					infoTwo="";
					infoThree="";
					loaded=false;
				}
			}
		}
		return true;
	}

	/**
	 * Creates a new PollTask on every call. On Honeycomb and later it runs on the thread pool
	 * executor, so it runs alongside CameraTask instead of queuing behind it on the default serial
	 * executor.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startPolling() {
		running=true;
		poller=new PollTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			poller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			poller.execute();
		}
		polling=true;
	}

	public void setStatusCodeB(int i) {
		statusCodeB=i;
	}

	/**
	 * A channel flag sticks only while the poller is active; otherwise it is forced false, so no
	 * command is queued for a gate that is not being heard.
	 */
	public void setChannelOn1(boolean b) {
		if (poller.isActive()){
			channelOn1=b;
		}else{
			channelOn1=false;
		}
	}

	/**
	 * Pads the name with spaces to at least 8 characters before the exact comparison. Example:
	 * "gate" becomes "gate    ".
	 */
	public boolean hasConfigNamed(String name) {
		while (name.length()<8){
			name+=" ";
		}
		if (configs==null||configs.length==0){
			return false;
		}
		for (int i=0;i<configs.length;i++){
			if (configs[i].name.equals(name)){
				return true;
			}
		}
		return false;
	}

	public String getAccountName() {
		return poller.getAccountName();
	}

	public void setChannelOn2(boolean b) {
		if (poller.isActive()){
			channelOn2=b;
		}else{
			channelOn2=false;
		}			
	}

	/**
	 * running and loaded end both poll loops, stopRequested ends the receiver thread, and
	 * poller.stop cancels the task; poller must exist.
	 */
	public void stopPolling() {
		running=false;
		loaded=false;
		stopRequested=true;
		poller.stop();
	}

	public void setChannelOn3(boolean b) {
		if (poller.isActive()){
			channelOn3=b;
		}else{
			channelOn3=false;
		}					
	}

	public void setLoaded(boolean b) {
		loaded=b;
	}
	public boolean isRunning(){
		return running;
	}
	public FrameEncoder getFrameEncoder() {
		return frameEncoder;
	}
	public void setConnected(boolean b) {
		connected=b;
	}

	public String getCurrentName() {
		return currentName;
	}

	public void setReachable(boolean b) {
		reachable=b;
	}
	public String getCurrentPassword(){
		return currentPassword;
	}

	public void setFlagU(boolean b) {
		flagU=b;
	}
	public int getCurrentMode(){
		return currentMode;
	}
	
	public void setFlagT(boolean b) {
		flagT=b;
	}

	public int getCurrentNotify(){
		return notify;
	}

	/**
	 * Each info getter returns the one-space blank while the poller is inactive, so stale texts
	 * are not shown.
	 */
	public String getInfoOne() {
		return poller.isActive()?infoOne:blank;
	}

	public String getInfoTwo() {
		return poller.isActive()?infoTwo:blank;
	}

	public String getInfoThree() {
		return poller.isActive()?infoThree:blank;
	}
	public int getCurrentPort(){
		return currentPort;
	}

	public boolean isPollerActive() {
		return poller.isActive();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public int getAttempts() {
		return attempts;
	}
	public String getUrl(){
		// Builds the URL from host as a subdomain of a fixed domain; a null host gives an empty
		// string.
		return host!=null?"http://"+host+".remote-gate.example":"";
	}
	public String getHost(){
		return host!=null?host:"";
	}
	public String getServerHost(){
		// Returns " " while the poller is inactive; registerDevice and changeStatus test for this
		// before posting.
		return poller.getRemoteHost()==null?" ":poller.getRemoteHost();
	}
	public GateDatabase getGateDatabase() {
		return gateDatabase;
	}
	public GateConfig getEditConfig(){
		return editConfig;
	}
	public void setState(int state){
		this.state=state;
	}
	public void setStep(int step){
		// The step value is stored in countdown and read back through getCountdown.
		countdown=step;
	}
	public int getCountdown(){
		return countdown;
	}
	public void setClockHigh(boolean b){
		clockHigh=b;
	}
	public void setDataBit(boolean b){
		dataBit=b;
	}
	public void setDataHigh(boolean b){
		dataHigh=b;
	}
	// the worker waits until the UI has painted the lights and cleared the clock
	public boolean isBusy(){
		return clockHigh;
	}
	/**
	 * The right light follows dataHigh and the left light follows dataBit.
	 */
	public boolean isRightLit(){
		return dataHigh;
	}
	public boolean isLeftLit(){
		return dataBit;
	}
	// leaving the screen or losing focus marks setup done, which cancels a transmission
	public void setSetupDone(boolean b){
		setupDone=b;
	}
	public boolean isCancelled(){
		return setupDone;
	}
	public void setResult(int result){
		this.result=result;
	}
	public int getResult(){
		return result;
	}
	public void resetResult(){
		result=0;
	}
	
	/**
	 * Fetches one camera snapshot from the gate's remote address into cameraImage; onResult is an
	 * empty hook that onPostExecute calls.
	 */
	public class CameraTask extends AsyncTask<ImageView,Void,Boolean>{
		ImageView imageView=null;
		/**
		 * Returns null when the URL cannot be opened or its content cannot be decoded as a
		 * drawable.
		 */
		private Drawable loadImage(String url) {
			Drawable drawable = null;
			try {
				InputStream is = (InputStream) new URL(url).getContent();

				drawable = Drawable.createFromStream(is, "src name");
				is.close();
			} catch (Exception e) {
				System.out.println("Exc=" + e);
			}
			return drawable;
		}
		@Override
		protected Boolean doInBackground( ImageView ... params ) {
			return fetchCamera( params );
		}
		
		/**
		 * The loop runs at most once, because y becomes true after the first fetch. When the
		 * poller is inactive it does not run, and cameraImage keeps its old value. The t parameter
		 * gets a random value from 1 to 99, and the method returns true in every case.
		 */
		protected Boolean fetchCamera(ImageView ...imageViews) {
			Random rand = new Random();
			int randomNum = rand.nextInt(99) + 1;
			cameraReady=false;
			boolean y=false;
			while (poller.isActive()&&y==false) {
				String t=""+randomNum;
				String url="http://"+poller.getRemoteHost()+"/CamControllerWifi.php?t="+t;
				cameraImage=loadImage(url);
				y=true;
			}
			cameraReady=true;
			return true;
		}
		protected void onResult( Boolean result){
		};
		@Override
		protected void onPostExecute( Boolean result){
			onResult( result);
		}
	}
	
	private class PollTask extends AsyncTask<Void, Integer, Boolean> {
		DatagramSocket socket = null;
		DatagramPacket packet = null;
		byte[] payload;
		Timer timer=new Timer();
		/**
		 * True while valid frames have been counted recently; the receiver thread and poll both
		 * write it.
		 */
		boolean active=false;
		boolean scanning;
		/**
		 * Bounds of the text currently being scanned inside rx.
		 */
		int startIndex;
		int endIndex;
		/**
		 * 100 ms receiver ticks since the last window reset.
		 */
		int idleTicks;
		/**
		 * Rejected packets and receive timeouts since the last fully decoded frame; reaching 200
		 * tears the link down.
		 */
		private int failCount;
		
		private boolean running=true;
		private int messageType=0;
		private String textOne;
		private String textTwo;
		private String textThree;
		private InetAddress remoteAddress=null;
		private WifiManager.MulticastLock multicastLock;
		WifiManager wifiManager;
		private NetworkInfo networkInfo;
		
		/**
		 * Clears the outer registered flag, so each new task registers the device again.
		 */
		public PollTask(){
			registered=false;
		}
		/**
		 * Watchdog thread that turns counter into the active flag every 100 ms until stopRequested
		 * is set.
		 */
		private void startReceiver(){
			Thread tx=new Thread(){
				public void run(){
				while (!stopRequested){
					// A requested reset drops the link and pauses the watchdog for one second
					// before the next check.
					if (resetRequested){
						counter=0;
						active=false;
						resetRequested=false;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
						// A frame counted in this window, with a host address string longer than 6
						// characters, marks the link active right away.
						if (counter>0){
							if (remoteAddress.getHostAddress().length()>6){
								active=true;
							}
						}
					// About every 4.1 s (41 ticks) the window closes: counter is zeroed, and
					// active is cleared unless a frame arrived in it. So the link stays active
					// only while frames keep arriving at least that often.
					if (idleTicks>40){
						idleTicks=0;
						if (counter>0){
							if (remoteAddress.getHostAddress().length()>6){
								active=true;
						 		counter=0;
							}else{
								active=false;
						 		counter=0;
							}
						}else{
							active=false;
					 		counter=0;
						}
					}
					idleTicks++;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Clears the stop request, so the receiver of a later task is not stopped at once.
				stopRequested=false;
			}
			}; 
			tx.start();
		}
		
		/**
		 * Main background loop: each outer pass rebuilds the keys for the selected config and
		 * binds a socket, and the inner loop receives and handles frames until loaded is cleared.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected Boolean poll(
				Void ... p) {
			wifiManager=(WifiManager)context.getSystemService( Context.WIFI_SERVICE );  
			multicastLock=wifiManager.createMulticastLock( " " );

		while (DeviceManager.getInstance().isRunning()&&running){
			
			// keyA is the XOR of the 8 name bytes and the 8 password bytes. Incoming frames must
			// start with it with the top bits set to 11, and outgoing frames start with keyB,
			// which has the top bits set to 10. Example: XOR 0x5A gives keyA 0xDA and keyB 0x9A.
			failCount=0;
			keyA=0;
			for (int i=0;i<8;i++){
				keyA^=DeviceManager.getInstance().getCurrentName().getBytes()[i];
			}
			for (int i=0;i<8;i++){
				keyA^=DeviceManager.getInstance().getCurrentPassword().getBytes()[i];
			}
			keyB=keyA;
			keyA&=0x3f;
			keyA|=0xc0;
			keyB&=0x3f;
			keyB|=0x80;

			// The receive buffer is reused for every packet; only packets of 11 to 76 bytes are
			// accepted.
			byte[] rx=new byte[100];
			if (DeviceManager.getInstance().currentPort>7999){
				ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				multicastLock.setReferenceCounted(true);

				try {
						// While paused, the socket is closed and the multicast lock released every
						// 300 ms. When running is cleared during the pause, the method returns.
						while (paused){
							networkInfo=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							if (socket!=null){
							socket.close();
							socket=null;
							}
						if (multicastLock.isHeld()){
							multicastLock.release();
						}
						if (!running){
							return null;
						}
							Thread.sleep(300);
						}
						// Address reuse is set before binding to the config's port. The 1 s
						// timeout makes receive return regularly, so failures get counted and the
						// loop flags get rechecked.
						if (socket==null||socket.isClosed()){
							socket=new DatagramSocket(null);
							socket.setReuseAddress( true );
							socket.setBroadcast( true );
							socket.setSoTimeout( 1000 );
							socket.bind( new InetSocketAddress( DeviceManager.getInstance().currentPort ) );
						}
						DeviceManager.getInstance().setLoaded(true);
					active=false;
					while (DeviceManager.getInstance().isRunning()&&DeviceManager.getInstance().isLoaded()&&running) {

						// Pausing inside the receive loop closes the socket and clears loaded,
						// which ends this loop and hands control to the pause loop.
						if (paused){
							active=false;
							DeviceManager.getInstance().setLoaded(false);
							socket.close();
							socket=null;
							continue;
						}
						try {
							packet = new DatagramPacket(rx, rx.length);
							// The multicast lock is held only around the blocking receive; the
							// catch and the teardown release it when receive fails.
							multicastLock.acquire();
							socket.receive(packet);
							multicastLock.release();
							// header byte, length range and CRC-16 of the first 9 bytes
							if (rx[0]==keyA&&packet.getLength()<77&&packet.getLength()>10){
		
								// CRC with reflected polynomial 0xA001 starting at 0xFFFF over
								// bytes 0 to 8. Each right shift is masked with 0x7fff because
								// shifting a short right copies its sign bit. The received CRC is
								// little-endian, rx[9] low and rx[10] high.
								crc=(short) 0xffffffff;
								crcA=(short) rx[10];
								crcA&=0xff;
								crcA<<=8;
								i2=(short) rx[9];
								i2&=0xff;
								crcA|=i2;
								for (int i=0;i<9;i++){
									i2=(short) rx[i];i2&=0xff;
									crc^=i2;
									for (int j2=0;j2<8;j2++){
										i2=crc;i2&=0x01;
										if (i2>0){
											crc>>=1;
											crc&=0x7fff;
											crc^=0xffffa001;
										}else{
											crc>>=1;
											crc&=0x7fff;
										}
									}
								}
								if (crcA==crc){
								// word0 is rx[1..4] and word1 is rx[5..8], both big-endian.
								// Example: bytes 12 34 56 78 give word0 0x12345678.
								word0=0;
								i=(int) rx[4];i&=0xff;word0=i;
								i=(int) rx[3];i<<=8;i&=0xff<<8;word0+=i;
								i=(int) rx[2];i<<=16;i&=0xff<<16;word0+=i;
								i=(int) rx[1];i<<=24;i&=0xff<<24;word0+=i;
								
								word1=0;
								i=(int) rx[8];i&=0xff;word1=i;
								i=(int) rx[7];i<<=8;i&=0xff<<8;word1+=i;
								i=(int) rx[6];i<<=16;i&=0xff<<16;word1+=i;
								i=(int) rx[5];i<<=24;i&=0xff<<24;word1+=i;

								// key words built from the name and password bytes
								v0=0;
								// v0 and v1 are name bytes 0 to 3 and 4 to 7, big-endian. v2 and
								// v3 are password bytes 4 to 7 and 0 to 3 with the first byte
								// lowest. Example: password bytes ABCD in positions 0 to 3 give v3
								// 0x44434241.
								i=(int) DeviceManager.getInstance().getCurrentName().getBytes()[3];i&=0xff;v0=i;
								i=(int) DeviceManager.getInstance().getCurrentName().getBytes()[2];i<<=8;i&=0xff<<8;v0+=i;
								i=(int) DeviceManager.getInstance().getCurrentName().getBytes()[1];i<<=16;i&=0xff<<16;v0+=i;
								i=(int) DeviceManager.getInstance().getCurrentName().getBytes()[0];i<<=24;i&=0xff<<24;v0+=i;

								v1=0;
								i=(int) DeviceManager.getInstance().getCurrentName().getBytes()[7];i&=0xff;v1=i;
								i=(int) DeviceManager.getInstance().getCurrentName().getBytes()[6];i<<=8;i&=0xff<<8;v1+=i;
								i=(int) DeviceManager.getInstance().getCurrentName().getBytes()[5];i<<=16;i&=0xff<<16;v1+=i;
								i=(int) DeviceManager.getInstance().getCurrentName().getBytes()[4];i<<=24;i&=0xff<<24;v1+=i;

								v2=0;
								i=(int) DeviceManager.getInstance().getCurrentPassword().getBytes()[4];i&=0xff;v2=i;
								i=(int) DeviceManager.getInstance().getCurrentPassword().getBytes()[5];i<<=8;i&=0xff<<8;v2+=i;
								i=(int) DeviceManager.getInstance().getCurrentPassword().getBytes()[6];i<<=16;i&=0xff<<16;v2+=i;
								i=(int) DeviceManager.getInstance().getCurrentPassword().getBytes()[7];i<<=24;i&=0xff<<24;v2+=i;

								v3=0;
								i=(int) DeviceManager.getInstance().getCurrentPassword().getBytes()[0];i&=0xff;v3=i;
								i=(int) DeviceManager.getInstance().getCurrentPassword().getBytes()[1];i<<=8;i&=0xff<<8;v3+=i;
								i=(int) DeviceManager.getInstance().getCurrentPassword().getBytes()[2];i<<=16;i&=0xff<<16;v3+=i;
								i=(int) DeviceManager.getInstance().getCurrentPassword().getBytes()[3];i<<=24;i&=0xff<<24;v3+=i;

								// The decrypt sum starts from a fixed value and falls by delta
								// each round, the reverse of the encrypt loop below, which starts
								// at zero and adds.
								long sum=(long) Double.parseDouble(new String(Base64.decode("MzMzNzU2NTk4NA==", 0)));
								long delta=(long) Double.parseDouble(new String(Base64.decode("MjY1NDQzNTc2OQ==", 0)));
								
								// decrypt the two received words
								for (int i = 0; i < 32; i++) {
					                // Each of the 32 rounds first undoes word1 using v2 and v3,
					                // then word0 using v0 and v1, the reverse of the order in
					                // which the encrypt loop applies them.
					                word1 -=((word0<< 4) + v2) ^ (word0+sum) ^ ((word0 >>> 5) + v3); 
					                word0 -=((word1 << 4) + v0) ^ (word1+sum) ^ ((word1 >>> 5) + v1); 
					                sum-=delta; 
								}
								
								// The top byte is the command. The signed shift makes top bytes of
								// 0x80 and above negative, so they cannot equal a mode.
								i = word0 & 0xFF000000;
								i >>= 24;
								currentCmd=i;
								if (i==DeviceManager.getInstance().getCurrentMode()){
								// Bits 0 to 3 hold the state and bits 4 to 7 the channel word; a
								// state of 8 or more rejects the frame.
								currentState=(byte) (word0 & 0x0000000F);
								if (currentState<8){
									currentWord=(byte) (word0 & 0x000000f0);
									currentWord>>=4;
									if (currentWord<8){
										// Bits 16 to 18 enable channels 1, 2 and 3.
										if ((word0&0x00010000)>0){
											DeviceManager.getInstance().setEnabled(1,true);
										}else{
											DeviceManager.getInstance().setEnabled(1,false);
										}
										if ((word0&0x00020000)>0){
											DeviceManager.getInstance().setEnabled(2,true);
										}else{
											DeviceManager.getInstance().setEnabled(2,false);
										}
										if ((word0&0x00040000)>0){
											DeviceManager.getInstance().setEnabled(3,true);
										}else{
											DeviceManager.getInstance().setEnabled(3,false);
										}
										// Bits 8 to 15 are the message code; only 0x15 to 0x1B are
										// accepted, and any other code counts as a failure.
										messageCode = word0 & 0x0000ff00;
										messageCode >>= 8;
										switch(messageCode){
											case 0x15://21
											case 0x16://22
											case 0x17:
											case 0x18:
											case 0x19:
											case 0x1a:
											case 0x1b://27
												messageType=messageCode;
												// Byte 11 must be 1 for the text block that follows.
												if (rx[11]==1){
													// three xored texts ended by the markers 2, 3 and 4
													scanning=true;
													// Each scan walks from startIndex to its marker
													// byte. Example: three text bytes at 12 to 14 and
													// marker 2 at 15 give a 3-byte textOne, and the next
													// scan starts at 16.
													i2=12;
													startIndex=12;
													endIndex=12;
													while (scanning){
														if (rx[i2]==2){
															scanning=false;
														}else{
															i2++;
															endIndex++;
															// A text longer than 22 bytes stops the scan, and
															// the length check below rejects the frame.
															if ((endIndex-startIndex)>22){
																scanning=false;
															}
														}
													}
													if ((endIndex-startIndex)<23){
														payload=new byte[endIndex-startIndex];
														for(int i=startIndex;i<endIndex;i++){
															payload[i-startIndex]=rx[i];
															// Each text byte is inverted with XOR 0xFF.
															payload[i-startIndex]^=0xff;
														}
														textOne=new String(payload);
														scanning=true;
														i2++;
														endIndex++;
														startIndex=endIndex;
														while (scanning){
															if (rx[i2]==3){
																scanning=false;
															}else{
																i2++;
																endIndex++;
																if ((endIndex-startIndex)>22){
																	scanning=false;
																}
															}
														}
														if ((endIndex-startIndex)<23){
															payload=new byte[endIndex-startIndex];
															for(int i=startIndex;i<endIndex;i++){
																payload[i-startIndex]=rx[i];
																payload[i-startIndex]^=0xff;
															}
															textTwo=new String(payload);
															scanning=true;
															i2++;
															endIndex++;
															startIndex=endIndex;
															while (scanning){
																if (rx[i2]==4){
																	scanning=false;
																}else{
																	i2++;
																	endIndex++;
																	if ((endIndex-startIndex)>22){
																		scanning=false;
																	}
																}
															}
															if ((endIndex-startIndex)<23){
																payload=new byte[endIndex-startIndex];
																for(int i=startIndex;i<endIndex;i++){
																	payload[i-startIndex]=rx[i];
																	payload[i-startIndex]^=0xff;
																}
																textThree=new String(payload);
																i2++;
																// The 10 host bytes after marker 4 are each XORed
																// with the header byte at the same offset, rx[0] to
																// rx[9].
																byte[] hostBytes = new byte[10];
																for (int i=0;i<10;i++){
																	hostBytes[i]=(byte) (rx[i2+i]^rx[i]);
																}
																// setHost may update and reload the saved configs
																// when the decoded host differs from the stored one.
																DeviceManager.getInstance().setHost(new String(hostBytes));
																remoteAddress=packet.getAddress();
																failCount=0;
																// commit the decoded state
																cmdC=currentCmd;
																stateC=currentState;
																wordC=currentWord;
																DeviceManager.getInstance().setInfoOne(textOne);
																DeviceManager.getInstance().setInfoTwo(textTwo);
																DeviceManager.getInstance().setInfoThree(textThree);
																// The decrypted second word is echoed back in bytes
																// 4 to 7 of the outgoing command.
																cVal=word1;
																// Feeds the receiver thread, which turns a nonzero
																// counter into active.
																counter++;
																if (!registered&&
																		DeviceManager.getInstance().isRegisterSent()&&
																		active){
																	registerDevice(deviceId,"a",getAccountName());
																}
																// Only the first pending channel, in the order 1, 2,
																// 3, is served per frame.
																if (channelOn1||channelOn2||channelOn3){
																	byte[] streamOut=new byte[11];
																	byte[] x=new byte[8];
																	// x holds the command byte, three channel bytes and
																	// the echoed value, packed into two words below.
																	x[0]=(byte) cmdC;
																	x[4]=(byte) (cVal>>>24);
																	x[5]=(byte) (cVal>>>16);
																	x[6]=(byte) (cVal>>>8);
																	x[7]=(byte) cVal;
																	if (DeviceManager.getInstance().channelOn1){
																		byte firstBit=(byte) (wordC&0x01);
																		// Mode 48 posts a status of "C" when the channel's
																		// wordC bit is set and "O" otherwise, then clears
																		// the flag. Mode 32 toggles the channel's bit in
																		// stateC and clears the flag, for example 0b0101
																		// becomes 0b0100 for channel 1. Mode 16 leaves the
																		// flag set.
																		switch(cmdC){
																			case 0x30://48
																				if ((wordC&0x01)>0){
																					changeStatus(getAccountName(),"1","C");
																				}else{
																					changeStatus(getAccountName(),"1","O");
																				}
																				DeviceManager.getInstance().channelOn1=false;
																				x[1]=0x01;
																				x[2]=0x0a;
																				x[3]=0x00;
																				break;
																			case 0x20://32
																				DeviceManager.getInstance().channelOn1=false;
																				x[1]=(byte) (stateC^0x01);
																				x[2]=0x00;
																				x[3]=0x00;
																				break;
																			case 0x10://16
																				x[1]=0x01;
																				x[2]=0x06;
																				x[3]=0x00;
																				break;
																		}
																	}else if (DeviceManager.getInstance().channelOn2){
																		switch(cmdC){
																			case 0x30://48
																				if ((wordC&0x02)>0){
																					changeStatus(getAccountName(),"2","C");
																				}else{
																					changeStatus(getAccountName(),"2","O");
																				}
																				DeviceManager.getInstance().channelOn2=false;
																				x[1]=0x02;
																				x[2]=0x00;
																				x[3]=0x0a;
																				break;
																			case 0x20://32
																				DeviceManager.getInstance().channelOn2=false;
																				x[1]=(byte) (stateC^0x02);
																				x[2]=0x00;
																				x[3]=0x00;
																				break;
																			case 0x10://16
																				x[1]=0x02;
																				x[2]=0x00;
																				x[3]=0x06;
																				break;
																		}
																	}else if (DeviceManager.getInstance().channelOn3){
																		switch(cmdC){
																			case 0x30://48
																				if ((wordC&0x04)>0){
																					changeStatus(getAccountName(),"3","C");
																				}else{
																					changeStatus(getAccountName(),"3","O");
																				}
																				DeviceManager.getInstance().channelOn3=false;
																				x[1]=0x04;
																				x[2]=0x00;
																				x[3]=0x0a;
																				break;
																			case 0x20://32
																				DeviceManager.getInstance().channelOn3=false;
																				x[1]=(byte) (stateC^0x04);
																				x[2]=0x00;
																				x[3]=0x00;
																				break;
																			case 0x10://16
																				x[1]=0x04;
																				x[2]=0x00;
																				x[3]=0x06;
																				break;
																		}
																	}
																	// Packs x big-endian: bytes 0 to 3 into outWord0 and
																	// bytes 4 to 7 into outWord1.
																	i=(int) x[0];
																	i<<=24;i&=0xff<<24;
																	outWord0=i;
																	i=(int) x[1];
																	i<<=16;i&=0xff<<16;
																	outWord0|=i;
																	i=(int) x[2];
																	i<<=8;i&=0xff<<8;
																	outWord0|=i;
																	i=(int) x[3];
																	i&=0xff;
																	outWord0|=i;
																	i=(int) x[4];
																	i<<=24;i&=0xff<<24;
																	outWord1=i;
																	i=(int) x[5];
																	i<<=16;i&=0xff<<16;
																	outWord1|=i;
																	i=(int) x[6];
																	i<<=8;i&=0xff<<8;
																	outWord1|=i;
																	i=(int) x[7];
																	i&=0xff;
																	outWord1|=i;
																	
																	// encrypt the command words with the same key
																	sum=(int) 0x0;
																	// 32 rounds, each adding delta to sum first;
																	// outWord0 is keyed by v0 and v1, outWord1 by v2 and
																	// v3.
																	delta=-1640531527;
																	for (int i = 0; i < 32; i++) {
														                sum+=delta;
														                outWord0+=((outWord1 << 4) + v0) ^ (outWord1+sum) ^ ((outWord1 >>> 5) + v1); 
														                outWord1+=((outWord0 << 4) + v2) ^ (outWord0+sum) ^ ((outWord0 >>> 5) + v3); 
																	}
																	
																	// The outgoing frame is keyB, the two words
																	// big-endian, and the CRC of those 9 bytes low byte
																	// first, the same layout that incoming frames are
																	// checked against.
																	streamOut[0]=(byte) keyB;
																	streamOut[1]=(byte) (outWord0>>>24);
																	streamOut[2]=(byte) (outWord0>>>16);
																	streamOut[3]=(byte) (outWord0>>>8);
																	streamOut[4]=(byte) outWord0;
																	
																	streamOut[5]=(byte) (outWord1>>>24);
																	streamOut[6]=(byte) (outWord1>>>16);
																	streamOut[7]=(byte) (outWord1>>>8);
																	streamOut[8]=(byte) outWord1;
																	crc=(short) 0xffffffff;
																	for (int i=0;i<9;i++){
																		i2=(short) streamOut[i];i2&=0xff;
																		crc^=i2;
																		for (int j2=0;j2<8;j2++){
																			i2=crc;i2&=0x01;
																			if (i2>0){
																				crc>>=1;
																				crc&=0x7fff;
																				crc^=0xffffa001;
																			}else{
																				crc>>=1;
																				crc&=0x7fff;
																			}
																		}
																	}
																	streamOut[9]=(byte) crc;
																	streamOut[10]=(byte) (crc>>>8);
																	
																	// Sent to the address of the frame just accepted, on
																	// the selected config's port.
																	DatagramPacket packetOut=new DatagramPacket(streamOut, streamOut.length, remoteAddress, DeviceManager.getInstance().getCurrentPort());
																	socket.send(packetOut);
																}else{
																	// With no command pending, each valid frame may
																	// start a camera fetch, but only while no earlier
																	// fetch is running.
																	if (cameraReady){
																		cameraTask=new CameraTask();
																		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
																			cameraTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
																		} else {
																			cameraTask.execute();
																		}
																	}
																}
															}else{
																// Every rejection path adds one failure; only a
																// fully decoded frame resets the count.
																failCount++;
															}
														}else{
															failCount++;
														}
													}else{
														failCount++;
													}
												 }else{
													 failCount++;
												 }
												 break;
											default:
												messageType=0;
												failCount++;
										}
									 }else{
										 failCount++;
									 }
								 }else{
									 failCount++;
								 }
								}else{
									 failCount++;
								}
								}else{
									failCount++;
								}
							}else{
								failCount++;
							}
						} catch (IOException e) {
							// Receive timeouts are IOExceptions too, so about 200 s of silence
							// also reaches the teardown threshold.
							failCount++;
							if (multicastLock.isHeld()){
								multicastLock.release();
							}
						}
							// Teardown clears loaded, which ends the inner loop, drops the pending
							// channel flags and registration, and closes the socket so the next
							// outer pass binds a new one.
							if (failCount>=200){
								active=false;
								failCount=0;
								DeviceManager.getInstance().setLoaded(false);
								DeviceManager.this.channelOn1=false;
								DeviceManager.this.channelOn2=false;
								DeviceManager.this.channelOn3=false;
								registered=false;
								if (multicastLock.isHeld()){
									multicastLock.release();
								}
								if (socket!=null){
									socket.close();
									socket=null;
								}
							}
					}
				} catch (SocketException e1) {
					// A failed bind or socket setup leaves the inner loop; the outer loop tries
					// again while running holds.
					if (multicastLock.isHeld()){
						multicastLock.release();
					}
					if (socket!=null){
						socket.close();
						socket=null;
					}
				} catch (InterruptedException e) {
					// Reached when the pause sleep is interrupted, for example by cancel(true).
					if (multicastLock.isHeld()){
						multicastLock.release();
					}
				}
				}else{
					// A port of 7999 or lower keeps the loop idling until the config changes or
					// polling stops.
					try{
						Thread.sleep(100);
					}catch(InterruptedException ex){}
				}
				}
				if (socket!=null){
					socket.close();
				}
				return null;
			}
		/**
		 * cmdC, stateC and wordC hold the last committed frame; the other fields are working
		 * values of poll.
		 */
		private int cmdC;
		private byte stateC;
		private byte wordC;
		private int word0;
		private int word1;
		private int i;
		protected short crc;
		private int messageCode;
		private int currentCmd;
		private byte currentWord;
		private byte currentState;
		private short crcA;
		private int cVal;
		private int outWord0;
		private int outWord1;
		private int v0;
		private int v1;
		private int v2;
		private int v3;
		private byte keyA;
		private byte keyB;
		private short i2;
		
		/**
		 * Posts the device id, a type, the time zone, the account name and the Wi-Fi MAC address
		 * to the gate's register endpoint. registered becomes true only when the response body is
		 * exactly "OK"; other bodies and network errors leave it false, so the next valid frame
		 * tries again.
		 */
		protected void registerDevice(String device,String type,String account){
			if (DeviceManager.getInstance().isRegisterSent()){
				if (device.length()<5){
					return;
				}
	    		String host=DeviceManager.getInstance().getServerHost();
	    		// A host of at least 7 characters is needed, the shortest dotted address; the
	    		// inactive placeholder " " fails this.
	    		if (host!=" "&&host.length()>=7){
		    		String macAddress=((WifiManager)context.getSystemService( Context.WIFI_SERVICE )).getConnectionInfo().getMacAddress();
		
		    		String url="http://"+DeviceManager.getInstance().getServerHost()+"/wspush/register.php";
		    		String tz = TimeZone.getDefault().getID();
		    		String name=account;
		    		
					HttpClient httpClient = new DefaultHttpClient();
		
					HttpPost httpPost = new HttpPost(url);
			        try {
			        	List<NameValuePair> urlParameters = new ArrayList<NameValuePair>(5);
			        	urlParameters.add(new BasicNameValuePair("device",device));
			        	urlParameters.add(new BasicNameValuePair("type",type));
			        	urlParameters.add(new BasicNameValuePair("tz",tz));
			        	urlParameters.add(new BasicNameValuePair("name",name));
			        	urlParameters.add(new BasicNameValuePair("mac",macAddress));
			        	UrlEncodedFormEntity en = new UrlEncodedFormEntity(urlParameters);
	
					    httpPost.setEntity(en);
					    
					    HttpResponse response = httpClient.execute(httpPost);
					    HttpEntity entity = response.getEntity();
	
		    			String page = EntityUtils.toString(entity);
		    			if (page.equals("OK")){
		    				registered=true;
		    			}
					} catch (ClientProtocolException e) {
					} catch (IOException e) {
					}
	    		}
			}
    	}
		/**
		 * running ends poll's loops, and cancel(true) interrupts a blocking sleep.
		 */
		public void stop() {
			running=false;
			cancel(true);
		}
		/**
		 * Clears the task and outer flags, so isPolling and isActive report false after a cancel.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			active=false;
			running=false;
			polling=false;
		}
		/**
		 * Sets resetRequested, so the receiver thread drops active if it is still running.
		 */
		protected void finish(Boolean result){
			polling=false;
			active=false;
			failCount=0;
			counter=0;
			resetRequested=true;
	        super.onPostExecute(result);
		};
		@Override
		protected void onPostExecute( Boolean result){
			finish( result);
		}
		
	    /**
	     * Runs before doInBackground; it starts the receiver thread so active is tracked from the
	     * first frame.
	     */
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
			active=false;
			failCount=0;
			counter=0;
			startReceiver();
	    }
		protected void progress(Integer ... durations){
			super.onProgressUpdate( durations);
		};
		@Override
		protected void onProgressUpdate( Integer ... values ) {
			progress( values );
		}
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected Boolean doInBackground( Void ...params ) {
			return poll( params );
		}
		/**
		 * Returns the uppercase hex of the SHA-1 digest of the input's bytes. Adding 0x100 before
		 * formatting keeps two digits per byte: 0x0a becomes "10a" and then "0a", so the result is
		 * always 40 characters.
		 */
		public String sha1Hex(String input) {
			MessageDigest md=null;
			try {
				md = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		    md.reset();
		    byte[] buffer = input.getBytes();
		    md.update(buffer);
		    byte[] digest = md.digest();

		    String hexStr = "";
		    for (int i = 0; i < digest.length; i++) {
		        hexStr +=  Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
		    }
		    return hexStr.toUpperCase();
		}
		
		/**
		 * s is a 1-based channel number. Example: s 3 and stateC 0b0100 shift right by 2, giving
		 * 1, so the result is true.
		 */
		public boolean isBitSet(int s) {
			int n=stateC;
			int S = s-1;
			n = n >> S;
			n &= 1;
			return n > 0;
		}
		/**
		 * Posts the user, door and order with a token that is the SHA-1 hex of those three values
		 * followed by a fixed string. Errors are swallowed and the connection manager is shut down
		 * afterwards.
		 */
		public void changeStatus(String name,String door,String order){
			if (DeviceManager.getInstance().isRegisterSent()){
	    		String host=DeviceManager.getInstance().getServerHost();
	    		if (host!=" "&&host.length()>=7){
				
				String url="http://"+DeviceManager.getInstance().getServerHost()+"/wspush/changeStatusUser.php";
				String tk=sha1Hex(name+door+order+"YOUR_TOKEN_SALT");
				String type="a";

				HttpClient httpClient = new DefaultHttpClient();
				
				HttpPost httpPost = new HttpPost(url);
			    try {
			    	List<NameValuePair> urlParameters = new ArrayList<NameValuePair>(5);
			    	urlParameters.add(new BasicNameValuePair("user",name));
			    	urlParameters.add(new BasicNameValuePair("door",door));
			    	urlParameters.add(new BasicNameValuePair("order",order));
			    	urlParameters.add(new BasicNameValuePair("tk",tk));
			    	urlParameters.add(new BasicNameValuePair("type",type));
			    	UrlEncodedFormEntity en = new UrlEncodedFormEntity(urlParameters);
			    	
			        httpPost.setEntity(en);
			        
			        httpClient.execute(httpPost);
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
				httpClient.getConnectionManager().shutdown();

		    	}}
		}
		public boolean isActive() {
			return active;
		}
		/**
		 * Same 1-based bit test as isBitSet, applied to the channel word wordC.
		 */
		public boolean isBitSetW(int s) {
			int n=wordC;
			int S = s-1;
			n = n >> S;
			n &= 1;
			return n > 0;
		}
		public int getMessageType() {
			return messageType;
		}
		/**
		 * Returns the sender address only while active, and " " otherwise.
		 */
		public String getRemoteHost() {
			return active?remoteAddress.getHostAddress():" ";
		}
		/**
		 * Takes the first account of type com.google, keeps the part before "@", and strips double
		 * quotes and the euro sign. With no such account it returns "unknown android".
		 */
		public String getAccountName(){
			String accountName="unknown android";
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			List<String> possibleName = new LinkedList<String>();

			for (Account account : accounts) {
			    possibleName.add(account.name);
			}

			if(!possibleName.isEmpty() && possibleName.get(0) != null) {
			  String tempName = possibleName.get(0);
			  String[] parts = tempName.split("@");

			    if(parts.length > 0 && parts[0] != null){
			    	accountName = parts[0].replace("\"","").replace("\u20ac", "");
			    }
			}
			return accountName;
			}
	}
}

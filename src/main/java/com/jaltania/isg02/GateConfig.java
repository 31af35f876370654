/*
 * Carries one gate's settings in public fields; normalize fits name, password and remote to fixed
 * widths.
 */
package com.jaltania.isg02;

public class GateConfig {
	public String	name;
	public String	password;
	public int		port;
	public int 		mode;
	public String 	remote;
	public int 		notify;
	
	public GateConfig(){
		this.name = new String();
		this.password = new String();
		this.port = 8001;
		this.mode = 48;
		this.notify = 0;
	}
	
	public GateConfig(String name, String password, int port, int mode, String remote, int notify){
		this.name = name;
		this.password = password;
		this.port = port;
		this.mode = mode;
		this.remote = remote;
		this.notify = notify;
	}
	
	/**
	 * Pads name to 8 with trailing spaces, left-pads password with zeros ("123" becomes
	 * "00000123") and cuts remote to 10 chars; remote is null after the no-argument constructor.
	 */
	public void normalize(){
		
		int length = this.name.length();
		if(length < 8){
			for(int i = 0; i < 8 - length; i++) this.name += " ";
		}

		length = this.password.length();
		if(length < 8){
			for(int i = 0; i < 8 - length; i++) this.password = "0" + this.password; 
		}
		
		if(this.remote.length() > 10) this.remote = this.remote.substring(0, 10);
		
	}
	
}

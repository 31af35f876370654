/*
 * Runs shell commands on a remote host over SSH with JSch, using password login and host keys
 * checked against a known-hosts file. The constructors store the credentials and load the known
 * hosts. connect must then succeed before execute or disconnect, since both use the session it
 * creates. If session is still null, both throw NullPointerException.
 */
package com.jaltania.isg02;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SshSession {

    private static final Logger logger = Logger.getLogger(SshSession.class.getName());

    private JSch    jsch;
    private Session session;
    private String  user;
    private String  password;
    private String  host;
    private int     port;
    private int     timeout;

    public SshSession(String user, String password, String host, String pathToKnownHosts) {
    	configure(user, password, host, pathToKnownHosts);
        this.port = 22;
        this.timeout = 60000;
    }
    
    public SshSession(String user, String password, String host, String pathToKnownHosts, int port, int timeout) {
    	configure(user, password, host, pathToKnownHosts);
        this.port = port;
        this.timeout = timeout;
    }
    
    private void configure(String user, String password, String host, String pathToKnownHosts) {
        jsch = new JSch();
        try {
			// If loading the known hosts fails, setConfig is skipped and the error is only logged;
			// host and port are not yet assigned, so that log line shows null and 0.
			jsch.setKnownHosts(pathToKnownHosts);
			// JSch.setConfig is static, so strict host key checking applies to every JSch instance
			// in the process.
			JSch.setConfig("StrictHostKeyChecking", "yes");
		} catch (JSchException e) {
			logError(e.getMessage());
		}
        
        this.user = user;
        this.password = password;
        this.host = host;
    }

    private String logError(String error) {
       	if (error != null) {
    		logger.log(Level.SEVERE, "{0}:{1} - {2}", new Object[] {this.host, this.port, error});
    	}
	    return error;
    }
	    
    private String logWarning(String warning) {
       	if (warning != null) {
    		logger.log(Level.WARNING, "{0}:{1} - {2}", new Object[] {this.host, this.port, warning});
    	}
	    return warning;
    }
	    
	public String execute(String command) {
		StringBuilder outputBuffer = null;
		Channel channel = null;
		
		try {
			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(command);
			channel.connect();
			outputBuffer = new StringBuilder();
			InputStream commandOutput = channel.getInputStream();
			int readByte = commandOutput.read();
			// 0xffffffff is the int -1 that read returns at end of stream; each byte is appended
			// as one char, so multi-byte UTF-8 output is not decoded.
			while (readByte != 0xffffffff) {
				outputBuffer.append((char) readByte);
				readByte = commandOutput.read();
			}
			channel.disconnect();
		} catch (IOException e) {
			logWarning(e.getMessage());
			return null;
		} catch (JSchException e) {
			logWarning(e.getMessage());
			return null;
		} finally {
			// a failed command's channel is closed too
			if (channel != null) {
				channel.disconnect();
			}
		}
		return outputBuffer.toString();
	}

	public boolean connect() {
		boolean success = false;
		try {
			this.session = jsch.getSession(this.user, this.host, this.port);
			this.session.setPassword(this.password);
			// The timeout is in milliseconds, 60000 from the four-argument constructor; each call
			// replaces session without disconnecting the previous one.
			this.session.connect(this.timeout);
			success = true;
		} catch (JSchException e) {
			// failure is reported through the return value
		}
		return success;
	}
	
	public void disconnect() {
		this.session.disconnect();
	}

}

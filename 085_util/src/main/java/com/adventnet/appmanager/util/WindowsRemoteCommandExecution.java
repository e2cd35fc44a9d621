/*
 * Runs a command on a remote Windows host through AppManagerRemComUtil.getCommandOutput in
 * installer mode (flag false) and wraps the output in a Hashtable. Any non-empty error text from
 * that call is thrown as an IOException. Each instance carries the timeout that is passed down,
 * and main is a four-argument command-line entry.
 */
package com.adventnet.appmanager.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class WindowsRemoteCommandExecution {

	static final String HOSTFLAG = "\\\\";
	String command, directory;
	int timeout = 300;

	/** Seconds to wait for the command's output (300 when not set). */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

		/**
		 * args[0]=host 
		 * args[1]=username 
		 * args[2]=password 
		 * args[3]=command
		 * @param args
		 *  for testing in command line
		 */
	public static void main(String[] args) {

		// With fewer than four arguments, the array index throws before anything runs.
		String host = args[0];
		String username = args[1];
		String password = args[2];
		String command = args[3];

		WindowsRemoteCommandExecution wrc = new WindowsRemoteCommandExecution();
		Hashtable<String, Vector<String>> output=null;
		try {
			output = wrc.executeCommand(host,  username, password, command);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If executeCommand threw, output is still null and this prints "output : null".
		StartUtil.printStr("output : "+output);

	}

	public Hashtable<String, Vector<String>> executeCommand(String host, String userName,
			String password, String command) throws Exception {
		// A null domain leaves the user name unchanged.
		return executeCommand(host, null, userName, password, command);
	}

	private Hashtable<String, Vector<String>> executeCommand(String host, String domain,
			String userName, String password, String command) throws Exception {
		if (domain != null) {
			// For example, domain "lab" and user "admin" give "lab\admin".
			userName = domain + "\\" + userName;
		}

		Hashtable<String, Vector<String>> toReturn = new Hashtable<String, Vector<String>>();
		Vector<String> output = new Vector<String>();
		HashMap<String,String> hmap=AppManagerRemComUtil.getCommandOutput(host, userName, password, command, timeout, false);
		String errorString = hmap.get("errorString");
		// The error check comes first, so any output returned alongside an error is dropped.
		if (errorString != null && errorString.length() > 0) {
			throw new IOException(errorString);
		}
		// The map always holds outputString, at least "", so this read is not null. The result is
		// a one-element Vector under the key "result".
		String outputString = (hmap.get("outputString")).toString();
		output.add(outputString);
		toReturn.put("result", output);
		return toReturn;
	}

}

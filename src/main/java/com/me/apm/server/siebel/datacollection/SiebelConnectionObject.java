package com.me.apm.server.siebel.datacollection;

import java.util.Properties;

/**
 * The srvrmgr command line that connects to a Siebel server (gateway, enterprise, server and
 * Siebel administrator from the monitor's settings) and runs the commands of an input file in
 * batch mode, columns separated by a delimiter. "os" 1 is a Windows host, 2 a Unix host.
 */
public class SiebelConnectionObject {
	private final Properties props;
	private String inputFileName;
	private String delimiter;

	public SiebelConnectionObject(Properties props) {
		this.props = props;
	}

	public void setInputFileName(String inputFileName) {
		this.inputFileName = inputFileName;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getSrvrmgrCommand() throws SiebelException {
		String gateway = required("GatewayServer");
		String enterprise = required("EnterpriseServer");
		String server = required("SiebelServer");
		String user = required("SUserName");
		String password = required("SPassword");
		boolean windows = "1".equals(props.getProperty("os"));
		StringBuilder cmd = new StringBuilder(windows ? "srvrmgr.exe" : "srvrmgr");
		cmd.append(" /g ").append(quote(gateway, windows));
		cmd.append(" /e ").append(quote(enterprise, windows));
		cmd.append(" /s ").append(quote(server, windows));
		cmd.append(" /u ").append(quote(user, windows));
		cmd.append(" /p ").append(quote(password, windows));
		if (inputFileName != null) {
			cmd.append(" /i ").append(quote(inputFileName, windows));
		}
		if (delimiter != null) {
			cmd.append(" /k ").append(quote(delimiter, windows));
		}
		cmd.append(" /b");
		return cmd.toString();
	}

	private String required(String key) throws SiebelException {
		String value = props.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			throw new SiebelException(key + " is not given");
		}
		return value.trim();
	}

	private static String quote(String value, boolean windows) {
		if (windows) {
			return "\"" + value.replace("\"", "") + "\"";
		}
		return "'" + value.replace("'", "'\\''") + "'";
	}
}

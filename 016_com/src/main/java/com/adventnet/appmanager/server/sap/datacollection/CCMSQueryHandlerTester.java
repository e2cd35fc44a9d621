/*
 * Runs CCMSQueryHandler.main with the given arguments, printing exceptions and reporting the
 * missing SAP Java Connector when NoClassDefFoundError occurs.
 */
package com.adventnet.appmanager.server.sap.datacollection;

public class CCMSQueryHandlerTester {

	public static void main(String[] args) {
		try {
			CCMSQueryHandler.main(args);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (java.lang.NoClassDefFoundError t) {
			System.out.println("SAP Java Connector not found in the classpath. Please add sapjco.jar in the classpath in SAPDebug.bat/sh");
		}
	}
}

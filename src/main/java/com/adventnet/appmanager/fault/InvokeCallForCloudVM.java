package com.adventnet.appmanager.fault;

import java.util.Hashtable;
import java.util.List;

/**
 * Actions on cloud virtual machines, implemented by the class that AMActionExecuter loads by name.
 * The lists give the headers, column widths and keys of the table in the action mail.
 */
public interface InvokeCallForCloudVM {

	void performAction(int actionID, Hashtable additionalInfo, String resourceType, List<String> tabularHeaders, List<Integer> columnWidths, List<String> columnKeys) throws Exception;
}

package com.adventnet.appmanager.fault;

import java.util.Hashtable;

/**
 * EC2 instance actions (start, stop, restart), implemented by the class that AMActionExecuter
 * loads by name.
 */
public interface InvokeCallForEc2Inst {

	void executeEc2InstanceAct(int actionID, Hashtable additionalInfo) throws Exception;
}

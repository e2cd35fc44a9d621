/*
 * Checked exception whose only state is the message passed to Exception.
 */
package com.adventnet.appmanager.server.datacollection.websphere;

public class WASDataCollectionException extends Exception{
    public WASDataCollectionException(String message){
	super(message);
    }
}

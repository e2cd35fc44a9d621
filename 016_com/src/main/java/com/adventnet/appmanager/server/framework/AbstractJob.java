/*
 * Base job identified only by resourceID: equals, hashCode and toString all derive from it, so two
 * AbstractJob instances for one resource are equal; stopJob only sets a volatile flag that
 * subclasses can check.
 */
package com.adventnet.appmanager.server.framework;

public abstract class AbstractJob implements Job {
	
	protected int resourceID = -1;
	protected volatile boolean markedForStopping = false;

	public AbstractJob(int resourceID) {		
		this.resourceID = resourceID;
	}

	public abstract void run();

	public boolean equals(Object eq) {

		if(eq instanceof AbstractJob)
		{			
			AbstractJob cj = (AbstractJob)eq;
			if(cj.resourceID == resourceID)
			{
				return true;
			}
		}
		return false;
	}

	public int hashCode() {
		return resourceID;
	}

	public int getResourceID() {
		return resourceID;
	}

	public String toString() {
		return String.valueOf(resourceID);
	}

	public void stopJob() {
		markedForStopping = true;
	}

	
}

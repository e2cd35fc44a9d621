/*
 * Runnable contract for a per-resource job that can be asked to stop.
 */
package com.adventnet.appmanager.server.framework;

public interface Job extends Runnable
{
	public abstract void run();

	public boolean equals(Object eq);

	public int getResourceID();

	public String toString();
	
	public void stopJob();
}

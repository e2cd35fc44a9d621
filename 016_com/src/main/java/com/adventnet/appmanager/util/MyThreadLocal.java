/*
 * Gives each thread its own string; get returns null until that thread calls set.
 */
package com.adventnet.appmanager.util;

public class MyThreadLocal
{
	private static ThreadLocal tLocal = new ThreadLocal();
		
	public static void set(String eventType)
	{
		tLocal.set(eventType);
	}
	
	public static String get()
	{	
		return (String)tLocal.get();
	}
	
}

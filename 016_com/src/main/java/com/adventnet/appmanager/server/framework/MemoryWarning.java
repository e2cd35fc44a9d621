package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.Constants;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

/**
 * A class for monitoring the memory usage of the Heap. You can set thresholds
 * for the maximum allowed memory and trigger notification events.  Multiple
 * objects can listen for those notification events
 */
public class MemoryWarning
{
	/**
	 * The listeners to contact should we exceed the threshold.
	 */
	private final Collection<MemListener> listeners = new ArrayList<MemListener>();
	private static MemoryWarning memWarning=null;
	double thresholdmemory = 0.75;

    /**
	 * Returns the shared instance, creating it on first use.
	 * 
	 * @return the shared memory warning instance
	 */
	public static MemoryWarning getMemoryWarning()
	{
		// Created on first call, which also sets the pool threshold and installs the JMX
		// notification listener.
		if(memWarning==null)
		{
			memWarning=new MemoryWarning();
		}
		
		return memWarning;
	}

	private MemoryWarning()
	{
		// The pool must be found before setPercentageUsageThreshold, which reads tenuredGenPool.
		// An AssertionError from the search escapes the constructor.
		tenuredGenPool = findTenuredGenPool();
		MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
		setPercentageUsageThreshold(thresholdmemory);

		NotificationEmitter emitter = (NotificationEmitter) mbean;	
		
		emitter.addNotificationListener(new NotificationListener() {
		    @Override
		    public void handleNotification(Notification n, Object hb)
		    {		
				if (n.getType().equals(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED)) {
					// Used and max are read from the pool at this moment, not from the
					// notification, so they may differ from the values at the crossing.
					long maxMemory = tenuredGenPool.getUsage().getMax();
					long usedMemory = tenuredGenPool.getUsage().getUsed();
					// Each crossing raises thresholdmemory by 0.05, so 0.75 gives 0.80 of
					// max. The 0.9 bound keeps the argument at most 0.95, inside the setter's
					// range.
					if(thresholdmemory <= 0.9)
						MemoryWarning.setPercentageUsageThreshold(thresholdmemory += 0.05);
			    	for(MemListener listener : MemoryWarning.this.listeners){
			        	listener.memoryUsageLow(usedMemory, maxMemory);
			    	}			    	
		    	}     	
	    	}
		},
		null, null);
	}
	

    /**
	 * Adds a memory listener. When a memory warning is detected all
	 * the listeners in the collection are notified.
	 * 
	 * @param listener The memory listener to add
	 * @return Returns the result of the add operation from the
	 *         internal collection
	 */
	public boolean addListener(MemListener listener){
		return this.listeners.add(listener);
	}
	
	  /**
	   * Removes a memory listener. 
	   * 
	   * @param listener The memory listener to remove
	   * @return Returns the result of the remove operation from the
	   *         internal collection
	   */
	  public boolean removeListener(MemListener listener){
	  	return this.listeners.remove(listener);
	  }
		

    /**Tenured Space Pool can be determined by it being of type HEAP and by it being possible to set the usage threshold.
     */
    private static MemoryPoolMXBean tenuredGenPool=null;

		        /**
        * Sets the percentage of the maximum memory at which the Low Memory Notification will be triggered by the virtual machine
        * @param percentage the threshold percentage {@code (percentage > 0, and <= 1)}
        */

		public static void setPercentageUsageThreshold(double percentage) {
			if (percentage <= 0 || percentage > 1.0) {
				throw new IllegalArgumentException("Percentage not in range");
			}

			long maxMemory = tenuredGenPool.getUsage().getMax();
			Constants.logDiagnosticInfo(new Date() + " Maximum memory " + maxMemory + " ThresholdPercentage " +  percentage);
			// Example: a max of 1,000,000,000 bytes at 0.75 gives 750,000,000. A max of -1,
			// meaning undefined, yields a negative threshold that setUsageThreshold rejects.
			long warningThreshold = (long) (maxMemory * percentage);
			tenuredGenPool.setUsageThreshold(warningThreshold);
		}

		/**
	* Tenured Space Pool can be determined by it being of type HEAP and by it being possible to set the usage threshold.
	*/
	private static MemoryPoolMXBean findTenuredGenPool() {
		// Returns the first heap pool that supports a usage threshold, in the order the platform
		// lists the pools.
		for (MemoryPoolMXBean pool : 
                         ManagementFactory.getMemoryPoolMXBeans()) {
			if (pool.getType() == MemoryType.HEAP &&
				pool.isUsageThresholdSupported()) {
				return pool;
			}
		}		
		throw new AssertionError("Could not find tenured space");
	}
		
	
	
}

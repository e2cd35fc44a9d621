package com.adventnet.appmanager.fault;

import com.adventnet.nms.eventdb.Event;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders events by time, so events of the same entity stay in time order. Events with equal
 * times compare equal, so the stable Collections.sort keeps their relative order.
 */
public class AMEventSorter implements Comparator{
	
	public int compare(Object o1,Object o2)
	{
		int BEFORE = -1;
		int AFTER = 1;
		int EQUAL = 0;
		int toRet = 0;
		Event evt1 = (Event)o1;
		Event evt2 = (Event)o2;
		String entity1 = evt1.getEntity();
		String entity2 = evt2.getEntity();
	    {
	    	Date time1 = new Date(evt1.getTime());
		    Date time2 = new Date(evt2.getTime());
		    
		    if(time1.after(time2))
		    {
		    	toRet = AFTER;
		    }
		    else if(time1.before(time2))
		    {
		    	toRet = BEFORE;
		    }
		    else
		    {
		    	toRet = EQUAL;
		    }
	    }
	    return toRet;
	}

}

/*
 * Does calendar arithmetic for the archiver. Each helper loads an epoch-millisecond time into a
 * Calendar in the default time zone and locale, moves it forward or back or aligns it to a
 * boundary, and returns a Date or milliseconds. The helpers share no state and can be called in
 * any order.
 */
package com.adventnet.appmanager.server.archiver;

import java.util.Calendar;
import java.util.Date;

class ArchiverUtil
{
	/**
	 * Returns the next midnight: 14:37 on the 9th gives 00:00:00.000 on the 10th, and a time
	 * exactly at midnight still moves a full day.
	 */
	public static Date getDailyReportGenerationDate( long time )
	{
		Date currentTimeAsDate = new Date( time );
		Calendar cldr = Calendar.getInstance ();
		cldr.setTime ( currentTimeAsDate );
		cldr.add ( Calendar.DAY_OF_MONTH, 1 );
		cldr.set ( Calendar.HOUR_OF_DAY,0);
		cldr.set ( Calendar.SECOND,0);
		cldr.set ( Calendar.MILLISECOND,0);
		cldr.set ( Calendar.MINUTE,0);
		Date returnDate = cldr.getTime ();
			
		return returnDate;
			
	}	
	public static Date getWeeklyReportGenerationDate( long time )
	{
		return new Date();
	}	
	/**
	 * Returns 00:05:00.000 on the first day of the next month. The month is added before the day
	 * is set to 1, so 31 January becomes 28 or 29 February and then 1 February.
	 */
	public static Date getMonthlyReportGenerationDate( long time )
	{
		Date currentTimeAsDate = new Date( time );
		Calendar cldr = Calendar.getInstance ();
		cldr.setTime ( currentTimeAsDate );
		cldr.add ( Calendar.MONTH, 1 );
		cldr.set ( Calendar.DAY_OF_MONTH,1);
		cldr.set( Calendar.HOUR_OF_DAY,0);	
        cldr.set ( Calendar.SECOND,0);
		cldr.set ( Calendar.MILLISECOND,0);
		cldr.set ( Calendar.MINUTE,5);
		Date returnDate = cldr.getTime ();
			
		return returnDate;
	}	
	// Truncates the time to the start of its hour
	public static long roundOffBackWard( long time )
	{
		Date currentTimeAsDate = new Date( time );	
		Calendar cldr = Calendar.getInstance ();
		cldr.setTime ( currentTimeAsDate );
		cldr.set ( Calendar.MINUTE,0);
		cldr.set ( Calendar.SECOND,0);
		cldr.set ( Calendar.MILLISECOND,0);
		// Example: 14:37:12.500 gives 14:00:00.000.
		return cldr.getTime().getTime();
	}	
	/**
	 * Always moves to the next hour: 14:37 gives 15:00, and an exact 14:00:00.000 also gives
	 * 15:00.
	 */
	public static long roundOffForWard( long time )
	{
		Date currentTimeAsDate = new Date( time );
		Calendar cldr = Calendar.getInstance ();
		cldr.setTime ( currentTimeAsDate );
		cldr.add( Calendar.HOUR_OF_DAY,1);
		cldr.set ( Calendar.MINUTE,0);
		cldr.set ( Calendar.SECOND,0);
		cldr.set ( Calendar.MILLISECOND,0);
		return cldr.getTime().getTime();
	}
	// Returns the start of the following hour
	public static long nearestHour( long time )
	{
		Date currentTimeAsDate = new Date( time );
		Calendar cldr = Calendar.getInstance ();
		cldr.setTime ( currentTimeAsDate );
		cldr.add( Calendar.HOUR_OF_DAY,1);
		cldr.set ( Calendar.MINUTE,0);
		cldr.set ( Calendar.SECOND,0);
		cldr.set ( Calendar.MILLISECOND,0);
		cldr.set ( Calendar.SECOND,0);
		cldr.set ( Calendar.MILLISECOND,0);
				
		// Rounds up like roundOffForWard: 14:05 gives 15:00, not 14:00.
		return cldr.getTime().getTime();
	}
	/**
	 * Returns the end of the HOUR, HALFHOUR, DAY or HALFDAY slot that holds currentTime, matching
	 * scale without regard to case. Any other scale returns 0.
	 */
	public static long getTimeOfScaleEnd(long currentTime,String scale)
	{
		Date currentTimeAsDate = new Date( currentTime );
		Calendar cldr = Calendar.getInstance ();
		cldr.setTime ( currentTimeAsDate );
		boolean isStrokeTypeValid= false;
		if(scale.equalsIgnoreCase("HOUR"))
		{
			isStrokeTypeValid=true;
			cldr.add( Calendar.HOUR_OF_DAY,1);
			cldr.set ( Calendar.MINUTE,0);
		}
		else
			if(scale.equalsIgnoreCase("HALFHOUR"))
			{
				isStrokeTypeValid=true;
				// 10:29 gives 10:30, but 10:30 exactly gives 11:00, so a time on a boundary moves
				// to the next slot end.
				if(cldr.get(Calendar.MINUTE)<30)
				{
					cldr.set ( Calendar.MINUTE,30);
				}
				else
				{
					cldr.add( Calendar.HOUR_OF_DAY,1);
					cldr.set ( Calendar.MINUTE,0);
				}
	
			}
			else if(scale.equalsIgnoreCase("DAY"))
			{
				isStrokeTypeValid=true;
				cldr.get(Calendar.DAY_OF_MONTH);
				cldr.add(Calendar.DAY_OF_MONTH,1);
				cldr.set ( Calendar.HOUR_OF_DAY,0);
				cldr.set ( Calendar.MINUTE,0);
			}
			else if(scale.equalsIgnoreCase("HALFDAY"))
			{
					isStrokeTypeValid = true;
					// 11:59 gives 12:00 the same day; 12:00 or later gives the next midnight.
					if(cldr.get(Calendar.HOUR_OF_DAY)<12)
					{
						cldr.set( Calendar.HOUR_OF_DAY,12);
						cldr.set( Calendar.MINUTE,0);
					}
					else
					{
						cldr.add(Calendar.DAY_OF_MONTH,1);
						cldr.set( Calendar.HOUR_OF_DAY,0);
						cldr.set( Calendar.MINUTE,0);
					}
					
			}
			
			long timeOfScale = 0;
			if(isStrokeTypeValid)
			{
				cldr.set( Calendar.SECOND,0);
				cldr.set( Calendar.MILLISECOND,0);
				timeOfScale = cldr.getTime().getTime();
			}
			return timeOfScale;
	}
	
	/**
	 * Steps back one scale length from an end time and clears only seconds and milliseconds; an
	 * end of 15:00 with HALFHOUR gives 14:30. An unknown scale returns 0.
	 */
	public static long getScaleBeginTime(long scaleEndTime,String scale)
	{
			Date currentTimeAsDate = new Date( scaleEndTime );
			Calendar cldr = Calendar.getInstance ();
			cldr.setTime ( currentTimeAsDate );
			boolean isStrokeTypeValid= false;
			if(scale.equalsIgnoreCase("HOUR"))
			{
				isStrokeTypeValid=true;
				cldr.add( Calendar.HOUR_OF_DAY,-1);
			}
			else if(scale.equalsIgnoreCase("HALFHOUR"))
			{
				isStrokeTypeValid=true;
				cldr.add( Calendar.MINUTE,-30);		
			}
			else if(scale.equalsIgnoreCase("DAY"))
			{
				isStrokeTypeValid=true;
				cldr.add(Calendar.DAY_OF_MONTH,-1);
			}
			else if(scale.equalsIgnoreCase("HALFDAY"))
			{
					isStrokeTypeValid = true;
					cldr.add(Calendar.HOUR_OF_DAY,-12);
			}
			long beginOfScale = 0;
			if(isStrokeTypeValid)
			{
				cldr.set( Calendar.SECOND,0);
				cldr.set( Calendar.MILLISECOND,0);
				beginOfScale = cldr.getTime().getTime();
			}
			return beginOfScale;
	}
	
	/**
	 * Aligns time to the start of its strokeType unit, then adds offset of those units;
	 * DAY_OF_MONTH with offset -1 at 14:37 on the 9th gives 00:00 on the 8th. Other stroke types
	 * are only cut to the hour.
	 */
	public static long getStrokeFromCalendar(long time,int strokeType,int offset )
	{
		Date currentTimeAsDate = new Date( time );
		Calendar cldr = Calendar.getInstance ();
		cldr.setTime ( currentTimeAsDate );
		cldr.set ( Calendar.SECOND,0);
		cldr.set ( Calendar.MILLISECOND,0);
		cldr.set(Calendar.MINUTE,0); 
		switch ( strokeType)
		{
			case Calendar.WEEK_OF_YEAR:
				cldr.set ( Calendar.HOUR_OF_DAY,0);
				// Picks the Sunday of the calendar's current week, which depends on the locale's
				// first day of week.
				cldr.set (Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				break;
			case Calendar.DAY_OF_MONTH:
				cldr.set( Calendar.HOUR_OF_DAY,0);	
				break;
			case Calendar.MONTH:
				cldr.set( Calendar.HOUR_OF_DAY,0);	
				cldr.set ( Calendar.DAY_OF_MONTH,1);
				break;
				
			default:
				break;
		}
		cldr.add ( strokeType,offset);
		Date returnDate = cldr.getTime ();
		return returnDate.getTime();
	}
	
	
	
	/**
	 * Prints sample results for the current time as a manual check.
	 */
	public static void  main( String args[] )
	{
		long time = System.currentTimeMillis ();
		System.out.println(" Current Input Time =" + new Date(time));
		System.out.println(" getDailyReportGenerationDate =" + getDailyReportGenerationDate(time));
		System.out.println(" roundOffBackWard ="+ new Date( roundOffBackWard(time)) );
		System.out.println(" nearestHour =" + new Date(nearestHour(time)));
	}
}

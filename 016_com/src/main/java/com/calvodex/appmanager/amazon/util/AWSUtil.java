package com.calvodex.appmanager.amazon.util;

import java.util.Date;

public class AWSUtil {

	private Date startTime = null;
	private Date endTime = null;
	private long offsetInMilliseconds = 10*60*1000;

	public Date getEndTime() {
		getTime();
		return endTime;
	}

	public Date getStartTime() {		
		getTime();
		this.startTime = new Date(endTime.getTime() - offsetInMilliseconds);
		return startTime;
	}

	public void setOffSet(final long offset){
		this.offsetInMilliseconds = offset;
	}

	/**
	 * endTime is renewed only after getStartTime has derived startTime from it with the current
	 * offset. This way a getEndTime/getStartTime pair shares one window.
	 */
	private void getTime() {
		if(this.endTime == null){
			this.endTime = new Date();
		}
		else if (new Date(endTime.getTime() - offsetInMilliseconds).equals(startTime)){
			this.endTime = new Date();
		} 
	}

}

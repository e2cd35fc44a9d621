package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.management.scheduler.Scheduler;

/**
 * This class creates the Datacollection tables of all Conf monitors.
 */
public class ConfTablesHandler extends Thread{
	
	private boolean firstTime = true;
	
	public void scheduleConfTablesCreation(){
		this.start();
	}

	public void run() {

		ConfTablesImpl confImpl = new ConfTablesImpl();
		// -1 when no schedule row exists, so the first run creates the tables at once.
		long nextSchedule = confImpl.getNextConfTableCreationSchedule();  //SCHEDULEDTIME, where ID = max(ID) 

		if(nextSchedule <= System.currentTimeMillis() ){
			confImpl.createTables(firstTime);
			// 7*24*3600*1000 = 604800000 ms, one week, which still fits in an int.
			nextSchedule = System.currentTimeMillis() + (7*24 * 3600 * 1000);
			confImpl.updateNextConfTableCreationSchedule(nextSchedule);
		}

		// Only the first run passes true, which also creates time unit 0.
		firstTime = false;
		Scheduler.getScheduler("main").scheduleTask(this, nextSchedule);//No I18N
	}
}

/*
 * Startup module that the process framework drives through RunProcessInterface. callMain runs two
 * phases, each in its own try block, so a failure in the first is logged and the second still
 * runs. The first phase loads the AppLog configurations, indexes, and schedules the usage reset
 * and sync tasks. The second waits on edition-specific conditions, then creates defaults and
 * populates resource groups and dashboards. isInitialized reports true from the moment callMain
 * starts, not after both phases finish.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.applog.util.ApplogUsageResetter;
import com.adventnet.appmanager.applog.util.ApplogUsageSync;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMLuceneIndexUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.LoadFactorCalculator;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

public class AMServerStartUp implements RunProcessInterface{
	private boolean initialized = false;

    public AMServerStartUp() {
    }
    public void callMain(String args[]) {
		initialized = true;
		try {
			// AppLog: its settings, the indexing of the log files that agents upload, and the usage
			// accounting (5-minute sync, monthly reset)
			AMLuceneIndexUtil.populateApplogConfigurations();
			// Both configuration sets are loaded before indexFile is called.
			AMLuceneIndexUtil.populateIndexConfigurations();
			AMLuceneIndexUtil.getInstance().indexFile();
			// Both tasks are scheduled with the current time as their start.
			Scheduler.getScheduler("ApplogUsageResetter").scheduleTask(new ApplogUsageResetter(), System.currentTimeMillis());
			Scheduler.getScheduler("ApplogUsageSync").scheduleTask(new ApplogUsageSync(), System.currentTimeMillis());
		} catch (Exception ex) {
			AMLog.logApplogAgentErr("StartUp : AppLog indexing and usage accounting not started : " + ex.getMessage(), ex);
		}
		try {
			// A managed server checks the flag up to 10 times, one second apart, and continues
			// after that whether or not it became "true". If it turns "true" on the third check,
			// the loop breaks after two sleeps.
			if(EnterpriseUtil.isManagedServer()){
				for(int i=0;i<10;i++){
					if(!"true".equals(DBUtil.getGlobalConfigValue("am.server.distribution.ids.inserted"))){
						AMLog.debug("Enterprise : Going to sleep as DistributionQueries not inserted."+i);
						try{
							Thread.sleep(1000);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						break;
					}
				}
			}
			if(EnterpriseUtil.isIt360MSPEdition()){
				// The null check short-circuits first, so the cast and the isInitialized call only
				// run on a registered module. This loop polls every two seconds and has no upper
				// bound.
				while(NmsUtil.runProcessModules.get("com.adventnet.appmanager.server.framework.AMServerFramework") ==null
						|| !((RunProcessInterface)NmsUtil.runProcessModules.get("com.adventnet.appmanager.server.framework.AMServerFramework")).isInitialized()){          
					try{
						AMLog.debug("IT360 Thread sleep of AMServerFramework in AMServerStartUp for populateResourceGroups()");
						Thread.sleep(2000);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			else{
				AMDefaultBACreator.addBAandMonitors();
				// parseInt throws if the stored value is missing or not numeric. The catch below
				// then skips every remaining step of this phase.
				LoadFactorCalculator.setMysqlResourceID(Integer.parseInt(DBUtil.getGlobalConfigValue("am.diagnostics.mysql")));
			}
			AMDefaultBACreator.setDiskIOStats();
			// Resource groups are populated before the default dashboards are added. The IT360
			// dashboards follow, and the default dashboard ids are updated last.
			Constants.populateResourceGroups();
			DashboardUtil.addDefaultDashboardsIfNotPresent();
			if(Constants.isIt360){
				DashboardUtil.addIT360DashboardsIfNotPresent();
			}
			Constants.updateDefaultDasboardIds();
		} catch (Exception ex) {
			// Any failure here is only printed, and the steps after the failing one are skipped.
			ex.printStackTrace();
		}
		if(!initialized) {
			try {
				ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			} catch (Exception e) {
				AMLog.fatal("StartUp : Error occured when trying to shut down Applications Manager. "+e.getMessage(),e);
				e.printStackTrace();
			}
		}
    }

	public boolean isInitialized() {
		return initialized;
	}

	public void shutDown() {
		// No Op
	}
}

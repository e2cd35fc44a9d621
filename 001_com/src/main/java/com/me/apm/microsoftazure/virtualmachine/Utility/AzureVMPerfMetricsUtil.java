/*
 * Reads a VM's guest diagnostics performance counters from Azure Table storage and returns them
 * under the names given by the AzureResourcesConstants maps. getStorageAccountForVM supplies the
 * storage properties: it reads the diagnostics extension settings and records the storage account
 * name, its first key and the metrics resource ID. getPerformanceMetrics uses those properties to
 * build a time-window filter that differs for Windows and other VMs. It then opens the table
 * through AzureResourcesUtil and reads each row as an instance of this class, whose fields hold
 * the row's columns. Errors are logged and give empty or partial results.
 */
package com.me.apm.microsoftazure.virtualmachine.Utility;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.microsoft.azure.PagedList;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.compute.VirtualMachine;
import com.microsoft.azure.management.compute.VirtualMachineExtension;
import com.microsoft.azure.management.storage.StorageAccount;
import com.microsoft.azure.management.storage.StorageAccountKey;
import com.microsoft.azure.storage.table.CloudTable;
import com.microsoft.azure.storage.table.TableQuery;
import com.microsoft.azure.storage.table.TableServiceEntity;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Used as the row type in TableQuery.from. Windows rows are read through CounterName and
 * CounterValue, and other rows through CounterName and Average.
 */
public class AzureVMPerfMetricsUtil extends TableServiceEntity {
	/**
	 * This field is separate from the inherited partitionKey; getPartitionKey and setPartitionKey
	 * here use only this one.
	 */
	String partitionkey;
	String deploymentid;
	String role;
	String roleinstance;
	String countername;
	Double countervalue;
	String host;
	Date timestamp;
	long eventtickcount;
	private String maximum;
	private String minimum;
	private String total;
	private Double average;

	public AzureVMPerfMetricsUtil() {
	}

	/**
	 * Sets both the inherited partitionKey and the local copy, so both views hold partKey.
	 */
	public AzureVMPerfMetricsUtil(String partKey, String rowKey) {
		this.partitionKey = partKey;
		this.partitionkey = partKey;
		this.rowKey = rowKey;
	}

	public long geteventtickcount() {
		return this.eventtickcount;
	}

	public void seteventtickcount(long eventtickcount) {
		this.eventtickcount = eventtickcount;
	}

	public String getdeploymentid() {
		return this.deploymentid;
	}

	public void setdeploymentid(String deploymentid) {
		this.deploymentid = deploymentid;
	}

	public String getRole() {
		return this.role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRoleInstance() {
		return this.roleinstance;
	}

	public void setRoleInstance(String roleinstance) {
		this.roleinstance = roleinstance;
	}

	public String getCounterName() {
		return this.countername;
	}

	public void setCounterName(String countername) {
		this.countername = countername;
	}

	public Double getCounterValue() {
		return this.countervalue;
	}

	public void setCounterValue(Double countervalue) {
		this.countervalue = countervalue;
	}

	/**
	 * Returns the local field, so after setPartitionKey the inherited partitionKey is left
	 * unchanged.
	 */
	public String getPartitionKey() {
		return this.partitionkey;
	}

	public void setPartitionKey(String partitionkey) {
		this.partitionkey = partitionkey;
	}

	public Date getTIMESTAMP() {
		return this.timestamp;
	}

	public void setTIMESTAMP(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getMaximum() {
		return this.maximum;
	}

	public void setMaximum(String maximum) {
		this.maximum = maximum;
	}

	public String getMinimum() {
		return this.minimum;
	}

	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}

	public String getTotal() {
		return this.total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public Double getAverage() {
		return this.average;
	}

	public void setAverage(Double average) {
		this.average = average;
	}

	/**
	 * Returns Properties with StorageResourceID, StorageAccount and StorageKey1, set in that
	 * order. Keys set before a failure stay in the result.
	 */
	public static Properties getStorageAccountForVM(VirtualMachine vmtest, Azure azure, Properties p,
			VirtualMachineExtension diagnosticsExtension) {
		String storageAccName = null;
		String storageAccId = null;
		Properties prop = new Properties();
		try {
			Map<String, Object> publicSettings = (Map<String, Object>) diagnosticsExtension.publicSettings();
			String resourceID = AzureResourcesUtil.getAzureResourcesUtil().getStorageResourceID(vmtest, publicSettings);
			// Properties rejects null values, so a null resource ID throws here, is caught, and
			// leaves the result empty.
			prop.setProperty("StorageResourceID", resourceID);
			String agentStorageAccount = (String) publicSettings.get("StorageAccount");
			PagedList<StorageAccount> dupstorageList = azure.storageAccounts().list();
			// Scans every storage account in the subscription; if several share the agent's
			// account name, the last one's ID wins.
			for (StorageAccount stList : dupstorageList) {
				storageAccName = stList.name();
				if (agentStorageAccount.equals(storageAccName)) {
					storageAccId = stList.id();
				}
			}
			prop.setProperty("StorageAccount", agentStorageAccount);
			StorageAccount storageAcc = (StorageAccount) azure.storageAccounts().getById(storageAccId);
			List<StorageAccountKey> storageAccKey = storageAcc.getKeys();
			int i = 0;
			// Only the first key returned is stored; the counter just skips the rest.
			for (StorageAccountKey accKey : storageAccKey) {
				if (i == 0) {
					prop.setProperty("StorageKey1", accKey.value());
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureVMPerfMetricsUtil.java : getStorageAccountForVM : Exception in getting diagnostics storageAccount details for VM : " + vmtest.name() + "\n"+ "Exception : "
					+ e.getMessage());
		}
		return prop;
	}
	
	/*
	 * This method retrieves Diagnostics Monitoring Agent and fetches the metrics
	 * from Azure Table storage
	 */
	public static Hashtable<String, Double> getPerformanceMetrics(Properties connectionProps, Properties storageAccProps, VirtualMachine vmtest, String monitorResId, boolean isOAuthMode){
		String currentpartitionTest = null;
		CloudTable cloudTable = null;
		String partitionTest = null;
		String vmName = null;
		// Defaults to 10 minutes. The configured value is used unchanged as the non-Windows
		// Timestamp window.
		int loggingDelay = 10;
		Hashtable<String, Double> perfMetrics = new Hashtable<String, Double>();
		// Width in minutes of the Windows PartitionKey window; it changes only for configured
		// delays of 3 to 5.
		int interval = 5;
		int limit = 0;
		try {
			// Multiplying milliseconds by 10000 gives 100-nanosecond ticks added to the fixed
			// ticksStart offset, so one second later adds 10,000,000.
			long ticksStart = 621355968000000000l;
			Date currentDate = new Date();
			// The zone does not change getTimeInMillis; cal is used so the window start can be
			// stepped back by minutes.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(currentDate);
			long currentMs = cal.getTimeInMillis();
			long currentMsTicks = ticksStart + (currentMs * 10000);
			String temp1 = Long.toString(currentMsTicks);

			try {
				// Example: a configured 4 gives interval 4 and a 4-minute Linux window; 8 gives
				// interval 5 and an 8-minute window. A missing or bad value keeps 10 and 5.
				loggingDelay = Integer.parseInt(DBUtil.getServerConfigValue("am.azurevm.configureLoggingDelay"));

				if(loggingDelay<=5 && loggingDelay>=3){
					interval = loggingDelay;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// This runs after currentMs was read, so the end of the window stays at the current
			// time.
			cal.add(Calendar.MINUTE, -interval);

			// Holds now minus interval, which is five minutes only by default.
			Date fiveMinsBack = cal.getTime();
			long ms = fiveMinsBack.getTime();
			long msticks = ticksStart + (ms * 10000);
			String temp = Long.toString(msticks);
			boolean isWindowsTypeVM = "Windows".equals(vmtest.osType().toString()) ? true : false;
			AzureResourcesConstants cons = new AzureResourcesConstants();
			Hashtable<String, String> map = null;
			String ladPartitionKey = null;
			String filter = null;
			if (isWindowsTypeVM) {
				vmName = "_" + vmtest.name();
				// Keys are "0" plus ticks and are compared as strings. That matches numeric order
				// while both tick values have the same digit count.
				currentpartitionTest = "0" + temp1;
				partitionTest = "0" + temp;
				map = cons.windowsMetricsMap();
				String partitionFilter1 = TableQuery.generateFilterCondition("PartitionKey", TableQuery.QueryComparisons.GREATER_THAN_OR_EQUAL, partitionTest);
				String partitionFilter2 = TableQuery.generateFilterCondition("PartitionKey", TableQuery.QueryComparisons.LESS_THAN_OR_EQUAL, currentpartitionTest);
				// Rows are matched on RoleInstance equal to "_" plus the VM name.
				String vmFilter = TableQuery.generateFilterCondition("RoleInstance",
						TableQuery.QueryComparisons.EQUAL, vmName);
				String combinedFilter1 = TableQuery.combineFilters(partitionFilter1,TableQuery.Operators.AND,partitionFilter2);
				filter = TableQuery.combineFilters(combinedFilter1,TableQuery.Operators.AND,vmFilter);
			} else {
				map = cons.linuxMetricsMap();
				// The non-Windows partition key is the escaped metrics resource ID, so all of that
				// VM's rows share one partition.
				ladPartitionKey = storageAccProps.getProperty("StorageResourceID");


				// A missing or empty resource ID leaves filter null, so no query runs and only the
				// empty-result log follows.
				if(ladPartitionKey!=null && !ladPartitionKey.isEmpty()){
					ladPartitionKey = AzureResourcesUtil.getUnicodeEncodedValue(ladPartitionKey);

					// This reads the clock again, separately from currentDate, for a window of
					// loggingDelay minutes ending now.
					Instant nowinstant = Instant.now();
					Date myDate = Date.from(nowinstant);
					Date myDate2 = Date.from(nowinstant.minusSeconds(loggingDelay*60));

					filter = TableQuery.combineFilters(TableQuery.generateFilterCondition("PartitionKey", TableQuery.QueryComparisons.EQUAL,ladPartitionKey),TableQuery.Operators.AND,
										TableQuery.combineFilters(TableQuery.generateFilterCondition("Timestamp", TableQuery.QueryComparisons.GREATER_THAN_OR_EQUAL, myDate2),TableQuery.Operators.AND,
													TableQuery.generateFilterCondition("Timestamp",TableQuery.QueryComparisons.LESS_THAN_OR_EQUAL,myDate)));
				}
			}
			AMLog.info("AzureVMPerfMetricsUtil.java : getPerformanceMetrics() :  VM ID : " + vmtest.id() + "::Res ID="+monitorResId+"Azure Storage Query used for datacollection :"+filter+
						"::ladPartitionKey="+ladPartitionKey);
			
			
			// The table name is used only for Windows VMs; otherwise the newest metrics table is
			// looked up.
			cloudTable = AzureResourcesUtil.createTableAuthObject(storageAccProps.getProperty("StorageAccount"),
					storageAccProps.getProperty("StorageKey1"),"WADPerformanceCountersTable", isWindowsTypeVM, monitorResId);
			
			if(cloudTable!=null && filter!=null){
				TableQuery<AzureVMPerfMetricsUtil> partitionQuery = TableQuery.from(AzureVMPerfMetricsUtil.class).where(filter);
				
				try{	
					// Each row returned by the query is read as an instance of this class.
					Iterable<AzureVMPerfMetricsUtil> entities = cloudTable.execute(partitionQuery);
					for (AzureVMPerfMetricsUtil entity : entities) {
						String counterName = null;
						Double counterValue = null;
						try {
							// Pre-increment caps the rows read: rows 1 to 249 are handled, and the
							// 250th makes limit 250 and stops the loop.
							if (++limit < 250) {
								counterName = entity.getCounterName();
								if (isWindowsTypeVM) {
									counterValue = entity.getCounterValue();
								} else {
									counterValue = entity.getAverage();
								}
								// Only counters named in the map are kept. A later row for the
								// same name overwrites the earlier value, and null values are
								// skipped because Hashtable rejects them.
								if (counterName != null && map.containsKey(counterName) && counterValue !=null) {
									perfMetrics.put(map.get(counterName), counterValue);
								}

							}
							else if (limit >= 250) {
								break;
							}
						} catch (Exception e) {
							// A failing row is skipped and iteration goes on.
							e.printStackTrace();
							AMLog.debug("AzureVMPerfMetricsUtil.java : getPerformanceMetrics() :  VM ID : " + vmtest.id() + "::Res ID="+monitorResId+
										"Exception while retriving the counters. Counter="+counterName+"::Value="+counterValue+"::Exception="+e.getMessage());
						}
					}
				}
				catch(Exception e){
					// A failure while iterating keeps whatever metrics were already collected.
					AMLog.debug("AzureVMPerfMetricsUtil.java : getPerformanceMetrics() :  VM ID : " + vmtest.id() + "::Res ID="+monitorResId+
							"Exception in iterating diagnostics metrics. Exp="+e.getMessage());
					e.printStackTrace();
				}
			}

			//Log when no diagnostics metrics were fetched
			if(perfMetrics.isEmpty()){
				AMLog.debug("AzureVMPerfMetricsUtil.java : getPerformanceMetrics() :  VM ID : " + vmtest.id() + "::Res ID="+monitorResId+
						"Unable to fetch performance metrics. Logging delay="+loggingDelay+"::ladPartitionKey="+ladPartitionKey+"::filter="+filter);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AzureVMPerfMetricsUtil.java : getPerformanceMetrics() :  VM ID : " + vmtest.id() + "::Res ID="+monitorResId+
					"Exception in retriving Azure Diagnostic agent. Exp="+e.getMessage());
		}
		// Empty when the filter, table or query gave nothing, or when an earlier step threw.
		return perfMetrics;
	}
}

/*
 * Reports one AWS RDS instance as newline-separated name=value lines. callMain first checks the
 * keys through CheckAuthentication. It then reads the instance name from AM_ManagedObject by
 * resourceid and describes the instance in REGION. When the described identifier matches, it adds
 * detail lines and the latest CloudWatch metrics from getPerformanceValuesOfRDSInstance. Metric
 * lines come first in the returned text, then the details, then the script_availability and
 * script_responsetime lines.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.rds.AmazonRDS;
import com.amazonaws.services.rds.model.DBInstance;
import com.calvodex.appmanager.amazon.comm.CloudWatchRequests;
import com.calvodex.appmanager.amazon.comm.RDSRequests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class RDSInstanceDataCollector implements CustomDCInf {

	/**
	 * Passes only when an EC2 DescribeAvailabilityZones call with the accessKey and Password
	 * properties returns at least one zone. The result always holds authentication, and it holds
	 * error whenever authentication did not pass; any failure without its own message gets the
	 * plain Authentication failed text.
	 */
	public Properties CheckAuthentication(Properties props) {
		Properties authresult = new Properties();
		String authentication = "failed";
		try {
			String accessKey = props.getProperty("accessKey");
			String secretAccessKey = props.getProperty("Password");
			AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
			AmazonEC2 service = ServicesRequests.getEc2Service(credentials);
			if (!service.describeAvailabilityZones().getAvailabilityZones().isEmpty()) {
				authentication = "passed";
			}
		}
		catch(AmazonServiceException e) {
			// AmazonServiceException extends AmazonClientException, so it must be caught first to
			// get its own message rather than the proxy one.
			authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.msg"));
			e.printStackTrace();
		}
		catch(AmazonClientException e){
			authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.proxymsg"));
			e.printStackTrace();
		}
		catch(IllegalArgumentException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		authresult.setProperty("authentication", authentication);
		if (!authentication.equals("passed") && authresult.getProperty("error") == null) authresult.setProperty("error", "Authentication failed");
		return authresult;
	}
	
	/**
	 * Availability 0 means the instance status is available. 1 covers failed authentication, any
	 * throw during the lookup or the description, and any other status. Nothing is thrown out of
	 * this method; each failure is printed and shows up in script_availability.
	 */
	public String callMain(Properties props) {

		StringBuffer toReturn = new StringBuffer();
		String performanceValues = "";
		int availability = 0;
		// Authentication makes its own EC2 call, so bad keys skip the database and RDS work and
		// report custom_dc_error_message instead.
		if(CheckAuthentication(props).getProperty("authentication").toString().equalsIgnoreCase("passed"))
		{
		String instanceResorceID = props.getProperty("resourceid");
		// Kept as the instance name when AM_ManagedObject has no row for the resource id.
		String instanceId = "CENTOS1";
		String moQuery = null;
        ResultSet rs = null;
        try 
        {
           // Long.parseLong lets only a number into the SQL text. A null or non-numeric resourceid
           // throws, and the instance is reported down.
           moQuery = "select RESOURCENAME from AM_ManagedObject where RESOURCEID=" + Long.parseLong(instanceResorceID.trim());
           rs = AMConnectionPool.executeQueryStmt(moQuery);
           if(rs.next()) 
           {
        	   instanceId = rs.getString("RESOURCENAME");
           }
           String  accessKey = props.getProperty("accessKey");
           String  secretAccessKey = props.getProperty("Password");
           AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
           AmazonRDS service = ServicesRequests.getRDSService(credentials);
           String region = props.getProperty("REGION");
           // Region is appended before the RDS call, so it stays in the output even when the
           // description fails. A null REGION throws here.
           toReturn.append("Region=" + region.toString() + "\n");
           DBInstance instanceDetails = RDSRequests.getDBInstance(service, region, instanceId);
           // Availability comes from the status before the identifier check. An identifier that
           // differs, compared ignoring case, still reports this status but prints no details or
           // metrics.
           availability = checkAvailability(instanceDetails);
           Integer allocatedSize = null;
           if (instanceDetails.getDBInstanceIdentifier().toString().equalsIgnoreCase(instanceId))
            {
               toReturn.append("DBInstanceId=" + instanceDetails.getDBInstanceIdentifier().toString() + "\n");
               toReturn.append("DBInstanceType=" + instanceDetails.getDBInstanceClass().toString() + "\n");
               // Every getter here except those passed through validateValue or validateToString must return
               // non-null. A null throws and the instance is reported down, but lines already
               // appended stay in the output.
               toReturn.append("DBInstanceCreatedTime=" + instanceDetails.getInstanceCreateTime().toString() + "\n");
               toReturn.append("DBInstanceState=" + instanceDetails.getDBInstanceStatus().toString() + "\n");
               toReturn.append("AvailbilityZone=" + instanceDetails.getAvailabilityZone().toString() + "\n"); 
               toReturn.append("DBEngineName=" + instanceDetails.getEngine().toString() + "\n");
               toReturn.append("MasterUserName=" + instanceDetails.getMasterUsername().toString() + "\n");
               toReturn.append("DBName=" + validateValue(instanceDetails.getDBName()).toString() + "\n");
               toReturn.append("EndpointAddress=" + instanceDetails.getEndpoint().getAddress().toString() + "\n");
               toReturn.append("EndpointPort=" + instanceDetails.getEndpoint().getPort().toString() + "\n");
               toReturn.append("AllocatedStorage=" + instanceDetails.getAllocatedStorage().toString() + "\n");
               toReturn.append("Multi(A-Z)Deployment=" + instanceDetails.getMultiAZ().toString() + "\n");
               toReturn.append("PreferredBackupWindow=" + validateValue(instanceDetails.getPreferredBackupWindow()).toString() + "\n");
               toReturn.append("LatestRestorableTime=" + validateToString(instanceDetails.getLatestRestorableTime()) + "\n");
               toReturn.append("BackupRetentionPeriod=" + instanceDetails.getBackupRetentionPeriod().toString() + "\n");
               toReturn.append("PreferredMaintenanceWindow=" + validateValue(instanceDetails.getPreferredMaintenanceWindow()).toString() + "\n");
               // Allocated storage, in GiB as RDS reports it, is the divisor for the free-space
               // percentage.
               allocatedSize = instanceDetails.getAllocatedStorage();
               performanceValues = getPerformanceValuesOfRDSInstance(credentials, region, instanceId, allocatedSize);
             }
        }
        catch(Exception ee) 
        {
            ee.printStackTrace();
        	availability = 1;
        }
        catch(Throwable e) {
        	e.printStackTrace();
        	availability = 1;
        }
        finally
        {
          	AMConnectionPool.closeStatement(rs);
        }
		}
		else
		{
			availability = 1;
			toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.amazon.authfailed.customdcmsg") + "\n");
		}
		toReturn.append("script_availability=" + availability + "\n");
		toReturn.append("script_responsetime=-1\n");
		// When the metrics fail or are skipped, performanceValues is empty and only the detail
		// lines are returned.
		String stringRet = performanceValues.toString() + toReturn.toString();
		return stringRet;
	}

	/**
	 * Nothing is appended until all nine values are computed. Any throw therefore returns an empty
	 * string rather than a partial block, for example when there is no CPUUtilization series, the
	 * series is empty, or a metric name is missing from the map.
	 */
	private String getPerformanceValuesOfRDSInstance(AWSCredentials credentials, String region, String instanceId, int size) {
		  StringBuffer performanceValues = new StringBuffer();
		  try {
				AmazonCloudWatch cloudService = ServicesRequests.getEc2MonitorService(credentials);
				HashMap<String, HashMap<Date, Double>> performanceMetrics = CloudWatchRequests.getAllRdsInstanceMetrics(cloudService, region, instanceId);
				// The CPUUtilization timestamps fix the reading time for every metric. A metric
				// without a point at that time becomes -1 and prints as NA.
				Set<Date> dateStamp = performanceMetrics.get("CPUUtilization").keySet();
				List<Date> timeStamp = new ArrayList<Date>();
				timeStamp.addAll(dateStamp);
				Collections.sort(timeStamp);
				Double cpuUtilization = null;
				Double freeStorageSpace = null;
				Double databaseConnections = null;
				Double readIOPS = null;
				Double writeIOPS = null;
				Double readLatency = null;
				Double writeLatency = null;
				Double readThroughput = null;
				Double writeThroughput = null;
				// After the sort, the last element is the newest timestamp.
				Date date = timeStamp.get(timeStamp.size() - 1);
				cpuUtilization = validateValue(performanceMetrics.get("CPUUtilization").get(date));
				// Free space as a percent of allocated storage: 10737418240 bytes free on 20 GiB
				// gives 10737418240*100/(20*1073741824) = 50. A missing value is -1 here, and the
				// negative result prints as NA.
				freeStorageSpace = ((validateValue(performanceMetrics.get("FreeStorageSpace").get(date))*100)/(size*1024D*1024*1024));
				databaseConnections = validateValue(performanceMetrics.get("DatabaseConnections").get(date));
				readIOPS = validateValue(performanceMetrics.get("ReadIOPS").get(date));
				writeIOPS = validateValue(performanceMetrics.get("WriteIOPS").get(date));
				readLatency = validateValue(performanceMetrics.get("ReadLatency").get(date));
				writeLatency = validateValue(performanceMetrics.get("WriteLatency").get(date));
				readThroughput = validateValue(performanceMetrics.get("ReadThroughput").get(date));
				writeThroughput = validateValue(performanceMetrics.get("WriteThroughput").get(date));
				performanceValues.append("CPUUtilization=" + validateToString(cpuUtilization) + "\n");
				performanceValues.append("FreeStorageSpace=" + validateToString(freeStorageSpace) + "\n");
				performanceValues.append("DatabaseConnections=" + validateToString(databaseConnections) + "\n");
				performanceValues.append("ReadIOPS=" + validateToString(readIOPS) + "\n");
				performanceValues.append("WriteIOPS=" + validateToString(writeIOPS) + "\n");
				performanceValues.append("ReadLatency=" + validateToString(readLatency) + "\n");
				performanceValues.append("WriteLatency=" + validateToString(writeLatency) + "\n");
				performanceValues.append("ReadThroughput=" + validateToString(readThroughput) + "\n");
				performanceValues.append("WriteThroughput=" + validateToString(writeThroughput) + "\n");
			} catch(AmazonServiceException e) {
				e.printStackTrace();
			} catch(AmazonClientException e) {
				e.printStackTrace();
			}catch(Exception e) {
				e.printStackTrace();
			}catch(Throwable e) {
				e.printStackTrace();
			}
		return performanceValues.toString();
	}

	/**
	 * The status comparison ignores case. A null status throws, which callMain turns into
	 * availability 1.
	 */
	private static int checkAvailability(DBInstance instanceDetails) {
		String instanceState = instanceDetails.getDBInstanceStatus();
		if(instanceState.equalsIgnoreCase("available")) 
		{
			return 0;
		}
		return 1;
	}
	
	/**
	 * Null becomes -1; validateToString later prints any negative Double as NA.
	 */
	private static Double validateValue(Double value) {
		if(value == null) {
			return -1D;
		}
		return value;
	}
	
	/**
	 * Returns NA for null, for empty text and for any negative Double, which hides the -1 from
	 * validateValue. Any other value, zero included, prints through toString.
	 */
	private static String validateToString(Object value) {
		if (value == null) {
			return "NA";
		} else if(value.toString().equalsIgnoreCase("")) {
			return "NA";
		}
		else if(value.getClass().getName().equalsIgnoreCase("java.lang.Double") && (Double) value < 0 ){
			 return "NA";
		 }
		return value.toString();
	}
	
	/**
	 * Text overload: null or empty becomes NA, so the toString call that follows never sees null.
	 */
	private String validateValue(String value) {
		if(value==null || value.equalsIgnoreCase(""))
			return "NA";
		else
			return value;
	}

}

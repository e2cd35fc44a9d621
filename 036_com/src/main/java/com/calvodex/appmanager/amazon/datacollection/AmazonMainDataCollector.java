/*
 * Gathers an inventory of an Amazon account for a custom data-collection monitor and returns it as
 * one line-based text report. callMain first checks the keys through CheckAuthentication. It then
 * lists EC2 instances, RDS instances, EBS volumes and S3 buckets through SDK clients built from
 * the same credentials. Before a child section is written, the matching check method compares the
 * fetched list with the child monitors stored under the parent resource and passes stale ones to
 * deleteMonitors. numericValue and quoteLiteral shape the values spliced into the SQL text.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.model.AvailabilityZone;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.Volume;
import com.amazonaws.services.rds.AmazonRDS;
import com.amazonaws.services.rds.model.DBInstance;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.calvodex.appmanager.amazon.comm.EC2Requests;
import com.calvodex.appmanager.amazon.comm.RDSRequests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * callMain is the entry point; it reads accessKey, Password and resourceid from the properties it
 * is given.
 */
public class AmazonMainDataCollector implements CustomDCInf {

    private static HashMap dataCollectorCheck = new HashMap();
    public AmazonMainDataCollector(){
    	
    }
    
	/**
	 * Builds the report in three buffers: basicData holds the count lines and the S3 table, s3Data
	 * holds the bucket table, and toReturn holds the child sections and status lines. toReturn is
	 * appended to basicData last, so counts come first. An exception in the try block sets
	 * availability to 1 but keeps any text already appended.
	 */
	public String callMain(Properties props) {
		StringBuffer toReturn = new StringBuffer();
		StringBuffer s3Data=new StringBuffer();
		int availability=0;
		StringBuffer basicData = new StringBuffer();
		// CheckAuthentication always sets the authentication property, so toString cannot hit null
		// here. Collection runs only when the value is passed, in any case.
		if (CheckAuthentication(props).getProperty("authentication").toString().equalsIgnoreCase("passed")) {
			try {
				String accessKey = props.getProperty("accessKey");
				String secretAccessKey = props.getProperty("Password");
				String resourceID = props.getProperty("resourceid");

				/*
				 * All the AWS SDK clients are created here
				 */
				AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
				AmazonEC2 service = ServicesRequests.getEc2Service(credentials);
				AmazonRDS rdsService = ServicesRequests.getRDSService(credentials);
				AmazonS3 s3Service = ServicesRequests.getS3Service(credentials);
				
				/*
				 * get the List of EC2 Instances using EC2Service. if the list
				 * is not empty then traverse through the instancesList to get
				 * EC2Instance, InstanceID Also checks the AM_ManagedObject
				 * entries against the fetched instances.
				 */
				
				
				List<Reservation> reservationsInstanceList = EC2Requests.getAllInstances(service);
				// An empty reservation list skips both the stale-monitor check and the EC2
				// section, so no EC2 monitors are deleted when the account reports none.
				if (!reservationsInstanceList.isEmpty()) {
					checkEC2MOList(reservationsInstanceList,resourceID);
					toReturn.append("<--childresource EC2Instance starts-->\n");
					toReturn.append("Resource Name|Display Name|@Argument-REGION\n");
					for (Reservation reservation : reservationsInstanceList) {
						List<Instance> instancesList = reservation.getInstances();
						for (Instance instance : instancesList) {
							String ZoneOfInstance=instance.getPlacement().getAvailabilityZone();
							// The region is the availability zone minus its last character, e.g.
							// us-east-1a gives us-east-1.
							String regionOfInstance=ZoneOfInstance.substring(0,ZoneOfInstance.length()-1);
							toReturn.append(instance.getInstanceId()+"|"+EC2Requests.getInstanceName(instance)+"|"+regionOfInstance+"\n");
						}
					}
					// The total is the sum over all reservations, e.g. reservations with 2 and 3
					// instances give NumOfEc2Instances=5.
					int NumOfEc2Instances = 0;
					for (Reservation reservation : reservationsInstanceList) {
						NumOfEc2Instances += reservation.getInstances().size();
					}
					basicData.append("NumOfEc2Instances="+NumOfEc2Instances+"\n");
					toReturn.append("<--childresource EC2Instance ends-->\n");
				}
				
				/*
				 * get the List of RDS Instances using RDS service. if the list
				 * is not empty then traverse through the rdsInstancesList to get
				 * the instance identifier and region of each RDS instance
				 */
				List<DBInstance> rdsInstancesList = RDSRequests.getRdsInstances(rdsService);
				// Together with the next branch, this calls checkRDSMOList whether or not the list
				// is empty. On an empty list that method queues every stored RDS child for
				// deletion.
				if (rdsInstancesList.isEmpty()) {
					checkRDSMOList(rdsInstancesList, resourceID);
				}
				
				if (!rdsInstancesList.isEmpty()) {
					checkRDSMOList(rdsInstancesList, resourceID);
					toReturn.append("<--childresource RDSInstance starts-->\n");
					toReturn.append("Resource Name|@Argument-REGION\n");
					for (DBInstance dbInstance : rdsInstancesList) {
						String instanceID = dbInstance.getDBInstanceIdentifier();
						String ZoneOfInstance=dbInstance.getAvailabilityZone();
						// Instances with no availability zone are left out of the section. They
						// are still counted in NumOfRDSInstances, which uses the full list size.
						if (ZoneOfInstance == null) {
							continue;
						}
						String regionOfInstance=ZoneOfInstance.substring(0,ZoneOfInstance.length()-1);
						toReturn.append(instanceID+"|"+regionOfInstance+"\n");
					}
					int NumOfRDSInstances = rdsInstancesList.size();
					basicData.append("NumOfRDSInstances="+NumOfRDSInstances+"\n");
					toReturn.append("<--childresource RDSInstance ends-->\n");
				}
				
				/*
				 * get the List of Volumes by using EC2Service. if the list is not empty then
				 * report the number of EBS volumes
				 */
				List<Volume> volumesList = EC2Requests.getAllVolumes(service);
				// NumOfEBSVolumes is written only when at least one volume exists; with none the
				// key is absent rather than zero.
				if (!volumesList.isEmpty()) {
					int NumOfEc2Volumes = volumesList.size();
					basicData.append("NumOfEBSVolumes="+NumOfEc2Volumes+"\n");
				}
				Hashtable disableTable = EnterpriseUtil.getDisableTable();
				String checkCollectData = (String) disableTable.get("Amazon#S3BucketTABLEDATA");
				String numOfS3Buckets = "-";
				// When the S3 bucket table is set to never, S3 is not contacted and NumOfS3Buckets
				// stays '-'.
				if (checkCollectData != null && "never".equalsIgnoreCase(checkCollectData)) {
				    AMLog.debug("dataCollecion will never happen for S3 Buckets");
				} else {
					s3Service.setEndpoint("s3.amazonaws.com");
					try {
						List<Bucket> s3BucketList = s3Service.listBuckets();
						if(!s3BucketList.isEmpty()){
							checkS3MOList(s3BucketList, resourceID);
							s3Data.append(collectBucketsData(s3BucketList,s3Service));
							// The count is set only when at least one bucket is listed, so an
							// account with no buckets also reports '-'.
							numOfS3Buckets = String.valueOf(s3BucketList.size());
						}
					} catch (AmazonClientException localThrowable) {
						// S3 client errors are only logged here and do not change availability;
						// the count stays '-' unless it was already set.
						AMLog.debug("S3 error : " + localThrowable.getMessage());						
					 }
				  }
					AMLog.debug("datacollection keys : " + dataCollectorCheck);
					// The S3 count line and bucket table follow the EC2, RDS and volume counts and
					// precede the child sections held in toReturn.
					basicData.append("NumOfS3Buckets=" + numOfS3Buckets + "\n");
				    basicData.append(s3Data);
			}
			catch (AmazonServiceException e) {
				// Each catch marks the script unavailable. Throwable comes last and catches
				// anything the earlier clauses miss, including errors.
				e.printStackTrace();
				availability=1;
			}
			catch(FileNotFoundException e){
				e.printStackTrace();
				availability=1;
			}
			catch(IllegalArgumentException e){
				e.printStackTrace();
				availability=1;
			}
			catch (AmazonClientException e) {
				e.printStackTrace();
				availability=1;
			} catch (IOException e) {
				e.printStackTrace();
				availability=1;
			} catch (Throwable e) {
				e.printStackTrace();
				availability=1;
			}	
		}
		else{
			// With failed authentication no collection calls are made; only an error message line
			// and the status lines are returned.
			availability=1;
			toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.amazon.authfailed.customdcmsg")+"\n");
		}
		toReturn.append("script_availability=" + availability + "\n");
		// Response time is not measured and is always reported as -1.
		toReturn.append("script_responsetime=-1\n");
		basicData.append(toReturn);
	    String stringRet=basicData.toString();
	    return stringRet;
}
	
	/**
	 * Checks the keys by listing availability zones through an EC2 client; a non-empty list sets
	 * authentication to passed, and anything else leaves it failed. Each exception type sets its
	 * own error text. When none was set, error defaults to Authentication failed, so the key is
	 * present even after a successful check.
	 */
	public Properties CheckAuthentication(Properties props) {
		Properties authresult=new Properties();
		String authentication="failed";
		try {
			String accessKey = props.getProperty("accessKey");
			String secretAccessKey = props.getProperty("Password");
			AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
			AmazonEC2 service = ServicesRequests.getEc2Service(credentials);
			List<AvailabilityZone> checkingAuthentication = service.describeAvailabilityZones().getAvailabilityZones();

			if (!checkingAuthentication.isEmpty()) {
				authentication="passed";
			}
		
		} catch (AmazonServiceException e) {
			authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.msg"));
			e.printStackTrace();
		} catch (AmazonClientException e) {
			authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.proxymsg"));
			e.printStackTrace();
		}
		catch(IllegalArgumentException e){
			e.printStackTrace();
			authresult.setProperty("error", e.getMessage());
		}
	    catch (Exception e) {
	    	authresult.setProperty("error", e.getMessage());
			e.printStackTrace();
		}
				
		authresult.setProperty("authentication",authentication);
		if (authresult.getProperty("error") == null) {
			authresult.setProperty("error", "Authentication failed");
		}
		return authresult;	
	}
	
	/**
	*checks the AM_ManagedObject list with the List of EC2Instances which were fetched with SDK
	*method deletes the monitor if the EC2Instance is missing from the fetched list, exists 
	*in the AM_ManagedObject tables and its last known state is terminated, shutting-down or unknown.
	*@param reservationsInstanceList which contains all the instances, resourceID of Amazon monitor
	**/
	@SuppressWarnings("unchecked")
	private static void checkEC2MOList(List<Reservation> reservationsInstanceList,String resourceID) {
		ResultSet rs = null;
		ResultSet rsForQuery=null;
		try {
			ArrayList deleteEC2Instances=new ArrayList();
			String query="select TYPEID from AM_MONITOR_TYPES where typename='EC2Instance'";
			rsForQuery = AMConnectionPool.executeQueryStmt(query);
			String typeId="";
			// Keeps the TYPEID of the last row; it names the per-type table AM_Script_String_Data_
			// read below. If no row matches, the empty typeId makes numericValue throw inside the
			// loop.
			while(rsForQuery.next()){
				typeId=rsForQuery.getString("TYPEID");
			}
			// Lists the EC2 child monitors of this parent. numericValue throws
			// NumberFormatException for a non-numeric id, which the catch below prints, and then
			// nothing is deleted.
			String instancesQuery = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=" + numericValue(resourceID)
					+ " and TYPE='EC2Instance'";
			rs = AMConnectionPool.executeQueryStmt(instancesQuery);
			int count=0;
		    while (rs.next()) {
				String instanceId = rs.getString("RESOURCENAME");
				String resourceId = rs.getString("RESOURCEID");
				boolean ec2InstancePresent = false;
				for (Reservation reservation : reservationsInstanceList) {
					List<Instance> instancesList = reservation.getInstances();
					for (Instance instance : instancesList) {
						// The stored RESOURCENAME is matched to the instance id ignoring case.
						// break leaves only the inner loop, so the remaining reservations are
						// still scanned.
						if (instance.getInstanceId().equalsIgnoreCase(instanceId)) {
							ec2InstancePresent = true;
							break;
						}
					}
				}
					if (!ec2InstancePresent) {
						// Reads the stored value of attribute 9814 at this resource's latest
						// collection time; quoteLiteral doubles any single quote in that timestamp
						// text.
						String stateQuery="select VALUE from AM_Script_String_Data_"+numericValue(typeId)+" where resourceId='"+numericValue(resourceId)+"' and attributeId = '9814' and COLLECTIONTIME='"+quoteLiteral(getMaxCollectionTimedata("9814", resourceId,typeId))+"'";
						// Closes the previous result set before the variable is reused; the
						// finally block closes only the last one assigned.
						AMConnectionPool.closeStatement(rsForQuery);
						rsForQuery = AMConnectionPool.executeQueryStmt(stateQuery);
						int valueCount=0;
						while(rsForQuery.next()){
							// Queues the resource when the value is Terminated, Shutting-down or
							// null, ignoring case. valueCount limits it to one entry even if
							// several rows match. A missing instance with any other value, such as
							// running, is kept.
							if(("Terminated".equalsIgnoreCase(rsForQuery.getString("VALUE")) || "Shutting-down".equalsIgnoreCase(rsForQuery.getString("VALUE")) || null==rsForQuery.getString("VALUE")) && valueCount==0){
								deleteEC2Instances.add(0,resourceId);
								count++;
								valueCount++;
							}
						}
					}
			}
			// count is the number of queued ids, so deleteMonitors runs only when something was
			// queued.
			if(count>0){
				deleteMonitors(deleteEC2Instances,"EC2Instance");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rsForQuery);
		}
	}

	/**
	*checks the AM_ManagedObject list with the List of RDS Instances which were fetched with SDK
	*method deletes the monitor if the RDS instance is missing from the fetched list, exists 
	*in the AM_ManagedObject tables and its state is terminated, shutting-down, deleting or unknown.
	*@param rdsInstancesList which contains all the instances, resourceID of Amazon monitor
	**/
	@SuppressWarnings("unchecked")
	private static void checkRDSMOList(List<DBInstance> rdsInstancesList,String resourceID) {
		ResultSet rs = null;
		ResultSet rsForQuery=null;
		try {
			ArrayList deleteRDSInstances=new ArrayList();
			String query="select TYPEID from AM_MONITOR_TYPES where typename='RDSInstance'";
			rsForQuery = AMConnectionPool.executeQueryStmt(query);
			String typeId="";
			while(rsForQuery.next()){
				typeId=rsForQuery.getString("TYPEID");
			}
			String instancesQuery = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=" + numericValue(resourceID) + " and TYPE='RDSInstance'";
			rs = AMConnectionPool.executeQueryStmt(instancesQuery);
			String[] resourceIds = new String[5];
			int count=0;
			while (rs.next()) {
				String instanceId = rs.getString("RESOURCENAME");
				String resourceId = rs.getString("RESOURCEID");
				boolean rdsInstancePresent = false;
				for (DBInstance instance : rdsInstancesList) {
					if (instance.getDBInstanceIdentifier().equalsIgnoreCase(instanceId)) {
						rdsInstancePresent = true;
						break;
					}
				}
				// With an empty fetched list, each stored RDS child is queued without checking its
				// state.
				if(rdsInstancesList.isEmpty()){
					deleteRDSInstances.add(0,resourceId);
					count++;
				}
				if(!rdsInstancePresent){
					// Unlike the EC2 check, no collection time filter is applied: any stored row
					// of attribute 9867 with a matching value queues the resource.
					String stateQuery="select VALUE from AM_Script_String_Data_"+numericValue(typeId)+" where resourceId='"+numericValue(resourceId)+"' and attributeId = '9867'";
					AMConnectionPool.closeStatement(rsForQuery);
					rsForQuery = AMConnectionPool.executeQueryStmt(stateQuery);
					int valueCount=0;
					while(rsForQuery.next()){
						// deleting is accepted here in addition to the EC2 states; valueCount
						// keeps this branch to one entry per resource.
						if(("Terminated".equalsIgnoreCase(rsForQuery.getString("VALUE")) || "Shutting-down".equalsIgnoreCase(rsForQuery.getString("VALUE")) || "deleting".equalsIgnoreCase(rsForQuery.getString("VALUE")) || null==rsForQuery.getString("VALUE")) && valueCount==0){
							deleteRDSInstances.add(0,resourceId);
							count++;
							valueCount++;
						}
					}
				}
			}
			if(count>0){
				deleteMonitors(deleteRDSInstances,"RDSInstance");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rsForQuery);
		}
	}

	/**
	*checks the S3 Bucket Monitor List and the fetched List from SDK. If the monitor exists in the MO List
	*but not in the FetchedList, method deletes the monitor
	*@param s3BucketList which contains all the Buckets, resourceID of Amazon monitor
	**/
	@SuppressWarnings("unchecked")
	private static void checkS3MOList(List<Bucket> s3BucketList,String resourceID) {
    	ResultSet queryForBuckets=null;
		try {
			// S3 child monitors are stored as type Amazon_S3 Buckets_ROW, with names built from
			// the bucket name and the parent id.
			String moQuery = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=" + numericValue(resourceID) + " and TYPE='Amazon_S3 Buckets_ROW'";
			ArrayList deleteBuckets=new ArrayList();
			queryForBuckets=AMConnectionPool.executeQueryStmt(moQuery);
			while(queryForBuckets.next()){
				String bucketName=queryForBuckets.getString("RESOURCENAME");
				String resId=queryForBuckets.getString("RESOURCEID");
				boolean bucketExist=false;
				for(Bucket bucket:s3BucketList){
					// Example: bucket logs under parent 100 is expected as S3 Buckets_logs_100,
					// compared ignoring case. resourceID is used here as given, not through
					// numericValue.
					String resourceNameOfBucket="S3 Buckets_" + bucket.getName() + "_" + resourceID;
					if(bucketName.equalsIgnoreCase(resourceNameOfBucket)){
						bucketExist = true;
						break;
					}
				}
				if(!bucketExist){
					deleteBuckets.add(0,resId);
				}
			}
			// Called even when nothing is queued; deleteMonitors skips the delete call for an
			// empty list.
			deleteMonitors(deleteBuckets,"Amazon_S3 Buckets_ROW");	
		} catch (Exception erst) {
			// Any failure, including a non-numeric parent id in the query, is printed. Buckets are
			// deleted only if deleteMonitors was reached.
			erst.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(queryForBuckets);
		}
	}
	
	/**
	 * Returns the latest COLLECTIONTIME text for one resource and attribute in the per-type table.
	 * It returns null when no row matches (MAX over no rows gives NULL), when an id is not
	 * numeric, or when the query fails.
	 */
	public static String getMaxCollectionTimedata(String attributeID, String resourceID,String typeId) {
		ResultSet rsForQuery=null;
		String collTime=null;
		try {
				String collTimeQuery = "SELECT max(COLLECTIONTIME) as COLLECTIONTIME FROM AM_Script_String_Data_"+numericValue(typeId)+" where RESOURCEID='" + numericValue(resourceID) + "' and ATTRIBUTEID = '" + numericValue(attributeID) + "'";
				rsForQuery = AMConnectionPool.executeQueryStmt(collTimeQuery);
				if (rsForQuery.next()) {
					collTime=rsForQuery.getString("COLLECTIONTIME");
					System.out.println("colltime for EC2Instance : "+collTime);
				}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	    finally{
	    	AMConnectionPool.closeStatement(rsForQuery);
	    }
		return collTime;
	}

	/**
	 * deletes the given list of monitors by calling DataCollectionDBUtil.deleteMonitor.
	 * @param  deleteMonitors contains list of monitors to be deleted
	 * @param  resourceType represents the type of monitor to be deleted 
	 */
	@SuppressWarnings("unchecked")
	public static void deleteMonitors(ArrayList deleteMonitors, String resourceType) {
		// Copies the ids into an array in list order. Callers insert with add(0, ...), so the
		// array holds the ids in reverse of the order they were found.
		int numberOfMonitors = deleteMonitors.size();
		Iterator it=deleteMonitors.iterator();
		Properties p = new Properties();
		String[] resId = new String[numberOfMonitors];
		AMLog.debug("bucketList : "+numberOfMonitors);
		int i = 0;
		while (it.hasNext()) {
			resId[i] = (String) it.next();
			i++;
		}
		// The delete call is skipped for an empty list; an empty Properties object is passed along
		// with the ids.
		if (i > 0) {
			DataCollectionDBUtil.deleteMonitor(resId, p, resourceType);
		}
	}
	
	/**
	 * collects the information associated with the S3 Buckets
	 * @param  s3BucketList contains list of buckets
	 * @param  s3Service is used to get the details of that Bucket
	 * @return StringBuffer which contains the table data
	 */

	public static StringBuffer collectBucketsData(List<Bucket> s3BucketList, AmazonS3 s3Service) {
		StringBuffer s3Data=new StringBuffer();
		s3Data.append("<--table S3 Buckets starts-->\n");
		try{
			
			if (!s3BucketList.isEmpty()) {
				// Columns are separated by a tab and a pipe; each bucket row below follows this
				// header order.
				s3Data.append("BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects\n");
				for (Bucket bucket : s3BucketList) {
					// Errors are caught per bucket, so a failing bucket's row is left out and the
					// remaining buckets are still listed.
					try {
					ListObjectsRequest listreqiest = new ListObjectsRequest();
					ObjectListing objList= new ObjectListing();
					objList= s3Service.listObjects(listreqiest.withBucketName(bucket.getName()));
					List<S3ObjectSummary> list2;
					list2 = objList.getObjectSummaries();
					long totalObjects = 0;
					long size = 0;
					// virtualFolder starts at 1 and grows by one per key ending in _$folder$, so a
					// bucket with two such keys reports 3.
					long virtualFolder = 1;
					for (S3ObjectSummary s3ob : list2) {
						totalObjects +=1;
						// Sizes are summed in bytes and converted to MB once, with integer division.
						size += s3ob.getSize();

						if (s3ob.getKey().endsWith("_$folder$")) {
							virtualFolder += 1;
						}
					} 

					/*
					 * while the object listing is truncated, the next batch of
					 * objects is fetched with listNextBatchOfObjects
					 */

					while (objList.isTruncated()) {
						List<S3ObjectSummary> list3;
						// Fetches the page after objList, then replaces objList with it, so
						// isTruncated is tested on the newest page. Without that reassignment the
						// same page would be requested again and the loop would not end.
						ObjectListing tempOjList=s3Service.listNextBatchOfObjects(objList);
						list3=tempOjList.getObjectSummaries();		
						for (S3ObjectSummary s3truncatedob : list3) {
							totalObjects +=1 ;
							size += s3truncatedob.getSize();

							if (s3truncatedob.getKey().endsWith("_$folder$")) {
								virtualFolder += 1;
							}
						}
						objList = tempOjList;
					}
					AMLog.debug("bucket1 is : "+bucket.getName());
					// Example: 3,500,000 bytes divided by 1,048,576 gives 3. getBucketLocation
					// makes one more request per bucket, and the creation date is printed with
					// Date.toString.
					s3Data.append(bucket.getName()+"\t|"+bucket.getCreationDate()+"\t|"+(size / (1024 * 1024))+"\t|"
							+s3Service.getBucketLocation(bucket.getName())+"\t|"+virtualFolder+"\t|"+totalObjects+"\n");
					} catch (AmazonClientException e) {
						e.printStackTrace();
					}
				}
			}	
		}
		catch (AmazonServiceException e) {
			e.printStackTrace();	
		}
		catch (AmazonClientException e) {
			e.printStackTrace();
		}
		catch(Throwable e){
			e.printStackTrace();
		}
		// The end marker is written even when the list is empty or an error stops the loop, so the
		// start and end markers always pair up.
		s3Data.append("<--table S3 Buckets ends-->\n");
		return s3Data;
		
	}
	
	/**
	 * Parses and re-prints the text as a long, so 007 becomes 7. Anything not an integer,
	 * including null or empty text, throws NumberFormatException before it reaches the SQL.
	 */
	private static String numericValue(String value) {
		return String.valueOf(Long.parseLong(value));
	}

	/**
	 * Doubles each single quote so the value fits inside a quoted SQL literal, e.g. a'b becomes
	 * a''b; null passes through as null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the day of the month, 1 to 31, for the date as seen in the default time zone used by
	 * Calendar.getInstance.
	 */
	public int day(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }
	
}

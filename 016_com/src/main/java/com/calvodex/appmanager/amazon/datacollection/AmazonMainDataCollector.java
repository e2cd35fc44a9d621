/*
 * Runs one data-collection pass for an Amazon account and returns the result as line-oriented text
 * for the custom data collector framework. callMain first checks through CheckAuthentication that
 * the access key and secret work, then lists EC2 reservations, RDS instances and EBS volumes. It
 * writes each instance with its region as a child resource row and each count as a name=value
 * line. Before the rows are written, stored EC2 and RDS monitors that AWS no longer reports are
 * checked against their last collected state and deleted when that state is terminal. The count
 * lines come ahead of the child resource blocks, and availability and response-time lines close
 * the output.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.Volume;
import com.amazonaws.services.rds.AmazonRDS;
import com.amazonaws.services.rds.model.DBInstance;
import com.calvodex.appmanager.amazon.comm.EC2Requests;
import com.calvodex.appmanager.amazon.comm.RDSRequests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

public class AmazonMainDataCollector implements CustomDCInf{
	
    @Override
    public String callMain(Properties props) {
    	
    	// Holds the child resource blocks and the closing status lines; basicData holds the counts
    	// and is written first in the returned text.
    	StringBuffer toReturn = new StringBuffer();
    	// 0 means the pass succeeded; set to 1 on failed authentication or on any exception below.
    	int availability=0;

        StringBuffer basicData  = new StringBuffer();

        // Only the authentication entry of the result is read here; its error text is not used.
        if((CheckAuthentication(props)).getProperty("authentication").toString().equalsIgnoreCase("passed")){
        
        try {
        	String accessKey = props.getProperty("accessKey");
        	// The secret access key arrives under the property name Password.
        	String secretAccessKey = props.getProperty("Password");
        	
        	AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
        	AmazonEC2 service = ServicesRequests.getEc2Service(credentials);
        	AmazonRDS rdsService = ServicesRequests.getRDSService(credentials);
        	
            List<Reservation> reservationsInstanceList =EC2Requests.getAllInstances(service);
                // With no reservations, there is no EC2 block, no NumOfEc2Instances line and no
                // EC2 monitor cleanup.
                if(!reservationsInstanceList.isEmpty()) {                	
                	// Runs against the full reservation list before the rows are written, so stale
                	// EC2 monitors are removed within the same pass.
                	checkEC2MOList(reservationsInstanceList);
                    toReturn.append("<--childresource EC2Instance starts-->\n");
                    toReturn.append("Resource Name|@Argument-REGION\n");
                
                    // Instances are nested inside reservations, so both levels are walked and
                    // every instance of every reservation becomes one row.
                    for (Reservation reservation : reservationsInstanceList) {
                    List<Instance> instancesList = reservation.getInstances();
                    for (Instance instance : instancesList) {
                        String ZoneOfInstance = instance.getPlacement().getAvailabilityZone();
                        // region is the availability zone without its trailing zone letter
                        String regionOfInstance = ZoneOfInstance.substring(0,ZoneOfInstance.length() - 1);
                        // For zone us-east-1a the row reads the instance id, a bar, then
                        // us-east-1.
                        toReturn.append(instance.getInstanceId() + "|" + regionOfInstance +"\n");
                    }
                    }
     
                  // Counts instances, not reservations: two reservations holding three instances
                  // and one instance give NumOfEc2Instances=4.
                  int NumOfEc2Instances = 0;
                  for (Reservation reservation : reservationsInstanceList) {
                      NumOfEc2Instances += reservation.getInstances().size();
                  }
                  basicData.append("NumOfEc2Instances=" + NumOfEc2Instances + "\n");
                  toReturn.append("<--childresource EC2Instance ends-->\n");
            }
                
                List<DBInstance> rdsInstancesList =RDSRequests.getRdsInstances(rdsService);
                // With an empty RDS list the stored RDS monitors are still reconciled against it,
                // so the cleanup runs whether or not AWS reports any instances.
                if(rdsInstancesList.isEmpty()){
                	checkRDSMOList(rdsInstancesList);
                }
                if(!rdsInstancesList.isEmpty()) {
                	toReturn.append("<--childresource RDSInstance starts-->\n");
                    toReturn.append("Resource Name|@Argument-REGION\n");
                    checkRDSMOList(rdsInstancesList);
                    for (DBInstance dbInstance : rdsInstancesList) {
                    	
                    	String instanceID=dbInstance.getDBInstanceIdentifier();
                    	String ZoneOfInstance =dbInstance.getAvailabilityZone();
                        // Instances without an availability zone get no row, but NumOfRDSInstances
                        // still counts them because it uses the size of the whole list.
                        if (ZoneOfInstance == null) {
                            continue;
                        }
                        String regionOfInstance = ZoneOfInstance.substring(0,ZoneOfInstance.length() - 1);
                        toReturn.append(instanceID+ "|" + regionOfInstance +"\n");
                       
                    }
                    
                    int NumOfRDSInstances = rdsInstancesList.size();
                    basicData.append("NumOfRDSInstances=" + NumOfRDSInstances + "\n");
                    toReturn.append("<--childresource RDSInstance ends-->\n");
                }

                
                // Volumes are only counted; they get no child resource rows, and there is no count
                // line when none exist.
                List<Volume> volumesList =EC2Requests.getAllVolumes(service);
                if(!volumesList.isEmpty()) {
                    int NumOfEc2Volumes = volumesList.size();
                    basicData.append("NumOfEBSVolumes=" + NumOfEc2Volumes + "\n");
                }

		} catch (AmazonServiceException e) {
			// AmazonServiceException is caught before AmazonClientException because it is a
			// subclass, and FileNotFoundException likewise precedes IOException. Any failure keeps
			// the rows already appended and marks the pass unavailable.
			e.printStackTrace();
			availability=1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			availability=1;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			availability=1;
		}
		catch(AmazonClientException e){
			e.printStackTrace();
			availability = 1;
		}
		catch (IOException e) {
			e.printStackTrace();
			availability = 1;
		} 
		catch (Throwable e) {
			e.printStackTrace();
			availability = 1;
		}
        }

        else{
        	availability = 1;
        	toReturn.append("custom_dc_error_message=" +  FormatUtil.getString("am.amazon.authfailed.customdcmsg") + "\n");
        }

        toReturn.append("script_availability=" + availability + "\n");
		// Response time is always reported as -1.
		toReturn.append("script_responsetime=-1\n");
        String stringRet = basicData.toString() + toReturn.toString();
        return stringRet; 
    }
    
    /**
     * Checks the credentials with a describeAvailabilityZones call on an EC2 client: a non-empty
     * reply means passed, and an empty reply or any exception means failed. The result always
     * holds an error entry, either the exception-specific message or the text "Authentication
     * failed", set even when authentication passed.
     */
    public Properties CheckAuthentication(Properties props) {
    	Properties authresult = new Properties();
    	String authentication ="failed";
    	
    	try {
    		String accessKey = props.getProperty("accessKey");
        	String secretAccessKey = props.getProperty("Password");
        	
        	AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
        	AmazonEC2 service = ServicesRequests.getEc2Service(credentials);
        	
    		if(!service.describeAvailabilityZones().getAvailabilityZones().isEmpty()){
        		authentication = "passed";
        	}
        	
			
		} 
    	catch (AmazonServiceException e) {
    		// Service errors, where AWS returned an error reply, get the plain
    		// authentication-failure message.
    		authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.msg"));
			e.printStackTrace();
		}
    	catch (AmazonClientException e) {
    		// Other client-side failures, such as a request that got no reply, get the message
    		// about proxy settings.
    		authresult.setProperty("error",FormatUtil.getString("am.amazon.authfailed.proxymsg") );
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
    	
    	authresult.setProperty("authentication", authentication);
    	if(authresult.getProperty("error")==null){
    		authresult.setProperty("error", "Authentication failed");
    	}
    	return authresult;
    }
    
    /**
     * Finds stored EC2Instance monitors whose RESOURCENAME matches no instance id in the given
     * reservations, compared ignoring case. It deletes those whose stored value for attribute 9814
     * is Terminated or Shutting-down, and keeps monitors that AWS still reports or whose stored
     * value is anything else.
     */
    private static void checkEC2MOList(List<Reservation> reservationsInstanceList) {
    	ResultSet rs = null;
		ResultSet rsForQuery = null;
		try {
			String query = "select TYPEID from AM_MONITOR_TYPES where typename='EC2Instance'";
			rsForQuery = AMConnectionPool.executeQueryStmt(query);
			// Stays empty when the type row is missing, and the last row read wins if there are
			// several; the id selects the per-type data table in the state query.
			String typeId = "";
			while (rsForQuery.next()) {
				typeId = rsForQuery.getString("TYPEID");
			}
     String instancesQuery ="select * from AM_ManagedObject where type = 'EC2Instance'";
     rs = AMConnectionPool.executeQueryStmt(instancesQuery);
		String[] resourceIds = new String[5];
		int count = 0;
     while (rs.next()) {
    	 String instanceId = rs.getString("RESOURCENAME");
    	 String resourceId = rs.getString("ResourceId");
    	 // Counts how many listed instances carry this monitor's name; zero means AWS no longer
    	 // reports it.
    	 int check=0;
         for (Reservation reservation : reservationsInstanceList) {
         	List<Instance> instancesList = reservation.getInstances();
             for (Instance instance : instancesList) {
            	 if (instance.getInstanceId().equalsIgnoreCase(instanceId)){
            		 check++;
            	 }
             }
         }
         // monitor no longer reported by AWS: delete it if its last known state was terminal
         if(check==0){
        	String stateQuery = "select VALUE from AM_Script_String_Data_" + typeId + " where resourceId='" + resourceId + "' and attributeId = '9814'";
        	// The earlier result set is closed before the variable is reused, because the finally
        	// block closes only the one it holds last.
        	AMConnectionPool.closeStatement(rsForQuery);
        	rsForQuery = AMConnectionPool.executeQueryStmt(stateQuery);
    		int valueCount = 0;

        	while (rsForQuery.next()) {
        		if((rsForQuery.getString("VALUE").equalsIgnoreCase("Terminated") || rsForQuery.getString("VALUE").equalsIgnoreCase("Shutting-down"))) {
        			// valueCount makes sure a monitor with several terminal rows is added only
        			// once.
        			if(valueCount == 0){
        				resourceIds[count] = resourceId;
        				count++;
        				valueCount++;
        			}
        		}
        	}
         }
     }
     if (count != 0){
    	 Properties p = new Properties();
    	 // One delete call covers every collected id; slots left unfilled in the array stay null.
    	 DataCollectionDBUtil.deleteMonitor(resourceIds,p,"EC2Instance");
  		}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rsForQuery);
		}
	}
    
    /**
     * Same reconciliation as checkEC2MOList, but for RDSInstance monitors: it matches DB instance
     * identifiers, reads attribute 9867, and also counts deleting as a terminal state.
     */
    private static void checkRDSMOList(List<DBInstance> rdsInstancesList) {
    	ResultSet rs = null;
		ResultSet rsForQuery = null;
		try {
			String query = "select TYPEID from AM_MONITOR_TYPES where typename='RDSInstance'";
			rsForQuery = AMConnectionPool.executeQueryStmt(query);
			String typeId = "";
			while (rsForQuery.next()) {
				typeId = rsForQuery.getString("TYPEID");
			}
			
     String instancesQuery ="select * from AM_ManagedObject where type = 'RDSInstance'";
     rs = AMConnectionPool.executeQueryStmt(instancesQuery);
		String[] resourceIds = new String[5];
		int count = 0;
     while (rs.next()) {
    	 String instanceId = rs.getString("RESOURCENAME");
    	 String resourceId = rs.getString("ResourceId");
    	 int check=0;
         for (DBInstance instance : rdsInstancesList) {
            	 if (instance.getDBInstanceIdentifier().equalsIgnoreCase(instanceId)){
            		 check++;
            	 }
         }
         if(rdsInstancesList.isEmpty()){
        	 resourceIds[count] = resourceId;
        	 count++;
        	 Properties p = new Properties();
        	 DataCollectionDBUtil.deleteMonitor(resourceIds,p,"RDSInstance");
         }
         if(check==0){
        	String stateQuery = "select VALUE from AM_Script_String_Data_" + typeId + " where resourceId='" + resourceId + "' and attributeId = '9867'";
        	AMConnectionPool.closeStatement(rsForQuery);
        	rsForQuery = AMConnectionPool.executeQueryStmt(stateQuery);
    		int valueCount = 0;

        	while (rsForQuery.next()) {
        		if((rsForQuery.getString("VALUE").equalsIgnoreCase("Terminated") || rsForQuery.getString("VALUE").equalsIgnoreCase("Shutting-down") || rsForQuery.getString("VALUE").equalsIgnoreCase("deleting"))) {
        			if(valueCount == 0){
        				resourceIds[count] = resourceId;
        				count++;
        				valueCount++;
        			}
        		}
        	}
         }
     }
     if (count != 0){
    	 Properties p = new Properties();
    	 DataCollectionDBUtil.deleteMonitor(resourceIds,p,"RDSInstance");
  		}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rsForQuery);
		}
    }
}

/*
 * Collects monitoring data for one EC2 instance and returns it as newline-separated key=value
 * text, with a tab-and-pipe table of EBS volumes. callMain first checks the keys through
 * CheckAuthentication. It then maps the resource ID to an instance ID through AM_ManagedObject and
 * reads instance properties, CloudWatch instance metrics and, for EBS-rooted instances, per-volume
 * metrics. Along the way it records the instance platform in AM_Amazon_EC2InstanceOSMAPPING and
 * the shared DBUtil.ec2InstanceOSMapping cache. Missing or negative values are turned into "NA" by
 * the validate helpers.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.model.DescribeAvailabilityZonesResult;
import com.amazonaws.services.ec2.model.EbsInstanceBlockDevice;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.InstanceBlockDeviceMapping;
import com.amazonaws.services.ec2.model.Tag;
import com.amazonaws.services.ec2.model.Volume;
import com.calvodex.appmanager.amazon.comm.CloudWatchRequests;
import com.calvodex.appmanager.amazon.comm.EC2Requests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class EC2InstanceDataCollector implements CustomDCInf {

    @Override
    public Properties CheckAuthentication(Properties props) {
        Properties authresult = new Properties();
        String authentication = "failed";
        try {

            String accessKey = props.getProperty("accessKey");
            String secretAccessKey = props.getProperty("Password");

            AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
            AmazonEC2 service=ServicesRequests.getEc2Service(credentials);
            DescribeAvailabilityZonesResult awsDetails=service.describeAvailabilityZones();
            if (!awsDetails.getAvailabilityZones().isEmpty()) {
                authentication = "passed";
            }
        } catch (AmazonServiceException e) {
            // A service-side rejection, such as bad keys, gets the auth-failed message. A
            // client-side failure, such as no network or a proxy problem, gets the proxy message
            // instead.
            authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.msg"));
            e.printStackTrace();
        } catch (AmazonClientException e) {
            authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.proxymsg"));
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (Exception e) {
        	e.printStackTrace();
		}
        authresult.setProperty("authentication", authentication);
        // IllegalArgumentException and other exceptions set no message, so this fallback makes
        // sure that every failed result still has an "error" entry.
        if (!"passed".equals(authentication) && authresult.getProperty("error") == null) {
            authresult.setProperty("error", "Authentication failed");
        }
        return authresult;

    }

    @Override
    public String callMain(Properties props) {

        StringBuffer toReturn = new StringBuffer();
        String volumeDetails="";
        String performanceValues = "";
        String nameForInstance=null;
        ResultSet rsForOS = null;
        int availability = 0;

        // This makes a second call to AWS on every collection, separate from any earlier
        // CheckAuthentication call made by the caller.
        if (CheckAuthentication(props).getProperty("authentication").toString().equalsIgnoreCase("passed")) {

            String instanceResorceID = props.getProperty("resourceid");
            // This literal is kept as the instance ID only when AM_ManagedObject has no row for
            // the resource ID.
            String instanceId="CENTOS1";
            //get the amazon instanceid from resource name
            String moQuery = null;
            ResultSet rs=null;
            try{
                // Parsing to long means only digits reach the concatenated query text. A
                // non-numeric resourceid throws NumberFormatException, which the catch below turns
                // into availability 1.
                long resourceIdValue = Long.parseLong(instanceResorceID);
                moQuery = "select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resourceIdValue;
                rs = AMConnectionPool.executeQueryStmt(moQuery);
                if(rs.next()) {
                    instanceId = rs.getString("RESOURCENAME");
                }
            String accessKey = props.getProperty("accessKey");
            String secretAccessKey = props.getProperty("Password");

            AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
            AmazonEC2 service=ServicesRequests.getEc2Service(credentials); //this object send http request to amazon aws to do the operations 
            String region = props.getProperty("REGION");
            // A missing REGION property throws NullPointerException here, so collection stops with
            // availability 1 and only what was appended so far.
            toReturn.append("Region="+region.toString()+"\n");
            Instance instanceDetails = EC2Requests.getInstanceDetailsOfInstance(service, region, instanceId); //function to get the details of the instances
            availability = checkAvailability(instanceDetails);//validating the instance availability
            // The property block is written only when the returned instance ID matches the
            // looked-up one, ignoring case. The metrics and volume steps below run either way.
            if(instanceDetails.getInstanceId().toString().equalsIgnoreCase(instanceId)) {
            	toReturn.append("InstanceId="+validateValue(instanceDetails.getInstanceId()).toString() +"\n");
            	toReturn.append("InstanceType="+validateValue(instanceDetails.getInstanceType()).toString() +"\n");
            	toReturn.append("InstanceLaunchTime="+validateToString(instanceDetails.getLaunchTime()).toString() +"\n");
                toReturn.append("InstanceState="+FormatUtil.getString(validateValue(instanceDetails.getState().getName()).toString()) +"\n");
                toReturn.append("ImageId="+validateValue(instanceDetails.getImageId()).toString() +"\n");
                toReturn.append("AMILaunchIndex="+validateToString(instanceDetails.getAmiLaunchIndex()).toString() +"\n");
                toReturn.append("PublicDNSName="+validateValue(instanceDetails.getPublicDnsName()).toString() +"\n");
                toReturn.append("PrivateDNSName="+validateValue(instanceDetails.getPrivateDnsName()).toString() +"\n");
                toReturn.append("PublicIPAddress="+validateValue(instanceDetails.getPublicIpAddress()).toString() +"\n");
                toReturn.append("PrivateIPAddress="+validateValue(instanceDetails.getPrivateIpAddress()).toString() +"\n");
                toReturn.append("KeyPairName="+validateValue(instanceDetails.getKeyName()).toString() +"\n");

                //getting instance platform. If null, then getting the platform from InstanceOS in AM_Amazon_EC2InstanceOSMAPPING table
                if(validateValue(instanceDetails.getPlatform()).toString().equalsIgnoreCase("NA")) {
                	String osQuery="select INSTANCEOS from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID="+resourceIdValue ;
                    rsForOS= AMConnectionPool.executeQueryStmt(osQuery);
                    String platform=validateValue(instanceDetails.getPlatform()).toString();
                    if(rsForOS.next()) {
                    	 platform=rsForOS.getString("INSTANCEOS").toString();
                    }
                    toReturn.append("Platform="+FormatUtil.getString(platform) +"\n");
                }
                else {
                	 toReturn.append("Platform="+FormatUtil.getString(validateValue(instanceDetails.getPlatform()).toString()) +"\n");
                }
                toReturn.append("AvailabilityZone="+validateValue(instanceDetails.getPlacement().getAvailabilityZone()).toString() +"\n");
                toReturn.append("Architecture="+validateValue(instanceDetails.getArchitecture()).toString() +"\n");
                toReturn.append("RamDiskId="+validateValue(instanceDetails.getRamdiskId()).toString() +"\n");
                toReturn.append("KernalId="+validateValue(instanceDetails.getKernelId()).toString() +"\n");
                toReturn.append("RootDeviceType="+validateValue(instanceDetails.getRootDeviceType()).toString() +"\n");
                toReturn.append("RootDeviceName="+validateValue(instanceDetails.getRootDeviceName()).toString() +"\n");
                toReturn.append("MonitoringState="+FormatUtil.getString(validateValue(instanceDetails.getMonitoring().getState()).toString()) +"\n");
                List<Tag> tagList = instanceDetails.getTags();
                // Each tag whose key is "Name", in any case, appends its own NameTag line, so
                // duplicate Name tags give duplicate lines.
                for (Tag tag : tagList) {
                    if (tag.getKey().equalsIgnoreCase("Name")) {
                    	nameForInstance=tag.getValue();
                        toReturn.append("NameTag="+validateValue(nameForInstance).toString() +"\n");

                    }
                }
                // Without a Name tag, the instance ID is reported as the NameTag.
                if(nameForInstance==null) {
                	toReturn.append("NameTag="+validateValue(instanceDetails.getInstanceId()).toString() +"\n");
                }
                // The raw instance platform is passed here, not the value read back from the
                // mapping table, so a "NA" platform never overwrites an existing mapping.
                ec2InstanceOSMapper(instanceResorceID,validateValue(instanceDetails.getPlatform()).toString());
            	}
            //getting cloudwatch metric values
            performanceValues = getPerformanceValuesOfInstance(credentials, validateValue(instanceDetails.getMonitoring().getState()), region, instanceId);
            //get the volume details if the root device is EBS
            if(validateValue(instanceDetails.getRootDeviceType()).toString().equalsIgnoreCase("ebs")) {                
                // The volume table is built only when the instance has block device mappings.
                // Otherwise volumeDetails stays empty and contributes nothing to the output.
                List<InstanceBlockDeviceMapping> blockDeviceMappingList = EC2Requests.getVolumeDetailsForInstance(service, region, instanceId);
                AmazonCloudWatch cloudService = ServicesRequests.getEc2MonitorService(credentials);
                if(!blockDeviceMappingList.isEmpty()) {
             	   volumeDetails=getTotalVolumesData(blockDeviceMappingList,cloudService,service,region);           	  
                }                
               }

            } catch(Exception ee) {
                ee.printStackTrace();
                // Anything already appended to toReturn is still returned, followed by
                // script_availability=1.
                availability=1;
            } catch(Throwable e) {
            	e.printStackTrace();
            	availability=1;
            }
            finally {
                // rsForOS is declared outside the try so it can be closed here together with rs.
                AMConnectionPool.closeStatement(rs);
                AMConnectionPool.closeStatement(rsForOS);
            }
        }
        else {
            availability = 1;
            toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.amazon.authfailed.customdcmsg")+"\n");
        }
        toReturn.append("script_availability="+availability+"\n");
        toReturn.append("script_responsetime=-1\n");
        // Volume rows come first and instance properties last in the final text.
        String stringRet = volumeDetails.toString()+performanceValues.toString()+toReturn.toString();
        return stringRet;
    }




    /**
     * Each block device yields one row of 15 tab-and-pipe separated columns. The first seven come
     * from the EBS mapping and the matching Volume, and the last eight come from
     * getPerformanceValuesOfVolume. An exception ends the loop early, but the end marker is still
     * appended, so the table is always closed.
     */
    private String getTotalVolumesData(List<InstanceBlockDeviceMapping> blockDeviceMappingList, AmazonCloudWatch cloudService, AmazonEC2 service, String region) {
        StringBuffer volumeDetails = new StringBuffer();
        volumeDetails.append("<--table Volume Details starts-->\n");
        volumeDetails.append("VolumeId\t|Size\t|SnapShotId\t|CreatedTime\t|Status\t|AttachedTime\t|DeleteOnTermination\t|VolumeIdleTime\t|VolumeQueueLength\t|VolumeWriteLatency\t|VolumeReadLatency\t|VolumeReadBandwidth\t|VolumeWriteBandwidth\t|VolumeReadThroughput\t|VolumeWriteThroughput\n");
        try {
            for (InstanceBlockDeviceMapping blockDevice : blockDeviceMappingList) {
            	EbsInstanceBlockDevice ebs=blockDevice.getEbs();            	
            	String volumeId = ebs.getVolumeId();
                String status = ebs.getStatus();
                // getAttachTime and getDeleteOnTermination are dereferenced directly, so a mapping
                // without them throws and stops the remaining rows.
                String attachedTime = ebs.getAttachTime().toString();
                String deleteOnTermination = ebs.getDeleteOnTermination().toString();
                List<Volume> volumeList=EC2Requests.getVolumeDetailsOfVolume(service, region, volumeId);
                for(Volume volume:volumeList) {
                	if(volume.getVolumeId().toString().equalsIgnoreCase(volumeId)) {
                		volumeId=volume.getVolumeId().toString();
                		String size=volume.getSize().toString();
		                String createdTime = volume.getCreateTime().toString();
		                String snapShotId = volume.getSnapshotId().toString();
		                // Only the volume whose ID matches is written. The trailing "\t|" leaves
		                // the row open for the performance columns appended below.
		                volumeDetails.append(volumeId + "\t|"+ size + "\t|" + snapShotId + "\t|" + createdTime + "\t|" + status + "\t|" + attachedTime + "\t|" + deleteOnTermination + "\t|");
                	}
                //Calling for performance values
                    String performanceValues = getPerformanceValuesOfVolume(cloudService,region,volumeId);
                    // An empty string means the metric fetch threw. The eight NA columns keep the
                    // row at its full width and end it with a newline.
                    if(performanceValues.isEmpty()) {
                        performanceValues = "NA\t|NA\t|NA\t|NA\t|NA\t|NA\t|NA\t|NA\n";
                    }
                    volumeDetails.append(performanceValues);
                }
            }
        }
        catch (AmazonServiceException e) {
            e.printStackTrace();
        } catch (AmazonClientException e) {
            e.printStackTrace();
        }
        catch(Throwable e) {
        	e.printStackTrace();
        }
        volumeDetails.append("<--table Volume Details ends-->\n");
        return volumeDetails.toString();
        
    }

    /**
     * The newest timestamp is found from the CPUUtilization series only. All five metrics are read
     * at that same date, so a metric with no point there prints as "null". When there are no data
     * points, or on any exception, the result is an empty string and no metric lines are emitted.
     */
    private String getPerformanceValuesOfInstance(AWSCredentials credentials,String state,String region, String instanceId) {
        StringBuffer performanceValues= new StringBuffer();
        try {
            AmazonCloudWatch cloudService = ServicesRequests.getEc2MonitorService(credentials);
            HashMap<String,HashMap<Date,Double>> performanceMetrics=CloudWatchRequests.getAllInstanceMetrics(cloudService, region, instanceId);
            // If the map has no CPUUtilization entry, this throws NullPointerException, which the
            // catch below turns into an empty result.
            Set<Date> dateStamp=performanceMetrics.get("CPUUtilization").keySet();
            List<Date> timeStamp=new ArrayList<Date>();
            timeStamp.addAll(dateStamp);
            Collections.sort(timeStamp);
            Double cpuUtilization=null;
            Double networkIn=null;
            Double networkOut=null;
            Double diskReadOps = null;
            Double diskWriteOps = null;
            if(timeStamp.size() > 0) {
            	// The list is sorted ascending, so the last element is the most recent data point.
            	Date date=timeStamp.get(timeStamp.size()-1);
            	cpuUtilization=performanceMetrics.get("CPUUtilization").get(date);
            	networkIn=performanceMetrics.get("NetworkIn").get(date);
            	networkOut=performanceMetrics.get("NetworkOut").get(date);
            	diskReadOps=performanceMetrics.get("DiskReadOps").get(date);
            	diskWriteOps=performanceMetrics.get("DiskWriteOps").get(date);
            	performanceValues.append("CPUUtilization="+cpuUtilization+"\n");
            	performanceValues.append("NetworkIn="+networkIn+"\n");
            	performanceValues.append("NetworkOut="+networkOut+"\n");
            	performanceValues.append("DiskReadOps="+diskReadOps+"\n");
            	performanceValues.append("DiskWriteOps="+diskWriteOps+"\n");
            }

        }
        catch (AmazonServiceException e) {
            e.printStackTrace();
        } catch (AmazonClientException e) {
            e.printStackTrace();
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        catch(Throwable e) {
        	e.printStackTrace();
        }
    return performanceValues.toString();
    }

    /**
     * Returns the eight performance columns for one volume, ending with a newline. Because the
     * loop overwrites the values at each sorted timestamp, the numbers written are those of the
     * latest timestamp. When there are no timestamps, every value stays null and each column
     * prints "NA". The result is empty only when an exception occurs.
     */
    private String getPerformanceValuesOfVolume(AmazonCloudWatch cloudService, String region, String volumeId) {
        StringBuffer performanceValues= new StringBuffer();
        try {
        	HashMap<String,HashMap<Date,Double>> performanceMetrics=CloudWatchRequests.getAllVolumeMetrics(cloudService, region, volumeId);
            Set<Date> dateStamp=performanceMetrics.get("VolumeIdleTime").keySet();
            List<Date> timeStamp=new ArrayList<>();
            timeStamp.addAll(dateStamp);
            Collections.sort(timeStamp);
            Double volumeIdleTime=null;
            Double volumeQueueLength=null;
            Double volumeWriteLatency=null;
            Double volumeReadLatency=null;
            Double volumeReadBandwidth=null;
            Double volumeWriteBandwidth=null;
            Double volumeWriteThroughput =null;
            Double volumeReadThroughput=null;
            for(Date date: timeStamp) {
            	// A missing point becomes -1.0 through validateValue and ends up as "NA". For
            	// example, -1.0*100/300 = -0.333, which truncate makes -0.33, and validateToString
            	// rejects it as negative. A present value of 150 gives 150*100/300 = 50.0.
            	volumeIdleTime=truncate((validateValue(performanceMetrics.get("VolumeIdleTime").get(date))*100)/300);
            	volumeQueueLength=truncate(validateValue(performanceMetrics.get("VolumeQueueLength").get(date)));
            	// The total write time is multiplied by 1000 before truncation. A missing point
            	// gives -1000.0, which prints as "NA".
            	volumeWriteLatency=truncate(validateValue(performanceMetrics.get("VolumeTotalWriteTime").get(date))*1000);
            	volumeReadLatency=truncate(validateValue(performanceMetrics.get("VolumeTotalReadTime").get(date))*1000);
            	// The byte and op counts are divided by 300 to give a per-second rate. For
            	// example, 3,000,000 bytes gives 10000.0. A missing point gives -1/300 = -0.00333,
            	// which truncate turns into -0.0, and that is caught by the -0.0 check in
            	// validateToString.
            	volumeReadBandwidth=truncate(validateValue(performanceMetrics.get("VolumeReadBytes").get(date))/300);
            	volumeWriteBandwidth=truncate(validateValue(performanceMetrics.get("VolumeWriteBytes").get(date))/300);
            	volumeReadThroughput=truncate(validateValue(performanceMetrics.get("VolumeReadOps").get(date))/300);
            	volumeWriteThroughput=truncate(validateValue(performanceMetrics.get("VolumeWriteOps").get(date))/300);
            	
            }
            performanceValues.append(validateToString(volumeIdleTime)+"\t|");
            performanceValues.append(validateToString(volumeQueueLength)+"\t|");
            performanceValues.append(validateToString(volumeWriteLatency)+"\t|");
            performanceValues.append(validateToString(volumeReadLatency)+"\t|");
            performanceValues.append(validateToString(volumeReadBandwidth)+"\t|");
            performanceValues.append(validateToString(volumeWriteBandwidth)+"\t|");
            performanceValues.append(validateToString(volumeReadThroughput )+"\t|");
            performanceValues.append(validateToString(volumeWriteThroughput )+"\n");
        }
        catch (AmazonServiceException e) {
            e.printStackTrace();
        } catch (AmazonClientException e) {
            e.printStackTrace();
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        catch(Throwable e) {
        	e.printStackTrace();
        }
    return performanceValues.toString();
    }
    
    /**
     * Returns 1 for every state name other than "running", ignoring case, and 0 for "running".
     */
    private static int checkAvailability(Instance instanceDetails)
    {        
            String instanceState=instanceDetails.getState().getName();
            if(!instanceState.equalsIgnoreCase("running"))
                {
                    return 1;
                }
            return 0;
    }

    /**
     * Uses -1.0 as the missing-value sentinel. validateToString later prints any negative result
     * as "NA".
     */
    private static Double validateValue(Double value) {
        if(value==null)
            return -1.0;
        else
            return value;
    }

    /**
     * Prints null, empty text and any Double below zero or equal to -0.0 as "NA". Double.equals
     * tells -0.0 apart from 0.0, and -0.0 < 0 is false, so a real 0.0 still prints as "0.0".
     * Non-Double numbers, such as the launch index, are printed as they are even when negative.
     */
    private static String validateToString(Object value) {
        if(value==null)
            return "NA";
        if(value.toString().equalsIgnoreCase(""))
            return "NA";
        if(value.getClass().getName().equalsIgnoreCase("java.lang.Double"))
        {
            if((Double)value<0 || value.equals(-0.0d))
                return "NA";
        }
        return value.toString();

    }

    /**
     * Turns null or empty strings into "NA", which callMain uses to detect a missing platform.
     */
    private String validateValue(String value) {
        if(value==null || value.equalsIgnoreCase(""))
            return "NA";
        else
            return value;
    }
    /**
     * Keeps the mapping table and the DBUtil.ec2InstanceOSMapping cache in step, keyed by the
     * resource ID string. A cached entry is updated only when the new name differs and is not
     * "NA". With no cached entry, a row is inserted, even when the name is "NA", and then cached.
     * Any failure, including a non-numeric ID, is printed and ignored.
     */
    private void ec2InstanceOSMapper(String resourceID, String osname){
        try {
            long resourceIdValue = Long.parseLong(resourceID);
            if(DBUtil.ec2InstanceOSMapping.get(resourceID)!=null)
            {
                String storedOS=DBUtil.ec2InstanceOSMapping.get(resourceID).toString();
                if(!osname.equals(storedOS) && !osname.equalsIgnoreCase("NA") ){
                    // Doubling single quotes keeps an OS name containing a quote inside the SQL
                    // string literal.
                    String updateQuery="update AM_Amazon_EC2InstanceOSMAPPING set InstanceOS='"+osname.replace("'", "''")+"' where RESOURCEID="+resourceIdValue;
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                    DBUtil.ec2InstanceOSMapping.put(resourceID,osname);
                }
            }
            else
            {
                // The insert lists no columns, so it depends on the table having exactly a
                // resource ID column followed by the OS column.
                AMConnectionPool.executeUpdateStmt("insert into AM_Amazon_EC2InstanceOSMAPPING values ("+resourceIdValue+",'"+osname.replace("'", "''")+"')");
                DBUtil.ec2InstanceOSMapping.put(resourceID,osname);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    
    /**
     * Cuts the value toward zero at two decimals. For example, 12.3456 gives floor(1234.56)/100 =
     * 12.34, and -0.336 gives ceil(-33.6)/100 = -0.33. A small negative such as -0.0033 becomes
     * -0.0.
     */
    private double truncate(double value) {
    	if(value>0)
    		return Math.floor(value*100)/100;
    	else
    		return Math.ceil(value*100)/100;	
    }
}

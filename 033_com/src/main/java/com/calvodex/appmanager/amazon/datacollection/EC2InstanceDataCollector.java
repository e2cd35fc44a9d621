/*
 * Collects monitoring data for one Amazon EC2 instance and renders it as newline-separated
 * key=value text, plus a tab-and-pipe delimited EBS volume table. callMain checks the credentials
 * through the shared AWS utility, describes the instance, and derives availability from its state.
 * It then appends the instance metadata, OS memory and disk figures taken from CloudWatch agent
 * data, the termination-protection setting, per-volume EBS statistics and instance CloudWatch
 * metrics. Error texts gathered in the monitorCustomDCErrorMessage field during a run are emitted
 * at the end as custom_dc_error_* keys. The instance's operating system is also recorded in a
 * database table and in the static DBUtil.ec2InstanceOSMapping map, keyed by resource id.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.ec2.model.DescribeInstanceAttributeResult;
import com.amazonaws.services.ec2.model.EbsInstanceBlockDevice;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.InstanceAttributeName;
import com.amazonaws.services.ec2.model.InstanceBlockDeviceMapping;
import com.amazonaws.services.ec2.model.Volume;
import com.calvodex.appmanager.amazon.comm.CloudWatchRequests;
import com.calvodex.appmanager.amazon.comm.EC2Requests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Monitor name: Amazon EC2 Instance
 *
 */
public class EC2InstanceDataCollector implements CustomDCInf, DiscoveryInterface
{
	/**
	 * Collects error texts added through setErrorMessage, joined with "<br>". The joiner is
	 * created once per collector object and is only ever added to, so its content spans every
	 * callMain call made on that object.
	 */
	private StringJoiner monitorCustomDCErrorMessage = new StringJoiner("<br>");

	/**
	 * Discovery only runs the authentication check, so the returned Properties are exactly what
	 * AWSUtil's CheckAuthentication yields for the given config.
	 */
	@Override
	public Properties discover(Properties config) {
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	/**
	 * Delegates to the shared AWSUtil instance; callMain reads the "authentication" and "error"
	 * properties of the result.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		return AWSUtil.getInstance().CheckAuthentication(props);
	}

	/**
	 * Produces key=value lines in this order: Region, instance metadata and OS metrics,
	 * DisableApiTermination, the monitor error line, script_availability, the instance metrics,
	 * the volume table, and then any error keys. In script_availability, "0" means up and "1"
	 * means down.
	 */
	@Override
	public String callMain(Properties props) {
		StringBuilder toReturn = new StringBuilder();

		String volumeDetails = "";
		String performanceValues = "";
		ResultSet rsForOS = null;
		// Starts as "0" (up) and becomes "1" for a missing or non-running instance, for any
		// exception, or for failed authentication.
		String availability = "0";


		Properties checkAuthProps = CheckAuthentication(props);
		// Only the value "passed" leads to data collection; any other value takes the
		// authentication-failed branch near the end.
		if (checkAuthProps.getProperty("authentication").equals("passed")) {

			String instanceResourceID = props.getProperty("resourceid");
			String instanceId = "CENTOS1";

			try {
				String accessKey = props.getProperty("accessKey");
				// The secret key is read from the "Password" property, not from a key-specific
				// name.
				String secretAccessKey = props.getProperty("Password");

				// If any of the three inputs is missing, only an error line is appended and no AWS
				// call is made; availability stays "0".
				if (accessKey == null || secretAccessKey == null || instanceResourceID == null) {
					setErrorMessage(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs"));
					toReturn.append(AWSUtil.getMonitorErrorMessage(1, monitorCustomDCErrorMessage.toString())).append("\n");
					AMLog.debug("AmazonMonitor::EC2::[" + instanceResourceID + "]"
							+ "::callMain():: Invalid input monitor arguments.");
				}
				else {

					// Maps the stored resource id to the EC2 instance id through the "EC2Instance"
					// base id. AWS calls below use this id; the resource id is kept for logging
					// and for the OS mapping.
					instanceId = AppManagerUtil.getInstanceId(DBUtil.getBaseId("EC2Instance"), instanceResourceID);

					AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);


					AmazonEC2ClientBuilder ec2ClientBuilder = ServicesRequests.getEC2ClientBuilder(credentials);

					//setting region for the credentials
					String region = props.getProperty("REGION");

					AMLog.debug("AmazonMonitor::EC2::[" + instanceResourceID + "]"
							+ "::callMain()::InstanceId::" + instanceId
							+ "::region::" + region);

					// A missing REGION property makes this line throw, which lands in the catch
					// below and reports the monitor as down.
					toReturn.append("Region=" + region.toString() + "\n");

					Instance instanceDetails = EC2Requests.getInstanceDetailsOfInstance(
							ec2ClientBuilder, region, instanceId, instanceResourceID);
					// Availability is computed before the null check so that an instance the
					// lookup could not return counts as down.
					availability = checkAvailability(instanceDetails);
					if (instanceDetails != null) {
						
						// The returned Instance can carry an error marker instead of real data:
						// its key name holds an exception type name and its client token holds
						// detail text.
						String serviceAPIExceptions = checkServiceAPIExceptions(instanceDetails, instanceResourceID);
						
						if (serviceAPIExceptions.length() > 0) {
							// Returning here skips the script_availability and error-key tail
							// below. The caller gets only the error lines built by
							// checkServiceAPIExceptions.
							return serviceAPIExceptions;
						}

						toReturn.append(getEC2InstanceMetaDataAndOSMetrics(instanceDetails, instanceId,
								credentials, region, instanceResourceID));

						// The value written is "enabled", "disabled", or "-" when the attribute
						// could not be read.
						toReturn.append("DisableApiTermination" + "=" +
								getInstanceAttribute(instanceId, region, ec2ClientBuilder,
										InstanceAttributeName.DisableApiTermination, instanceResourceID)).append("\n");

						// validateValue turns a null root device type into "-", so toString cannot
						// fail here; the volume table is built only for EBS-backed instances.
						if (validateValue(instanceDetails.getRootDeviceType()).toString().equalsIgnoreCase("ebs")) {

							List<InstanceBlockDeviceMapping> blockDeviceMappingList = EC2Requests.getVolumeDetailsForInstance(ec2ClientBuilder, region, instanceId);
							AmazonCloudWatchClientBuilder cloudwatchBuilder = ServicesRequests.getCloudWatchBuilder(credentials);

							// With no block device mappings, volumeDetails stays empty and no
							// table markers are emitted at all.
							if (!blockDeviceMappingList.isEmpty())
								volumeDetails = getTotalVolumesData(blockDeviceMappingList, cloudwatchBuilder,
										ec2ClientBuilder, region);

						}
					}

					if (availability.equals("1")) { // instance down

						// When the option to stop alerts for deleted resources is on and the
						// instance is gone, terminated or shutting down, availability is reset to
						// "0". The stopped message is still recorded, so the error keys appear but
						// script_message does not.
						if(AWSUtil.checkIfAlertStoppedForDeletedResource(props) && (instanceDetails == null
								|| ("terminated".equalsIgnoreCase(instanceDetails.getState().getName()))
								|| ("shutting-down".equalsIgnoreCase(instanceDetails.getState().getName())))) {
							availability = "0";
						}
						setErrorMessage(FormatUtil.getString("am.amazon.ec2instance.stopped"));
						AMLog.debug("Amazon::EC2::[" + instanceResourceID + "]"
								+ "::callMain()::Instance is down::instance details=" + instanceDetails);
					} else {
						// CloudWatch instance metrics are fetched only for a running instance; for
						// a down instance, performanceValues stays empty.
						performanceValues = getPerformanceValuesOfInstance(credentials, instanceDetails,
								region, instanceId);

					}

					// Appended on every path that reaches here without an exception, including a
					// down instance.
					toReturn.append(AWSUtil.getMonitorErrorMessage(1, null)).append("\n");
				}
			} catch (Exception e) {

				AMLog.debug("AmazonMonitor::EC2::[" + instanceResourceID + "]"
						+ "::callMain()::Error occurred while traversing EC2 data collector.");
				// printing stack trace
				e.printStackTrace();
				// Any exception marks the monitor down with a generic collection-failed message;
				// lines already appended to toReturn are kept.
				availability = "1";
				setErrorMessage(FormatUtil.getString("am.aws.eks.dc.failed", new String[]{FormatUtil.getString("am.amazon.ec2.exception.message")}));

			} finally {
				AMConnectionPool.closeStatement(rsForOS);
			}

		} else {
			availability = "1";
			setErrorMessage(FormatUtil.getString("am.amazon.rds.authfailed.customdcmsg", new String[]{checkAuthProps.getProperty("error")}));
			AMLog.debug("AmazonMonitor::EC2::[" + props.getProperty("resourceid") + "]"
					+ "::callMain()::Check Authentication failed::"+checkAuthProps.getProperty("error"));
		}

		// Written on every path except the early return for error-marker instances.
		toReturn.append("script_availability").append("=").append(availability).append("\n");
		toReturn.append(performanceValues).append(volumeDetails);
		
		// Example: a stopped instance whose alerts are suppressed has availability "0" and one
		// recorded message, so only the two custom_dc_error lines are added. A down instance also
		// gets script_message.
		if(monitorCustomDCErrorMessage.length() > 0) {
			if (availability.equals("1"))
				toReturn.append("script_message").append("=").append(monitorCustomDCErrorMessage.toString()).append("\n");
			
			toReturn.append("custom_dc_error_code").append("=").append("error").append("\n"); //No I18N
			toReturn.append("custom_dc_error_message").append("=").append(monitorCustomDCErrorMessage.toString()).append("\n"); //No I18N
		}
		
		return toReturn.toString();
	}
	
	

	/**
	 * Returns "-" when the lookup yields null, when an exception occurs, or for any attribute
	 * other than DisableApiTermination. A result that lacks the attribute object gives "disabled".
	 */
	private String getInstanceAttribute(String instanceId, String region, AmazonEC2ClientBuilder ec2ClientBuilder,
			InstanceAttributeName attributeName, String instanceResourceID) {
		String toReturn = "-";
		try {
				DescribeInstanceAttributeResult instanceAttributeResult = EC2Requests.getInstanceAttribute(ec2ClientBuilder, region, instanceId, attributeName, instanceResourceID);
				if(instanceAttributeResult != null) {
					if(attributeName.equals(InstanceAttributeName.DisableApiTermination)) {
						String apiTermination = "disabled";
						if(instanceAttributeResult.getInstanceAttribute() != null) {
							// The SDK returns a Boolean here; a null value would fail on unboxing,
							// and the catch below would then leave the result as "-".
							boolean terminationProtection = instanceAttributeResult.getInstanceAttribute().getDisableApiTermination();
							apiTermination = terminationProtection ? "enabled" : apiTermination;
						}

						toReturn = apiTermination;
					}
				}
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::EC2::[" + instanceResourceID + "]"
                    + "::getInstanceAttribute()::InstanceID::"+instanceId+"::Exception occured while getting instance attribute::"+e.getMessage());
		}
		
		
		return toReturn;
	}	

	/**
	 * Turns an error-marker Instance into output lines: the monitor error line, then
	 * custom_dc_error_code and custom_dc_error_message. The result is an empty string when the key
	 * name or the client token is null, or when the key name matches none of the four marker
	 * names.
	 */
	private String checkServiceAPIExceptions(Instance instanceDetails, String instanceResourceID) {
	
		StringBuilder toReturn = new StringBuilder();
		String customDCErrorMsg = null;
		boolean isAccessDenied = false;
		try {
			// Both marker fields must be set; a real instance whose key pair name matches no
			// marker produces no output.
			if (instanceDetails.getKeyName() != null && instanceDetails.getClientToken() != null) {
				if ("AccessDeniedException".equals(instanceDetails.getKeyName())) {
					customDCErrorMsg = FormatUtil.getString("am.aws.eks.dc.failed", new String[]{FormatUtil.getString("am.amazon.ec2.access.denied.api")});
					isAccessDenied = true;
				}

				else if ("AmazonServiceException".equals(instanceDetails.getKeyName())) {
					// For a service exception, the client token's text is passed as the argument
					// of the connection-failed message.
					customDCErrorMsg = FormatUtil.getString("am.oraclecloud.connection.failed.msg", new String[]{instanceDetails.getClientToken()});
				}

				else if ("AmazonClientException".equals(instanceDetails.getKeyName())) {
					customDCErrorMsg = FormatUtil.getString("am.amazon.authfailed.proxymsg");
				}

				else if ("Exception".equals(instanceDetails.getKeyName())) {
					customDCErrorMsg = FormatUtil.getString("am.aws.eks.dc.failed", new String[]{FormatUtil.getString("am.amazon.ec2.exception.message")});
				}

				if (customDCErrorMsg != null) {
					toReturn.append(AWSUtil.getMonitorErrorMessage(1, customDCErrorMsg)).append("\n");
					// The prerequisites link is added only to custom_dc_error_message, after the
					// monitor error line has already been written with the plain text.
					if (isAccessDenied) {
						customDCErrorMsg = customDCErrorMsg + FormatUtil.getString("am.amazon.pre.requisites.link", new String[]{"ec2"});
					}
					toReturn.append("custom_dc_error_code").append("=").append("error").append("\n"); //No I18N
					toReturn.append("custom_dc_error_message").append("=").append(customDCErrorMsg).append("\n"); //No I18N
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::EC2::[" + instanceResourceID + "]"
                    + "::checkServiceAPIExceptions()::Exception occured::"+e.getMessage());
		}

		return toReturn.toString();
	}

	/**
	 * Emits metadata only when the described instance id matches the requested one, ignoring case;
	 * otherwise it returns an empty string. An exception partway through keeps the lines built so
	 * far and skips the OS metrics.
	 */
	private String getEC2InstanceMetaDataAndOSMetrics(Instance instanceDetails, String instanceId,
			AWSCredentials credentials, String region, String instanceResourceID) {

		String platform = null;
		StringBuilder toReturn = new StringBuilder();
		try {
			if (instanceId.equalsIgnoreCase(instanceDetails.getInstanceId())) {
				toReturn.append("InstanceId" + "=" + validateValue(instanceDetails.getInstanceId()))
						.append("\n");
				toReturn.append("InstanceType" + "=" + validateValue(instanceDetails.getInstanceType()))
						.append("\n");
				toReturn.append(
						"InstanceLaunchTime" + "=" + validateToString(instanceDetails.getLaunchTime()))
						.append("\n");
				// The state name goes through FormatUtil.getString, so it is written as a
				// localized text; a missing state is written through the same call as "-".
				toReturn.append("InstanceState" + "="
						+ FormatUtil.getString(validateValue(instanceDetails.getState() != null ? instanceDetails.getState().getName() : null)))
						.append("\n");
				toReturn.append("ImageId" + "=" + validateValue(instanceDetails.getImageId())).append("\n");
				toReturn.append(
						"AMILaunchIndex" + "=" + validateToString(instanceDetails.getAmiLaunchIndex()))
						.append("\n");
				toReturn.append(
						"PublicDNSName" + "=" + validateValue(instanceDetails.getPublicDnsName()))
						.append("\n");

				toReturn.append(
						"PrivateDNSName" + "=" + validateValue(instanceDetails.getPrivateDnsName()))
						.append("\n");

				toReturn.append(
						"PublicIPAddress" + "=" + validateValue(instanceDetails.getPublicIpAddress()))
						.append("\n");

				toReturn.append(
						"PrivateIPAddress" + "=" + validateValue(instanceDetails.getPrivateIpAddress()))
						.append("\n");
				toReturn.append("KeyPairName" + "=" + validateValue(instanceDetails.getKeyName())).append("\n");

				// When AWS reports no platform, the OS stored earlier for this resource id is used
				// instead, if there is one.
				platform = validateValue(instanceDetails.getPlatform());
				if ("-".equals(platform) && DBUtil.ec2InstanceOSMapping.containsKey(instanceResourceID)) {
					platform = DBUtil.ec2InstanceOSMapping.get(instanceResourceID);
				}
				toReturn.append("Platform" + "=" + (FormatUtil.getString(platform))).append("\n");

				toReturn.append(
						"AvailabilityZone" + "=" + validateValue(instanceDetails.getPlacement().getAvailabilityZone()))
						.append("\n");
				toReturn.append("Architecture" + "=" + validateValue(instanceDetails.getArchitecture())).append("\n");

				toReturn.append("RamDiskId" + "=" + validateValue(instanceDetails.getRamdiskId())).append("\n");
				toReturn.append("KernalId" + "=" + validateValue(instanceDetails.getKernelId())).append("\n");
				toReturn.append("RootDeviceType" + "=" + validateValue(instanceDetails.getRootDeviceType()))
						.append("\n");
				toReturn.append("RootDeviceName" + "=" + validateValue(instanceDetails.getRootDeviceName()))
						.append("\n");
				toReturn.append("MonitoringState" + "="
						+ FormatUtil.getString(validateValue(instanceDetails.getMonitoring() != null ? instanceDetails.getMonitoring().getState() : null)))
						.append("\n");
				toReturn.append("NameTag" + "=" + validateValue(EC2Requests.getInstanceName(instanceDetails))).append("\n");

				// Persists the chosen platform before the OS metrics are collected; the mapper
				// ignores "-" only when an entry already exists.
				ec2InstanceOSMapper(instanceResourceID, platform);

				// Only a platform equal to "windows" (ignoring case) takes the Windows path; "-"
				// and every other value use the Linux path.
				toReturn.append(getOSLevelMetricsOfEc2Instance(credentials, instanceDetails, region, instanceId,
						platform, instanceResourceID));
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::EC2::[" + instanceResourceID + "]"
                    + "::getEC2InstanceMetaDataAndOSMetrics()::Exception occured::"+e.getMessage());
		}

		return toReturn.toString();
	}

	/**
	 * Builds a table with fifteen header columns. Each row holds seven EC2 columns followed by
	 * eight performance columns from getPerformanceValuesOfVolume, and ends with a newline. An
	 * exception stops the loop, keeps the rows already appended, and still appends the end marker.
	 */
	private String getTotalVolumesData(List<InstanceBlockDeviceMapping> blockDeviceMappingList,
			AmazonCloudWatchClientBuilder cloudwatchBuilder, AmazonEC2ClientBuilder ec2ClientBuilder, String region) {

		StringBuilder volumeDetails = new StringBuilder();
		volumeDetails.append("<--table Volume Details starts-->\n");
		volumeDetails.append(
				"VolumeId" + "\t|" + "Size" + "\t|" + "SnapShotId" + "\t|" + "CreatedTime" + "\t|" + "Status" + "\t|"
						+ "AttachedTime" + "\t|" + "DeleteOnTermination" + "\t|"
						+ "VolumeIdleTime" + "\t|" + "VolumeQueueLength" + "\t|"
						+ "VolumeWriteLatency" + "\t|" + "VolumeReadLatency" + "\t|"
						+ "VolumeReadBandwidth" + "\t|" + "VolumeWriteBandwidth" + "\t|"
						+ "VolumeReadThroughput" + "\t|" + "VolumeWriteThroughput" + "\n");

		try {
			for (InstanceBlockDeviceMapping blockDevice : blockDeviceMappingList) {
				EbsInstanceBlockDevice ebs = blockDevice.getEbs();
				String volumeId = ebs.getVolumeId();
				String status = ebs.getStatus();
				// Date.toString formatting is written as is, so the attach and create times use
				// the JVM's default time zone.
				String attachedTime = ebs.getAttachTime().toString();
				String deleteOnTermination = ebs.getDeleteOnTermination().toString();

				List<Volume> volumeList = EC2Requests.getVolumeDetailsOfVolume(ec2ClientBuilder, region,
						volumeId);
				for (Volume volume : volumeList) {
					// Volume ids are compared ignoring case; on a match, the id is replaced by the
					// volume's own spelling, which the metric lookup then uses.
					if (volume.getVolumeId().toString().equalsIgnoreCase(volumeId)) {
						volumeId = volume.getVolumeId().toString();
						String size = volume.getSize().toString();
						String createdTime = volume.getCreateTime().toString();
						String snapShotId = volume.getSnapshotId().toString();
						volumeDetails.append(
								volumeId + "\t|" + size + "\t|" + snapShotId + "\t|" + createdTime + "\t|" + status + "\t|"
										+ attachedTime + "\t|" + deleteOnTermination + "\t|");
					}
					// The performance lookup is called once per returned volume, with the id as it
					// stands after the match check.
					String performanceValues = getPerformanceValuesOfVolume(cloudwatchBuilder, region, volumeId);
					if (performanceValues.isEmpty()) {
						// Eight "-" placeholders keep the row's column count equal to the header's
						// when no metrics came back.
						performanceValues = "-\t|-\t|-\t|-\t|-\t|-\t|-\t|-\n";
					}
					volumeDetails.append(performanceValues);
				}
			}

		} catch (AmazonServiceException e) {
			e.printStackTrace();
		} catch (AmazonClientException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Always appended, even after an exception, so the start and end markers stay paired.
		volumeDetails.append("<--table Volume Details ends-->\n");

		return volumeDetails.toString();
	}

	private String getOSLevelMetricsOfEc2Instance(AWSCredentials credentials, Instance instanceDetails, String region,
			String instanceId, String platform, String instanceResourceID) {

		StringBuilder osLevelMetrics = new StringBuilder();

		// Dispatches on the platform text; both branches return the Ec2OsMetrics flag plus, when
		// agent data exists, memory keys and the agent's volume lines.
		if ("windows".equalsIgnoreCase(platform)) {
			osLevelMetrics.append(
					getWindowsMemoryAndDisk(credentials, instanceDetails, region, instanceId, instanceResourceID));
		} else {
			osLevelMetrics
					.append(getLinuxMemoryAndDisk(credentials, instanceDetails, region, instanceId, instanceResourceID));
		}
		
		// The full metric text is logged only when the AMLog level equals 4.
		if(AMLog.getLogLevel() == 4)
			AMLog.info("AmazonMonitor::EC2 MD::getOSLevelMetricsOfEc2Instance(); InstanceId="+instanceId +";Region="+region +";Platform="+platform+";Metrics Collected="+osLevelMetrics.toString());

		return osLevelMetrics.toString();

	}

	/**
	 * Passing false to CloudWatchRequests selects the Windows metric names. A non-empty memory map
	 * is taken to mean the CloudWatch agent is reporting, and only then are volume metrics
	 * fetched.
	 */
	private StringBuilder getWindowsMemoryAndDisk(AWSCredentials credentials, Instance instanceDetails, String region,
			String instanceId, String instanceResourceID) {
		boolean isCloudwatchAgentEnabled = false;

		StringBuilder toReturn = new StringBuilder();
		StringBuilder cloudMetricsVolume = new StringBuilder();
		AmazonCloudWatchClientBuilder cloudwatchBuilder = null;
		Map<String, Double> cloudMetricsMemory = new HashMap<>();
		try {
			cloudwatchBuilder = ServicesRequests.getCloudWatchBuilder(credentials);
			cloudMetricsMemory = CloudWatchRequests.getCloudMetricsForMemory(cloudwatchBuilder, region,
					instanceId, instanceDetails, false);
			if (!cloudMetricsMemory.isEmpty()) {
				AMLog.info("AmazonMonitor::EC2 MD::Windows; Memory datapoints are available in cloudwatch for InstanceID="
						+ instanceId + ";Region=" + region + ";Metrics collected=" + cloudMetricsMemory);
				isCloudwatchAgentEnabled = true;
				cloudMetricsVolume = CloudWatchRequests.getCloudMetricsForVolume(cloudwatchBuilder, region,
						instanceId, instanceDetails, false);
			}

			if (isCloudwatchAgentEnabled) {
				// Metrics are collected by cloud-watch agent
				Double MemoryAvailable = -1.0;
				Double committedBytesInPercentage = -1.0;
				
				// Either value defaults to -1.0 when the agent did not report it. The MB figure is
				// divided by 1024 when written: 2048.0 becomes MemoryAvailable=2.0, and a missing
				// value becomes -9.765625E-4.
				MemoryAvailable = cloudMetricsMemory.containsKey("Memory Available MBytes") 
						? cloudMetricsMemory.get("Memory Available MBytes") : Double.valueOf(-1.0);
				committedBytesInPercentage = cloudMetricsMemory.containsKey("Memory % Committed Bytes In Use") 
						? cloudMetricsMemory.get("Memory % Committed Bytes In Use") : Double.valueOf(-1.0);
						//Available memory is collected in MB, convert it to GB.

				toReturn.append("MemoryAvailable=" + (MemoryAvailable/1024) + "\n");

				toReturn.append("WinCommittedBytesPercentage=" + committedBytesInPercentage + "\n");
				toReturn.append("Ec2InstanceOSType=windows\n");
				toReturn.append("Ec2OsMetrics=enabled\n");

				toReturn.append(cloudMetricsVolume.toString());

			} else {
				// Without agent memory datapoints, only Ec2OsMetrics=disabled is written, with no
				// memory or volume keys.
				toReturn.append("Ec2OsMetrics=disabled\n");
			}
		} catch (Exception e) {
			// On an exception, the method returns whatever was appended before it, which may be
			// nothing.
			AMLog.debug("AmazonMonitor::EC2::[" + instanceResourceID + "]"
					+ "::getWindowsMemoryAndDisk()::Windows; Exception[" + e.getMessage()
					+ "] thrown while collecting OS level metrics for InstanceID=" + instanceId
					+ " in Region=" + region);
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Passing true to CloudWatchRequests selects the Linux metric names; the rest follows the
	 * Windows variant, with different keys.
	 */
	private StringBuilder getLinuxMemoryAndDisk(AWSCredentials credentials, Instance instanceDetails, String region,
			String instanceId, String instanceResourceID) {
		boolean isCloudwatchAgentEnabled = false;

		StringBuilder toReturn = new StringBuilder();
		StringBuilder cloudMetricsVolume = new StringBuilder();
		AmazonCloudWatchClientBuilder cloudwatchBuilder = null;
		HashMap<String, Double> cloudMetricsMemory = new HashMap<String, Double>();
		try {
			cloudwatchBuilder = ServicesRequests.getCloudWatchBuilder(credentials);
			cloudMetricsMemory = CloudWatchRequests.getCloudMetricsForMemory(cloudwatchBuilder, region,
					instanceId, instanceDetails, true);
			if (!cloudMetricsMemory.isEmpty()) {
				AMLog.debug("AmazonMonitor::EC2::[" + instanceResourceID + "]"
						+ "::getLinuxMemoryAndDisk()::Linux; Memory datapoints are available in cloudwatch for InstanceID="
						+ instanceId + " in Region=" + region);
				isCloudwatchAgentEnabled = true;
				cloudMetricsVolume = CloudWatchRequests.getCloudMetricsForVolume(cloudwatchBuilder, region,
						instanceId, instanceDetails, true);
			}

			if (isCloudwatchAgentEnabled) {
				// Metrics are collected by cloud-watch agent

				Double MemoryUsed = -1.0;

				Double MemoryTotal = -1.0;
				Double MemoryAvailable = -1.0;
				Double MemoryUtilization = -1.0;

				Double SwapUtil = -1.0;

				SwapUtil = cloudMetricsMemory.containsKey("swap_used_percent") ? cloudMetricsMemory.get("swap_used_percent") : Double.valueOf(-1.0);
						//Collected metrics Swap util is in percentage for all os.
				
				MemoryTotal = cloudMetricsMemory.containsKey("mem_total") ? cloudMetricsMemory.get("mem_total") : Double.valueOf(-1.0);

				MemoryUsed = cloudMetricsMemory.containsKey("mem_used") ? cloudMetricsMemory.get("mem_used") : Double.valueOf(-1.0);

				// Derived only when both inputs are positive. Example: mem_total 8000 and mem_used
				// 2000 give MemoryAvailable 6000.0 and MemoryUtilization 25.0; otherwise both stay
				// -1.0.
				if (MemoryTotal > 0.0 && MemoryUsed > 0.0) {
					MemoryAvailable = MemoryTotal - MemoryUsed;
					MemoryUtilization = (MemoryUsed * 100) / MemoryTotal;
				}

				// Values are written with Double.toString, so a missing value appears as -1.0
				// rather than "-".
				toReturn.append("SwapUtilization=" + SwapUtil + "\n");
				toReturn.append("MemoryAvailable=" + MemoryAvailable + "\n");
				toReturn.append("MemoryUsed=" + MemoryUsed + "\n");
				toReturn.append("MemoryUtilization=" + MemoryUtilization + "\n");
				toReturn.append("Ec2InstanceOSType=linux\n");
				toReturn.append("Ec2OsMetrics=enabled\n");

				toReturn.append(cloudMetricsVolume.toString());

			} else {
				
				toReturn.append("Ec2OsMetrics=disabled\n");
			}
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::EC2::[" + instanceResourceID + "]"
					+ "::getLinuxMemoryAndDisk()::Linux; Exception[" + e.getMessage()
					+ "] thrown while collecting OS level metrics for InstanceID=" + instanceId
					+ " in Region=" + region);
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Writes five CloudWatch instance metrics as key=value lines. If an exception occurs during
	 * the fetch, nothing is appended and an empty string is returned.
	 */
	private String getPerformanceValuesOfInstance(AWSCredentials credentials, Instance instanceDetails,
			String region, String instanceId) {
		StringBuilder performanceValues = new StringBuilder();
		try {

			AmazonCloudWatchClientBuilder cloudwatchBuilder = ServicesRequests.getCloudWatchBuilder(credentials);
			HashMap<String, Double> performanceMetrics = CloudWatchRequests.getAllInstanceMetrics(
					cloudwatchBuilder, region,
					instanceId);

			Double cpuUtilization = null;
			Double networkIn = null;
			Double networkOut = null;
			Double diskReadOps = null;
			Double diskWriteOps = null;
			// With a null or empty map, each value stays null, and string concatenation writes it
			// as the literal text null.
			if (performanceMetrics != null && !performanceMetrics.isEmpty()) {

				cpuUtilization = performanceMetrics.get("CPUUtilization");
				networkIn = performanceMetrics.get("NetworkIn");
				networkOut = performanceMetrics.get("NetworkOut");
				diskReadOps = performanceMetrics.get("DiskReadOps");  // No I18N
				diskWriteOps = performanceMetrics.get("DiskWriteOps");  // No I18N
			}
			performanceValues.append("CPUUtilization" + "=" + cpuUtilization).append("\n");
			performanceValues.append("NetworkIn" + "=" + networkIn).append("\n");
			performanceValues.append("NetworkOut" + "=" + networkOut).append("\n");
			performanceValues.append("DiskReadOps" + "=" + diskReadOps).append("\n");  // No I18N
			performanceValues.append("DiskWriteOps" + "=" + diskWriteOps).append("\n");  // No I18N

		} catch (AmazonServiceException e) {
			e.printStackTrace();
		} catch (AmazonClientException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return performanceValues.toString();
	}

	/**
	 * Returns the eight performance columns for one volume, separated by "\t|" and ending in a
	 * newline, or an empty string on any exception. A missing metric map other than VolumeIdleTime
	 * also throws here and yields the empty string.
	 */
	private String getPerformanceValuesOfVolume(AmazonCloudWatchClientBuilder cloudwatchBuilder, String region,
			String volumeId) {

		StringBuilder performanceValues = new StringBuilder();

		try {

			HashMap<String, HashMap<Date, Double>> performanceMetrics = CloudWatchRequests.getAllVolumeMetrics(cloudwatchBuilder,
					region, volumeId);

			// If the map has no "VolumeIdleTime" entry, this throws. The exception is caught and
			// the method returns an empty string; the caller then writes "-" columns and the
			// row's newline.
			Set<Date> dateStamp = performanceMetrics.get("VolumeIdleTime").keySet();
			List<Date> timeStamp = new ArrayList<>();
			timeStamp.addAll(dateStamp);
			// Sorting the timestamps in ascending order makes the loop below end on the latest
			// timestamp, so only that datapoint's values survive.
			Collections.sort(timeStamp);

			Double volumeIdleTime = null;
			Double volumeQueueLength = null;
			Double volumeWriteLatency = null;
			Double volumeReadLatency = null;
			Double volumeReadBandwidth = null;
			Double volumeWriteBandwidth = null;
			Double volumeWriteThroughput = null;
			Double volumeReadThroughput = null;
			for (Date date : timeStamp) {
				// Example: a VolumeIdleTime of 150 gives 150*100/300 = 50.0. A missing datapoint
				// becomes -1.0, then -0.333…, truncated to -0.33, which is printed as "-".
				volumeIdleTime = truncate(validateValue(performanceMetrics.get("VolumeIdleTime").get(date))*100/300);
				volumeQueueLength = truncate(validateValue(performanceMetrics.get("VolumeQueueLength").get(date)));
				volumeWriteLatency = truncate(validateValue(performanceMetrics.get("VolumeTotalWriteTime").get(date))*1000);
				volumeReadLatency = truncate(validateValue(performanceMetrics.get("VolumeTotalReadTime").get(date))*1000);
				// Byte and operation counts are divided by 300 and latencies are multiplied by
				// 1000. For instance, 1000 read bytes give 3.333…, truncated to 3.33.
				volumeReadBandwidth = truncate(validateValue(performanceMetrics.get("VolumeReadBytes").get(date))/300);
				volumeWriteBandwidth = truncate(validateValue(performanceMetrics.get("VolumeWriteBytes").get(date))/300);
				volumeReadThroughput = truncate(validateValue(performanceMetrics.get("VolumeReadOps").get(date))/300);
				volumeWriteThroughput = truncate(validateValue(performanceMetrics.get("VolumeWriteOps").get(date))/300);
			}
			// If the timestamp set is empty, every value stays null and each column prints "-".
			performanceValues.append(validateToString(volumeIdleTime) + "\t|");
			performanceValues.append(validateToString(volumeQueueLength) + "\t|");
			performanceValues.append(validateToString(volumeWriteLatency) + "\t|");
			performanceValues.append(validateToString(volumeReadLatency) + "\t|"); 
			performanceValues.append(validateToString(volumeReadBandwidth) + "\t|"); 
			performanceValues.append(validateToString(volumeWriteBandwidth) + "\t|");
			performanceValues.append(validateToString(volumeReadThroughput) + "\t|");
			performanceValues.append(validateToString(volumeWriteThroughput) + "\n");

		} catch (AmazonServiceException e) {
			e.printStackTrace();
		} catch (AmazonClientException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return performanceValues.toString();
	}

	// ################ Validation Functions ###############################
	private static String checkAvailability(Instance instanceDetails) {
		
		// Returns "1" (down) for a null instance and for any state name other than "running",
		// ignoring case; for example, "stopped" gives "1".
		if( instanceDetails == null) {
			return "1"; //marking as instance down
		}
		
		String instanceState = instanceDetails.getState() != null ? instanceDetails.getState().getName() : null;
		if (!"running".equalsIgnoreCase(instanceState)) {
			return "1";
		}
		return "0";
	}

	/**
	 * Uses -1.0 as the marker for a missing datapoint; validateToString later prints negative
	 * values as "-".
	 */
	private static Double validateValue(Double value) {
		if (value == null)
			return -1.0;
		else
			return value;
	}

	/**
	 * Maps null, an empty string, a negative Double, or -0.0 to "-". Double.equals compares bit
	 * patterns, so -0.0 is caught while 0.0 prints as "0.0".
	 */
	private static String validateToString(Object value) {
		if (value == null)
			return "-";
		else if (value.toString().equalsIgnoreCase(""))
			return "-";
		else if(value.getClass().getName().equalsIgnoreCase("java.lang.Double") && ((Double)value < 0.0 || value.equals(-0.0d)))
			return "-";
		else
			return value.toString();

	}

	/**
	 * Returns "-" for null or whitespace-only text; any other value is returned untrimmed.
	 */
	private String validateValue(String value) {
		if (value == null || "".equals(value.trim()))
			return "-";
		else
			return value;
	}

	// ################ Validation Functions Ends ###########################

	// ############# EC2 Instance OS Column mapper ####################
	private void ec2InstanceOSMapper(String resourceID, String osname) {
		// Keeps the database table and the static cache in step. With no cached entry, a row is
		// inserted with the name as passed, even "-". With a cached entry, the row is updated only
		// when the name differs and is neither "-" nor "NA".
		try {
			// The resource id is normalized by AMSecurityUtil.parseLongtoStr before it is used as
			// the map key and placed into the SQL text.
			resourceID = AMSecurityUtil.parseLongtoStr(resourceID);
			if (DBUtil.ec2InstanceOSMapping.containsKey(resourceID)) {
				String storedOS = DBUtil.ec2InstanceOSMapping.get(resourceID).toString();
				if ("-".equals(osname)) {
					return;
				}
				if (!osname.equals(storedOS) && !osname.equalsIgnoreCase("NA")) { //No I18N
					// escapeQuotes doubles each single quote, so an OS name containing one stays
					// inside a single SQL string literal.
					String updateQuery = "update AM_Amazon_EC2InstanceOSMAPPING set InstanceOS='" + escapeQuotes(osname)  + "' where RESOURCEID=" + resourceID; //No I18N
					AMConnectionPool.executeUpdateStmt(updateQuery);
					// The cache is updated only after the statement runs; if it throws, the map
					// keeps its old value and the catch prints the error.
					DBUtil.ec2InstanceOSMapping.put(resourceID, osname);
				}
			} else {
				AMConnectionPool.executeUpdateStmt(
						"insert into AM_Amazon_EC2InstanceOSMAPPING values (" + resourceID + ",'" + escapeQuotes(osname) + "')"); //No I18N
				DBUtil.ec2InstanceOSMapping.put(resourceID, osname);
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	// Doubles single quotes so the value can be embedded in a SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// ############# EC2 Instance OS Column mapper ####################

	private double truncate(double value) { 
		// Cuts the value toward zero at two decimals: 3.456 becomes 3.45 and -3.456 becomes -3.45.
		if(value>0)
			return (Math.floor(value * 100) / 100);
		else
			return (Math.ceil(value * 100) / 100);
	}
	/**
	 * Several messages within a run, or across runs on the same object, are joined with "<br>" in
	 * the final error keys.
	 */
	private void setErrorMessage(String currentMessage) {
		monitorCustomDCErrorMessage.add(currentMessage);
	}
}

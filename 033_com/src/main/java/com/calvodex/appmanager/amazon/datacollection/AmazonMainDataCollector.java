/*
 * Runs one poll of an AWS account monitor. callMain authenticates, loads the monitor's settings
 * into fields, then calls one discovery step per AWS service in a fixed order and joins the text
 * each returns: key=value lines plus "<--childresource ...-->" and "<--table ...-->" blocks. A
 * selected service's step lists its resources across the account's regions, filters them by name,
 * and reconciles the child monitors stored in the database, unmanaging or deleting those gone from
 * AWS; for most services an unselected service's children are deleted. Fields carry settings and
 * collected messages between steps, so validateAndSetArguments runs first and
 * appendMonitorErrorAndCustomDCMessage last.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.costexplorer.AWSCostExplorerClientBuilder;
import com.amazonaws.services.costexplorer.model.AWSCostExplorerException;
import com.amazonaws.services.costexplorer.model.DateInterval;
import com.amazonaws.services.costexplorer.model.GetCostAndUsageRequest;
import com.amazonaws.services.costexplorer.model.GetCostAndUsageResult;
import com.amazonaws.services.costexplorer.model.GetCostForecastRequest;
import com.amazonaws.services.costexplorer.model.GetCostForecastResult;
import com.amazonaws.services.costexplorer.model.Group;
import com.amazonaws.services.costexplorer.model.GroupDefinition;
import com.amazonaws.services.costexplorer.model.MetricValue;
import com.amazonaws.services.costexplorer.model.ResultByTime;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.model.DescribeLimitsRequest;
import com.amazonaws.services.dynamodbv2.model.DescribeLimitsResult;
import com.amazonaws.services.dynamodbv2.model.GlobalSecondaryIndexDescription;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughputDescription;
import com.amazonaws.services.dynamodbv2.model.TableDescription;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.ec2.model.AmazonEC2Exception;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.Volume;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.amazonaws.services.elasticloadbalancingv2.model.LoadBalancer;
import com.amazonaws.services.lambda.model.FunctionConfiguration;
import com.amazonaws.services.lambda.model.GetFunctionResult;
import com.amazonaws.services.rds.AmazonRDSClientBuilder;
import com.amazonaws.services.rds.model.DBInstance;
import com.amazonaws.services.rds.model.DBInstanceNotFoundException;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.model.GetQueueAttributesRequest;
import com.amazonaws.services.sqs.model.GetQueueAttributesResult;
import com.amazonaws.services.sqs.model.QueueDoesNotExistException;
import com.calvodex.appmanager.amazon.comm.BeanstalkRequests;
import com.calvodex.appmanager.amazon.comm.DynamoDBRequests;
import com.calvodex.appmanager.amazon.comm.EC2Requests;
import com.calvodex.appmanager.amazon.comm.ECSRequests;
import com.calvodex.appmanager.amazon.comm.EKSRequests;
import com.calvodex.appmanager.amazon.comm.ELBRequests;
import com.calvodex.appmanager.amazon.comm.LambdaRequests;
import com.calvodex.appmanager.amazon.comm.RDSRequests;
import com.calvodex.appmanager.amazon.comm.SQSRequests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonResourcesConstants;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

/**
 * Implements both the custom data-collection entry point (callMain) and the discovery entry point
 * (discover). The instance fields below are per-poll state: settings copied from the monitor
 * properties, and joiners that gather messages while the discovery steps run.
 */
public class AmazonMainDataCollector implements CustomDCInf, DiscoveryInterface {

	/**
	 * Messages joined with "<br>", fed by setErrorMessage from the authentication, billing, S3 and
	 * exception paths. When non-empty, appendMonitorErrorAndCustomDCMessage writes it as
	 * custom_dc_error_message, and also as script_message if availability is "1".
	 */
	private StringJoiner monitorCustomDCErrorMessage = new StringJoiner("<br>");
	/**
	 * Holds only the EC2 created/deleted autoscaling alerts, each followed by "<br>". It is
	 * emitted only when the global flag am.awsEnableAutoscalingAlertEC2 is true.
	 */
	private StringBuilder monitorErrorMessage = new StringBuilder();
	/**
	 * The Beanstalk, ECS and EKS counts start at -1 and are written as they stand, so -1 means no
	 * listing was obtained or it was empty. A step sets its count to 0 only once the API returned
	 * at least one item, and the reconciliation methods may overwrite it with the stored-monitor
	 * count.
	 */
	private int numOfBeanstalkEnvironments = -1;
	private int numOfECSClusters = -1;
	private int numOfEKSClusters = -1;
	/**
	 * Overwritten from the "DeletedResourceAction" property. Only "Unmanage" or "Delete" (ignoring
	 * case) with advanced settings on turn on removal of vanished children. In
	 * unmanageOrDeleteResource, "Unmanage" unmanages and any other value deletes.
	 */
	private String deletedResourceAction = "Alert";
	private boolean advancedSettings = false;
	private boolean unmanageOrDeleteDeletedChild = false;
	/**
	 * Parsed from "DiscoverChild": any value above 0 turns on discoverChildMonitors. Each child
	 * row this class writes gets "true" in its Monitor VMS column only when the value is 2.
	 */
	int childDiscovery = -1;
	private boolean discoverChildMonitors = false;
	/**
	 * With advancedSettings on, stopDiscovery and servicesToStopDiscovery together suppress
	 * listing for the named services. servicesToStopDiscovery is one string matched with contains,
	 * so a service key is found as a substring of it.
	 */
	private boolean stopDiscovery = false;
	private String servicesToStopDiscovery = null;
	/**
	 * ".*" when advanced settings are off, otherwise the "NameFilterRegex" property as given. It
	 * is passed with servicesToFilter to AWSUtil.checkMonitorNameWithRegex to decide whether a
	 * resource becomes a child row.
	 */
	private String nameFilterRegex = null;
	/**
	 * Comma-joined EC2 identifiers for the autoscaling alerts. deletedInstances is filled by
	 * checkAndDeleteEC2TerminatedInstance or alertCreatedOrDeletedInstances; createdInstances is
	 * filled by discoverEC2Instances for instances launched since roughly the previous poll.
	 */
	private StringJoiner deletedInstances = new StringJoiner(",");
    private StringJoiner createdInstances = new StringJoiner(",");
    /**
     * From the global config "am.amazon.name.filter.services", or "EC2" when that is unset.
     */
    private String servicesToFilter = null;
	private boolean isInfoLogEnabled = false;
	/**
	 * Service keys whose request helpers reported restricted access; summarised as one message at
	 * the end of the poll.
	 */
	private StringJoiner accessDeniedServices = new StringJoiner(",");

	/**
	 * Discovery only runs the credential check and returns its result properties unchanged.
	 */
	@Override
	public Properties discover(Properties config) {
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	/**
	 * Top-level step. The result is every step's block in order, then the error keys, then
	 * script_availability as the final line. availability stays "0" unless authentication fails or
	 * an exception reaches the catch below.
	 */
	@Override
	public String callMain(Properties props) {

		StringBuilder toReturn = new StringBuilder();
		String availability = "0";
		int resourceID = -1;
		int pollInterval = -1;
		String awsServicesSelected = null;
		// Authentication runs first. On failure no argument parsing or AWS calls happen, and only
		// the error text from the check and availability "1" are returned.
		Properties checkAuthProps = CheckAuthentication(props);
		if ("passed".equals(checkAuthProps.getProperty("authentication"))) {
			try {
				String accessKey = props.getProperty("accessKey");
				String secretAccessKey = props.getProperty("Password");
				// A missing or non-numeric resourceid or pollintervalinmin throws
				// NumberFormatException here. That lands in the catch below and marks the monitor
				// unavailable, with resourceID possibly still -1 in the log.
				resourceID = Integer.parseInt(props.getProperty("resourceid"));
				pollInterval = Integer.parseInt(props.getProperty("pollintervalinmin"));
				awsServicesSelected = props.getProperty("AmazonServices");

				// Must precede every discovery call, because the steps read advancedSettings,
				// childDiscovery, nameFilterRegex and the other fields this sets.
				validateAndSetArguments(props, resourceID);
				
				// Only these null and negative checks are made. An invalid set reports
				// script_health=1 and the message, but availability stays "0".
				if (accessKey == null || secretAccessKey == null || resourceID < 0 || pollInterval < 0 || awsServicesSelected==null) {
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::callMain():: Invalid input monitor arguments.");
					toReturn.append("script_health").append("=").append("1").append("\n");
					toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs")).append("\n");
					setErrorMessage(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs"));
				}
				else {
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::callMain():: Authenticated and data collection is initiated::Chosen aws services="+awsServicesSelected);
					AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
					// The account id is stored before the regions are resolved, so it is kept even
					// when a later step throws.
					checkAndUpdateAccountId(credentials, props);
					
					// The same region array is passed to every listing step below.
					String regions[] = AWSUtil.getInstance().getAccountBasedRegions(props);
					
					// The steps append in this fixed order. Most catch their own failures, but the
					// Lambda and Beanstalk listings and the S3 step make calls outside any local
					// try. An exception there skips the remaining steps, reaches the catch below
					// and sets availability to "1", while output already appended is kept.
					toReturn.append(fetchAWSBillingStatistics(props, credentials, resourceID));
					toReturn.append(discoverLoadBalancers(awsServicesSelected, credentials, regions, resourceID));
					toReturn.append(discoverElasticBeanstalkEnvironments(awsServicesSelected, credentials, regions, resourceID));
					toReturn.append(discoverDynamoDBTables(props, resourceID, credentials, regions));
					toReturn.append(discoverEC2Instances(awsServicesSelected, credentials, regions, resourceID, pollInterval));
					toReturn.append(discoverECSClusters(awsServicesSelected, credentials, regions, resourceID));
					toReturn.append(discoverEKSClusters(awsServicesSelected, credentials, regions, resourceID));
					toReturn.append(discoverLambdaFunctions(awsServicesSelected, credentials, regions, resourceID));
					toReturn.append(discoverRDSInstances(awsServicesSelected, credentials, regions, resourceID));
					toReturn.append(discoverS3BucketsData(props, credentials));
					toReturn.append(discoverSNSTopics(props, resourceID, credentials, regions, pollInterval));
					toReturn.append(discoverSQSQueues(awsServicesSelected, props, credentials, regions, resourceID));
					
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::callMain():: Data collection is completed");
				}
			}
			catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::callMain():: Exception occurred in Amazon DC. Exp=" + e.getMessage());
				e.printStackTrace();
				setErrorMessage(FormatUtil.getString("am.aws.eks.dc.failed", new String[] {e.getMessage()}));
				availability = "1";
			}

		}
		else {
			AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::callMain():: Authentication failed.");	
			availability = "1";
			setErrorMessage(checkAuthProps.getProperty("error"));
		}
		// The error block must be built after all steps, since it reads the message joiners they
		// filled.
		toReturn.append(appendMonitorErrorAndCustomDCMessage(resourceID,availability));
		toReturn.append("script_availability").append("=").append(availability).append("\n");
		return  toReturn.toString();

	}

	/**
	 * Emits MTDServicesCosts, MTDTax and TotalExpenditure (-1 when unknown) and Forecast (null
	 * when unknown), followed by a per-service table. It does so only for an "AwsGlobal" account
	 * whose "AWSBilling" component is enabled; otherwise it returns an empty builder. An access
	 * denial from Cost Explorer on either call adds an information code and a message instead of
	 * failing the poll.
	 */
	private StringBuilder fetchAWSBillingStatistics(Properties props, AWSCredentials credentials, int resourceId) {
		StringBuilder toReturn = new StringBuilder();
		if("AwsGlobal".equals(props.getProperty("AccountType")) && AWSUtil.isDcComponentEnabled(props, "AWSBilling", resourceId)) {
			StringBuilder awsServicesAndCost = new StringBuilder();
			String forecastAmount=null;
			double totalCostByServices = -1;
			double totalTaxAccured = -1;
			double totalExpenditure = -1;
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = "", nextDate = "", monthStartDate = "", monthEndDate = "";
			// Cleared when Cost Explorer answers with error code AccessDeniedException. That stops
			// paging, skips the forecast and triggers the information message.
			boolean isBillingAPIsAccessible = true;
			
			awsServicesAndCost.append("<--table").append(" ").append("Month-to-Date Spend by Service").append(" starts-->").append("\n");
			awsServicesAndCost.append("AWSService").append("\t|").append("MTDCostByService").append("\n");
			
			try {
				currentDate = dateFormat.format(new Date());
				nextDate = AWSUtil.getNextDayDate(currentDate, "yyyy-MM-dd");
				// The year and month come from today's date, and "01" is appended.
				// On the first of a month this equals today, which is what makes
				// the equality test below hold.
				monthStartDate = (currentDate.substring(0, 8).concat("01"));
				// Cost Explorer treats the interval end as exclusive, so start = month start and
				// end = today covers the month up to yesterday. monthEndDate, the first day of
				// next month, likewise bounds the forecast to the rest of this month.
				monthEndDate = AWSUtil.getNextMonthStartDate();

				// On the first of a month no cost request is made, so all three totals stay -1 and
				// the table holds only its header.
				if(!currentDate.equals(monthStartDate)) {
					List<String> metrics = Collections.singletonList("UnblendedCost");

					GroupDefinition groupDefn = new GroupDefinition();
					groupDefn.setType("DIMENSION");
					groupDefn.setKey("SERVICE");

					List<GroupDefinition> groupDefinitionList = new ArrayList<>();
					groupDefinitionList.add(groupDefn);

					DateInterval dateInterval = new DateInterval();
					dateInterval.setStart(monthStartDate);
					dateInterval.setEnd(currentDate);

					String pageToken = null;

					List<ResultByTime> result = new ArrayList<>();

					// Pages are fetched until Cost Explorer returns no next-page token, and every
					// page's ResultByTime entries are gathered in result before any parsing. An
					// access-denied error ends the loop through the flag.
					do {
						try {
							GetCostAndUsageRequest getCostRequest = new GetCostAndUsageRequest();
							GetCostAndUsageResult getCostResult = new GetCostAndUsageResult();

							getCostRequest.setGranularity("MONTHLY");
							getCostRequest.setMetrics(metrics);
							getCostRequest.setGroupBy(groupDefinitionList);
							getCostRequest.setTimePeriod(dateInterval);

							if (pageToken != null) {
								getCostRequest.setNextPageToken(pageToken);
							}

							// A new client is built for each page, using the account's default
							// region from the properties.
							getCostResult = ((AWSCostExplorerClientBuilder)ServicesRequests.getCostExplorerBuilder(credentials).withRegion(AWSUtil.getDefaultRegion(props))).build().getCostAndUsage(getCostRequest);

							result.addAll(getCostResult.getResultsByTime());

							pageToken = getCostResult.getNextPageToken();
						}
						catch (AWSCostExplorerException ceexp) {
							ceexp.printStackTrace();
							AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: AccessDeniedException while accessing 'getCostAndUsage' API :: ResourceId ="+resourceId+";;Billing List="+result);
							// Only AccessDeniedException changes behaviour. Other Cost Explorer
							// errors are logged, and the loop condition is then evaluated with
							// pageToken unchanged.
							if("AccessDeniedException".equals(ceexp.getErrorCode())) {
								isBillingAPIsAccessible =false;
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while looping the output of getCostAndUsage API :: ResourceId ="+resourceId+";;Billing List="+result);
						}
					} while (pageToken != null && isBillingAPIsAccessible);

					// Groups of every ResultByTime are read, including entries added from later
					// pages.
					List<Group> groups = new ArrayList<>();
					for (ResultByTime resultByTime : result) {
						if (resultByTime.getGroups() != null) {
							groups.addAll(resultByTime.getGroups());
						}
					}

					// Each group is one service: its first key is the service name, and its
					// UnblendedCost amount is parsed to a double, keeping -1.0 when the metric is
					// absent, blank or unparseable. Example: groups EC2=12.5, S3=0.5 and Tax=1.3
					// give rows for EC2 and S3, MTDServicesCosts=13.0, MTDTax=1.3 and
					// TotalExpenditure=14.3.
					if (!groups.isEmpty()) {
						Iterator<Group> iterator = groups.iterator();
						
						while(iterator.hasNext()) {
							Double amount = -1.0;
							String key = null, tempValue = null;

							try {
								Group serviceGroup = iterator.next();
								key = serviceGroup.getKeys().get(0);
								
								Map<String, MetricValue> costMap = serviceGroup.getMetrics();
								
								if(costMap.containsKey("UnblendedCost")) {
									tempValue = costMap.get("UnblendedCost").getAmount();
									if(tempValue != null && !"".equals(tempValue)) {
				                        amount = Double.valueOf(tempValue);
				                    }
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while looping the services cost from getCostAndUsage result :: ResourceId ="+resourceId+";;Key="+key+";;TempValue="+tempValue);
							}
							// Groups without a service name are dropped from the table and the
							// totals. A Tax group with a known amount goes only to totalTaxAccured
							// and gets no table row; a Tax group without one falls through and is
							// listed with -1.
							if(key == null || "".equals(key)) {
								continue;
							}
							else if("Tax".equals(key) && amount != -1) {
								totalTaxAccured = amount;
								continue;
							}
							else {
								// Rows are written even when the amount is -1, but only known
								// amounts are summed.
								awsServicesAndCost.append(key).append("|").append(amount).append("\n");
								if(amount != -1) {
									// The -1 sentinel is turned into 0 before the first real
									// amount is added, so it is never subtracted from the sum.
									totalCostByServices = (totalCostByServices == -1) ? 0 : totalCostByServices;
									totalCostByServices = totalCostByServices + amount ;
								}
							}
							
						}
						// TotalExpenditure stays -1 when no service amount was known. Otherwise it
						// is the service sum, plus tax when tax is known.
						if(totalCostByServices!= -1) {
							totalExpenditure = totalTaxAccured==-1 ? totalCostByServices : (totalCostByServices + totalTaxAccured) ;
						}
					}	
				}	
			} 
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while fetching Month-to-Date Spend by Service list :: ResourceId ="+resourceId);
			}
			
			toReturn.append("MTDServicesCosts").append("=").append(totalCostByServices).append("\n");
			toReturn.append("MTDTax").append("=").append(totalTaxAccured).append("\n");
			toReturn.append("TotalExpenditure").append("=").append(totalExpenditure).append("\n");
			awsServicesAndCost.append("<--table").append(" ").append("Month-to-Date Spend by Service").append(" ends-->").append("\n");
			GetCostForecastRequest getForecastRequest = new GetCostForecastRequest();
			GetCostForecastResult getForecastResult = new GetCostForecastResult();

			try {
				// The forecast covers tomorrow up to next month's start. It is skipped on the last
				// day of the month, when tomorrow already equals monthEndDate, and after any
				// access denial; forecastAmount then stays null and "Forecast=null" is written.
				if(!nextDate.equals(monthEndDate) && isBillingAPIsAccessible) {
					DateInterval dateInterval = new DateInterval();
					dateInterval.setStart(nextDate);
					dateInterval.setEnd(monthEndDate);
					getForecastRequest.setGranularity("MONTHLY");
					getForecastRequest.setMetric("UNBLENDED_COST");
					getForecastRequest.setTimePeriod(dateInterval);
					getForecastResult = ((AWSCostExplorerClientBuilder)ServicesRequests.getCostExplorerBuilder(credentials).withRegion(AWSUtil.getDefaultRegion(props))).build().getCostForecast(getForecastRequest);
					forecastAmount = getForecastResult.getTotal().getAmount();
				}
			}
			catch (AWSCostExplorerException ceexp) {
				ceexp.printStackTrace();
				AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: AccessDeniedException while accessing 'getCostForecast' API :: ResourceId ="+resourceId+";;forecastAmount="+forecastAmount);
				if("AccessDeniedException".equals(ceexp.getErrorCode())) {
					isBillingAPIsAccessible =false;
				}

			}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while fetching current month forecast data :: ResourceId ="+resourceId+";;forecastAmount="+forecastAmount);
			}
			toReturn.append("Forecast").append("=").append(forecastAmount).append("\n");
			
			// This writes custom_dc_error_code=information. Because the message also goes into the
			// shared joiner, appendMonitorErrorAndCustomDCMessage later writes
			// custom_dc_error_code=error as well, so both codes appear in the output.
			if (!isBillingAPIsAccessible) {
				toReturn.append("custom_dc_error_code").append("=").append("information").append("\n");
				setErrorMessage(FormatUtil.getString("am.webclient.aws.billing.api.access"));
			}
			
			// The service table goes after the scalar keys; its end marker was already added
			// above.
			toReturn.append(awsServicesAndCost);
		}

		return toReturn;

	}

	/**
	 * Lists EC2 instances across regions as child rows, counts EBS volumes, records newly launched
	 * instances for the autoscaling alert, and then reconciles stored EC2 monitors. Rows are keyed
	 * by instance id or by name tag, as AppManagerUtil.getec2InstancePK() chooses. When EC2 is not
	 * selected, all EC2 child monitors are deleted instead.
	 */
	private StringBuilder discoverEC2Instances(String awsServicesSelected, AWSCredentials credentials, String[] regions, int resourceID, int pollInterval) {
		StringBuilder toReturn = new StringBuilder();
		// A substring test on the selected-services string.
		if (awsServicesSelected.contains("EC2")) {
			int numOfEc2Instances = 0;
			int numOfEc2Volumes=-1;
			List<String> previousList = new ArrayList<String>();
			List<Reservation> reservationsInstanceList = new ArrayList<Reservation>();
        	// Approximates the previous poll time as now minus the poll interval. With
        	// pollInterval 5 this is 5*60*1000 = 300000 ms ago, and an instance launched after
        	// that counts as created.
        	Date appxTimeOfLastPoll = new Date(System.currentTimeMillis() - (pollInterval * 60 * 1000));
        	boolean ec2AutoscalingAlertEnabled = DBUtil.getGlobalConfigValueasBoolean("am.awsEnableAutoscalingAlertEC2");
			toReturn.append("<--childresource").append(" ").append("EC2Instance").append(" starts-->").append("\n");
			toReturn.append("Resource Name").append("|").append("Display Name").append("|").append("@Argument-REGION").append("|").append("@Argument-INSTANCEID")
					.append("|").append("Monitor VMS").append("\n");

			try {
				AmazonEC2ClientBuilder ec2ClientBuilder = ServicesRequests.getEC2ClientBuilder(credentials);
				EC2Requests ec2Requests = new EC2Requests();
				
				if (canDiscoverMonitor("EC2")) {
					reservationsInstanceList = ec2Requests.getAllEC2InstancesAsync(credentials, regions, resourceID);
					
					if (ec2Requests.isAccessRestricted()) {
		    			setAccessDeniedForService("EC2");
					}
					
					if (ec2AutoscalingAlertEnabled) {
						// The previously polled instances are read here, before checkEC2MOList and
						// alertCreatedOrDeletedInstances run further down.
						previousList = AWSUtil.getPreviouslypolledInstances(resourceID);
					}
					
					if (!reservationsInstanceList.isEmpty()) {
						// Read once per poll. "instanceId" makes the instance id the resource
						// name; any other value makes the name tag from
						// EC2Requests.getInstanceName the resource name. The instance id stays in
						// the INSTANCEID argument either way.
						String currentPK = AppManagerUtil.getec2InstancePK();
						for (Reservation reservation : reservationsInstanceList) {
							try {
								List<Instance> instancesList = reservation.getInstances();
								for (Instance instance : instancesList) {
									String ZoneOfInstance = instance.getPlacement().getAvailabilityZone();
									// The region is the availability zone minus its last
									// character, e.g. zone "us-east-1a" gives "us-east-1".
									String regionOfInstance = ZoneOfInstance.substring(0, ZoneOfInstance.length() - 1);
									String displayInstanceName = EC2Requests.getInstanceName(instance);
									if(currentPK.equals("instanceId")) {
										if (ec2AutoscalingAlertEnabled) {
											Date launchTime = instance.getLaunchTime();
											// Created-instance tracking happens before the name
											// filter, so instances excluded by the regex are still
											// reported as created.
											if (launchTime.after(appxTimeOfLastPoll)) {
												createdInstances.add(instance.getInstanceId());
											}
										}
										// The regex is applied to the display name in both
										// branches, not to the resource name.
										if(AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, displayInstanceName, "EC2", servicesToFilter)) {
											numOfEc2Instances++;
											toReturn.append(instance.getInstanceId()).append("\t|").append(displayInstanceName).append("\t|").append(regionOfInstance)
											.append("\t|").append(instance.getInstanceId()).append("\t|").append(childDiscovery==2).append("\n");
										}
									}else {
										String instanceName=EC2Requests.getInstanceName(instance);
										if (ec2AutoscalingAlertEnabled) {
											Date launchTime = instance.getLaunchTime();
											if (launchTime.after(appxTimeOfLastPoll)) {
												createdInstances.add(instanceName);
											}
										}
										if (AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, displayInstanceName, "EC2", servicesToFilter)) {
											numOfEc2Instances++;
											toReturn.append(instanceName).append("\t|").append(displayInstanceName).append("\t|").append(regionOfInstance)
											.append("\t|").append(instance.getInstanceId()).append("\t|").append(childDiscovery==2).append("\n");
										}
									}
								}
							} catch (Exception e) {
								// A failure inside one reservation skips that reservation's
								// remaining instances but not the other reservations.
								e.printStackTrace();
							}
						}
						AMLog.info("AmazonMonitor::AWS::[" + resourceID + "]::discoverEC2Instances():: List of ec2Instances are " + reservationsInstanceList.toString());
					}
					// Volumes are listed through the client builder. The count stays -1 when none
					// are found or when EC2 discovery is not allowed.
					List<Volume> volumesList = EC2Requests.getAllVolumes(ec2ClientBuilder, regions);
					if (!volumesList.isEmpty()) {
						numOfEc2Volumes = volumesList.size();
						AMLog.info("AmazonMonitor::AWS::[" + resourceID + "]::discoverEC2Instances():: List of volumes are " + volumesList.toString());
					}
				}
				// Reconciliation runs even when canDiscoverMonitor is false. The list is then
				// empty, so every stored EC2 monitor is treated as unmatched.
				checkEC2MOList(ec2ClientBuilder, reservationsInstanceList, resourceID);
				if (ec2AutoscalingAlertEnabled) {
					alertCreatedOrDeletedInstances(ec2ClientBuilder, previousList, resourceID);
				}		
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverEC2Instances():: Exception occurred in EC2 discovery::ErrMsg=" + e.getMessage());
			}
			toReturn.append("<--childresource").append(" ").append("EC2Instance").append(" ends-->").append("\n");
		    // Zero instances is reported as -1, so this key never shows 0.
		    toReturn.append("NumOfEc2Instances").append("=").append((numOfEc2Instances > 0) ? numOfEc2Instances : -1).append("\n");
			toReturn.append("NumOfEBSVolumes").append("=").append(numOfEc2Volumes).append("\n");
		}
		else {
			deleteMonitorsOfServiceNotSelected(resourceID, "EC2Instance");
		}
		
		return toReturn;
	}

	/**
	 * Lists RDS instances across regions. Each row uses the DB instance identifier as resource
	 * name and INSTANCEID argument, with the region parsed from its ARN. NumOfRDSInstances is -1
	 * when the listing is empty or skipped; otherwise it is the number of rows that passed the
	 * name filter, which can be 0.
	 */
	private StringBuilder discoverRDSInstances(String awsServicesSelected, AWSCredentials credentials, String[] regions, int resourceId) {
		StringBuilder toReturn = new StringBuilder();
		if (awsServicesSelected.contains("RDS")) {
			toReturn.append("<--childresource").append(" ").append("RDSInstance").append(" starts-->").append("\n");
			toReturn.append("Resource Name").append("|").append("@Argument-REGION").append("|").append("@Argument-INSTANCEID").append("|")
			.append("Monitor VMS").append("\n");
			int numOfRDSInstances=-1;
			try {
				AmazonRDSClientBuilder rdsClientBuilder = ServicesRequests.getRDSClientBuilder(credentials);
				List<DBInstance> rdsInstancesList = new ArrayList<DBInstance>();
				if (canDiscoverMonitor("RDS")) {
					RDSRequests rdsRequests = new RDSRequests();
					rdsInstancesList = rdsRequests.getAllRDSInstancesAsync(credentials, regions, resourceId);
					if (rdsRequests.isAccessRestricted()) {
		    			setAccessDeniedForService("RDS");
					}
					
					if (!rdsInstancesList.isEmpty()) {
						numOfRDSInstances=0;
						for(DBInstance dbInstance: rdsInstancesList) {
							String instanceID = dbInstance.getDBInstanceIdentifier();
							String regionOfInstance = AWSUtil.parseRegionCodeFromARN(dbInstance.getDBInstanceArn());
								if (AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, instanceID, "RDS", servicesToFilter)) {
									numOfRDSInstances++;
									toReturn.append(instanceID).append("\t|").append(regionOfInstance)
										.append("\t|").append(instanceID).append("\t|").append(childDiscovery == 2).append("\n");
								}
						}
						AMLog.info("AmazonMonitor::AWS::[" + resourceId + "]::discoverRDSInstances():: List of rdsInstances are " + rdsInstancesList.toString());
					}
				}    
				// Reconciliation runs with the empty list when discovery was not allowed.
				checkRDSMOList(rdsClientBuilder, rdsInstancesList, resourceId);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::AWS::[" + resourceId + "]::discoverRDSInstances():: Exception occurred in RDS discovery::ErrMsg=" + e.getMessage());
			}
			toReturn.append("<--childresource").append(" ").append("RDSInstance").append(" ends-->").append("\n");
			toReturn.append("NumOfRDSInstances" + "=" + numOfRDSInstances + "\n");
		}
		else {
			deleteMonitorsOfServiceNotSelected(resourceId, "RDSInstance");
		}
		return toReturn;
	}

	/**
	 * Delegates SNS collection to AmazonSNSDataCollection when SNS is selected and the
	 * "SNSMetrics" component is enabled. This step does not consult canDiscoverMonitor, so it runs
	 * without child discovery. It is skipped only when advanced settings and stop discovery are on
	 * and the stop list contains "SNS".
	 */
	private StringBuilder discoverSNSTopics(Properties props, int resourceId, AWSCredentials credentials, String[] regions, int pollInterval) {
		StringBuilder toReturn = new StringBuilder();
		if (props.getProperty("AmazonServices").contains("SNS")) {
			if(!advancedSettings || !stopDiscovery || !servicesToStopDiscovery.contains("SNS")) {
				if (AWSUtil.isDcComponentEnabled(props, "SNSMetrics", resourceId)) {
					AmazonSNSDataCollection snsDc = new AmazonSNSDataCollection();
					toReturn.append(
							snsDc.collectSNSData(credentials, resourceId, pollInterval, regions, nameFilterRegex, servicesToFilter));
					// numberOfSNSTopics is read as a field after collectSNSData has filled it.
					toReturn.append("NumberOfSNSTopics" + "=").append(snsDc.numberOfSNSTopics).append("\n");
					
					if (snsDc.isAccessDeniedAPI()) {
		    			setAccessDeniedForService("SNS");
					}
				}
			}
		}
		else {
			// With SNS not selected, empty topic-wise and region-wise tables (header rows only)
			// are still written, and no SNS child monitors are removed here.
			toReturn.append("<--table Topic wise metrics starts-->\n").append(
					"TopicARN\t|TopicName\t|TopicRegion\t|MsgPublishedPerTopic\t|NotificationsDeliveredPerTopic\t|NotificationsFailedPerTopic\t|PublishSizePerTopic\t|SubscriptionCount\n")
					.append("<--table Topic wise metrics ends-->\n");
			toReturn.append("<--table Region wise metrics starts-->\n").append(
					"Region\t|NumOfTopicsPerRegion\t|MsgPublishedPerRegion\t|NotificationsDeliveredPerRegion\t|NotificationsFailedPerRegion\t|PublishSizePerRegion\t|SMSMonthToDateUSDPerRegion\n")
					.append("<--table Region wise metrics ends-->\n");
		}
		return toReturn;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		return AWSUtil.getInstance().CheckAuthentication(props);
	}
	
	/**
	 * Copies the "AwsAccountId" property into the monitor's args table, but only when the property
	 * is non-empty and the stored column is null or empty, so the first stored account id is kept.
	 * Failures are printed and ignored, and collection continues.
	 */
	private void checkAndUpdateAccountId(AWSCredentials credentials, Properties props) {
		try {
			String awsUniqueAccountId = props.getProperty("AwsAccountId");
			if (awsUniqueAccountId != null && !"".equals(awsUniqueAccountId)) {
				String resourceID = props.getProperty("resourceid");
				String currentUpdatedAccountID = ConfMonitorUtil.getInstance().getArgColumnValue("Amazon", "AwsAccountId", Integer.parseInt(resourceID));
				if (currentUpdatedAccountID == null || "".equals(currentUpdatedAccountID)) {
					String argsTable = NewMonitorUtil.getArgsTableName("Amazon");
					if (argsTable != null) {
						// The column name goes through DBQueryUtil.escapeDBColumn, and both values
						// are bound as parameters.
						String updateQuery = "UPDATE " + argsTable + " SET " + DBQueryUtil.escapeDBColumn("AwsAccountId") + "=? where resourceid=?"; 
						PreparedStatement ps = null;
						try {
							ps = AMConnectionPool.getPreparedStatement(updateQuery);
							ps.setString(1, awsUniqueAccountId);
							ps.setLong(2, Long.parseLong(resourceID));
							AMConnectionPool.executeUpdateStmt(ps);
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
						finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives resource ids of stored EC2 monitors that matched nothing in the current listing.
	 * For each one it reads REGION and INSTANCEID from the EC2 args table and asks AWS about the
	 * instance. A terminated or shutting-down instance is only added to deletedInstances for the
	 * alert. An instance AWS no longer returns (null details, or InvalidInstanceID.NotFound) is
	 * both alerted and queued for unmanage or delete.
	 */
	private void checkAndDeleteEC2TerminatedInstance(AmazonEC2ClientBuilder ec2ClientBuilder, List<String> terminatedEC2Instances, int resourceID) {

		// Does nothing unless advanced settings enable Unmanage or Delete and the list is
		// non-empty.
		if(advancedSettings && unmanageOrDeleteDeletedChild && terminatedEC2Instances!=null && !terminatedEC2Instances.isEmpty()) {
			AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkAndDeleteEC2TerminatedInstance():: terminatedEC2Instances list="+terminatedEC2Instances.toString());
			try {
				if(Constants.getTypeId("EC2Instance")!=null) {
					ArrayList<String> terminatedInstanceToBeRemoved= new ArrayList<String>();
					int typeId = Integer.parseInt(Constants.getTypeId("EC2Instance"));
					Iterator<String> terminatedInstance = (terminatedEC2Instances.iterator());
					while(terminatedInstance.hasNext()) {
						String resourceId=null, region=null, instanceId=null;
						ResultSet rset = null;
						PreparedStatement preparedStatement = null;
						try {
							resourceId = terminatedInstance.next();
							// The table name is built from the EC2 type id; the resource id is
							// bound as a parameter.
							String regionQuery ="SELECT * FROM "+"AM_ARGS_"+typeId+" WHERE RESOURCEID=?";
							preparedStatement= AMConnectionPool.getPreparedStatement(regionQuery);
							preparedStatement.setLong(1, Long.parseLong(resourceId));
							rset=preparedStatement.executeQuery();
							// With no args row, region and instanceId stay null and are passed to
							// the lookup as they are.
							if (rset.next()) {
								region=rset.getString("REGION");
								instanceId = rset.getString("INSTANCEID");
							}
							try {
								Instance instanceDetails = EC2Requests.getInstanceDetailsOfInstance(ec2ClientBuilder, region, instanceId, resourceId);
								if(instanceDetails != null && instanceDetails.getState() != null) {
									if ("Terminated".equalsIgnoreCase(instanceDetails.getState().getName()) || "Shutting-down".equalsIgnoreCase(instanceDetails.getState().getName())) {
										deletedInstances.add(instanceId);
									}
								} else {
									deletedInstances.add(instanceId);
									terminatedInstanceToBeRemoved.add(resourceId);
								}
							} catch(AmazonEC2Exception exc) {
								exc.printStackTrace();
								AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkAndDeleteEC2TerminatedInstance():: Exception occurred :: ErrorCode="+exc.getErrorMessage()+";InstanceId="+instanceId+";Region="+region+";ResourceId="+resourceId);
								if("InvalidInstanceID.NotFound".equalsIgnoreCase(exc.getErrorCode())) {
									deletedInstances.add(instanceId);
									terminatedInstanceToBeRemoved.add(resourceId);
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						finally {
							// Each iteration closes its own result set and statement, so none stay
							// open across instances.
							AMConnectionPool.closeResultSetandPrepStmt(rset, preparedStatement);
						}
					}
					if(!terminatedInstanceToBeRemoved.isEmpty()) {
						AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkAndDeleteEC2TerminatedInstance():: list of terminated ec2 instances to be deleted::"+terminatedInstanceToBeRemoved.toString());  
						// Removal happens once for the whole batch, after every instance was
						// checked.
						unmanageOrDeleteResource(resourceID, terminatedInstanceToBeRemoved, "EC2Instance");
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks the stored EC2 child monitors and matches each one's RESOURCENAME against the live
	 * listing, by instance id or by name tag, whichever is the configured key. With merge enabled,
	 * a name tag now on a different running instance makes the args row point to that instance's
	 * id and region, and an unmanaged monitor is managed again. Unmatched monitors go to
	 * checkAndDeleteEC2TerminatedInstance. The method runs only when merging or removal is
	 * enabled.
	 */
	private void checkEC2MOList(AmazonEC2ClientBuilder ec2ClientBuilder, List<Reservation> reservationsInstanceList, int resourceID) {
		ResultSet rs = null;
		PreparedStatement prdStmt = null;
		List<String> terminatedEC2Instances = new ArrayList<String>();
		Statement toUpdate = null;
		try{
			String  currentPK= AppManagerUtil.getec2InstancePK();
			boolean isMergeEnabled = AppManagerUtil.isMergeInstanceEnabled();
			if((!isMergeEnabled) && (!unmanageOrDeleteDeletedChild))
				return;
			// A separate statement collects the merge UPDATEs as one batch, executed after the
			// scan.
			toUpdate=AMConnectionPool.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			String typeId=	DBUtil.getBaseId("EC2Instance");
			// The flag passed is true only for the Unmanage action with merging off; the query
			// itself is built by AWSUtil.
			rs = AWSUtil.getResultSetForQuery(prdStmt, "EC2Instance", (("Unmanage".equalsIgnoreCase(deletedResourceAction)) && (!isMergeEnabled)), resourceID);
			while(rs.next()) {
				String instanceId = rs.getString("RESOURCENAME");  // Display name or Instance id based on settings
				String resourceId = rs.getString("RESOURCEID");
				boolean ec2InstancePresent = false;
				try {
					// The label lets a match leave both the reservation loop and the instance loop
					// at once.
					exit:
					for (Reservation reservation : AWSUtil.nullSafe(reservationsInstanceList)) {
						List<Instance> instancesList = reservation.getInstances();
						for (Instance instance : instancesList) {
							if(currentPK.equals("instanceId")) {
								if (instance.getInstanceId().equalsIgnoreCase(instanceId)) {
									ec2InstancePresent = true;
									break exit;
								}
							} else if (currentPK.equals("nameTag")) {
								if (EC2Requests.getInstanceName(instance).equalsIgnoreCase(instanceId)) {
									ec2InstancePresent = true;
									// Example: a monitor named "web" whose stored INSTANCEID
									// differs from that of the running instance now tagged "web"
									// gets INSTANCEID and REGION updated to that instance. The
									// monitor counts as present as soon as the name matches, even
									// when that instance is terminated.
									if(isMergeEnabled && !AppManagerUtil.getInstanceId(typeId,resourceId).equals(instance.getInstanceId())) {
										try {
												String ZoneOfInstance = instance.getPlacement().getAvailabilityZone();
												String regionOfInstance = ZoneOfInstance.substring(0, ZoneOfInstance.length() - 1);
												String instanceState = instance.getState().getName().toString();
												String updateQuery = "" ;
												// Terminated and shutting-down instances are skipped and the search goes on
												if (null != instanceState && !"Terminated".equalsIgnoreCase(instanceState) && !"Shutting-down".equalsIgnoreCase(instanceState)) 
												{
												updateQuery="update AM_ARGS_"+typeId+" set INSTANCEID='"+instance.getInstanceId()+"'"+" where "+"RESOURCEID="+resourceId+" and REGION='"+regionOfInstance+"'";
												if(AppManagerUtil.isPGSQL())
													updateQuery="update AM_ARGS_"+typeId+" set \"INSTANCEID\"='"+instance.getInstanceId()+"'"+" where "+"RESOURCEID="+resourceId+" and \"REGION\"='"+regionOfInstance+"'";
												toUpdate.addBatch(updateQuery);
												AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkEC2MOList():: Merge instance's updateQuery for running instance ::"+updateQuery);
													if(DBUtil.isUnManaged(resourceId)) {
														DataCollectionControllerUtil.updateManageMonitors(null, resourceId);			
													}
												// Only a running match, one neither terminated nor
												// shutting down, ends the search. For the others the
												// loop goes on to later instances with the same name
												// tag.
												break exit;
												}
										  }catch (Exception e) {
											  	e.printStackTrace();
										  }
									  }
								}
							}
						}
					}
				}catch (Exception e) {
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkEC2MOList():: Exception occurred while iterating the current list of Ec2 instances. InstanceId="+instanceId+"::ResourceId::"+ resourceId);
					e.printStackTrace();
				}
				// Unmatched monitors are gathered by resource id for the terminated-instance
				// check.
				if (!ec2InstancePresent) {
					terminatedEC2Instances.add(resourceId);
				}
			}
			try {
				// The batch runs once, after all rows are scanned. Its failure is printed and does
				// not stop the terminated-instance check.
				toUpdate.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(toUpdate != null){
					try {
						toUpdate.clearBatch();
						toUpdate.close();
					} catch (Exception e2) {
					}
				}
			}
			// Runs after the merge updates; monitors whose args row was updated were matched, so
			// they are not in the unmatched list.
			checkAndDeleteEC2TerminatedInstance(ec2ClientBuilder, terminatedEC2Instances, resourceID);
		} 
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkEC2MOList():: Exception occurred while checking EC2 MO list.");
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prdStmt);
			if(toUpdate != null){
				try {
					toUpdate.close();
				} catch (Exception e2) {
				}
			}
		}  
	}

	/**
	 * Lists DynamoDB tables per region. Each table becomes a child row whose resource name is
	 * "<table>_<region>", e.g. "orders" in "us-east-1" becomes "orders_us-east-1", with allowEdit
	 * true. The account-limits table follows the count when listing ran, and stored tables missing
	 * from the listing are reconciled afterwards.
	 */
	private StringBuilder discoverDynamoDBTables(Properties props, int resourceID, AWSCredentials credentials, String[] regions) {
		StringBuilder toReturn = new StringBuilder();
		if(props.getProperty("AmazonServices").contains("DYNAMODB")){
			StringBuilder accountMetrics = new StringBuilder();
			int numOfDynamoDBTables = 0;
			Map<String, List<String>> dynamoDBTableMap = new HashMap<>();
			toReturn.append("<--childresource").append(" ").append("DynamoDB").append(" starts-->").append("\n");
			toReturn.append("Resource Name").append("|").append("Display Name").append("|").append("@Argument-REGION").append("|")
			.append("@Argument-TABLENAME").append("|").append("@Argument-allowEdit").append("|").append("Monitor VMS").append("\n");

			try {
				AmazonDynamoDBClientBuilder ddbClientBuilder = ServicesRequests.getDDBClientBuilder(credentials);
				if (canDiscoverMonitor("DYNAMODB")) {
					// The DCComponents entry is a nested Properties object. It is handed to
					// getDynamoDBAccountLimits to decide whether limits are collected.
					Properties dcComponents = (Properties) props.get("DCComponents");
					// Both a client builder and at least one region are required. Otherwise only a
					// log line is written and the child table stays empty.
					if (ddbClientBuilder != null && regions.length > 0) {
						DynamoDBRequests dynamoDBRequests = new DynamoDBRequests();
						dynamoDBTableMap = dynamoDBRequests.getAllDynamoDBTablesAsync(credentials, regions, resourceID);
						if (dynamoDBRequests.isAccessRestricted()) {
			    			setAccessDeniedForService("DYNAMODB");
						}
						if (dynamoDBTableMap != null && !dynamoDBTableMap.isEmpty()) {
							for (Map.Entry<String, List<String>> entry : dynamoDBTableMap.entrySet()) {
								try {
									String regionOfTable = entry.getKey();
									List<String> list = entry.getValue();
									// Entries with a null region or a null table list are skipped
									// instead of failing the loop.
									if (regionOfTable != null && list != null) {
										for (String tableName : list) {
											if(AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, tableName, "DYNAMODB", servicesToFilter)) {
												numOfDynamoDBTables++;
												toReturn.append(tableName).append("_").append(regionOfTable).append("\t|" + tableName + "\t|").append(regionOfTable)
														.append("\t|" + tableName + "\t|" + true + "\t|" + (childDiscovery == 2) + "\n");
											}
										}
									}
								} catch (Exception e) {
									AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::getAllDynamoDBTables():: Exception in region wise tables");
									e.printStackTrace();
								}
							}
							AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::getAllDynamoDBTables():: DynamoDB data collection is completed");
						}
						// Limits are gathered even when no tables were found. The provisioned map
						// is then null, so those columns stay -1.
						accountMetrics.append(getDynamoDBAccountLimits(resourceID, ddbClientBuilder, dynamoDBTableMap, regions, dcComponents ));
						if (AMLog.getLogLevel() == 4) {
							AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::getAllDynamoDBTables():: List of DynamoDB tables are " + dynamoDBTableMap.toString());
						}
					}
					else {
						AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::getAllDynamoDBTables():: Invalid input params::Regions=" + regions);
					}
				}
				// Reconciliation uses the map from the listing, or an empty map when discovery was
				// not allowed.
				checkDynamoDBMOList(ddbClientBuilder, dynamoDBTableMap, resourceID);
			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::getAllDynamoDBTables():: Exception occurred=" + e.getMessage() +  "::toReturn=" +toReturn.toString());
				e.printStackTrace();
			}
			toReturn.append("<--childresource").append(" ").append("DynamoDB").append(" ").append("ends-->").append("\n");
			// Unlike EC2, zero tables is written as 0.
			toReturn.append("NumOfDdbTables"+"="+numOfDynamoDBTables+"\n");
			toReturn.append(accountMetrics);
		}
		else {
			deleteMonitorsOfServiceNotSelected(resourceID, "DynamoDB");
		}
		return toReturn;
	}

	/**
	 * Writes one "DynamoDB Account Limits" row per region. Each row holds the account and
	 * per-table capacity limits from DescribeLimits and the region's provisioned totals; any value
	 * that could not be read stays -1. Collection is skipped only when dcComponents is present and
	 * its DynamoDBAccountLimitsDcc entry is false, so a null dcComponents means limits are
	 * collected.
	 */
	private static StringBuilder getDynamoDBAccountLimits(int resourceID, AmazonDynamoDBClientBuilder ddbClientBuilder, Map<String, List<String>> dynamoDBTableMap, String[] regions, Properties dcComponents) {
		StringBuilder toReturn = new StringBuilder();
		if (dcComponents != null && !((Boolean) dcComponents.get("DynamoDBAccountLimitsDcc"))) {
			AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::getDynamoDBAccountLimits():: DataCollecion disabled for DynamoDB Account limits");
		}
		else {
			toReturn.append("<--table" + " " + "DynamoDB Account Limits" + " starts-->\n");
			toReturn.append("DdbRegion|DdbRegionName|RegionMaxReadCU|RegionMaxWriteCU|RegionProvisionedReadCU|RegionProvisionedWriteCU|TableReadMaximumLimit|TableWriteMaximumLimit\n");

			try {
				// Provisioned totals are computed once for all regions, before the per-region
				// loop.
				Map<String, HashMap<String, Integer>> currentProvisionedUnits = getDynamoDBCurrentProvisionedUnits(resourceID, ddbClientBuilder, dynamoDBTableMap);

				for(String region : regions) {
					long accountMaxReadCU = -1;
					long accountWriteCU = -1;
					long tableMaxReadCU = -1;
					long tableMaxWriteCU = -1;
					long regionWiseUsedReadCU = -1;
					long regionWiseUsedWrite=-1;

					try {
						// withRegion sets the region on the shared builder before each build, so
						// each client targets the loop's region.
						AmazonDynamoDB client = ddbClientBuilder.withRegion(region).build();
						DescribeLimitsResult limitResult = client.describeLimits(new DescribeLimitsRequest());
						if (limitResult != null) {
							accountMaxReadCU = limitResult.getAccountMaxReadCapacityUnits();
							accountWriteCU = limitResult.getAccountMaxWriteCapacityUnits();
							tableMaxReadCU = limitResult.getTableMaxReadCapacityUnits();
							tableMaxWriteCU = limitResult.getTableMaxWriteCapacityUnits();
						}
						if (currentProvisionedUnits != null && !currentProvisionedUnits.isEmpty()) {
							// Regions with no entry in the provisioned map keep -1 in both
							// used-capacity columns.
							HashMap<String, Integer> tableWiseThroughputs = currentProvisionedUnits.get(region);
							if (tableWiseThroughputs != null && !tableWiseThroughputs.isEmpty()) {
								regionWiseUsedReadCU = tableWiseThroughputs.get("TOTALPROVISIONEDREAD");
								regionWiseUsedWrite = tableWiseThroughputs.get("TOTALPROVISIONEDWRITE");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::getDynamoDBAccountLimits():: Exception Occurred. ResourceID="+resourceID+";Region="+region+"");
					}
					toReturn.append(region).append("\t|").append(AmazonResourcesConstants.regionWiseCodeAndNames.get(region)).append("\t|").append(accountMaxReadCU).append("\t|")
					.append(accountWriteCU).append("\t|").append(regionWiseUsedReadCU).append("\t|").append(regionWiseUsedWrite).append("\t|").append(tableMaxReadCU).append("\t|").append(tableMaxWriteCU)
					.append("\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::getDynamoDBAccountLimits():: Exception="+e.getMessage()+";ResourceId="+resourceID+";dcComponents="+dcComponents+";toReturn="+toReturn.toString());
			}
			toReturn.append("<--table" + " " + "DynamoDB Account Limits" + " ends-->\n");
		}
		return toReturn;
	}


	/**
	 * Sums provisioned read and write capacity per region over each table and its global secondary
	 * indexes. Example: a table with 5 read and 5 write plus a GSI with 10 read and 2 write gives
	 * 15 read and 7 write for that region. Returns null for a null or empty map; a table whose
	 * description fails is left out of its region's total.
	 */
	private static Map<String, HashMap<String, Integer>> getDynamoDBCurrentProvisionedUnits(int resourceID, AmazonDynamoDBClientBuilder ddbClientBuilder, Map<String, List<String>> dynamoDBTableMap) {
		Map<String, HashMap<String, Integer>> regionWiseProvisionedUnits = null;
		if (dynamoDBTableMap != null && !dynamoDBTableMap.isEmpty()) {
			regionWiseProvisionedUnits = new HashMap<String, HashMap<String, Integer>>();
			for (Map.Entry<String, List<String>> entry : dynamoDBTableMap.entrySet()) {
				try {
					long totalProvisionedRead = 0;
					long totalProvisionedWrite = 0;
					String regionOfTable = entry.getKey();
					List<String> tablesPerRegion = entry.getValue();
					if (regionOfTable != null && tablesPerRegion != null) {
						for(String tableName:tablesPerRegion) {
							try {
								TableDescription  tableDescription=DynamoDBRequests.getTableDescription(ddbClientBuilder, regionOfTable, tableName, resourceID);
								if(tableDescription != null) {
									List<GlobalSecondaryIndexDescription> globalGSIList = tableDescription.getGlobalSecondaryIndexes() != null ? tableDescription.getGlobalSecondaryIndexes() : null;
									for (GlobalSecondaryIndexDescription globalGSI : AWSUtil.nullSafe(globalGSIList)) {
										ProvisionedThroughputDescription globalGSIThroughput = globalGSI.getProvisionedThroughput() != null ? globalGSI.getProvisionedThroughput() : null;
										if(globalGSIThroughput != null) {
											totalProvisionedRead += globalGSIThroughput.getReadCapacityUnits();
											totalProvisionedWrite += globalGSIThroughput.getWriteCapacityUnits();
										}
									}
									ProvisionedThroughputDescription provisionedThroughput = tableDescription.getProvisionedThroughput() != null ? tableDescription.getProvisionedThroughput() : null;
									if(provisionedThroughput != null) {
										totalProvisionedRead+=provisionedThroughput.getReadCapacityUnits();
										totalProvisionedWrite+=provisionedThroughput.getWriteCapacityUnits();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::getDynamoDBCurrentProvisionedUnits():: Exception occurred="+e.getMessage()+";TableName="+tableName+";Region="+regionOfTable);
							}
						}
					}
					// Sums are built as long and stored as int, under the keys that
					// getDynamoDBAccountLimits reads.
					HashMap<String, Integer> tempMap = new HashMap<>();
					tempMap.put("TOTALPROVISIONEDREAD", (int) totalProvisionedRead);
					tempMap.put("TOTALPROVISIONEDWRITE", (int) totalProvisionedWrite);
					regionWiseProvisionedUnits.put(regionOfTable, tempMap);
				} catch (Exception e) {
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::getDynamoDBCurrentProvisionedUnits():: Exception="+e.getMessage()+" in region wise tables;dynamoDBTableMap=" + dynamoDBTableMap.toString());
					e.printStackTrace();
				}
			}
		}
		return regionWiseProvisionedUnits;
	}

	/**
	 * Runs only with removal enabled. It builds the "<table>_<region>" names of the current
	 * listing. For each stored DynamoDB monitor not among them, it passes a fresh table
	 * description to DynamoDBDataCollector.checkAvailability, and only tables that check reports
	 * unavailable are unmanaged or deleted.
	 */
	private void checkDynamoDBMOList(AmazonDynamoDBClientBuilder ddbClientBuilder, Map<String, List<String>> dynamoDBTableMap, int parentResourceID) {
		ResultSet rs = null;
		PreparedStatement prdStmt = null;
		ArrayList<String> deleteDynamoDBTables = new ArrayList<String>();
		if(advancedSettings && unmanageOrDeleteDeletedChild) {
			try {
				List<String> listOfTables = new ArrayList<>();
				for (Map.Entry<String, List<String>> entry : dynamoDBTableMap.entrySet()) {
					try {
						String region = entry.getKey();
						List<String> tables = entry.getValue();
						if (region != null && tables != null) {
							for (String table : tables) {
								listOfTables.add(table+"_"+region);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				rs = AWSUtil.getResultSetForQuery(prdStmt, "DynamoDB", "Unmanage".equalsIgnoreCase(deletedResourceAction), parentResourceID);
				while (rs.next()) {
					try {
						String tableName_region = rs.getString("RESOURCENAME");
						int resourceId = Integer.parseInt(rs.getString("RESOURCEID"));
						if (!listOfTables.contains(tableName_region) ) {
							try {
								// Splitting at the last underscore keeps underscores in table
								// names: "my_table_eu-west-1" gives table "my_table" and region
								// "eu-west-1", since region codes contain no underscore.
								int splitIndex = tableName_region.lastIndexOf("_");
								String region = tableName_region.substring(splitIndex+1);
								String tableName = tableName_region.substring(0,splitIndex);
								if(!DynamoDBDataCollector.checkAvailability(DynamoDBRequests.getTableDescription(ddbClientBuilder, region, tableName, resourceId),resourceId) ) {
									deleteDynamoDBTables.add(String.valueOf(resourceId));
									AMLog.debug("AmazonMonitor::AWS::[" + parentResourceID + "]::checkDynamoDBMOList():: Removed the following table::DynamoDBResId="+resourceId+"::ResourceName="+tableName_region);  
								}
							} catch (Exception e) {
								AMLog.debug("AmazonMonitor::AWS::[" + parentResourceID + "]::checkDynamoDBMOList():: Exception="+e.getMessage()+"::DynamoDBResourceId="+resourceId+"::TableName="+tableName_region);
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(!deleteDynamoDBTables.isEmpty()) {
					unmanageOrDeleteResource(parentResourceID, deleteDynamoDBTables, "DynamoDB");
				}
			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS::[" + parentResourceID + "]::checkDynamoDBMOList():: dynamoDBTableMap=" + dynamoDBTableMap.toString()+"::deleteDynamoDBTables="+deleteDynamoDBTables.toString());
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, prdStmt);
			}
		}
	}

	/**
	 * Runs only with removal enabled. A stored RDS monitor whose name matches no live DB instance
	 * identifier (ignoring case) is looked up in its stored region. Only a
	 * DBInstanceNotFoundException marks it removed, so any other error, or a missing region, keeps
	 * the monitor.
	 */
	private void checkRDSMOList(AmazonRDSClientBuilder rdsClientBuilder, List<DBInstance> rdsInstancesList, int resourceID) {
		
		if(advancedSettings && unmanageOrDeleteDeletedChild) {
			ResultSet rs = null;
			PreparedStatement prdStmt = null;
			ResultSet rset = null;			
			PreparedStatement prdStmt1 = null;
			try {
				int typeId =0;
				ArrayList<String> deleteRDSInstances = new ArrayList<String>();
				rs = AWSUtil.getResultSetForQuery(prdStmt, "RDSInstance", "Unmanage".equalsIgnoreCase(deletedResourceAction), resourceID);
				int count=0;
				while (rs.next()) {
					String region=null;
					String instanceId = rs.getString("RESOURCENAME");
					String resourceId = rs.getString("RESOURCEID");
					boolean rdsInstancePresent = false;
					for(DBInstance instance : AWSUtil.nullSafe(rdsInstancesList)) {
						if (instance.getDBInstanceIdentifier().equalsIgnoreCase(instanceId)) {
							rdsInstancePresent = true;
							break;
						}
					}
					if(!rdsInstancePresent) {
						if(Constants.getTypeId("RDSInstance")!=null) {
							 typeId = Integer.parseInt(Constants.getTypeId("RDSInstance"));
						}
						String regionQuery ="SELECT * FROM "+"AM_ARGS_"+typeId+" WHERE "+DBQueryUtil.escapeDBColumn("resourceid")+"=?";
						// The previous iteration's result set and statement are closed before the
						// next query reuses these variables.
						AMConnectionPool.closeResultSetandPrepStmt(rset, prdStmt1);
						prdStmt1= AMConnectionPool.getPreparedStatement(regionQuery);
						prdStmt1.setInt(1,Integer.parseInt(resourceId));
						rset=prdStmt1.executeQuery();
						if (rset.next())
							region=rset.getString("REGION");
						if(region != null && !"".equals(region)) {
							boolean isRDSInstanceRemoved = false;
							try {
								RDSRequests.getDBInstance(rdsClientBuilder, region, instanceId, resourceID);
							}  
							catch (DBInstanceNotFoundException dbexp) {
								isRDSInstanceRemoved = true;
								dbexp.printStackTrace();
								AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkRDSMOList():: RDS Instance not present in AWS as we get DBInstanceNotFoundException for instance="+instanceId+" in region="+region);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							if(isRDSInstanceRemoved) {
								deleteRDSInstances.add(resourceId);
								count++;
							}
						}
					}
				}
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkRDSMOList():: deleteRDSInstances list : "+deleteRDSInstances.toString());  
				// count equals the size of deleteRDSInstances, so removal runs once, and only when
				// something was found.
				if(count > 0) {
					unmanageOrDeleteResource(resourceID, deleteRDSInstances, "RDSInstance");
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkRDSMOList():: Exception occurred while checking RDS MO list.");
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, prdStmt);
				AMConnectionPool.closeResultSetandPrepStmt(rset, prdStmt1);
			}
		}
	}

	/**
	 * One listing covers both load balancer types. Each balancer is routed by its type
	 * ("application" or "network") into its own child block, subject to the name filter under the
	 * ALB or NLB key and to the stop-discovery setting for that key. Only blocks for selected
	 * types are returned, each followed by its count, and the children of an unselected type are
	 * deleted.
	 */
	private StringBuilder discoverLoadBalancers(String awsServicesSelected, AWSCredentials credentials, String regions[], int resourceId) {
		
		StringBuilder toReturn = new StringBuilder();
		boolean isALBServiceSelected = awsServicesSelected.contains("ALB");
		boolean isNLBServiceSelected = awsServicesSelected.contains("NLB");
		if (isALBServiceSelected || isNLBServiceSelected) {
			StringBuilder awsALBChildMonitors = new StringBuilder();
			StringBuilder awsNLBChildMonitors = new StringBuilder();
			List<String> albList = new ArrayList<String>();
			List<String> nlbList = new ArrayList<String>();
			int numOfALB = 0;
			int numOfNLB = 0;
			
			awsALBChildMonitors.append("<--childresource").append(" ").append("ApplicationLoadBalancer").append(" starts-->").append("\n");
			awsALBChildMonitors.append("Resource Name").append("|").append("Display Name").append("|").append("@Argument-LOADBALANCERARN").append("|")
			.append("@Argument-REGION").append("|").append("Monitor VMS").append("\n");
			
			awsNLBChildMonitors.append("<--childresource").append(" ").append("NetworkLoadBalancer").append(" starts-->").append("\n");
			awsNLBChildMonitors.append("Resource Name").append("|").append("Display Name").append("|").append("@Argument-LOADBALANCERARN").append("|")
			.append("@Argument-REGION").append("|").append("Monitor VMS").append("\n");
			
			try {
				// Listing runs if either type may be discovered; a type under stop-discovery is
				// then still excluded per item by the conditions below.
				if (canDiscoverMonitor("ALB") || canDiscoverMonitor("NLB")) {
					ELBRequests elbRequests = new ELBRequests();
					List<LoadBalancer> loadBalancersList = elbRequests.getAllLoadBalancersAsync(credentials, regions, resourceId);
					if (elbRequests.isAccessRestricted()) {
		    			setAccessDeniedForService("ELB");
					}
					for (LoadBalancer lb : loadBalancersList) {
						try {
							String loadBalancerARN = lb.getLoadBalancerArn();
							String loadBalancerName = lb.getLoadBalancerName();
							String loadBalancerType = lb.getType();
							String region = AWSUtil.parseRegionCodeFromARN(loadBalancerARN);
							// The ARN serves as both the resource name and the LOADBALANCERARN
							// argument.
							if (loadBalancerARN != null && !loadBalancerARN.isEmpty() && loadBalancerName != null && !loadBalancerName.isEmpty()) {
								if (AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, loadBalancerName, "ALB", servicesToFilter) && isALBServiceSelected && "application".equals(loadBalancerType) && (!advancedSettings || !stopDiscovery || !servicesToStopDiscovery.contains("ALB"))) {
									numOfALB++;
									awsALBChildMonitors.append(loadBalancerARN).append("\t|").append(loadBalancerName).append("\t|").append(loadBalancerARN).append("\t|")
									.append(region).append("\t|").append(childDiscovery == 2).append("\n");
									albList.add(loadBalancerARN);
								}
								else if (AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, loadBalancerName, "NLB", servicesToFilter) && isNLBServiceSelected && "network".equals(loadBalancerType) && (!advancedSettings || !stopDiscovery || !servicesToStopDiscovery.contains("NLB"))) {
									numOfNLB++;
									awsNLBChildMonitors.append(loadBalancerARN).append("\t|").append(loadBalancerName).append("\t|").append(loadBalancerARN).append("\t|")
									.append(region).append("\t|").append(childDiscovery == 2).append("\n");
									nlbList.add(loadBalancerARN);
								}
							}     
						} catch (Exception e) {
							AMLog.debug("AmazonMonitor::AWS::[" + resourceId + "]::discoverLoadBalancers():: Exception while looping region-wise Load Balancers::ErrMsg=" + e.getMessage());
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::AWS::[" + resourceId + "]::discoverLoadBalancers():: Exception occurred in Load Balancers discovery::ErrMsg=" + e.getMessage());
			}
			awsALBChildMonitors.append("<--childresource").append(" ").append("ApplicationLoadBalancer").append(" ends-->").append("\n");
			awsNLBChildMonitors.append("<--childresource").append(" ").append("NetworkLoadBalancer").append(" ends-->").append("\n");
			
			if (isALBServiceSelected) {
				// Reconciliation for each selected type runs after listing, with only the ARNs
				// accepted for that type.
				checkELBMOList(albList, credentials, "ApplicationLoadBalancer", resourceId);
				toReturn.append(awsALBChildMonitors);
				// Load balancer counts are written as they stand, so 0 appears when none passed
				// the filters.
				toReturn.append("NumOfApplnLoadBalancer=").append(numOfALB).append("\n");
			}
			if (isNLBServiceSelected) {
				checkELBMOList(nlbList, credentials, "NetworkLoadBalancer", resourceId);
				toReturn.append(awsNLBChildMonitors);
				toReturn.append("NumOfNetworkLoadBalancer=").append(numOfNLB).append("\n");
			}
		}
		
		if (!isALBServiceSelected) {
			deleteMonitorsOfServiceNotSelected(resourceId, "ApplicationLoadBalancer");
		}
		
		if (!isNLBServiceSelected) {
			deleteMonitorsOfServiceNotSelected(resourceId, "NetworkLoadBalancer");
		}
		
		return toReturn;
	}

	/**
	 * Runs only with removal enabled. Stored load balancers whose ARN is not in this poll's
	 * accepted list are described again, with the region parsed from the ARN. The code takes a
	 * result whose scheme is "LoadBalancerNotFound" as the sign of a removed balancer.
	 */
	private void checkELBMOList(List<String> loadBalancersList, AWSCredentials credentials, String monitorType, int resourceID) {
		ResultSet rs = null;
		PreparedStatement prdStmt = null;
		if(advancedSettings && unmanageOrDeleteDeletedChild) {
			
			ArrayList<String> deletedLoadBalancersList = new ArrayList<String>();
			StringBuilder deletedLoadBalancersARN = new StringBuilder();
			
			try {
				rs = AWSUtil.getResultSetForQuery(prdStmt, monitorType, "Unmanage".equalsIgnoreCase(deletedResourceAction), resourceID);
				while (rs.next()) {
					try {
						String loadBalancerARN = rs.getString("RESOURCENAME");
						String elbResourceID = rs.getString("RESOURCEID");
						// An ARN excluded by the name regex is also missing from the list, so it
						// is checked against AWS rather than removed outright.
						if (!loadBalancersList.contains(loadBalancerARN) ) {
							String region = AWSUtil.parseRegionCodeFromARN(loadBalancerARN);
							LoadBalancer loadBalancerInfo = ELBRequests.describeLoadBalancer(credentials, region, loadBalancerARN,String.valueOf(resourceID), Long.parseLong(elbResourceID));
							if (loadBalancerInfo != null && ("LoadBalancerNotFound".equals(loadBalancerInfo.getScheme()))) {
								deletedLoadBalancersList.add(elbResourceID);
								deletedLoadBalancersARN.append(loadBalancerARN).append("\n");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!deletedLoadBalancersList.isEmpty()) {
					unmanageOrDeleteResource(resourceID, deletedLoadBalancersList, monitorType);
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkELBMOList():: Removing the deleted Load Balancers in AWS console. LB Arns="+deletedLoadBalancersARN.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, prdStmt);
			}
		}
	}

	/**
	 * Lists SQS queue URLs per region. Each row uses the URL as resource name, the queue name (the
	 * text after the last "/") as display name and QueueName argument, and the second
	 * dot-separated token of the URL as region. Stored queues missing from the listing are
	 * reconciled afterwards, and an unselected SQS service has its children deleted.
	 */
	private StringBuilder discoverSQSQueues(String awsServicesSelected,Properties props, AWSCredentials credentials,String[] regions, int resourceID) {
		StringBuilder toReturn = new StringBuilder();
		int numOfSQSQueues = 0;
		if (awsServicesSelected!=null && awsServicesSelected.contains("SQS")) {
			List<String> sqsQueueList = new ArrayList<String>();
			toReturn.append("<--childresource").append(" ").append("SimpleQueueService").append(" starts-->\n");
			toReturn.append("Resource Name").append("|").append("Display Name").append("|").append("@Argument-QueueName" + "|").append(
					"@Argument-SQSRegion").append("|").append("Monitor VMS").append("\n");

			try {
				if (canDiscoverMonitor("SQS")) {
					SQSRequests sqsRequests = new SQSRequests();
					sqsQueueList = sqsRequests.getAllSQSQueuesAsync(credentials, regions, resourceID);
					if (sqsRequests.isAccessRestricted()) {
		    			setAccessDeniedForService("SQS");
					}
					for (String url : sqsQueueList) {
						try {
							String QueueName = url.substring(url.lastIndexOf('/') + 1);
							// For a host of the form sqs.<region>.<domain>, the second token is
							// the region, e.g. "us-east-1".
							String region = url.split("\\.")[1];
							if (url != null && ! url.isEmpty()) {
								if(AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, QueueName, "SQS", servicesToFilter)){
									numOfSQSQueues++;
									toReturn.append(url).append("|").append(QueueName).append("|").append(QueueName).append("|").append(region).append("|").append(childDiscovery == 2).append("\n");
								}
							}
						} catch (Exception e) {
							AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverSQSQueues():: Exception occurred while getting SQS Queue data. Queue Url :" + url + "and Error Message : " + e.getMessage());
							e.printStackTrace();
						}
					}
				}
				// Receives every listed URL, including the ones excluded by the name filter.
				checkSQSMOList(sqsQueueList, resourceID, credentials, "SimpleQueueService");
			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverSQSQueues():: Exception occured while discovering SQS queues. AWSServicesMonitored="+awsServicesSelected);
				e.printStackTrace();
			}
			toReturn.append("<--childresource").append(" ").append("SimpleQueueService").append(" ").append("ends-->\n");
			toReturn.append("NumOfSqsQueues" + "=" + numOfSQSQueues + "\n");
		}
		else {
			deleteMonitorsOfServiceNotSelected(resourceID, "SimpleQueueService");
		}
		return toReturn;
	}

	/**
	 * Runs only with removal enabled. For each stored queue URL not in the current listing, a
	 * client in the parsed region requests the QueueArn attribute. A QueueDoesNotExistException,
	 * or a missing or empty QueueArn, marks the queue deleted; other errors leave it in place.
	 */
	private void checkSQSMOList(List<String> sqsQueueList, int resourceID, AWSCredentials credentials, String monitorType) {

		if(advancedSettings && unmanageOrDeleteDeletedChild) {
			ResultSet resultSet = null;
			PreparedStatement prdStmt = null;
			ArrayList<String> deletedSQSQueues = new ArrayList<>();
			try {
				resultSet = AWSUtil.getResultSetForQuery(prdStmt, monitorType, "Unmanage".equalsIgnoreCase(deletedResourceAction), resourceID);
				String sqsResourceName=null;
				String sqsResourceId=null;
				String region ="";
				AmazonSQS sqsService;
				boolean deleted = false;
				while (resultSet.next()) {
					sqsResourceName=null;
					sqsResourceId=null;
					deleted = false;
					try {
						sqsResourceName =resultSet.getString("RESOURCENAME");
						sqsResourceId = resultSet.getString("RESOURCEID");
						if (!sqsQueueList.contains(sqsResourceName)) {
							int indexOfDot1= sqsResourceName.indexOf('.');
							int indexOfDot2= (indexOfDot1 + sqsResourceName.substring(indexOfDot1+1).indexOf('.'));
							region = sqsResourceName.substring(indexOfDot1+1,indexOfDot2+1);
							
							sqsService  = ServicesRequests.getAmazonSQSClientBuilder(credentials).withRegion(region).build();
							try {
								GetQueueAttributesRequest getQueueAttributes = new GetQueueAttributesRequest().withQueueUrl(sqsResourceName).withAttributeNames("QueueArn");
								GetQueueAttributesResult getQueueAttributesResult = sqsService.getQueueAttributes(getQueueAttributes);
								if (getQueueAttributesResult == null || getQueueAttributesResult.getAttributes() == null || getQueueAttributesResult.getAttributes().get("QueueArn") == null || getQueueAttributesResult.getAttributes().get("QueueArn").equals("")) {
									deleted = true;
								}
							}catch(QueueDoesNotExistException e) {
								deleted = true;
							}
						}
						if (deleted) {
							deletedSQSQueues.add(sqsResourceId);
						}
					} catch (Exception e) {
						AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkSQSMOList():: Issue in fetching region code from resourcename:"+ sqsResourceName);
						e.printStackTrace();
					}
				}
				if (!deletedSQSQueues.isEmpty()) {
					unmanageOrDeleteResource(resourceID, deletedSQSQueues, monitorType);
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkSQSMOList():: List of SQS to be deleted=" + deletedSQSQueues);
				}
			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkSQSMOList():: Exception occurred::Current Poll Queues=" + sqsQueueList);
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(resultSet, prdStmt);
			}
		}
	}

	/**
	 * Lists Lambda functions when discovery is allowed and writes rows keyed by function ARN, with
	 * the region parsed from the ARN and the function name as FUNCTION argument. Without discovery
	 * no block or count is written at all, yet reconciliation still runs with an empty ARN list.
	 */
	private String discoverLambdaFunctions(String awsServicesSelected, AWSCredentials credentials, String[] regions,int resourceID) {
		StringBuilder toReturn = new StringBuilder();
		
		if(awsServicesSelected.contains("LAMBDA")) {
			List<String> listOfLambdaARNs = new ArrayList<String>();
			if (canDiscoverMonitor("LAMBDA")) {
				toReturn.append("<--childresource").append(" ").append("Lambda").append(" starts-->\n");
				toReturn.append("Resource Name").append("|").append("Display Name").append("|").append("@Argument-REGION").append("|").append("@Argument-FUNCTION").append("|")
				.append("Monitor VMS").append("\n");
				int numOfFunctions = 0;
				LambdaRequests lambdaRequests = new LambdaRequests();
				// This call and the ones before it sit outside any try in this method, so an
				// exception goes up to callMain.
				List<FunctionConfiguration> functionsList = lambdaRequests.getAllLambdaFunctionsAsync(credentials, regions, resourceID);
				if (lambdaRequests.isAccessRestricted()) {
	    			setAccessDeniedForService("LAMBDA");
				}
				if (!functionsList.isEmpty()) {
					// One try wraps the whole loop, so a failing function stops the rows for the
					// functions after it.
					try {
						for (FunctionConfiguration function : functionsList) {
							if (AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, function.getFunctionName(), "LAMBDA", servicesToFilter)) {							
								numOfFunctions++;
								listOfLambdaARNs.add(function.getFunctionArn());
								toReturn.append(function.getFunctionArn()).append("\t|");
								toReturn.append(function.getFunctionName()).append("\t|");
								toReturn.append(AWSUtil.parseRegionCodeFromARN(function.getFunctionArn())).append("\t|");
								toReturn.append(function.getFunctionName()).append("\t|");
								toReturn.append(childDiscovery == 2).append("\n");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverLambdaFunctions():: Exception while looping region-wise Lambda functions::ErrMsg=" + e.getMessage() + "::FunctionsList=" + functionsList);
					}
				}
				toReturn.append("<--childresource").append(" ").append("Lambda").append(" ").append("ends-->\n");
				toReturn.append("NumOfLambdaFunctions").append("=").append(numOfFunctions).append("\n");
			}
			checkLambdaFunctionsMOList(listOfLambdaARNs, credentials, resourceID);
		} else {
			deleteMonitorsOfServiceNotSelected(resourceID, "Lambda");
		}
		return toReturn.toString();
	}
	
	/**
	 * Runs only with removal enabled. A stored function ARN absent from the accepted list is
	 * described again, and the code treats a configuration whose role is "LambdaFunctionNotFound"
	 * as a removed function.
	 */
	private void checkLambdaFunctionsMOList(List<String> functionsList, AWSCredentials credentials, int resourceID) {
		ResultSet rs = null;
		PreparedStatement prdStmt = null;
		if(advancedSettings && unmanageOrDeleteDeletedChild) {
			ArrayList<String> deletedLambdaFunctionsList = new ArrayList<String>();
			try {
				rs = AWSUtil.getResultSetForQuery(prdStmt, "Lambda", "Unmanage".equalsIgnoreCase(deletedResourceAction), resourceID);
				while (rs.next()) {
					try {
						String lambdaFunctionARN = rs.getString("RESOURCENAME");
						String lambdaResourceID = rs.getString("RESOURCEID");
						if (!functionsList.contains(lambdaFunctionARN)) {
							String region = AWSUtil.parseRegionCodeFromARN(lambdaFunctionARN);
							GetFunctionResult result = LambdaRequests.describeLambdaFunction(credentials, region, lambdaFunctionARN, String.valueOf(resourceID), null);
							if (result != null) {
								FunctionConfiguration config = result.getConfiguration();
								if (config != null && config.getRole() != null && ("LambdaFunctionNotFound".equals(config.getRole()))) {
									deletedLambdaFunctionsList.add(lambdaResourceID);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkLambdaFunctionsMOList():: Exception while comparing exiting lambda functions with API response. Deleted Lambda="+deletedLambdaFunctionsList);
					}
				}
				if (!deletedLambdaFunctionsList.isEmpty()) {
					unmanageOrDeleteResource(resourceID, deletedLambdaFunctionsList, "Lambda");
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkLambdaFunctionsMOList():: Removing the deleted Lambda Functions in AWS console. Lambda Arns="+deletedLambdaFunctionsList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, prdStmt);
			}
		}
	
	}

	/**
	 * Lists Elastic Beanstalk environments and writes rows keyed by environment ARN for those that
	 * pass the name filter and are not Terminating or Terminated. NumOfBeanstalkEnvironments is
	 * written in every case, including when the service is not selected, so it then carries the
	 * field's current value.
	 */
	private String discoverElasticBeanstalkEnvironments(String awsServicesSelected, AWSCredentials credentials, String[] regions, int resourceID) {
		StringBuilder toReturn = new StringBuilder();
		
		if (awsServicesSelected != null && awsServicesSelected.contains("BEANSTALK")) {
		
			List<String> listOfActiveEnvironmetnArns = new ArrayList<String>();
			if (canDiscoverMonitor("BEANSTALK")) {
				toReturn.append("<--childresource").append(" ").append("ElasticBeanstalk").append(" starts-->\n");
				toReturn.append("Resource Name").append("|").append("Display Name").append("|").append("@Argument-EnvironmentName").append("|").append(
						"@Argument-EnvironmentRegion").append("|").append("Monitor VMS").append("\n");
				BeanstalkRequests beanstalkRequests = new BeanstalkRequests();
				List<EnvironmentDescription> environmentsList = beanstalkRequests.getAllEnvironmentsAsync(credentials, regions, resourceID);
				if (beanstalkRequests.isAccessRestricted()) {
	    			setAccessDeniedForService("BEANSTALK");
				}
				if (!environmentsList.isEmpty()) {
					// The count becomes 0 only when at least one environment was returned.
					numOfBeanstalkEnvironments = 0;
					try {
						for (EnvironmentDescription description : environmentsList) {
							if (AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, description.getEnvironmentName(), "BEANSTALK", servicesToFilter)) {
								if(!"Terminating".equalsIgnoreCase(description.getStatus()) && !"Terminated".equalsIgnoreCase(description.getStatus())) {
									listOfActiveEnvironmetnArns.add(description.getEnvironmentArn());							
									numOfBeanstalkEnvironments++;
									toReturn.append(description.getEnvironmentArn()).append("\t|").append(description.getEnvironmentName())
										.append("\t|").append(description.getEnvironmentName())
										.append("\t|").append(AWSUtil.parseRegionCodeFromARN(description.getEnvironmentArn()))
										.append("\t|").append(childDiscovery == 2).append("\n");
								}
							}
						}
					} catch (Exception e) {
						AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverElasticBeanstalkEnvironments():: Exception while looping region-wise environments::ErrMsg=" + e.getMessage() + "::EnvironmentMap=" + environmentsList);
					}
				}
				toReturn.append("<--childresource").append(" ").append("ElasticBeanstalk").append(" ").append("ends-->\n");
			}
			// Only active environment ARNs are passed, so terminated ones that still have monitors
			// are checked through BeanstalkRequests.isTerminatedEnvironment.
			checkEnvironmentMOList(listOfActiveEnvironmetnArns, credentials, "ElasticBeanstalk", resourceID);
		} else {
			deleteMonitorsOfServiceNotSelected(resourceID, "ElasticBeanstalk");
		}
		toReturn.append("NumOfBeanstalkEnvironments").append("=").append(numOfBeanstalkEnvironments).append("\n");
		return toReturn.toString();
	}

	/**
	 * Runs only with removal enabled. Stored environments missing from the active list are checked
	 * with isTerminatedEnvironment; terminated ones are removed and the rest are counted. That
	 * count replaces numOfBeanstalkEnvironments when it is above 0, child discovery is off,
	 * advanced settings and stop discovery are on, and BEANSTALK is not in the stop list.
	 */
	private void checkEnvironmentMOList(List<String> listOfActiveEnvironmetnArns, AWSCredentials credentials, String monitorType, int resourceID) {
		if(advancedSettings && unmanageOrDeleteDeletedChild) {
			
			ResultSet resultSet = null;
			PreparedStatement preparedStatement = null;
			ArrayList<String> deletedEnvironments = new ArrayList<String>();
			int tempNoOfEnvironments = 0;
			
			try {
				resultSet = AWSUtil.getResultSetForQuery(preparedStatement, monitorType, "Unmanage".equalsIgnoreCase(deletedResourceAction), resourceID);
				boolean deleted = false;
				while (resultSet.next()) {
					deleted = false;
					try {
						String resourceName = resultSet.getString("RESOURCENAME");
						String resourceId = resultSet.getString("RESOURCEID");
						if (!listOfActiveEnvironmetnArns.contains(resourceName)) {
							if(BeanstalkRequests.isTerminatedEnvironment(resourceName, credentials, resourceId, resourceID)) {
								deleted = true;
							}
						}
						if (deleted) {
							deletedEnvironments.add(resourceId);
						}
						else {
							tempNoOfEnvironments++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!discoverChildMonitors && advancedSettings && stopDiscovery && !servicesToStopDiscovery.contains("BEANSTALK") && tempNoOfEnvironments > 0) {
					numOfBeanstalkEnvironments = tempNoOfEnvironments;
				}
				if (!deletedEnvironments.isEmpty()) {
					unmanageOrDeleteResource(resourceID, deletedEnvironments, monitorType);
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkEnvironmentMOList():: Removing the deleted Environments: " + deletedEnvironments.toString());
				}
			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkEnvironmentMOList():: Failed to execute prepared statement");
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
			}
		}
	}
	
	/**
	 * Delegates S3 collection to the shared AmazonS3BucketDataCollector instance, passing
	 * servicesToFilter. Any message it reports joins the custom error message, and an access
	 * denial adds "S3" to the denied list; this method makes no selection check itself.
	 */
	private StringBuilder discoverS3BucketsData(Properties props, AWSCredentials credentials) {
		StringBuilder toReturn=new StringBuilder();
		AmazonS3BucketDataCollector s3DCObj=AmazonS3BucketDataCollector.getBucketsDCInstance();
		toReturn = s3DCObj.collectS3BucketsData(props, credentials, servicesToFilter);
		String customDCMessage = s3DCObj.getErrorMessage();
		if(!customDCMessage.isEmpty()) {
			setErrorMessage(customDCMessage);
		}
		if (s3DCObj.isAccessDeniedForAPIs()) {
			setAccessDeniedForService("S3");
		}
		return toReturn;
	}
	
	private void setErrorMessage(String currentMessage) {
		monitorCustomDCErrorMessage.add(currentMessage);
	}

	/**
	 * Lists ECS cluster ARNs. A cluster becomes a row only if its name passes the filter and
	 * ECSRequests.isInactiveCluster says it is not inactive, which costs one extra call per
	 * cluster. The full listed ARN list, inactive clusters included, goes to reconciliation, and
	 * NumberOfECSClusters is written even when ECS is not selected.
	 */
	private String discoverECSClusters(String awsServicesSelected, AWSCredentials credentials, String[] regions, int resourceID) {
		StringBuilder toReturn = new StringBuilder();
		List<String> listOfActiveClusterArns = new ArrayList<String>();
		
		if (awsServicesSelected!=null && awsServicesSelected.contains("ECS")) {
			toReturn.append("<--childresource").append(" ").append("ElasticContainerService").append(" starts-->").append("\n");
			toReturn.append("Resource Name").append("|").append("Display Name").append("|").append("@Argument-ClusterName").append("|").append(
					"@Argument-REGION").append("|").append("Monitor VMS").append("\n");

			try {
				if (canDiscoverMonitor("ECS")) {
					ECSRequests ecsRequests = new ECSRequests();
					listOfActiveClusterArns = ecsRequests.getAllECSClustersAsync(credentials, regions, resourceID);
		            if (ecsRequests.isAccessRestricted()) {
		    			setAccessDeniedForService("ECS");
					}
					if (!listOfActiveClusterArns.isEmpty()) {
						numOfECSClusters = 0;
						for (String clusterARN : listOfActiveClusterArns) {
							try {
								// The cluster name is the text after the first "/", e.g.
								// "...:cluster/prod" gives "prod".
								String clusterName = clusterARN.substring(clusterARN.indexOf("/")+1);
								if (AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, clusterName, "ECS", servicesToFilter) && !ECSRequests.isInactiveCluster(clusterARN, credentials, null, resourceID)) {		        	   
					        		   numOfECSClusters++;
					        		   toReturn.append(clusterARN).append("\t|").append(clusterName).append("\t|").append(clusterName).append("\t|").append(AWSUtil.parseRegionCodeFromARN(clusterARN)).append("\t|").append(childDiscovery == 2).append("\n");
					        	   }
							} catch (Exception e) {
								AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverECSClusters():: Exception while looping region-wise clusters::ErrMsg=" + e.getMessage());
							}
						}
					}
				}
			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverECSClusters():: Exception while looping region-wise clusters from hashmap::"+listOfActiveClusterArns+"::ErrMsg=" + e.getMessage());
			}
			toReturn.append("<--childresource").append(" ").append("ElasticContainerService").append(" ").append("ends-->").append("\n");
			
			checkECSClustersMOList(listOfActiveClusterArns, credentials, "ElasticContainerService", resourceID);
		}
		else {
			deleteMonitorsOfServiceNotSelected(resourceID, "ElasticContainerService");
		}
		toReturn.append("NumberOfECSClusters" + "=" + numOfECSClusters + "\n");
		return toReturn.toString();
	}

	/**
	 * Follows the same scheme as checkEnvironmentMOList. isInactiveCluster decides removal, and
	 * the ECS stop-list key controls whether the kept count replaces numOfECSClusters.
	 */
	private void checkECSClustersMOList(List<String> listOfActiveClusterArns, AWSCredentials credentials, String monitorType, int resourceID) {
		if(advancedSettings && unmanageOrDeleteDeletedChild) {
			
			ResultSet resultSet = null;
			PreparedStatement preparedStatement = null;
			ArrayList<String> deletedClusters = new ArrayList<String>();
			int tempNoOfClusters = 0;
			
			try {
				resultSet = AWSUtil.getResultSetForQuery(preparedStatement, monitorType, "Unmanage".equalsIgnoreCase(deletedResourceAction), resourceID);
				boolean deleted = false;
				while (resultSet.next()) {
					deleted = false;
					try {
						String resourceName = resultSet.getString("RESOURCENAME");
						String resourceId = resultSet.getString("RESOURCEID");
						if (!listOfActiveClusterArns.contains(resourceName)) {
							if(ECSRequests.isInactiveCluster(resourceName, credentials, resourceId, resourceID)) {
								deleted = true;
							}
						}
						if (deleted) {
							deletedClusters.add(resourceId);
						}
						else {
							tempNoOfClusters++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!discoverChildMonitors && advancedSettings && stopDiscovery && !servicesToStopDiscovery.contains("ECS") && tempNoOfClusters > 0) {
					numOfECSClusters = tempNoOfClusters;
				}
				if (!deletedClusters.isEmpty()) {
					unmanageOrDeleteResource(resourceID, deletedClusters, monitorType);
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkECSClustersMOList():: Removing the deleted Environments: " + deletedClusters.toString());
				}
			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkECSClustersMOList():: Failed to execute prepared statement");
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
			}
		}
	}
	
	private void setMonitorErrorMessage(String message) {
		monitorErrorMessage.append(message).append("<br>");
	}

	/**
	 * Looks up the stored REGION for an instance id in the EC2 args table. Returns "" when no row
	 * matches or the query fails, so callers get a non-null region.
	 */
	private String getRegionForEC2Instance(String instanceId, int typeId) {
		String region = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String regionQuery = "SELECT " + DBQueryUtil.escapeDBColumn("REGION") + " FROM " + "AM_ARGS_" + typeId + " WHERE " + DBQueryUtil.escapeDBColumn("INSTANCEID") + "=?";
			ps = AMConnectionPool.getPreparedStatement(regionQuery);
			ps.setString(1, instanceId);
			rs = ps.executeQuery();
			if (rs.next())
				region = rs.getString(1);
		}
		catch (Exception e) { }
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return (region != null) ? region : "";
	}
	
	/**
	 * Autoscaling alerts. When removal is off and the alert mode is "deleted" or "both", each
	 * previously polled instance is looked up in its stored region. It is added to
	 * deletedInstances if it is terminated, shutting down or reported as
	 * InvalidInstanceID.NotFound; with removal on, checkAndDeleteEC2TerminatedInstance fills
	 * deletedInstances instead. Non-empty joiners then become deleted or created messages,
	 * according to the mode.
	 */
	private void alertCreatedOrDeletedInstances(AmazonEC2ClientBuilder ec2ClientBuilder, List<String> previousList, int resourceID) {
		
		// The setting is read again for each condition; values other than "deleted", "created" or
		// "both" produce no message.
		if (!unmanageOrDeleteDeletedChild && ("deleted".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert")) || "both".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert"))) && !previousList.isEmpty()) {
			int typeId = Integer.parseInt(Constants.getTypeId("EC2Instance"));
			for(String instanceId : previousList) {
				String region = null; 
				try {
					region = getRegionForEC2Instance(instanceId, typeId); 
					Instance instanceDetails = EC2Requests.getInstanceDetailsOfInstance(ec2ClientBuilder, region, instanceId, String.valueOf(resourceID));
					if(instanceDetails != null && ("Terminated".equalsIgnoreCase(instanceDetails.getState().getName()) || "Shutting-down".equalsIgnoreCase(instanceDetails.getState().getName()))) {
						deletedInstances.add(instanceId);
					}
				} catch(AmazonEC2Exception exc) {
					exc.printStackTrace();
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkAndDeleteEC2TerminatedInstance():: Exception occurred:: ErrorCode="+exc.getErrorMessage()+";InstanceId="+instanceId+";Region="+region+";ResourceId="+resourceID);
					if("InvalidInstanceID.NotFound".equalsIgnoreCase(exc.getErrorCode())) {
						deletedInstances.add(instanceId);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		// deletedInstances may already hold entries from checkAndDeleteEC2TerminatedInstance, so
		// those are reported here even when the loop above was skipped.
		if (( ("deleted".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert"))) || ("both".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert")))) && deletedInstances.length() > 0) {
			setMonitorErrorMessage(FormatUtil.getString("am.amazon.alert.autoscaling.ec2.deleted", new String[] {deletedInstances.toString()}));
		}
		if (( ("created".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert"))) || ("both".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert")))) && createdInstances.length() > 0) {
        	setMonitorErrorMessage(FormatUtil.getString("am.amazon.alert.autoscaling.ec2.created", new String[] {createdInstances.toString()}));
    	}
	}

	/**
	 * Records one audit entry with the monitor type, the parent resource id and the number of
	 * monitors removed.
	 */
	private void auditDeletedMonitors(int resourceId, String monitorType, int size) {
		AuditUtil auditUtil = new AuditUtil();
		auditUtil.addChangestoAudit(10, resourceId, "am.webclient.awsservices.audit.ondeletion", new String[] { monitorType, String.valueOf(resourceId), String.valueOf(size) }, System.currentTimeMillis());
	}

	/**
	 * Copies the monitor settings into fields. DiscoverChild is parsed first: if it is missing or
	 * non-numeric, the exception is logged and all later fields keep their defaults, and
	 * servicesToFilter stays null.
	 */
	private void validateAndSetArguments(Properties props, int resourceID) {
		try {
			isInfoLogEnabled= AMLog.getLogLevel()==4;
			childDiscovery = Integer.valueOf(props.getProperty("DiscoverChild"));
			// Boolean.valueOf yields false for a missing property, so advanced settings are off by
			// default.
			advancedSettings = Boolean.valueOf(props.getProperty("AdvancedSettings"));
			deletedResourceAction = props.getProperty("DeletedResourceAction");
			if(advancedSettings) {
				if("Unmanage".equalsIgnoreCase(deletedResourceAction) || "Delete".equalsIgnoreCase(deletedResourceAction)) {
					unmanageOrDeleteDeletedChild = true;
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::validateAndSetArguments():: Unmanage or Delete child action is enabled::Value=" + deletedResourceAction);
				}
				
				stopDiscovery = Boolean.valueOf(props.getProperty("StopDiscovery"));
				
				// servicesToStopDiscovery is set only when stop discovery is true and the property
				// exists.
				if (stopDiscovery && props.getProperty("AWSServicesToStopDiscovery") != null) {
					servicesToStopDiscovery = props.getProperty("AWSServicesToStopDiscovery");
				}
				nameFilterRegex = props.getProperty("NameFilterRegex");
			}
			else {
				nameFilterRegex = ".*";
			}
			// Any positive DiscoverChild value allows discovery. Zero or a negative value leaves
			// it off, which makes canDiscoverMonitor false for every service checked through it.
			if (childDiscovery > 0) {
				discoverChildMonitors = true;
			}
			String services = DBUtil.getGlobalConfigValue("am.amazon.name.filter.services");
			servicesToFilter = services == null ? "EC2" : services;
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::validateAndSetArguments():: Error in validating arguments::ErrMsg=" + e.getMessage());
		}
	}

	/**
	 * Builds the trailing error keys. The autoscaling message is added only when the EC2
	 * autoscaling flag is on, formatted by AWSUtil.getMonitorErrorMessage with the numeric
	 * am.awsMonitorError setting; a non-numeric setting is logged and skipped. The access-denied
	 * summary is appended to the custom message last, and whenever that message is non-empty,
	 * custom_dc_error_code=error and the message are written.
	 */
	private String appendMonitorErrorAndCustomDCMessage(int resourceID,String availability) {
		StringBuilder toReturn = new StringBuilder();
		try {
			if (DBUtil.getGlobalConfigValueasBoolean("am.awsEnableAutoscalingAlertEC2")) {
				int monitorError = Integer.parseInt(DBUtil.getGlobalConfigValue("am.awsMonitorError"));
				toReturn.append(AWSUtil.getMonitorErrorMessage(monitorError,monitorErrorMessage.toString())).append("\n");
			}
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::appendMonitorErrorAndCustomDCMessage():: Error in parsing 'am.awsMonitorError' value=" + DBUtil.getGlobalConfigValue("am.awsMonitorError"));
		}	
		
		if (accessDeniedServices.length() > 0) {
			monitorCustomDCErrorMessage.add(FormatUtil.getString("am.amazon.access.denied.services", new String[] {accessDeniedServices.toString()}));
		}
		
		if (monitorCustomDCErrorMessage.length() > 0) {
			// script_message is written only for an unavailable monitor; the custom error keys are
			// written regardless of availability.
			if(availability.equals("1")) {
				toReturn.append("script_message").append("=").append(monitorCustomDCErrorMessage).append("\n");
			}
			toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
			toReturn.append("custom_dc_error_message").append("=").append(monitorCustomDCErrorMessage).append("\n");
		}	
		
		return toReturn.toString();
	}

	/**
	 * Discovering a service needs child discovery on. It is blocked only when advanced settings
	 * and stop discovery are both on and the stop list contains the service key; because of
	 * short-circuiting, servicesToStopDiscovery is read only in that last case. Example: stop list
	 * "EC2,RDS" blocks "EC2" but not "SQS".
	 */
	private boolean canDiscoverMonitor(String serviceName) {
		
		return discoverChildMonitors && (!advancedSettings || !stopDiscovery || !servicesToStopDiscovery.contains(serviceName));
	}
	
	/**
	 * "Unmanage" (ignoring case) unmanages the listed monitors, and any other action audits and
	 * deletes them. The array is sized to the list, so toArray fills it in place.
	 */
	private void unmanageOrDeleteResource(int resourceID, ArrayList<String> deletedResourcesToBeRemoved,String serviceName) {
		try {
			String[] deletedResources = new String[deletedResourcesToBeRemoved.size()];
			if ("Unmanage".equalsIgnoreCase(deletedResourceAction)) {
				DataCollectionControllerUtil.updateUnManageMonitors(deletedResourcesToBeRemoved.toArray(deletedResources), null);
			}
			else {
				auditAndDeleteMonitors(resourceID, serviceName, deletedResourcesToBeRemoved, deletedResources);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::unmanageOrDeleteResource()::servicename=" + serviceName + "::Exception in unmanaging or deleting resource::"+deletedResourcesToBeRemoved);
		}
	}
	
	/**
	 * Deletes every child monitor of this type under the parent, regardless of advanced settings
	 * or the deleted-resource action. It is used when a service is not selected.
	 */
	private void deleteMonitorsOfServiceNotSelected(int resourceID, String monitorType) {
		try {
			ArrayList<String> deletedResourcesToBeRemoved = ParentChildRelationalUtil.getListOfChildMonitors(resourceID, monitorType);
			if (deletedResourcesToBeRemoved.size() > 0) {
				String[] deletedResources = new String[deletedResourcesToBeRemoved.size()];
				auditAndDeleteMonitors(resourceID, monitorType, deletedResourcesToBeRemoved, deletedResources);
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::deleteMonitorsOfServiceNotSelected()::monitorType=" + monitorType + "::Service is not selected so deleteing resources::List::" + deletedResources.toString());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::deleteMonitorsOfServiceNotSelected()::monitorType=" + monitorType + "::Error in deleting monitors.");
		}
	}

	/**
	 * The audit entry is written before deletion, with the list size as the count.
	 */
	private void auditAndDeleteMonitors(int resourceID, String serviceName, ArrayList<String> deletedResourcesToBeRemoved,String[] deletedResources) {
		auditDeletedMonitors(resourceID, serviceName, deletedResourcesToBeRemoved.size());
		DataCollectionDBUtil.deleteMonitor(deletedResourcesToBeRemoved.toArray(deletedResources), new Properties(), serviceName);
	}
	
	/**
	 * Lists EKS clusters per region. Each row's resource name is "<region>###<cluster>", e.g.
	 * "us-west-2###dev", with the region, a timeout argument of 30 and allowEdit true. Those names
	 * form the active list for reconciliation, and NumberOfEKSClusters is written even when EKS is
	 * not selected.
	 */
	private String discoverEKSClusters(String awsServicesSelected, AWSCredentials credentials, String[] regions, int resourceID) {
		StringBuilder toReturn = new StringBuilder();
		
		List<String> listOfActiveClusters = new ArrayList<String>();
		
		if (awsServicesSelected != null && awsServicesSelected.contains("EKS")) {
			try {
				toReturn.append("<--childresource").append(" ").append("ElasticKubernetesService").append(" starts-->").append("\n");
				toReturn.append("Resource Name").append("|").append("Display Name").append("|").append("@Argument-EKSClusterName").append("|").append("@Argument-REGION").
				append("|").append("@Argument-timeout").append("|").append("@Argument-allowEdit").append("|").append("Monitor VMS").append("\n");
				
				Map<String, List<String>> clustersMap = new HashMap<String, List<String>>();
				
				if (canDiscoverMonitor("EKS")) {
					EKSRequests eksRequests = new EKSRequests();
					clustersMap = eksRequests.getAllEKSClustersAsync(credentials, regions, resourceID);
					if (eksRequests.isAccessRestricted()) {
		    			setAccessDeniedForService("EKS");
					}
					if ((clustersMap != null) && (clustersMap.size() > 0)) {
						if(isInfoLogEnabled) {
							AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverEKSClusters():: listClusters API response::clustersMap="+clustersMap.toString());
						}
						numOfEKSClusters = 0;
						for (Map.Entry<String, List<String>> entryset : clustersMap.entrySet()) {
							try {
								String region = entryset.getKey();
								List<String> clusters = entryset.getValue();
								if(clusters != null) {
									for(String clusterName : clusters) {
										try {
											if (AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, clusterName, "EKS", servicesToFilter)) {  
												listOfActiveClusters.add(region + "###" +clusterName);
												numOfEKSClusters++;
												toReturn.append(region + "###" +clusterName).append("\t|").append(clusterName).append("\t|").append(clusterName).append("\t|").append(region).append("\t|").append(30).append("\t|").append(true).append("\t|").append(childDiscovery == 2).append("\n");
											}
											else {
												AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverEKSClusters():: Regex condition failed for cluster::Regex="+nameFilterRegex+"::Region="+region+"::Clustername="+clusterName);
											}
										}
										catch (Exception e) {
											AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverEKSClusters():: Error in getting region wise clusters from hashmap::Region="+region+"::Clustername="+clusterName); 
											e.printStackTrace();
										}
									}
								}
							} catch (Exception e) {
								AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverEKSClusters():: Exception while iterating region-wise clusters data. ExpMsg::"+e.getMessage());
								e.printStackTrace();
							}
						}

					}
				}
			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverEKSClusters():: Exception occured in eks discovery. ExpMsg::"+e.getMessage());
				e.printStackTrace();
			}
			toReturn.append("<--childresource").append(" ").append("ElasticKubernetesService").append(" ").append("ends-->").append("\n");
			
			checkEKSClustersMOList(listOfActiveClusters, credentials, "ElasticKubernetesService", resourceID);
		} else {
			deleteMonitorsOfServiceNotSelected(resourceID, "ElasticKubernetesService");
		}
		toReturn.append("NumberOfEKSClusters").append("=").append(numOfEKSClusters).append("\n");
		return toReturn.toString();
	}

	/**
	 * Follows the same scheme as checkEnvironmentMOList on stored "<region>###<cluster>" names.
	 * EKSRequests.isDeletedOrFailedCluster decides removal, and the EKS stop-list key controls
	 * whether the kept count replaces numOfEKSClusters.
	 */
	private void checkEKSClustersMOList(List<String> listOfActiveClusters, AWSCredentials credentials, String monitorType, int resourceID) {
		if(advancedSettings && unmanageOrDeleteDeletedChild) {
			
			ResultSet resultSet = null;
			PreparedStatement preparedStatement = null;
			ArrayList<String> deletedClusters = new ArrayList<String>();
			int tempNoOfClusters = 0;
			
			try {
				resultSet = AWSUtil.getResultSetForQuery(preparedStatement, monitorType, "Unmanage".equalsIgnoreCase(deletedResourceAction), resourceID);
				boolean deleted = false;
				while (resultSet.next()) {
					deleted = false;
					try {
						String resourceName = resultSet.getString("RESOURCENAME");
						String resourceId = resultSet.getString("RESOURCEID");
						if (!listOfActiveClusters.contains(resourceName)) {
							if(EKSRequests.isDeletedOrFailedCluster(resourceName, credentials, resourceId, resourceID)) {
								deleted = true;
							}
						}
						if (deleted) {
							deletedClusters.add(resourceId);
						}
						else {
							tempNoOfClusters++;
						}
					} catch (Exception e) {
						AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkEKSClustersMOList():: Error in checking deleted or failed cluster for EKS.");
						e.printStackTrace();
					}
				}
				if (!discoverChildMonitors && advancedSettings && stopDiscovery && !servicesToStopDiscovery.contains("EKS") && tempNoOfClusters > 0) {
					numOfEKSClusters = tempNoOfClusters;
				}
				if (!deletedClusters.isEmpty()) {
					unmanageOrDeleteResource(resourceID, deletedClusters, monitorType);
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkEKSClustersMOList():: Removing the deleted Environments: " + deletedClusters.toString());
				}
			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkEKSClustersMOList():: Failed to execute prepared statement");
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
			}
		}
	}

	/**
	 * Appends a service key; a service reported more than once appears more than once in the
	 * summary.
	 */
	private void setAccessDeniedForService(String service) {
		accessDeniedServices.add(service);
	}

}

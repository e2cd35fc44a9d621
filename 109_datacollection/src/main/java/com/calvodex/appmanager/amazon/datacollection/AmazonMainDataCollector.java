/*
 * Runs one poll of an AWS account monitor. callMain checks the credentials, refreshes the shared
 * region list and the stored account id, then joins sections for billing, EC2, RDS, DynamoDB, SQS,
 * S3, SNS, load balancers, Lambda and Elastic Beanstalk into one text report of key=value lines
 * and pipe-separated tables between start and end markers. Most sections run only when their code
 * appears in the AmazonServices string. For child-monitor services, the monitors stored in the
 * database are then compared with the live AWS list and vanished ones are deleted; when a service
 * is deselected, deleteExistingAwsServices handles the leftovers. A static map keeps each
 * monitor's last S3 bucket count between polls, and an instance field carries the Beanstalk count.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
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
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.ec2.model.AmazonEC2Exception;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Region;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.Volume;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.amazonaws.services.elasticloadbalancingv2.model.LoadBalancer;
import com.amazonaws.services.lambda.model.FunctionConfiguration;
import com.amazonaws.services.lambda.model.GetFunctionResult;
import com.amazonaws.services.rds.AmazonRDSClientBuilder;
import com.amazonaws.services.rds.model.DBInstance;
import com.amazonaws.services.rds.model.DBInstanceNotFoundException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;
import com.amazonaws.services.sqs.model.GetQueueAttributesRequest;
import com.amazonaws.services.sqs.model.GetQueueAttributesResult;
import com.amazonaws.services.sqs.model.ListQueuesResult;
import com.amazonaws.services.sqs.model.QueueDoesNotExistException;
import com.calvodex.appmanager.amazon.comm.BeanstalkRequests;
import com.calvodex.appmanager.amazon.comm.DynamoDBRequests;
import com.calvodex.appmanager.amazon.comm.EC2Requests;
import com.calvodex.appmanager.amazon.comm.ELBRequests;
import com.calvodex.appmanager.amazon.comm.LambdaRequests;
import com.calvodex.appmanager.amazon.comm.RDSRequests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonResourcesConstants;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Both interface entry points go through CheckAuthentication. discover returns only the
 * authentication result, while callMain goes on to the full collection and builds the report text.
 */
public class AmazonMainDataCollector implements CustomDCInf, DiscoveryInterface {
	
	/**
	 * Holds the last NumOfS3Buckets value for each AWS monitor resource id, written on each poll
	 * that collects the S3 bucket table. Being static, it is shared by every instance of this
	 * collector. It lets a poll with that table component disabled still report the earlier count,
	 * or -1 if none was ever stored. Entries are only added or overwritten here, never removed.
	 */
	private static Map<Long, Long> s3BucketsCount = new HashMap<Long, Long>();
	/**
	 * -1 means no Beanstalk count is known. Because this is an instance field, a value set by an
	 * earlier callMain on the same object is reported again when a later poll finds no
	 * environments. The field is reset to 0 only when the region map is non-empty, and
	 * checkEnvironmentMOList can also overwrite it in its check-only mode.
	 */
	private int numOfBeanstalkEnvironments = -1;
	
	@Override
	public Properties discover(Properties props) {
		// Discovery only validates the credentials. The returned Properties carry the values, such
		// as 'authentication' and 'error', that callMain also inspects.
		Properties toreturn = this.CheckAuthentication(props);
		return toreturn;
	}

	@Override
	public String callMain(Properties props) {
		// availability stays 0 unless something fails, and each failure branch sets it to 1.
		// resourceID and pollInterval start at -1, so log lines written before parsing show -1.
		// The argument check below rejects any value left negative.
		StringBuffer toReturn = new StringBuffer();
		int availability = 0;
		int resourceID=-1;
		int pollInterval = -1;
		String awsServicesSelected = null;
		// Authentication is repeated on every poll. Only the literal 'passed' lets the poll go on.
		// Any other value, including a missing property, takes the failure branch that reports the
		// 'error' property.
		Properties checkAuthProps = this.CheckAuthentication(props);
		if("passed".equals(checkAuthProps.getProperty("authentication"))) {
			try {
				String accessKey = props.getProperty("accessKey");
				String secretAccessKey = props.getProperty("Password");
				// Integer.parseInt throws NumberFormatException on a missing or non-numeric value.
				// The generic catch below handles it and reports a connection-failed message, not
				// the invalid-arguments one.
				resourceID = Integer.parseInt(props.getProperty("resourceid"));
				pollInterval = Integer.parseInt(props.getProperty("pollintervalinmin"));
				awsServicesSelected = props.getProperty("AmazonServices");
				// All five inputs must be present and non-negative. For example, a
				// pollintervalinmin of -1 passes parsing but fails here. That gives the
				// invalid-arguments message and availability 1, with no AWS call beyond
				// authentication.
				if(accessKey != null && secretAccessKey != null && resourceID > -1 && pollInterval > -1 && awsServicesSelected != null) {
					AMLog.debug("AmazonMonitor::AWS["+resourceID+"]: Authenticated and data collection is initiated;;Chosen aws services="+awsServicesSelected);
					AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
					// Order matters here. The region refresh runs before getAccountBasedRegions is
					// read, and the account id is stored before any section runs. Sections are
					// appended in a fixed order, billing first, so the report layout is the same
					// on every poll.
					checkAndUpdateRegions(credentials,props);
					checkAndUpdateAccountId(credentials, props);
					String[] regions = AWSUtil.getInstance().getAccountBasedRegions(props);
					// Most section methods catch their own exceptions and still emit their
					// markers. An exception that escapes one of them skips every later section and
					// reaches the catch below, which marks the whole poll unavailable.
					toReturn.append(fetchAWSBillingStatistics(props, credentials, resourceID)); // discover billing data
					toReturn.append(discoverEC2Instances(awsServicesSelected, credentials, regions, resourceID)); //Used to discover EC2 instances
					toReturn.append(discoverRDSInstances(awsServicesSelected, credentials, regions, resourceID)); //Used to discover RDS instances
					toReturn.append(getAllDynamoDBTables(props, resourceID, credentials, regions)); //Used to discover DynamoDB tables
					toReturn.append(discoverSQSQueues(awsServicesSelected, props, credentials, regions, resourceID)); //Used to discover SQS queues
					toReturn.append(discoverS3Buckets(props, credentials, regions, resourceID)); //Used to discover S3 buckets 
					toReturn.append(snsDataCollector(props, resourceID, credentials, regions, pollInterval)); //SNS data collection
					toReturn.append(discoverLoadBalancers(awsServicesSelected, credentials, regions, resourceID)); //Used to discover Load Balancers
					toReturn.append(discoverLambdaFunctions(awsServicesSelected,credentials, regions, resourceID)); //To discover Lambda functions
					toReturn.append(discoverElasticBeanstalkEnvironments(awsServicesSelected, credentials, regions, resourceID)); //To discover elastic beanstalk environments
					AMLog.debug("AmazonMonitor::AWS["+resourceID+"]::callMain():: Data collection is completed");
				}else {
					AMLog.debug("AmazonMonitor::AWS["+resourceID+"]::callMain():: Invalid input monitor arguments.");
					availability = 1;
					toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs")+"\n");
				}
			}catch(Exception e) {
				AMLog.debug("AmazonMonitor::AWS["+resourceID+"]::callMain():: Exception occurred in Amazon DC. Exp="+e.getMessage());
				e.printStackTrace();
				// The exception message is inserted into the localized connection-failed text, so
				// the user sees the error that stopped the poll.
				toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.amazon.connection.failed.msg",new String[] {e.getMessage()})+"\n");
				availability = 1;
			}
		}else{
			AMLog.debug("AmazonMonitor::AWS["+resourceID+"]::callMain():: Authentication failed.");
			availability = 1;
			toReturn.append("custom_dc_error_message=" + checkAuthProps.getProperty("error")+"\n");
		}
		// These two trailer lines are appended whichever branch ran. Response time is reported as
		// -1 because none is measured.
		toReturn.append("script_availability").append("=").append(availability).append("\n");
		toReturn.append("script_responsetime=-1\n");
		return toReturn.toString();
	}

	/**
	 * Function which will fetch the AWS billing data. Data like, List of AWS services and month-to-date spend cost by services, Total expenditure, and Forecast of month-end cost for the current month
	 * @param props
	 * @param credentials
	 * @param resourceId
	 * @return
	 */
	private StringBuilder fetchAWSBillingStatistics(Properties props, AWSCredentials credentials, int resourceId) {
		StringBuilder toReturn = new StringBuilder();
		// An empty builder is returned unless the account type is exactly AwsGlobal and the
		// AWSBilling component is enabled. China accounts and monitors with billing disabled
		// therefore emit no billing keys at all.
		if("AwsGlobal".equals(props.getProperty("AccountType")) && AWSUtil.isDcComponentEnabled(props, "AWSBilling", resourceId)) {
			StringBuilder awsServicesAndCost = new StringBuilder();
			String forecastAmount = null;
			// -1 is the 'no data' sentinel for all three totals, kept apart from a real zero cost.
			// It is what gets reported when the month-to-date query is skipped or fails.
			double totalCostByServices = -1;
			double totalTaxAccured = -1;
			double totalExpenditure = -1; 
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = "";
			String nextDate = "";
			String monthStartDate = ""; 
			String monthEndDate = ""; 
			boolean isBillingAPIsAccessible = true; // set to false once a cost explorer API call is denied access
			
			awsServicesAndCost.append("<--table Month-to-Date Spend by Service starts-->").append("\n");
			awsServicesAndCost.append("AWSService\t|MTDCostByService\n");
			try {
				currentDate = dateFormat.format(new Date());
				// nextDate is tomorrow in yyyy-MM-dd form. It is the start of the forecast
				// interval, and it is compared with monthEndDate to detect the last day of the
				// month.
				nextDate = AWSUtil.getNextDayDate(currentDate, "yyyy-MM-dd");
				// The "yyyy-MM-" prefix is taken from currentDate and "01" is appended. For a
				// current date of yyyy-MM-15 the start becomes yyyy-MM-01.
				monthStartDate = currentDate.substring(0, 8)+"01"; //to get the initial date of the month
				monthEndDate = AWSUtil.getNextMonthStartDate(); //to get the initial date of the next month
				if(!currentDate.equals(monthStartDate)) {
					// skipped on the month-start date, where the interval monthStartDate -> currentDate would be empty
					
					List<String> metrics = Collections.singletonList("UnblendedCost");
					
					GroupDefinition groupDefn = new GroupDefinition();
					groupDefn.setType("DIMENSION");
					groupDefn.setKey("SERVICE");
					List<GroupDefinition> groupDefinitionList = new ArrayList<GroupDefinition>();
					groupDefinitionList.add(groupDefn);
					
					// Cost Explorer treats End as exclusive, so the interval runs from the first
					// of the month through yesterday. On the 15th, for example, it covers days 1
					// to 14.
					DateInterval dateInterval= new DateInterval();
					dateInterval.setStart(monthStartDate);
					dateInterval.setEnd(currentDate);
					
					String pageToken = null;
					List<ResultByTime> result = new ArrayList<ResultByTime>();
					// Results are paged with NextPageToken. Each pass copies the page's
					// ResultByTime entries into result. The loop stops once no token is returned,
					// or once an AccessDeniedException has cleared isBillingAPIsAccessible.
					do {
						try {
							GetCostAndUsageRequest getCostRequest = new GetCostAndUsageRequest();
							GetCostAndUsageResult getCostResult = new GetCostAndUsageResult();
							getCostRequest.setGranularity("MONTHLY");
							getCostRequest.setMetrics(metrics);
							getCostRequest.setGroupBy(groupDefinitionList);
							getCostRequest.setTimePeriod(dateInterval);
							if(pageToken != null) {
								getCostRequest.setNextPageToken(pageToken);
							}
							// A new Cost Explorer client is built for each page, using the
							// monitor's default region taken from props.
							getCostResult = ServicesRequests.getCostExplorerBuilder(credentials).withRegion(AWSUtil.getDefaultRegion(props)).build().getCostAndUsage(getCostRequest);
							result.addAll(getCostResult.getResultsByTime());
							pageToken = getCostResult.getNextPageToken();
						}catch(AWSCostExplorerException ceexp) {
							ceexp.printStackTrace();
							AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: AccessDeniedException while accessing 'getCostAndUsage' API :: ResourceId ="+resourceId+";;Billing List="+result);
							// Only the AccessDeniedException error code turns the billing APIs off
							// for the rest of this poll, which also suppresses the forecast call.
							// Other Cost Explorer errors are just logged.
							if("AccessDeniedException".equals(ceexp.getErrorCode())) {
								isBillingAPIsAccessible = false;
							}
						}catch(Exception e) { // handled in looping level only to get list containing data which are parsed successfully.
							e.printStackTrace();
							AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while looping the output of getCostAndUsage API :: ResourceId ="+resourceId+";;Billing List="+result);
						}
					}while(pageToken != null && isBillingAPIsAccessible);
					
					// MONTHLY granularity over an interval within one month yields one time
					// period; the groups of every result, from every page, are read.
					List<Group> groups = new ArrayList<Group>();
					for(ResultByTime resultByTime : result) {
						if(resultByTime.getGroups() != null) {
							groups.addAll(resultByTime.getGroups());
						}
					}
					if(groups.isEmpty() == false) {
						Iterator<Group> iterator = groups.iterator();
						while(iterator.hasNext()) {
							// amount starts at the -1 sentinel. It stays there when the group has
							// no UnblendedCost metric, when the amount is empty, or when parsing
							// fails. Such a service is still listed with -1.0 but left out of the
							// sum.
							Double amount = -1.0;
							String key = null;
							String tempValue = null;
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
							}catch(Exception e) {
								e.printStackTrace();
								AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while looping the services cost from getCostAndUsage result :: ResourceId ="+resourceId+";;Key="+key+";;TempValue="+tempValue);
							}
							// Each service group becomes one table row, except the 'Tax' group,
							// whose amount becomes the tax total instead. A Tax group with no
							// usable amount falls through and is printed as an ordinary row
							// showing -1.0.
							if(key != null && !"".equals(key)) {
								if("Tax".equals(key) && amount != -1) {
									totalTaxAccured = amount;
								}else {
									awsServicesAndCost.append(key).append("|").append(amount).append("\n");
									if(amount != -1) {
										// The first real amount turns the -1 sentinel into 0
										// before it is added. Example: EC2 12.5, S3 0.25 and Tax
										// 1.25 give MTDServicesCosts 12.75, MTDTax 1.25 and
										// TotalExpenditure 14.0.
										totalCostByServices = (totalCostByServices == -1 ? 0 : totalCostByServices) + amount; 
									}
								}
							}
						}
						if(totalCostByServices != -1) {
							// TotalExpenditure is set only when at least one service amount was
							// summed. A month with only a Tax amount leaves it at -1.
							totalExpenditure = totalTaxAccured == -1 ? totalCostByServices : totalCostByServices + totalTaxAccured;
						}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while fetching Month-to-Date Spend by Service list :: ResourceId ="+resourceId);
			}
			// These three keys are emitted even on the first day of the month or after a failure,
			// carrying -1 in those cases.
			toReturn.append("MTDServicesCosts").append("=").append(totalCostByServices).append("\n");
			toReturn.append("MTDTax").append("=").append(totalTaxAccured).append("\n");
			toReturn.append("TotalExpenditure").append("=").append(totalExpenditure).append("\n");
			awsServicesAndCost.append("<--table Month-to-Date Spend by Service ends-->").append("\n");

			// The forecast also depends on isBillingAPIsAccessible. If the month-to-date calls
			// were denied, no forecast request is sent even when the date check passes.
			GetCostForecastRequest getForecastRequest = new GetCostForecastRequest();
			GetCostForecastResult getForecastResult= new GetCostForecastResult();
			try {
				if(!nextDate.equals(monthEndDate) && isBillingAPIsAccessible) {
					// skipped when the next day is already the start of the next month (empty forecast interval)
					DateInterval dateInterval= new DateInterval();
					dateInterval.setStart(nextDate);
					dateInterval.setEnd(monthEndDate);
					
					getForecastRequest.setGranularity("MONTHLY");
					getForecastRequest.setMetric("UNBLENDED_COST");
					getForecastRequest.setTimePeriod(dateInterval);
					getForecastResult = ServicesRequests.getCostExplorerBuilder(credentials).withRegion(AWSUtil.getDefaultRegion(props)).build().getCostForecast(getForecastRequest);
					// forecastAmount is the amount string from Cost Explorer. When no forecast is
					// fetched it stays null, and the line below prints 'Forecast=null', because
					// StringBuilder appends a null String as the text null.
					forecastAmount = getForecastResult.getTotal().getAmount();
				}
			}catch(AWSCostExplorerException ceexp) {
				ceexp.printStackTrace();
				AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: AccessDeniedException while accessing 'getCostForecast' API :: ResourceId ="+resourceId+";;forecastAmount="+forecastAmount);
				if("AccessDeniedException".equals(ceexp.getErrorCode())) {
					isBillingAPIsAccessible = false;
				}
			}catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while fetching current month forecast data :: ResourceId ="+resourceId+";;forecastAmount="+forecastAmount);
			}
			toReturn.append("Forecast=").append(forecastAmount).append("\n");
			
			if(!isBillingAPIsAccessible) {
				// report the billing API access error as information
				toReturn.append("custom_dc_error_code").append("=").append("information").append("\n");
				toReturn.append("custom_dc_error_message").append("=");
				toReturn.append(FormatUtil.getString("am.webclient.aws.billing.api.access")).append("\n");
			}
			
			// The service table goes after all billing key=value lines, so the billing section
			// ends with the month-to-date table block.
			toReturn.append(awsServicesAndCost);

		}
		return toReturn;
	}
	
	/**
	 * Discovering EC2 instances 
	 * @param awsServicesSelected
	 * @param credentials
	 * @param regions
	 * @param resourceID
	 * @return
	 */
	private StringBuilder discoverEC2Instances(String awsServicesSelected,AWSCredentials credentials,String[] regions, int resourceID) {
		StringBuilder toReturn = new StringBuilder();
		// This is a substring test on the AmazonServices value: any selection text containing EC2
		// turns the section on.
		if(awsServicesSelected.contains("EC2")){
			int numOfEc2Instances = 0;
			// The instance count starts at 0 and is printed as -1 when nothing is found. The
			// volume count starts at -1 and is replaced only by the size of a non-empty list.
			int numOfEc2Volumes = -1;
			toReturn.append("<--childresource EC2Instance starts-->").append("\n");
			// Header row for the childresource block. Each row that follows gives resource name,
			// display name, then the REGION and INSTANCEID arguments, in that order.
			toReturn.append("Resource Name|Display Name|@Argument-REGION|@Argument-INSTANCEID").append("\n");
			try {
				AmazonEC2ClientBuilder ec2ClientBuilder = ServicesRequests.getEC2ClientBuilder(credentials);
				List<Reservation> reservationsInstanceList = EC2Requests.getAllInstances(ec2ClientBuilder, regions);
				if(reservationsInstanceList.isEmpty() == false) {
					// Stored EC2 child monitors are reconciled against this list only when AWS
					// returned at least one reservation. An empty result leaves the existing
					// monitors untouched.
					checkEC2MOList(ec2ClientBuilder, reservationsInstanceList, resourceID, false);
					// The primary-key setting decides what the resource name is. It is the
					// instance id when the setting is 'instanceId', and otherwise the Name-tag
					// value from getInstanceName. checkEC2MOList compares RESOURCENAME with the
					// same choice.
					String currentPK = AppManagerUtil.getec2InstancePK();
					for(Reservation reservation: reservationsInstanceList){
						try {
							List<Instance> instancesList = reservation.getInstances();
							for(Instance instance: instancesList){
								numOfEc2Instances = numOfEc2Instances+1;
								String ZoneOfInstance = instance.getPlacement().getAvailabilityZone();
								// The region is the availability zone minus its final letter; for
								// example, us-east-1a becomes us-east-1.
								String regionOfInstance =ZoneOfInstance.substring(0, ZoneOfInstance.length() - 1);
		
								if(currentPK.equals("instanceId")) {
									toReturn.append(instance.getInstanceId()+"|"+
											EC2Requests.getInstanceName(instance)+"|"+
											regionOfInstance+"|"+
											instance.getInstanceId()).append("\n");
								}else {
									toReturn.append(EC2Requests.getInstanceName(instance)+"|"+
											EC2Requests.getInstanceName(instance)+"|"+
											regionOfInstance+"|"+
											instance.getInstanceId()).append("\n");
								}
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
					AMLog.info("AmazonMonitor::EC2["+resourceID+"]::List of ec2Instances are "+ reservationsInstanceList.toString());
				}
				// Volumes are listed even when there are no instances, and only their total number
				// is reported.
				List<Volume> volumesList = EC2Requests.getAllVolumes(ec2ClientBuilder,regions);
				if(volumesList.isEmpty() == false) {
					numOfEc2Volumes = volumesList.size();
					AMLog.info("AmazonMonitor::EC2["+resourceID+"]::List of volumes are "+ volumesList.toString());
				}
			}catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::EC2["+resourceID+"]::Exception occurred in EC2 discovery::ErrMsg="+e.getMessage());	
			}
			toReturn.append("<--childresource EC2Instance ends-->").append("\n");
			toReturn.append("NumOfEc2Instances").append("=").append(numOfEc2Instances > 0 ? numOfEc2Instances : -1).append("\n");
			toReturn.append("NumOfEBSVolumes").append("=").append(numOfEc2Volumes).append("\n");
		}else {
			// When EC2 is not selected, no EC2 keys are emitted. The existing EC2Instance child
			// monitors are deleted or pruned according to the global setting read in
			// deleteExistingAwsServices.
			deleteExistingAwsServices(resourceID, credentials, "EC2Instance");
		}
		return toReturn;
	}
	
	/**
	 * Fetches the child monitors to be deleted and passes them to deleteMonitors function to handle deletion
	 * @param resourceId
	 * @param credentials
	 * @param monitorType
	 */
	private void deleteExistingAwsServices(int resourceId,AWSCredentials credentials, String monitorType){
		try {
			// The global value chooses the action. 'delete' removes every child monitor of this
			// type and records an audit entry. 'stopdiscovering' removes only those no longer
			// present in AWS. Any other value, or null, leaves them alone.
			String operationToBePerformed = DBUtil.getGlobalConfigValue("am.awsEditAndUpdateAmazonServices");
			if("delete".equals(operationToBePerformed)) {
				ArrayList<String> listOfExistingMonitors = ParentChildRelationalUtil.getListOfChildMonitors(resourceId, monitorType);
				if(listOfExistingMonitors.isEmpty() == false){
					AMLog.debug("AmazonMonitor::AWS["+resourceId+"]::deleteExistingAwsServices()::List of monitors to be deleted="+listOfExistingMonitors.toString()+";;For monitor type="+monitorType);
					deleteMonitors(listOfExistingMonitors, monitorType);
					AuditUtil auditUtil = new AuditUtil();
					// The audit message receives three arguments: the monitor type, the parent
					// resource id and the number of monitors deleted.
					auditUtil.addChangestoAudit(10, resourceId,
												"am.webclient.awsservices.audit.ondeletion", 
												new String[] {monitorType, String.valueOf(resourceId), String.valueOf(listOfExistingMonitors.size())}, 
												System.currentTimeMillis());
				}
			}else if("stopdiscovering".equals(operationToBePerformed)) {
				checkAndRemoveChildMOs(resourceId, credentials, monitorType);
			}
		}catch(Exception e) {
			// Any failure is only printed, so handling a deselected service does not stop the rest
			// of the poll.
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks the existing child monitors of the given type and removes the ones no longer present in AWS.
	 * @param resourceId
	 * @param credentials
	 * @param monitorType
	 */
	private void checkAndRemoveChildMOs(int resourceId, AWSCredentials credentials, String monitorType) {
		// Each case passes a null current list with checkOnlyExistingMOs set to true. The
		// type-specific checker then looks up every stored child monitor in AWS one by one,
		// instead of comparing it with a freshly listed set. The checkers still apply their own
		// enabling options; EC2 and Lambda pruning, for instance, depend on the
		// terminated-instance removal option.
		switch(monitorType) {
			case "EC2Instance" :
				try {
					AmazonEC2ClientBuilder ec2Builder = ServicesRequests.getEC2ClientBuilder(credentials);
					checkEC2MOList(ec2Builder, null, resourceId, true);
				}catch(Exception e) {
					e.printStackTrace();
				}
				break;
				
			case "RDSInstance" :
				try {
					AmazonRDSClientBuilder rdsBuilder = ServicesRequests.getRDSClientBuilder(credentials);
					checkRDSMOList(rdsBuilder, null, resourceId, true);
				}catch(Exception e) {
					e.printStackTrace();
				}
				break;
				
			case "DynamoDB" :
				try {
					AmazonDynamoDBClientBuilder ddbBuilder = ServicesRequests.getDDBClientBuilder(credentials);
					checkDynamoDBMOList(ddbBuilder, null, resourceId, true);
				}catch(Exception e) {
					e.printStackTrace();
				}
				break;
				
			case "ApplicationLoadBalancer" :
				checkELBMOList(null, credentials, "ApplicationLoadBalancer", resourceId, true);
				break;
				
			case "NetworkLoadBalancer" :
				checkELBMOList(null, credentials, "NetworkLoadBalancer", resourceId, true);
				break;
				
			case "SimpleQueueService" :
				try {
					AmazonSQSClientBuilder clientBuilder = ServicesRequests.getAmazonSQSClientBuilder(credentials);
					checkSQSMOList(null, resourceId, clientBuilder, "SimpleQueueService", true);
				}catch(Exception e) {
					e.printStackTrace();
				}
				break;
				
			case "Lambda" :
				checkLambdaFunctionsMOList(null, credentials, resourceId, true);
				break;	
				
			case "ElasticBeanstalk" :
				try {
					checkEnvironmentMOList(null, credentials, "ElasticBeanstalk", resourceId, true);
				}catch(Exception e) {
					e.printStackTrace();
				}
				break;
				
			default:
				// Unknown type strings are only logged, and nothing is removed.
				AMLog.debug("Amazon::checkAndRemoveChildMOs()::No match with supported monitor types. Type="+monitorType);
		}
	}
	
	/**
	 * Discovering RDS instances
	 * @param awsServicesSelected
	 * @param credentials
	 * @param regions
	 * @param resourceId
	 * @return
	 */
	private StringBuilder discoverRDSInstances(String awsServicesSelected,AWSCredentials credentials,String[] regions, int resourceId) {
		StringBuilder toReturn = new StringBuilder();
		if(awsServicesSelected.contains("RDS")){
			// -1 reports 'none found'. It becomes the list size only when RDS returns at least one
			// instance.
			int numOfRDSInstances = -1;
			toReturn.append("<--childresource RDSInstance starts-->").append("\n");
			toReturn.append("Resource Name|@Argument-REGION|@Argument-INSTANCEID").append("\n");
			try {
				AmazonRDSClientBuilder rdsClientBuilder = ServicesRequests.getRDSClientBuilder(credentials);
				List<DBInstance> rdsInstancesList = RDSRequests.getRdsInstances(rdsClientBuilder, regions);
				// Unlike EC2, reconciliation runs before the emptiness check. Stored RDS monitors
				// are therefore checked even when AWS lists no instances at all, and each one
				// missing from the list is looked up in AWS by its stored region.
				checkRDSMOList(rdsClientBuilder,rdsInstancesList, resourceId, false); // will check for the terminated RDS instances
				if(rdsInstancesList.isEmpty() == false) {
					for(DBInstance dbInstance: rdsInstancesList){
						String instanceID = dbInstance.getDBInstanceIdentifier();
						String ZoneOfInstance = dbInstance.getAvailabilityZone();
						// Instances without an availability zone get no childresource row, but
						// NumOfRDSInstances is the full list size and still includes them. Three
						// instances, one lacking a zone, give two rows and a count of 3.
						if (ZoneOfInstance == null) {
							continue;
						}
						String regionOfInstance =ZoneOfInstance.substring(0, ZoneOfInstance.length() - 1);
						toReturn.append(instanceID+"|"+ regionOfInstance +"|"+instanceID).append("\n");
					}
					AMLog.info("AmazonMonitor::RDS["+resourceId+"]::List of rdsInstances are "+ rdsInstancesList.toString());
					numOfRDSInstances = rdsInstancesList.size();
				}
			}catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::RDS["+resourceId+"]::Exception occurred in RDS discovery::ErrMsg="+e.getMessage());
			}
			toReturn.append("<--childresource RDSInstance ends-->").append("\n");
			toReturn.append("NumOfRDSInstances").append("=").append(numOfRDSInstances).append("\n");
		}else {
			deleteExistingAwsServices(resourceId, credentials, "RDSInstance");
		}
		return toReturn;
	}
	
	//Checks whether SNS metrics DCFlags are enabled or not
	//if yes then collects SNS data for all SNS topics of the account
	private StringBuilder snsDataCollector(Properties props, int resourceId, AWSCredentials credentials, String[] regions, int pollInterval) {
		StringBuilder toReturn = new StringBuilder();
		// callMain has already rejected a null AmazonServices value, so getProperty is non-null
		// here. When SNS is selected but the SNSMetrics component is disabled, nothing at all is
		// emitted for SNS.
		if(props.getProperty("AmazonServices").contains("SNS")) {
			if(AWSUtil.isDcComponentEnabled(props, "SNSMetrics", resourceId)) {
				AmazonSNSDataCollection snsDc = new AmazonSNSDataCollection();
				toReturn.append(snsDc.collectSNSData(credentials, resourceId, pollInterval, regions));
				// numberOfSNSTopics is read from the collector after collectSNSData returns, so it
				// reflects the topics found in that call.
				toReturn.append("NumberOfSNSTopics").append("=").append(snsDc.numberOfSNSTopics).append("\n");
			}
		}else {
			// When SNS is not selected, both SNS tables are still written, with header rows and no
			// data rows, and no topic count is written.
			toReturn.append("<--table Topic wise metrics starts-->").append("\n");
			toReturn.append("TopicARN\t|TopicName\t|TopicRegion\t|MsgPublishedPerTopic\t|NotificationsDeliveredPerTopic\t|NotificationsFailedPerTopic\t|PublishSizePerTopic\t|SubscriptionCount").append("\n");
			toReturn.append("<--table Topic wise metrics ends-->").append("\n");			
			toReturn.append("<--table Region wise metrics starts-->").append("\n");
			toReturn.append("Region\t|NumOfTopicsPerRegion\t|MsgPublishedPerRegion\t|NotificationsDeliveredPerRegion\t|NotificationsFailedPerRegion\t|PublishSizePerRegion\t|SMSMonthToDateUSDPerRegion").append("\n");			
			toReturn.append("<--table Region wise metrics ends-->").append("\n");
		}		
		return toReturn;
	}
	
	/**
	 * Used to discover S3 buckets for the particular account
	 * @param props
	 * @param credentials
	 * @param regions
	 * @param resourceId
	 * @return
	 */
	private StringBuilder discoverS3Buckets(Properties props, AWSCredentials credentials, String regions[], int resourceId) {
		StringBuilder toReturn = new StringBuilder();
		if(props.getProperty("AmazonServices").contains("S3")) {
			// With the bucket table component disabled, no AWS call is made, and the count comes
			// from s3BucketsCount.
			if(AWSUtil.isDcComponentEnabled(props, "S3BucketTABLEDATA", resourceId)) {
				int numOfS3Buckets = 0;
				toReturn.append("<--table S3 Buckets starts-->").append("\n");
				toReturn.append("BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects").append("\n");
				try {
					// System.setProperty changes the SAX driver for the whole JVM, not just this
					// call. It is set on every collecting S3 poll, before any client is built.
					System.setProperty("org.xml.sax.driver", "com.sun.org.apache.xerces.internal.parsers.SAXParser");
					AmazonS3ClientBuilder s3ClientBuilder = ServicesRequests.getS3ClientBuilder(credentials);
					// listBuckets is sent through a client bound to the first region, so regions
					// must have at least one entry. An empty array throws
					// ArrayIndexOutOfBoundsException; the generic catch logs it and the count
					// stays 0.
					AmazonS3 s3Service = s3ClientBuilder.withRegion(regions[0]).build();
					List<Bucket> s3BucketList = s3Service.listBuckets() ;
					if(s3BucketList.isEmpty() == false){
						numOfS3Buckets = s3BucketList.size();
						// Bucket monitors are reconciled only when at least one bucket is listed.
						// The count is set before reconciliation and per-bucket collection, so
						// errors in those later steps do not change it.
						checkS3MOList(s3BucketList, resourceId);
						toReturn.append(collectBucketsData(s3BucketList, s3ClientBuilder, regions));
					}
				}catch (AmazonClientException clientExp) {
					AMLog.debug("AmazonMonitor::S3["+resourceId+"]: S3 error : " + clientExp.getMessage());
				}catch (Exception e) {
					AMLog.debug("AmazonMonitor::S3["+resourceId+"]: Exception occurred while collecting S3 buckets data : " + e.getMessage());
				}
				toReturn.append("<--table S3 Buckets ends-->").append("\n");
				toReturn.append("NumOfS3Buckets").append("=").append(numOfS3Buckets).append("\n");
				// The cache is updated on every collecting poll, including with 0 after a failed
				// listing.
				s3BucketsCount.put(new Long(resourceId),new Long(numOfS3Buckets));
			} else {
				toReturn.append("NumOfS3Buckets").append("=")
				.append( s3BucketsCount.containsKey(new Long(resourceId))? s3BucketsCount.get(new Long(resourceId)) : "-1")
				.append("\n");
			}
			AMLog.info("AmazonMonitor::S3["+resourceId+"]::S3 Buckets data:"+toReturn.toString()+"::s3BucketsCount Mapdata="+(s3BucketsCount != null ? s3BucketsCount.toString() : "no data"));
		} else {
			// When S3 is not selected, only an empty bucket table is written: no bucket count and
			// no monitor removal.
			toReturn.append("<--table S3 Buckets starts-->").append("\n");
			toReturn.append("BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects").append("\n");
			toReturn.append("<--table S3 Buckets ends-->").append("\n");
		}
		return toReturn;
	}

	/**
	 * To check whether the Regions are updated(EC2 Data collection) or not.
	 * @param credentials
	 * @param props
	 */
	private void checkAndUpdateRegions(AWSCredentials credentials, Properties props) {
		// The account type decides which shared array is refreshed. AwsChina, compared
		// case-insensitively, updates chinaRegions, and anything else updates globalRegions.
		Boolean isChinaAccount = "AwsChina".equalsIgnoreCase(props.getProperty("AccountType"));
		// ServicesRequests decides whether a refresh is due; when it is not, this method does
		// nothing.
		if(ServicesRequests.isRegionUpdateRequired(isChinaAccount)) {
			AMLog.debug("AmazonMonitor::EC2 AmazonMainDC.callMain() before EC2 region update : "+(isChinaAccount ? Arrays.asList(AmazonResourcesConstants.chinaRegions) : Arrays.asList(AmazonResourcesConstants.globalRegions)));
			String newSetOfRegions[];
			try {
				AmazonEC2 service = ServicesRequests.getClientForAuthentication(credentials, AWSUtil.getDefaultRegion(props));
				// describeRegions is sent through the authentication client for the default
				// region, and every region name it returns goes into the new array.
				DescribeRegionsResult drr = service.describeRegions();
				List<Region> regionList = drr.getRegions();
				ArrayList<String> allRegionList = new ArrayList<String>();
				for(Region r : regionList) {
					String regionName = r.getRegionName();
					allRegionList.add(regionName);
				}
				newSetOfRegions = new String[allRegionList.size()];
				newSetOfRegions = allRegionList.toArray(newSetOfRegions);
				// The static array is replaced only after the whole response has been read. On any
				// exception the previous array stays in place, so every monitor of that account
				// type keeps the old region list.
				if(isChinaAccount) {
					AmazonResourcesConstants.chinaRegions = newSetOfRegions;
				}else {
					AmazonResourcesConstants.globalRegions = newSetOfRegions;
				}
			}catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::EC2 Exception occurred while updating the regions. ChinaAccount="+isChinaAccount);
			}
			AMLog.debug("AmazonMonitor::EC2 AmazonMainDC.callMain() AFTER EC2 region update : "+(isChinaAccount ? Arrays.asList(AmazonResourcesConstants.chinaRegions) : Arrays.asList(AmazonResourcesConstants.globalRegions)));
		}
	}

	
	/**
	 * To check whether the credentials are valid or not
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		// Delegates to the shared AWSUtil instance, so discover and callMain both depend on this
		// single check.
		return AWSUtil.getInstance().CheckAuthentication(props);
	}
	
	private void checkAndUpdateAccountId(AWSCredentials credentials, Properties props) {
		try{
			// A non-empty AwsAccountId from props is written only when the stored column for this
			// resource is null or empty. An id already in the database is never overwritten.
			String awsUniqueAccountId = props.getProperty("AwsAccountId");
			if (awsUniqueAccountId != null && !"".equals(awsUniqueAccountId)) {
				String resourceID = props.getProperty("resourceid");
				String currentUpdatedAccountID = ConfMonitorUtil.getInstance().getArgColumnValue("Amazon", "AwsAccountId", Integer.parseInt(resourceID));
				if(currentUpdatedAccountID == null || "".equals(currentUpdatedAccountID)) {
					// The args table name is looked up for the Amazon type. If none is found, the
					// update is skipped without any message.
					String argsTable = NewMonitorUtil.getArgsTableName("Amazon");
					if(argsTable != null) {
						// The column name goes through DBQueryUtil.escapeDBColumn, while the
						// account id and resource id are bound as parameters.
						String updateQuery = "UPDATE "+argsTable+" SET "+DBQueryUtil.escapeDBColumn("AwsAccountId")+"=? where resourceid=?";
						PreparedStatement updateStmt = null;
						try {
							updateStmt = AMConnectionPool.getPreparedStatement(updateQuery);
							updateStmt.setString(1, awsUniqueAccountId);
							updateStmt.setInt(2, Integer.parseInt(resourceID));
							updateStmt.executeUpdate();
						} finally {
							AMConnectionPool.closeResultSetandPrepStmt(null, updateStmt);
						}
					}
				}
			} 
		}catch(Exception e) {
			// Any failure, including a non-numeric resourceid, is only printed, and the poll goes
			// on without storing the id.
			e.printStackTrace();
		}
	}
	
	/**
	 * To check and delete EC2 Terminated instances in the poll level
	 * @param ec2ClientBuilder
	 * @param terminatedEC2Instances
	 */
	private static void checkAndDeleteEC2TerminatedInstance(AmazonEC2ClientBuilder ec2ClientBuilder, List<String> terminatedEC2Instances) {
		// The list holds instance ids queued by checkEC2MOList. Nothing happens unless the
		// terminated-instance removal option is enabled and the list holds at least one id.
		if(AWSUtil.isRemoveEc2TerminatedInstanceEnabled() && terminatedEC2Instances != null && terminatedEC2Instances.isEmpty() == false) {
			AMLog.debug("AmazonMonitor::AWS:checkAndDeleteEC2TerminatedInstance() :: terminatedEC2Instances list="+terminatedEC2Instances.toString());
			try {
				// Without a type id for EC2Instance the args table name cannot be built, so the
				// whole check is skipped.
				if(Constants.getTypeId("EC2Instance") != null) {
					ArrayList<String> terminatedInstanceToBeRemoved = new ArrayList<String>();
					int typeId = Integer.parseInt(Constants.getTypeId("EC2Instance"));
					Iterator<String> terminatedInstance = terminatedEC2Instances.iterator();
					while(terminatedInstance.hasNext()) {
						String resourceId = null;
						String region = null;
						ResultSet rset = null;
						PreparedStatement regionStmt = null;
						Instance instanceDetails = null;
						try {
							String instanceId = terminatedInstance.next();
							String regionQuery = "SELECT * FROM AM_ARGS_" + typeId + " WHERE " + DBQueryUtil.escapeDBColumn("INSTANCEID") + "=?";
							regionStmt = AMConnectionPool.getPreparedStatement(regionQuery);
							regionStmt.setString(1, instanceId);
							rset = regionStmt.executeQuery();
							if (rset.next()) {
								region = rset.getString("REGION");
								resourceId = rset.getString("RESOURCEID");
							}
							try {
								// Each queued instance id is looked up by the INSTANCEID argument column.
								// REGION and RESOURCEID come from the first matching row and stay
								// null if there is no row.
								instanceDetails = EC2Requests.getInstanceDetailsOfInstance(ec2ClientBuilder, region, instanceId);
							}catch(AmazonEC2Exception exc) {
								exc.printStackTrace();
								AMLog.debug("AmazonMonitor::AWS::checkAndDeleteEC2TerminatedInstance() :: Exception occurred :: ErrorCode="+exc.getErrorMessage()+";InstanceId="+instanceId+";Region="+region+";ResourceId="+resourceId);
								// instance not found in AWS, so it is removed
								if("InvalidInstanceID.NotFound".equalsIgnoreCase(exc.getErrorCode())) {
									terminatedInstanceToBeRemoved.add(resourceId);
									// continue skips the null-details test below, so the id is
									// queued only once. The finally block still closes the
									// statement and result set.
									continue;
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
							// instanceDetails also stays null when the lookup throws any other
							// exception or returns nothing, and such an instance is queued for
							// deletion in the same way.
							if(instanceDetails == null) {
								terminatedInstanceToBeRemoved.add(resourceId);
							}
						}catch(Exception e) {
							e.printStackTrace();
						}finally {
							AMConnectionPool.closeResultSetandPrepStmt(rset, regionStmt);
						}
					}
					if(terminatedInstanceToBeRemoved.isEmpty() == false) {
						AMLog.debug("AmazonMonitor::AWS::checkAndDeleteEC2TerminatedInstance() :: list of terminated ec2 instances to be deleted:"+terminatedInstanceToBeRemoved.toString());
						// All queued resources are removed through a single deleteMonitors call,
						// after every id has been checked.
						deleteMonitors(terminatedInstanceToBeRemoved, "EC2Instance");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}

	/**
	 * To check the EC2 MO list for any terminated instances 
	 * @param ec2ClientBuilder
	 * @param reservationsInstanceList
	 * @param resourceID
	 * @param checkOnlyExistingMOs
	 */
	private static void checkEC2MOList(AmazonEC2ClientBuilder ec2ClientBuilder, List<Reservation> reservationsInstanceList, int resourceID, boolean checkOnlyExistingMOs) {
		ResultSet rs = null;
		PreparedStatement prdStmt = null;
		List<String> terminatedEC2Instances = new ArrayList<String>();
		PreparedStatement toUpdate = null;
		try {
			// In check-only mode the method returns at once when the removal option is off. In
			// discovery mode it carries on, so merge updates still run; actual deletion is gated
			// again inside checkAndDeleteEC2TerminatedInstance.
			if(checkOnlyExistingMOs && AWSUtil.isRemoveEc2TerminatedInstanceEnabled() == false) {
				return;
			}
			// The EC2 args table name is AM_ARGS_ followed by the base id. On PostgreSQL the
			// INSTANCEID and REGION columns are double-quoted.
			String typeId = DBUtil.getBaseId("EC2Instance");
			String updateQuery = "update AM_ARGS_"+typeId+" set INSTANCEID=? where RESOURCEID=? and REGION=?";
			if(AppManagerUtil.isPGSQL()) {
				updateQuery = "update AM_ARGS_"+typeId+" set \"INSTANCEID\"=? where RESOURCEID=? and \"REGION\"=?";
			}
			// This statement gathers the merge-mode INSTANCEID updates into a batch. The batch
			// runs once, after every stored child has been examined.
			toUpdate = AMConnectionPool.getConnection().prepareStatement(updateQuery);
			String apm_db_query = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?";
			prdStmt = AMConnectionPool.getPreparedStatement(apm_db_query);
			prdStmt.setInt(1,resourceID);
			prdStmt.setString(2, "EC2Instance");
			rs = prdStmt.executeQuery();
			String currentPK = AppManagerUtil.getec2InstancePK();
			boolean isMergeEnabled = AppManagerUtil.isMergeInstanceEnabled();
			while(rs.next()){
				// RESOURCENAME holds either an instance id or a Name tag, depending on the
				// primary-key setting.
				String instanceId = rs.getString("RESOURCENAME");
				String resourceId = rs.getString("RESOURCEID");
				boolean ec2InstancePresent = false;
				// Check-only mode has no live list, so the match loop is skipped and every stored
				// child is queued below.
				if(checkOnlyExistingMOs == false) {
					try {
						ec2InstanceCheck: for(Reservation reservation: reservationsInstanceList){
							List<Instance> instancesList = reservation.getInstances();
							for(Instance instance: instancesList) {
								// In instance-id mode the ids are matched case-insensitively.
								if(currentPK.equals("instanceId") && instance.getInstanceId().equalsIgnoreCase(instanceId)) {
									ec2InstancePresent = true;
									break ec2InstanceCheck;
								}else if(currentPK.equals("nameTag") && EC2Requests.getInstanceName(instance).equalsIgnoreCase(instanceId)) {
									// In merge mode a name-tag match counts as present only if the
									// stored INSTANCEID equals this instance's id. Otherwise the
									// first instance neither terminated nor shutting down with the same name tag takes
									// over the stored id through the batch update, and the search
									// stops without marking it present.
									if(isMergeEnabled) {
										if(AppManagerUtil.getInstanceId(typeId, resourceId).equals(instance.getInstanceId())) {
											ec2InstancePresent = true;
											break ec2InstanceCheck;
										}else {
											try {
												String ZoneOfInstance = instance.getPlacement().getAvailabilityZone();
												String regionOfInstance =ZoneOfInstance.substring(0, ZoneOfInstance.length() - 1);
												String instanceState = instance.getState().getName().toString();
												// terminated and shutting-down instances are skipped; otherwise the stored instance id is updated
												if(!"Terminated".equalsIgnoreCase(instanceState) && !"Shutting-down".equalsIgnoreCase(instanceState)) {
													toUpdate.setString(1, instance.getInstanceId());
													toUpdate.setInt(2, Integer.parseInt(resourceId));
													toUpdate.setString(3, regionOfInstance);
													toUpdate.addBatch();
													AMLog.debug("AmazonMonitor::EC2["+resourceID+"] checkEC2MOList: Merge instance's update for running instance : InstanceId="+instance.getInstanceId()+";ResourceId="+resourceId+";Region="+regionOfInstance);
													break ec2InstanceCheck;
												}
											}catch(Exception e) {
												e.printStackTrace();
											}
										}
									}else {
										// Without merge, a case-insensitive Name-tag match is
										// enough to count the monitor as present.
										ec2InstancePresent = true;
										break ec2InstanceCheck;
									}
								}
							}
						}
					}catch(Exception e) {
						AMLog.debug("AmazonMonitor::EC2["+resourceID+"] checkEC2MOList(): Exception occurred while iterating the current list of Ec2 instances. InstanceId="+instanceId+"::ResourceId::"+resourceId);
						e.printStackTrace();
					}
				}
				// In merge mode nothing is queued during discovery. Example: in nameTag mode
				// without merge, a stored monitor named web with no live instance tagged web is
				// queued by its stored INSTANCEID.
				if(checkOnlyExistingMOs || (ec2InstancePresent == false && isMergeEnabled == false)) {
					// Queued values are instance ids. In nameTag mode the name is translated
					// through the args table, because checkAndDeleteEC2TerminatedInstance looks
					// rows up by INSTANCEID.
					terminatedEC2Instances.add(currentPK.equals("nameTag") ? AppManagerUtil.getInstanceId(typeId, resourceId) : instanceId);
				}
			}
			try {
				// A batch failure is only printed, and the terminated-instance check below still
				// runs.
				toUpdate.executeBatch();
			}catch(Exception e){
				e.printStackTrace();
			} finally {
				if(toUpdate != null) {
					try {
						toUpdate.clearBatch();
						toUpdate.close();
					}catch(Exception expe) {
					}
				 }
			}
			// Queued ids are checked against AWS one at a time before any monitor is deleted.
			checkAndDeleteEC2TerminatedInstance(ec2ClientBuilder, terminatedEC2Instances);
		}catch ( Exception e ){
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::EC2["+resourceID+"] checkEC2MOList(): Exception occurred while checking EC2 MO list.");
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,prdStmt);
			if(toUpdate != null) {
				try {
					toUpdate.close();
				}catch(Exception expe) {
				}
			}
		}
	}
	
	//To fetch dynamodb tables from all regions under the particular account
	private StringBuilder getAllDynamoDBTables(Properties props,int resourceID, AWSCredentials credentials, String[] regions) {
		StringBuilder toReturn = new StringBuilder();
		// When DYNAMODB is selected, three parts are emitted in order: the child block, the table
		// count and the account-limits table.
		if(props.getProperty("AmazonServices").contains("DYNAMODB")) {
			StringBuilder accountMetrics = new StringBuilder();
			int numOfDynamoDBTables = 0;
			Map<String, List<String>> dynamoDBTableMap = null;

			toReturn.append("<--childresource DynamoDB starts-->").append("\n");
			// Resource names have the form tableName_region; for example, orders in eu-west-1
			// becomes orders_eu-west-1. checkDynamoDBMOList builds the same form and splits stored
			// names at the last underscore.
			toReturn.append("Resource Name|Display Name|@Argument-REGION|@Argument-TABLENAME|@Argument-allowEdit").append("\n");
			try {
				AmazonDynamoDBClientBuilder ddbClientBuilder = ServicesRequests.getDDBClientBuilder(credentials);
				// DCComponents may be absent, and getDynamoDBAccountLimits treats a null value as
				// 'collect'.
				Properties dcComponents = (Properties)props.get("DCComponents");
				if(ddbClientBuilder != null && regions.length > 0) {
					dynamoDBTableMap = DynamoDBRequests.getAllDynamoDBTables(ddbClientBuilder, regions);
					// Stored table monitors are reconciled before the rows are written, using the
					// same region-to-tables map.
					checkDynamoDBMOList(ddbClientBuilder, dynamoDBTableMap, resourceID, false);
					if(dynamoDBTableMap != null && dynamoDBTableMap.isEmpty() == false) {
						for (Map.Entry<String, List<String>> entry : dynamoDBTableMap.entrySet()) {
							try {
								String regionOfTable = entry.getKey();
								List<String> list = entry.getValue();
								if(regionOfTable != null && list != null) {
									for(String tableName: list) {
										numOfDynamoDBTables = numOfDynamoDBTables+1;
										toReturn.append(tableName).append("_").append(regionOfTable).append("|").append(tableName).
										append("|").append(regionOfTable).append("|").append(tableName).append("|true").append("\n");
									}
								}
							}catch(Exception e) {
								AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getAllDynamoDBTables()::Exception in region wise tables");
								e.printStackTrace();
							}
						}
						AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::DynamoDB data collection is completed");
					}
					// Account limits are gathered for every region whenever the builder and
					// regions are valid, even when no tables were found.
					accountMetrics.append(getDynamoDBAccountLimits(resourceID,ddbClientBuilder, dynamoDBTableMap, regions, dcComponents));
					if(AMLog.getLogLevel() == 4) {
						AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::getAllDynamoDBTables()::List of DynamoDB tables are "+ dynamoDBTableMap.toString());
					}
				}else {
					AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::getAllDynamoDBTables()::Invalid input params::Regions="+regions);
				}
			}catch(Exception e) {
				AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::getAllDynamoDBTables::Exception occurred="+e.getMessage()+"::toReturn="+toReturn.toString());
				e.printStackTrace();
			}
			toReturn.append("<--childresource DynamoDB ends-->").append("\n");
			// The count is the number of rows written, or 0 if the listing failed.
			toReturn.append("NumOfDdbTables="+numOfDynamoDBTables).append("\n");
			toReturn.append(accountMetrics);
		} else {
			// When DynamoDB is deselected, existing table monitors go through
			// deleteExistingAwsServices. An empty account-limits table is still written.
			deleteExistingAwsServices(resourceID, credentials, "DynamoDB");
			toReturn.append("<--table DynamoDB Account Limits starts-->").append("\n");
			toReturn.append("DdbRegion|DdbRegionName|RegionMaxReadCU|RegionMaxWriteCU|RegionProvisionedReadCU|RegionProvisionedWriteCU|TableReadMaximumLimit|TableWriteMaximumLimit").append("\n");
			toReturn.append("<--table DynamoDB Account Limits ends-->").append("\n");
		}
		return toReturn;
	}
	
	/**
	 * To discover DynamoDB AWS account Limits(read/write capacityUnits for each region)
	 * @param resourceID
	 * @param ddbClientBuilder
	 * @param dynamoDBTableMap
	 * @param regions
	 * @param dcComponents 
	 * @return
	 */
	private static StringBuilder getDynamoDBAccountLimits(int resourceID, AmazonDynamoDBClientBuilder ddbClientBuilder, Map<String, List<String>> dynamoDBTableMap, String regions[], Properties dcComponents) {
		StringBuilder toReturn = new StringBuilder();
		// A null dcComponents turns the table on. Otherwise the DynamoDBAccountLimitsDcc entry
		// must hold a Boolean, because it is cast and unboxed. A missing entry throws here,
		// outside this method's try blocks.
		if(dcComponents == null || (boolean)dcComponents.get("DynamoDBAccountLimitsDcc")) {
			toReturn.append("<--table DynamoDB Account Limits starts-->").append("\n");
			toReturn.append("DdbRegion|DdbRegionName|RegionMaxReadCU|RegionMaxWriteCU|RegionProvisionedReadCU|RegionProvisionedWriteCU|TableReadMaximumLimit|TableWriteMaximumLimit").append("\n");
			try {
				// Provisioned totals are gathered once for all regions, before the per-region
				// limit calls.
				Map<String, HashMap<String, Integer>> currentProvisionedUnits = getDynamoDBCurrentProvisionedUnits(resourceID, ddbClientBuilder, dynamoDBTableMap);
				// Every region in the array gets a row, including regions with no tables. Any
				// value that could not be fetched is printed as -1.
				for(String region : regions) {
					long accountMaxReadCU = -1;
					long accountWriteCU = -1;
					long tableMaxReadCU = -1;
					long tableMaxWriteCU = -1;
					long regionWiseUsedReadCU = -1;
					long regionWiseUsedWrite = -1;
					try {
						AmazonDynamoDB client = ddbClientBuilder.withRegion(region).build();
						DescribeLimitsResult limitResult = client.describeLimits(new DescribeLimitsRequest());
						if(limitResult != null) {
							accountMaxReadCU = limitResult.getAccountMaxReadCapacityUnits();
							accountWriteCU = limitResult.getAccountMaxWriteCapacityUnits();
							tableMaxReadCU = limitResult.getTableMaxReadCapacityUnits();
							tableMaxWriteCU = limitResult.getTableMaxWriteCapacityUnits();
						}
						if(currentProvisionedUnits != null && currentProvisionedUnits.isEmpty() == false) {
							// Regions without tables have no entry in the map, so their
							// provisioned columns stay -1. Regions whose table descriptions all
							// failed report 0.
							HashMap<String, Integer> tableWiseThroughputs = currentProvisionedUnits.get(region);
							if(tableWiseThroughputs != null && tableWiseThroughputs.isEmpty() == false) {
								regionWiseUsedReadCU = tableWiseThroughputs.get("TOTALPROVISIONEDREAD");
								regionWiseUsedWrite = tableWiseThroughputs.get("TOTALPROVISIONEDWRITE");
							}
						}
						
					}catch(Exception e) {
						e.printStackTrace();
						AMLog.debug("AmazonMonitor::AWS::getDynamoDBAccountLimits()::Exception Occurred. ResourceID="+resourceID+";Region="+region+"");
					}
					// The region name comes from a static lookup, and an unknown code prints null.
					// The columns follow the header: account max read and write, provisioned read
					// and write, then table max read and write.
					toReturn.append(region).append("|").append(AmazonResourcesConstants.regionWiseCodeAndNames.get(region)).append("|")
					.append(accountMaxReadCU).append("|").append(accountWriteCU).append("|").append(regionWiseUsedReadCU).append("|")
					.append(regionWiseUsedWrite).append("|").append(tableMaxReadCU).append("|")
					.append(tableMaxWriteCU).append("\n");
				}
			}catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getDynamoDBAccountLimits()::Exception="+e.getMessage()+";ResourceId="+resourceID+";dcComponents="+dcComponents+";toReturn="+toReturn.toString());
			}
			toReturn.append("<--table DynamoDB Account Limits ends-->").append("\n");
		}else {
			AMLog.debug("AmazonMonitor::DynamoDB["+resourceID+"]: DataCollecion disabled for DynamoDB Account limits");
		}
		return toReturn;
	}
	
	/**
	 * To fetch the current provisioned throughput(read/write capacity units) for a DynamoDb table
	 * @param resourceID
	 * @param ddbClientBuilder
	 * @param dynamoDBTableMap
	 * @return
	 */	
	private static Map<String, HashMap<String,Integer>> getDynamoDBCurrentProvisionedUnits(int resourceID, AmazonDynamoDBClientBuilder ddbClientBuilder, Map<String, List<String>> dynamoDBTableMap) {
		Map<String, HashMap<String,Integer>> regionWiseProvisionedUnits = null;
		// Returns null for a null or empty map, so callers must test for null. Otherwise each
		// region key maps to its TOTALPROVISIONEDREAD and TOTALPROVISIONEDWRITE.
		if(dynamoDBTableMap != null && dynamoDBTableMap.isEmpty() == false) {
			regionWiseProvisionedUnits = new HashMap<String, HashMap<String,Integer>>();
			for (Map.Entry<String, List<String>> entry : dynamoDBTableMap.entrySet()) {
				try {
					long totalProvisionedRead = 0;
					long totalProvisionedWrite = 0;
					String regionOfTable = entry.getKey();
					List<String> tablesPerRegion = entry.getValue();
					if(regionOfTable != null && tablesPerRegion != null) {
						for(String tableName : tablesPerRegion) {
							try {
								TableDescription tableDescription =  DynamoDBRequests.getTableDescription(ddbClientBuilder, regionOfTable, tableName, resourceID);
								if(tableDescription != null) {
									List<GlobalSecondaryIndexDescription> globalGSIList = tableDescription.getGlobalSecondaryIndexes() != null ? tableDescription.getGlobalSecondaryIndexes() : null;
									// Global secondary index throughput is added to the table's
									// own throughput. Example: a table with 5 read units and one
									// index with 3 gives 8 for that table; two such tables give 16
									// for the region.
									for(GlobalSecondaryIndexDescription globalGSI : AWSUtil.nullSafe(globalGSIList)) {
										ProvisionedThroughputDescription globalGSIThroughput = globalGSI.getProvisionedThroughput() != null ? globalGSI.getProvisionedThroughput() : null;
										if(globalGSIThroughput != null) {
											totalProvisionedRead += globalGSIThroughput.getReadCapacityUnits();
											totalProvisionedWrite += globalGSIThroughput.getWriteCapacityUnits();
										}
									}
									ProvisionedThroughputDescription provisionedThroughput = tableDescription.getProvisionedThroughput() != null ? tableDescription.getProvisionedThroughput() : null;
									if(provisionedThroughput != null) {
										totalProvisionedRead += provisionedThroughput.getReadCapacityUnits();
										totalProvisionedWrite += provisionedThroughput.getWriteCapacityUnits();
									}
								}
							}catch(Exception e) {
								// A failing table is skipped, and the region total still includes
								// the other tables.
								e.printStackTrace();
								AMLog.debug("AmazonMonitor::AWS["+resourceID+"]::getDynamoDBCurrentProvisionedUnits()::Exception occurred="+e.getMessage()+";TableName="+tableName+";Region="+regionOfTable);
							}
						}
					}
					HashMap<String,Integer> tempMap = new HashMap<String,Integer>();
					// The long totals are narrowed to int before they are stored.
					tempMap.put("TOTALPROVISIONEDREAD", (int)totalProvisionedRead);
					tempMap.put("TOTALPROVISIONEDWRITE", (int)totalProvisionedWrite);
					regionWiseProvisionedUnits.put(regionOfTable, tempMap);
				}catch(Exception e) {
					AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getDynamoDBCurrentProvisionedUnits()::Exception="+e.getMessage()+" in region wise tables;dynamoDBTableMap="+dynamoDBTableMap.toString());	
					e.printStackTrace();
				}
			}	
		}
		return regionWiseProvisionedUnits;
	}
	/**
	 * To check the availability of dynamoDB tables, which are polled before at discovery level
	 * @param ddbClientBuilder
	 * @param dynamoDBTableMap
	 * @param parentResourceID
	 * @param checkOnlyExistingMOs
	 */
	private static void checkDynamoDBMOList(AmazonDynamoDBClientBuilder ddbClientBuilder, Map<String, List<String>> dynamoDBTableMap, int parentResourceID, boolean checkOnlyExistingMOs) {
		ResultSet rs = null;
		PreparedStatement prdStmt = null;
		ArrayList<String> deleteDynamoDBTables = new ArrayList<String>();
		// All pruning is gated by the am.ddbRemoveDeletedTables global setting, in both discovery
		// and check-only modes.
		if(DBUtil.getGlobalConfigValueasBoolean("am.ddbRemoveDeletedTables")){
			if(AMLog.getLogLevel() == 4) {
				AMLog.debug("AmazonMonitor::AWS::ResourceID="+parentResourceID+"::checkDynamoDBMOList()::'Remove deleted DynamoDB tables' option is enabled");
			}
	
			try {
				List<String> listOfTables = new ArrayList<String>();
				// In discovery mode the live tables are flattened into tableName_region strings to
				// compare with RESOURCENAME. In check-only mode the list stays empty, so every
				// stored table is tested.
				if(checkOnlyExistingMOs == false) {
					for (Map.Entry<String, List<String>> entry : dynamoDBTableMap.entrySet()) {
						try {
							String region = entry.getKey();
							List<String> tables = entry.getValue();
							if(region != null && tables != null) {
								for (String table : tables) {
									listOfTables.add(table + "_" + region);
								}
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
				prdStmt = AMConnectionPool.getPreparedStatement("select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?");
				prdStmt.setInt(1,parentResourceID);
				prdStmt.setString(2, "DynamoDB");
				rs=prdStmt.executeQuery();
				while(rs.next()){
					try {
						String tableName_region = rs.getString("RESOURCENAME");
						int resourceId = Integer.parseInt(rs.getString("RESOURCEID"));
						if(checkOnlyExistingMOs || listOfTables.contains(tableName_region) == false) {
							try {
								// Splitting at the last underscore keeps table names that contain
								// underscores intact: my_table_us-east-1 gives table my_table and
								// region us-east-1.
								int splitIndex = tableName_region.lastIndexOf("_");
								String region = tableName_region.substring(splitIndex+1);
								String tableName = tableName_region.substring(0, splitIndex);
								TableDescription table = DynamoDBRequests.getTableDescription(ddbClientBuilder, region, tableName, resourceId);
								// Only tables for which checkAvailability returns false are
								// removed. A table missing from the listing is kept when its
								// description still passes that check.
								if(DynamoDBDataCollector.checkAvailability(table, resourceId) == false) {
									deleteDynamoDBTables.add(String.valueOf(resourceId));
									AMLog.debug("AmazonMonitor::AWS::ResourceID="+parentResourceID+"::checkDynamoDBMOList()::Removed the following table::DynamoDBResId="+resourceId+";;ResourceName="+tableName_region);
								}
							}catch(Exception e) {
								AMLog.debug("AmazonMonitor::AWS::ResourceID="+parentResourceID+"::checkDynamoDBMOList()::Exception="+e.getMessage()+";;DynamoDBResourceId="+resourceId+";;TableName="+tableName_region);
								e.printStackTrace();
							}
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				if(deleteDynamoDBTables.isEmpty() == false) {
					// Deletions are collected and sent in one batch after all rows have been
					// examined.
					deleteMonitors(deleteDynamoDBTables, "DynamoDB");
				}
			} catch ( Exception e ){
				AMLog.debug("AmazonMonitor::AWS::ResourceID="+parentResourceID+";dynamoDBTableMap="+dynamoDBTableMap.toString()+";deleteDynamoDBTables="+deleteDynamoDBTables.toString());
				e.printStackTrace();
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs,prdStmt);
			}
		}else {
			if(AMLog.getLogLevel() == 4) {
				AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+parentResourceID+"::checkDynamoDBMOList()::'Remove deleted DynamoDB tables' option is disabled");
			}
		}
	}

	/**
	 * To check the RDS MO list for any terminated instances 
	 * @param rdsClientBuilder
	 * @param rdsInstancesList
	 * @param resourceID
	 * @param checkOnlyExistingMOs 
	 */
	private static void checkRDSMOList(AmazonRDSClientBuilder rdsClientBuilder, List<DBInstance> rdsInstancesList, int resourceID, boolean checkOnlyExistingMOs){
		ResultSet rs = null;
		PreparedStatement prdStmt = null;
		ResultSet rset = null;
		try {
			// typeId stays 0 if no RDSInstance type id is registered.
			int typeId = 0;
			ArrayList<String> deleteRDSInstances = new ArrayList<String>();
			prdStmt = AMConnectionPool.getPreparedStatement("select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?");
			prdStmt.setInt(1,resourceID);
			prdStmt.setString(2, "RDSInstance");
			rs=prdStmt.executeQuery();
			int count=0;
			while(rs.next()){
				String region = null;
				String instanceId = rs.getString("RESOURCENAME");
				String resourceId = rs.getString("RESOURCEID");
				boolean rdsInstancePresent = false;
				// nullSafe accepts the null list passed in check-only mode, where no instance is
				// ever marked present.
				rdsInstanceCheck: for(DBInstance instance : AWSUtil.nullSafe(rdsInstancesList)) {
					if(instance.getDBInstanceIdentifier().equalsIgnoreCase(instanceId)) {
						rdsInstancePresent = true;
						break rdsInstanceCheck;
					}
				}
				if(checkOnlyExistingMOs || rdsInstancePresent == false) {
					if(Constants.getTypeId("RDSInstance")!=null)
						typeId=Integer.parseInt(Constants.getTypeId("RDSInstance"));
					// The region comes from the RDS args row for this child's resource id. Without
					// a non-empty REGION the child is not checked and is kept.
					String regionQuery = "SELECT * FROM AM_ARGS_"+typeId+" WHERE "+DBQueryUtil.escapeDBColumn("resourceid")+"=?";
					PreparedStatement regionStmt = null;
					try {
						regionStmt = AMConnectionPool.getPreparedStatement(regionQuery);
						regionStmt.setString(1, resourceId);
						rset=regionStmt.executeQuery();
						if(rset.next()){
							region = rset.getString("REGION");
						}
					} finally {
						AMConnectionPool.closeResultSetandPrepStmt(rset, regionStmt);
						// rset is set to null after closing, so the outer finally does not close
						// it a second time.
						rset = null;
					}
					if(region != null && ("".equals(region) == false)) {
						boolean isRDSInstanceRemoved = false;
						try {
							// Only DBInstanceNotFoundException marks the instance as removed; any
							// other error keeps the monitor.
							RDSRequests.getDBInstance(rdsClientBuilder, region, instanceId);
						}catch(DBInstanceNotFoundException dbexp) {
							isRDSInstanceRemoved = true;
							dbexp.printStackTrace();
							AMLog.debug("AmazonMonitor::RDS["+resourceID+"]::checkRDSMOList():: RDS Instance not present in AWS as we get DBInstanceNotFoundException for instance="+instanceId+" in region="+region);
						}catch(Exception e) {
							e.printStackTrace();
						}
						if(isRDSInstanceRemoved == true) {
							deleteRDSInstances.add(resourceId);
							count++;
						}
					}
				}
			}
			AMLog.debug("AmazonMonitor::RDS["+resourceID+"]::checkRDSMOList() deleteRDSInstances list : "+deleteRDSInstances.toString());
			if(count > 0) {
				deleteMonitors(deleteRDSInstances, "RDSInstance");
			}
		}catch ( Exception e ){
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::RDS["+resourceID+"] checkRDSMOList(): Exception occurred while checking RDS MO list.");
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,prdStmt);
			AMConnectionPool.closeStatement(rset);
		}
	}
	
	/**
	 * To check  the S3 buckets list for the deleted buckets
	 * @param s3BucketList
	 * @param resourceID
	 */
	private static void checkS3MOList(List<Bucket> s3BucketList, int resourceID){
		ResultSet rs = null;
		PreparedStatement prdStmt = null;
		try {
			ArrayList deleteBuckets=new ArrayList();
			prdStmt = AMConnectionPool.getPreparedStatement("select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?");
			prdStmt.setInt(1,resourceID);
			// Bucket monitors are stored with type Amazon_S3 Buckets_ROW.
			prdStmt.setString(2, "Amazon_S3 Buckets_ROW");
			rs=prdStmt.executeQuery();
			while(rs.next()){
				String bucketName = rs.getString("RESOURCENAME");
				String resId = rs.getString("RESOURCEID");
				boolean bucketExist=false;
				for(Bucket bucket: s3BucketList){
					// Stored names have the form S3 Buckets_<bucket>_<parent id>; for example,
					// bucket logs under parent 1001 is S3 Buckets_logs_1001. Matching is
					// case-insensitive. Absence from the listing alone is enough for deletion,
					// with no further AWS call.
					String resourceNameOfBucket="S3 Buckets_"+bucket.getName()+"_"+resourceID;
					if(bucketName.equalsIgnoreCase(resourceNameOfBucket)){
						bucketExist=true;
						break;
					}
				}
				AMLog.debug("AmazonMonitor::S3["+resourceID+"]: AmazonMainDC.checkS3MOList() deleteBuckets list : "+deleteBuckets.toString());
				if(bucketExist==false){
					// Inserting at index 0 builds the list in reverse row order.
					deleteBuckets.add(0,resId);
				}
			}
			// Called even with an empty list; deleteMonitors skips the delete when there is
			// nothing to remove.
			deleteMonitors(deleteBuckets, "Amazon_S3 Buckets_ROW");
		}catch ( Exception erst ){
			erst.printStackTrace();
			AMLog.debug("AmazonMonitor::S3["+resourceID+"] checkS3MOList(): Exception occurred while checking S3 MO list.");
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,prdStmt);
		}
	}

	/** 
	 * Fetches the latest COLLECTIONTIME from the specified table for the particular monitors
	 * @param attributeID
	 * @param resourceID
	 * @param typeId
	 * @return String
	 */
    public static String getMaxCollectionTimedata(String attributeID,String resourceID, String typeId){
		ResultSet rsForQuery = null;
		PreparedStatement collTimeStmt = null;
		String collTime = null;
		// The table name is the first entry getCurrentTable returns for EC2Instance. An empty list
		// throws IndexOutOfBoundsException before the try, and only SQL errors are caught.
		ArrayList<String> tables = ConfMonitorUtil.getInstance().getCurrentTable("EC2Instance", null);
        String collTimeQuery = "SELECT max(COLLECTIONTIME) as COLLECTIONTIME FROM "+ tables.get(0) +" where RESOURCEID=?";
        try{
        	collTimeStmt = AMConnectionPool.getPreparedStatement(collTimeQuery);
        	collTimeStmt.setString(1, resourceID);
        	rsForQuery = collTimeStmt.executeQuery();
        	// MAX returns one row even when nothing matches, with a null value. collTime is
        	// therefore null when the resource has no data or the query fails.
        	if(rsForQuery.next()){
        		collTime = rsForQuery.getString("COLLECTIONTIME");
        		AMLog.debug("colltime for EC2Instance : "+collTime);
        	}
		} catch (SQLException e1) {
			e1.printStackTrace();
			return collTime;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rsForQuery, collTimeStmt);
		}
        return collTime;
	}

	
	/** 
	 * To delete monitors specified by the resource id's with the help of DataCollectionDBUtil methods
	 * @param deleteMonitors
	 * @param resourceType
	 */
	public static void deleteMonitors(ArrayList deleteMonitors,String resourceType){
		int numberOfMonitors = deleteMonitors.size();
		Iterator it = deleteMonitors.iterator();
		// An empty Properties object is passed to deleteMonitor along with the ids and the type.
		Properties p = new Properties();
		// The list is copied into a String array, so every element must be a String. An empty list
		// leads to no delete call.
		String[] resId = new String[numberOfMonitors];
		int i = 0;
		while(it.hasNext()){
			 resId[i] = (String)it.next();
			 i++;
		}
		AMLog.debug("AmazonMonitor::deleteMonitors()::ResourceType="+resourceType+";;List of monitors to be deleted="+resId);
		if(i > 0)
			DataCollectionDBUtil.deleteMonitor(resId,p,resourceType);
	}

	/**
	 * Used to collect the S3 buckets data.
	 * @param s3BucketList
	 * @param s3ClientBuilder
	 * @param regions
	 * @return
	 */
	public static StringBuffer collectBucketsData( List<Bucket> s3BucketList, AmazonS3ClientBuilder s3ClientBuilder, String[] regions) {
		StringBuffer s3Data = new StringBuffer();
		// For each bucket, regions are tried in order until getBucketLocation succeeds; the bucket
		// is then listed in its own region and one row is written. A bucket whose location cannot
		// be read in any region gets no row.
		for(Bucket bucket: s3BucketList){
			String vFolderPattern="_$folder$";
			String bucketLocation = null;
			for(String region : regions) {
				try{
					AmazonS3 s3Service = s3ClientBuilder.withRegion(region).build();
					bucketLocation = s3Service.getBucketLocation(bucket.getName());
					if(bucketLocation != null) {
						// A location of US is treated as us-east-1 and reported under that code.
						if("US".equalsIgnoreCase(bucketLocation)) {
							s3Service = s3ClientBuilder.withRegion(Regions.US_EAST_1).build();
							bucketLocation = "us-east-1";
						} else {
							s3Service = s3ClientBuilder.withRegion(bucketLocation).build();
						}
						long l =System.currentTimeMillis();
						ListObjectsRequest listreqiest= new ListObjectsRequest();
						ObjectListing objList= new ObjectListing();
						objList = s3Service.listObjects(listreqiest.withBucketName(bucket.getName()));
						List<S3ObjectSummary> list = objList.getObjectSummaries();
						// virtualFolder counts keys ending in _$folder$, plus one for the bucket
						// itself. Keys a.txt and docs_$folder$ give 2 objects and 2 folders.
						long totalObjects=0,size=0,virtualFolder=1;  // virtual folder set to 1 as the bucketname is considered as 1
						for(S3ObjectSummary s3ob : list){
							totalObjects=totalObjects+1;
							size=size + s3ob.getSize();
							if(s3ob.getKey().endsWith(vFolderPattern))
								virtualFolder=virtualFolder+1;
						}

						// listObjects returns a single page. While the listing is truncated, the
						// next batch is fetched and its objects are added to the same totals.
						while(objList.isTruncated()) {
							objList = s3Service.listNextBatchOfObjects(objList);
							List<S3ObjectSummary> listAddtional = objList.getObjectSummaries();
							for (S3ObjectSummary s3truncatedob : listAddtional) {
								totalObjects = totalObjects + 1;
								size = size + s3truncatedob.getSize();
								if (s3truncatedob.getKey().endsWith(vFolderPattern))
								virtualFolder = virtualFolder + 1;
							}
						}
						
						AMLog.debug("AmazonMonitor::S3 Bucket Name : " + bucket.getName() + ", Size : " + size + " (bytes), Total number of Objects : " + totalObjects + " and Number of Virtual Folder : " + virtualFolder + ". Details collected after " + (System.currentTimeMillis() - l) + " ms");
						// Integer division reports whole megabytes, so 5,500,000 bytes become 5.
						size = size / (1024 * 1024); // meg size
						// The columns follow the header written in discoverS3Buckets: name,
						// creation date, size, location, virtual folders and object count.
						s3Data.append(bucket.getName()+"\t|"+ //NO I18N
								bucket.getCreationDate()+"\t|"+ //NO I18N
								size+"\t|"+ //NO I18N
								bucketLocation+"\t|"+virtualFolder+"\t|"+totalObjects+"\n"); //NO I18N
						// break stops trying further regions once the bucket's row is written.
						break;
					}
				}catch(AmazonS3Exception e) {
					// An S3 error in one region is logged, and the next region is tried.
					AMLog.debug("AmazonMonitor::S3 The authorization header is malformed");
				}catch (Exception e) {
					AMLog.debug("AmazonMonitor::S3 collectBucketsData() Exception occurred while getting S3 bucket data. Bucket :"+bucket+"and Error Message : "+e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return s3Data;
	}

	/**
	 * Returns the day of the month, 1 to 31, of the given date, using the default Calendar.
	 */
	public int day(Date date) {
		   Calendar cal = Calendar.getInstance();
		   cal.setTime(date);
		   return cal.get(Calendar.DAY_OF_MONTH);
		}

		/**
		 * Returns an empty string in every case.
		 */
		public static String  getStateQuery(){
			StringBuffer stateQuery = new StringBuffer();
			return stateQuery.toString();
			
		}
		
		/**
		 * @param awsServicesSelected
		 * @param credentials
		 * @param regions
		 * @param resourceId
		 * @return
		 */
		private StringBuilder discoverLoadBalancers(String awsServicesSelected, AWSCredentials credentials, String[] regions, int resourceId) {
			StringBuilder toReturn = new StringBuilder();
			boolean isALBServiceSelected = awsServicesSelected.contains("ALB");
			boolean isNLBServiceSelected = awsServicesSelected.contains("NLB");
			// With neither ALB nor NLB selected, both load balancer types go through
			// deleteExistingAwsServices, and no keys are emitted.
			if(!isALBServiceSelected && !isNLBServiceSelected) {
				deleteExistingAwsServices(resourceId, credentials, "ApplicationLoadBalancer");
				deleteExistingAwsServices(resourceId, credentials, "NetworkLoadBalancer");
			}else {
				StringBuilder awsALBChildMonitors = new StringBuilder();
				StringBuilder awsNLBChildMonitors = new StringBuilder();
				awsALBChildMonitors.append("<--childresource ApplicationLoadBalancer starts-->").append("\n");
				awsALBChildMonitors.append("Resource Name|Display Name|@Argument-LOADBALANCERARN|@Argument-REGION").append("\n");
				awsNLBChildMonitors.append("<--childresource NetworkLoadBalancer starts-->").append("\n");
				awsNLBChildMonitors.append("Resource Name|Display Name|@Argument-LOADBALANCERARN|@Argument-REGION").append("\n");
				List<String> albList = new ArrayList<>();
				List<String> nlbList = new ArrayList<>();
				try {
					// One call returns the load balancers of every region, keyed by region. They
					// are split by type: 'application' goes to the ALB block and 'network' to the
					// NLB block when that kind is selected; any other type is skipped.
					Map<String, List<LoadBalancer>> listOfLoadBalancers = ELBRequests.getListOfLoadBalancers(credentials, regions, resourceId);
					for(Map.Entry<String, List<LoadBalancer>> loadBalancerInfo : AWSUtil.nullSafe(listOfLoadBalancers.entrySet())) {
						String region = loadBalancerInfo.getKey();
						List<LoadBalancer> loadBalancers = loadBalancerInfo.getValue();
						for(LoadBalancer lb : AWSUtil.nullSafe(loadBalancers)) { 
							try {
								String loadBalancerARN = lb.getLoadBalancerArn();
								String loadBalancerName = lb.getLoadBalancerName();
								String loadBalancerType = lb.getType();
								// A balancer needs a non-empty ARN and a non-empty name. The ARN
								// serves as both the resource name and the LOADBALANCERARN
								// argument.
								if(loadBalancerARN != null && !loadBalancerARN.isEmpty() && loadBalancerName != null && !loadBalancerName.isEmpty()) {
									if(isALBServiceSelected && "application".equals(loadBalancerType)) {
										awsALBChildMonitors.append(loadBalancerARN).append("|").append(loadBalancerName).append("|");
										awsALBChildMonitors.append(loadBalancerARN).append("|").append(region).append("\n");
										albList.add(loadBalancerARN);
									}else if(isNLBServiceSelected && "network".equals(loadBalancerType)) {
										awsNLBChildMonitors.append(loadBalancerARN).append("|").append(loadBalancerName).append("|");
										awsNLBChildMonitors.append(loadBalancerARN).append("|").append(region).append("\n");
										nlbList.add(loadBalancerARN);
									}
								}
							}catch(Exception e) {
								AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceId+"::Exception while looping region-wise Load Balancers::ErrMsg="+e.getMessage());
								e.printStackTrace();
							}
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
					AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceId+"::Exception occurred in Load Balancers discovery::ErrMsg="+e.getMessage());
				}
				awsALBChildMonitors.append("<--childresource ApplicationLoadBalancer ends-->").append("\n");
				awsNLBChildMonitors.append("<--childresource NetworkLoadBalancer ends-->").append("\n");
				// Each selected type is reconciled with the ARNs found in this poll. If listing
				// failed, the list is empty and every stored monitor of that type is looked up in
				// AWS. The unselected type goes through deleteExistingAwsServices.
				if(isALBServiceSelected) {
					checkELBMOList(albList, credentials, "ApplicationLoadBalancer" , resourceId, false);
					toReturn.append(awsALBChildMonitors);
					toReturn.append("NumOfApplnLoadBalancer").append("=").append(albList.size()).append("\n");
				}else {
					deleteExistingAwsServices(resourceId, credentials, "ApplicationLoadBalancer");
				}
				if(isNLBServiceSelected) {
					checkELBMOList(nlbList, credentials, "NetworkLoadBalancer", resourceId, false);
					toReturn.append(awsNLBChildMonitors);
					toReturn.append("NumOfNetworkLoadBalancer").append("=").append(nlbList.size()).append("\n");
				}else {
					deleteExistingAwsServices(resourceId, credentials, "NetworkLoadBalancer");
				}
			}
			return toReturn;
		}

	    /**
		 * @param loadBalancersList
		 * @param credentials
		 * @param monitorType
		 * @param resourceID
		 * @param checkOnlyExistingMOs 
		 */
		private void checkELBMOList(List<String> loadBalancersList, AWSCredentials credentials, String monitorType, int resourceID, boolean checkOnlyExistingMOs) {
			ResultSet rs = null;
			PreparedStatement prdStmt = null;
			// Check-only mode runs whatever am.awsRemoveLoadBalancers says; in discovery mode that
			// setting must be true.
			if(checkOnlyExistingMOs || DBUtil.getGlobalConfigValueasBoolean("am.awsRemoveLoadBalancers")){
				ArrayList<String> deletedLoadBalancersList = new ArrayList<String>();
				StringBuilder deletedLoadBalancersARN = new StringBuilder();
				try {
					prdStmt = AMConnectionPool.getPreparedStatement("select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?");
					prdStmt.setInt(1,resourceID);
					prdStmt.setString(2, monitorType);
					rs=prdStmt.executeQuery();
					while(rs.next()){
						try {
							String loadBalancerARN = rs.getString("RESOURCENAME");
							String elbResourceID = rs.getString("RESOURCEID");
							if(checkOnlyExistingMOs || loadBalancersList.contains(loadBalancerARN) == false) {
								// The region is parsed from the stored ARN, and
								// describeLoadBalancer is asked about that single balancer.
								String region = AWSUtil.parseRegionCodeFromARN(loadBalancerARN);
								LoadBalancer loadBalancerInfo = ELBRequests.describeLoadBalancer(credentials, region, loadBalancerARN, String.valueOf(resourceID), Long.parseLong(elbResourceID));
								if(loadBalancerInfo != null) {
									String scheme = loadBalancerInfo.getScheme();
									// A LoadBalancer whose scheme is the text LoadBalancerNotFound
									// signals absence. Only that result marks the monitor for
									// deletion; a null result or an exception keeps it.
									if("LoadBalancerNotFound".equals(scheme)) {
										deletedLoadBalancersList.add(elbResourceID);
										deletedLoadBalancersARN.append(loadBalancerARN).append("\n");
									}
								}
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
					if(!deletedLoadBalancersList.isEmpty()) {
						deleteMonitors(deletedLoadBalancersList, monitorType);
						AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::checkELBMOList():: Removing the deleted Load Balancers in AWS console. LB Arns="+deletedLoadBalancersARN.toString());
					}
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs,prdStmt);
				}
			}
		}
		
		/**
		 * @param awsServicesSelected
		 * @param props
		 * @param credentials
		 * @param regions
		 * @param resourceID
		 * @return
		 */
		private StringBuilder discoverSQSQueues(String awsServicesSelected, Properties props, AWSCredentials credentials, String[] regions, int resourceID) {
			StringBuilder toReturn = new StringBuilder();
			// -1 is reported when SQS is not selected or the client builder cannot be created.
			// Otherwise the count is the number of queue URLs found.
			int numOfSQSQueues = -1;
			if(awsServicesSelected != null && awsServicesSelected.contains("SQS"))
			{
				toReturn.append("<--childresource SimpleQueueService starts-->").append("\n");
				toReturn.append("Resource Name|Display Name|@Argument-QueueName|@Argument-SQSRegion").append("\n");
				ArrayList<String> sqsQueueList = new ArrayList<String>();
				try {
					AmazonSQSClientBuilder sqsClientBuilder = ServicesRequests.getAmazonSQSClientBuilder(credentials);
					// Queues are listed one region at a time, and a failing region is logged and
					// skipped.
					for(String region : regions) {
						try {
							AmazonSQS sqsService = sqsClientBuilder.withRegion(region).build();
							ListQueuesResult sqsQueueResult   = sqsService.listQueues();
							for(String url : AWSUtil.nullSafe(sqsQueueResult.getQueueUrls())) { 
								try {
									if(url != null && !url.isEmpty()) {
										sqsQueueList.add(url);
										// The queue name is the text after the last slash of the
										// URL, and the URL itself becomes the resource name.
										String QueueName = url.substring(url.lastIndexOf('/')+ 1);
										toReturn.append(url).append("|").append(QueueName).append("|").append(QueueName).append("|").append(region).append("\n");
									}
								}catch(Exception e) {
									AMLog.debug("AmazonMonitor::SQS::["+resourceID+"]::discoverSQSQueues()::Exception occurred while getting SQS Queue data. Queue Url :"+url+"and Error Message : "+e.getMessage());
									e.printStackTrace();
								}
							}
						}catch(Exception e) {
							AMLog.debug("AmazonMonitor::SQS::["+resourceID+"]::discoverSQSQueues()::Exception while getting list of queues in region "+region);
							e.printStackTrace();
						}
					}
					numOfSQSQueues = sqsQueueList.size();
					// Reconciliation runs after all regions are listed, against the full URL list.
					checkSQSMOList(sqsQueueList, resourceID, sqsClientBuilder, "SimpleQueueService", false);
				}catch(Exception e) {
					AMLog.debug("AmazonMonitor::SQS::["+resourceID+"]::discoverSQSQueues()::Exception occured while discovering SQS queues. AWSServicesMonitored="+awsServicesSelected);
					e.printStackTrace();
				}
				toReturn.append("<--childresource SimpleQueueService ends-->").append("\n");
			}else {
				deleteExistingAwsServices(resourceID, credentials, "SimpleQueueService");
			}
			// The count line is written even when SQS is not selected.
			toReturn.append("NumOfSqsQueues").append("=").append(numOfSQSQueues).append("\n");
			return toReturn;
		}

		/**
		 * @param sqsQueueList
		 * @param resourceID
		 * @param clientBuilder
		 * @param monitorType
		 * @param checkOnlyExistingMOs
		 */
	    private static void checkSQSMOList(ArrayList<String> sqsQueueList, int resourceID, AmazonSQSClientBuilder clientBuilder, String monitorType, boolean checkOnlyExistingMOs){
			ResultSet resultSet = null;
			PreparedStatement prdStmt = null;
			ArrayList<String> deletedSQSQueues = new ArrayList<String>();
			try {
				prdStmt = AMConnectionPool.getPreparedStatement("select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?");
                prdStmt.setLong(1, resourceID);
                prdStmt.setString(2, monitorType);
                resultSet = prdStmt.executeQuery();
                boolean deleted = false;
                while(resultSet.next())
                {
                	String sqsResourceName = null;
                	String sqsResourceId = null;
                	// deleted is reset for each row, so one removed queue does not mark the next.
                	deleted = false;
                    try
                    {
                    	sqsResourceName = resultSet.getString("RESOURCENAME");
                    	sqsResourceId = resultSet.getString("RESOURCEID");
                    	// Resource names are queue URLs of the form host.REGION.rest. With the
                    	// first dot at index d, and k characters between it and the next dot,
                    	// indexOfDot2 is d+k. substring(d+1, d+k+1) then returns exactly those k
                    	// characters, the region code.
                    	if(checkOnlyExistingMOs || sqsQueueList.contains(sqsResourceName) == false) {
                    		int indexOfDot1 = sqsResourceName.indexOf('.');
                        	int indexOfDot2 = indexOfDot1 + sqsResourceName.substring(indexOfDot1+1).indexOf('.');
                        	String region = sqsResourceName.substring(indexOfDot1+1, indexOfDot2+1);
		                    AmazonSQS sqsService = clientBuilder.withRegion(region).build();
		                    try {
		                    	GetQueueAttributesRequest getQueueAttributes = new GetQueueAttributesRequest().withQueueUrl(sqsResourceName).withAttributeNames("QueueArn");
		        	            GetQueueAttributesResult getQueueAttributesResult = sqsService.getQueueAttributes(getQueueAttributes);
		        	            // A missing or empty QueueArn attribute, or a
		        	            // QueueDoesNotExistException, marks the queue as deleted. Other
		        	            // errors reach the row catch, and the queue is kept.
		        	            if(getQueueAttributesResult == null || getQueueAttributesResult.getAttributes() == null || getQueueAttributesResult.getAttributes().get("QueueArn") == null || "".equals(getQueueAttributesResult.getAttributes().get("QueueArn"))) {
		        	            	deleted = true;
		        	            }
		                    }catch(QueueDoesNotExistException e) {
		                    	deleted = true;
		                    }
                    	}
                    	if(deleted) {
                    		deletedSQSQueues.add(sqsResourceId);
                    	}
                    }catch(Exception e){
                    	AMLog.debug("AmazonMonitor::SQS["+resourceID+"]::checkSQSMOList()::Issue in fetching region code from resourcename:"+sqsResourceName);
	                    e.printStackTrace();
                    }
                }
                if(deletedSQSQueues.isEmpty() == false) {
                	deleteMonitors(deletedSQSQueues, monitorType);
                	AMLog.debug("AmazonMonitor::SQS::["+resourceID+"]::checkSQSMOList()::List of SQS to be deleted="+deletedSQSQueues);
                }
			}catch ( Exception e ){
                AMLog.debug("AmazonMonitor::SQS["+resourceID+"]::checkSQSMOList()::Exception occurred::Check Only existing MOs="+checkOnlyExistingMOs+"::Current Poll Queues="+sqsQueueList);
                e.printStackTrace();
			}finally {
				AMConnectionPool.closeResultSetandPrepStmt(resultSet,prdStmt);
			}
		}

	    private String discoverLambdaFunctions(String awsServicesSelected, AWSCredentials credentials, String[] regions, int resourceID) {
	    	StringBuilder toReturn = new StringBuilder();
	    	// LAMBDA must appear in the selection text. Each function becomes a row with its ARN
	    	// as resource name, its name as display name and FUNCTION argument, and its region.
	    	if(awsServicesSelected.contains("LAMBDA")){
	    		toReturn.append("<--childresource Lambda starts-->").append("\n");
	    		toReturn.append("Resource Name|Display Name|@Argument-REGION|@Argument-FUNCTION").append("\n");
	    		int numOfFunctions = 0;
	    		Map<String, List<FunctionConfiguration>> functionsMap = LambdaRequests.getAllFunctions(credentials, regions,resourceID); // <RegionCode, List<Functions>>
	    		List<String> listOfLambdaARNs = new ArrayList<String>();
	    		// Stored Lambda monitors are reconciled only when the map has at least one region.
	    		if(functionsMap.isEmpty() == false) {
	    			for(Map.Entry<String,List<FunctionConfiguration>> functions : functionsMap.entrySet()) {
	    				try {
	    					String region = functions.getKey();
	    					List<FunctionConfiguration> list = functions.getValue();
	    					// The count adds each region's list size before that region's rows are
	    					// written. A failure inside a region's loop therefore still counts all
	    					// of its functions.
	    					numOfFunctions = numOfFunctions + list.size();
	    					for(FunctionConfiguration function : list) {
	    						listOfLambdaARNs.add(function.getFunctionArn());
	    						toReturn.append(function.getFunctionArn()).append("|");
	    						toReturn.append(function.getFunctionName()).append("|");
	    						toReturn.append(region).append("|");
	    						toReturn.append(function.getFunctionName()).append("\n");
	    					}
	    				}catch(Exception e) {
	    					e.printStackTrace();
	    					AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::discoverLambdaFunctions()::Exception while looping region-wise Lambda functions::ErrMsg="+e.getMessage()+";;FunctionsMap="+functionsMap);
	    				}
	    			}
	    			checkLambdaFunctionsMOList(listOfLambdaARNs, credentials, resourceID, false);
	    		}
	    		toReturn.append("<--childresource Lambda ends-->").append("\n");
	    		toReturn.append("NumOfLambdaFunctions").append("=").append(numOfFunctions).append("\n");
	    	}else {
	    		deleteExistingAwsServices(resourceID, credentials, "Lambda");
	    	}
	    	return toReturn.toString();
	    }

	    /**
	     * Passes the monitors of Lambda functions no longer present in AWS to 'deleteMonitors' method for deletion
	     * @param functionsList
	     * @param credentials
	     * @param resourceID
	     * @param checkOnlyExistingMOs
	     */
	    private void checkLambdaFunctionsMOList(List<String> functionsList, AWSCredentials credentials, int resourceID, boolean checkOnlyExistingMOs) {
			ResultSet rs = null;
            PreparedStatement prdStmt = null;
            // Pruning is gated by the same option as terminated EC2 instances, in both discovery
            // and check-only modes.
            if(AWSUtil.isRemoveEc2TerminatedInstanceEnabled()) {
            	ArrayList<String> deletedLambdaFunctionsList = new ArrayList<String>(); 
				try {
					prdStmt = AMConnectionPool.getPreparedStatement("select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?");
					prdStmt.setInt(1,resourceID);
					prdStmt.setString(2, "Lambda");
					rs=prdStmt.executeQuery();
					while(rs.next()){
						try {
							String lambdaFunctionARN = rs.getString("RESOURCENAME");
							String lambdaResourceID = rs.getString("RESOURCEID");
							if(checkOnlyExistingMOs || functionsList.contains(lambdaFunctionARN) == false) {
								String region = AWSUtil.parseRegionCodeFromARN(lambdaFunctionARN);
								// Each stored function missing from the list is described by its
								// ARN, in the region parsed from that ARN.
								GetFunctionResult result = LambdaRequests.describeLambdaFunction(credentials, region, lambdaFunctionARN, String.valueOf(resourceID), null);
								if(result != null) {
									FunctionConfiguration config = result.getConfiguration();
									// A result whose configuration role is the text
									// LambdaFunctionNotFound signals absence, and only then is the
									// monitor deleted.
									if(config != null && config.getRole() != null && "LambdaFunctionNotFound".equals(config.getRole())) {
										deletedLambdaFunctionsList.add(lambdaResourceID);
									}
								}
							}
						}catch(Exception e) {
							e.printStackTrace();
							AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::checkLambdaFunctionsMOList():: Exception while comparing exiting lambda functions with API response. Deleted Lambda="+deletedLambdaFunctionsList);
						}
					}
					if(!deletedLambdaFunctionsList.isEmpty()) {
						deleteMonitors(deletedLambdaFunctionsList, "Lambda");
						AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::checkLambdaFunctionsMOList():: Removing the deleted Lambda Functions in AWS console. Lambda Arns="+deletedLambdaFunctionsList);
					}
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs,prdStmt);
				}
            }else {
            	if(AMLog.getLogLevel() == 4) {
    				AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::checkLambdaFunctionsMOList()::'Remove terminated EC2 Instances' option is disabled");
    			}
            }
		}
	    
	    /**
	     * @param awsServicesSelected
	     * @param credentials
	     * @param regions
	     * @param resourceID
	     * @return
	     */
	    private String discoverElasticBeanstalkEnvironments(String awsServicesSelected, AWSCredentials credentials, String[] regions, int resourceID) {
	    	StringBuilder toReturn = new StringBuilder();
	    	if(awsServicesSelected != null && awsServicesSelected.contains("BEANSTALK")){
	    		toReturn.append("<--childresource ElasticBeanstalk starts-->").append("\n");
	    		toReturn.append("Resource Name|Display Name|@Argument-EnvironmentName|@Argument-EnvironmentRegion").append("\n");
	    		Map<String, List<EnvironmentDescription>> environmentsMap = BeanstalkRequests.getAllEnvironments(credentials, regions, resourceID); // <RegionCode, List<Environments>>
	    		List<String> listOfActiveEnvironmetnArns = new ArrayList<String>();
	    		if(environmentsMap.isEmpty() == false) {
	    			// The count is reset only when some region returned environments. Otherwise
	    			// the field's previous value, -1 at first, is reported.
	    			numOfBeanstalkEnvironments = 0;
	    			for(Map.Entry<String,List<EnvironmentDescription>> entry : environmentsMap.entrySet()) {
	    				try {
	    					String region = entry.getKey();
	    					List<EnvironmentDescription> environmentList = entry.getValue();
	    					for(EnvironmentDescription description : environmentList) {
	    						// Environments in Terminating or Terminated status get no row and
	    						// are not counted. Their ARNs stay out of the active list, so
	    						// matching monitors are checked for removal.
	    						if(!("Terminating".equalsIgnoreCase(description.getStatus())) && !("Terminated".equalsIgnoreCase(description.getStatus()))) {
		    						listOfActiveEnvironmetnArns.add(description.getEnvironmentArn());
		    						numOfBeanstalkEnvironments++;
		    						toReturn.append(description.getEnvironmentArn()).append("|");
		    						toReturn.append(description.getEnvironmentName()).append("|");
		    						toReturn.append(description.getEnvironmentName()).append("|");
		    						toReturn.append(region).append("\n");
	    						}
	    					}
	    				}catch(Exception e) {
	    					AMLog.debug("AmazonMonitor::ELASTICBEANSTALK::ResourceID=["+resourceID+"]::discoverElasticBeanstalkEnvironments()::Exception while looping region-wise environments::ErrMsg="+e.getMessage()+";;EnvironmentMap="+environmentsMap);
	    				}
	    			}
	    		}
	    		toReturn.append("<--childresource ElasticBeanstalk ends-->").append("\n");
	    		// Reconciliation runs whenever Beanstalk is selected, even when no environments
	    		// were found.
	    		checkEnvironmentMOList(listOfActiveEnvironmetnArns, credentials,"ElasticBeanstalk", resourceID, false);
	    	}else {
	    		deleteExistingAwsServices(resourceID, credentials, "ElasticBeanstalk");
	    	}
	    	// Written even when Beanstalk is not selected. In that case a check-only run in
	    	// deleteExistingAwsServices may have updated the field.
	    	toReturn.append("NumOfBeanstalkEnvironments").append("=").append(numOfBeanstalkEnvironments).append("\n");
	    	return toReturn.toString();
	    }

	    /**
	     * Passes the monitors of environments terminated in AWS to 'deleteMonitors' method for deletion
	     * @param listOfActiveEnvironmetnArns
	     * @param credentials
	     * @param monitorType
	     * @param resourceID
	     * @param checkOnlyExistingMOs
	     */
	    private void checkEnvironmentMOList(List<String> listOfActiveEnvironmetnArns, AWSCredentials credentials, String monitorType, int resourceID, boolean checkOnlyExistingMOs) {
	    	// All pruning depends on the Beanstalk removal option.
	    	if(AWSUtil.isRemoveElasticBeantsalkEnvironmentEnabled()) {
	    		ResultSet resultSet = null;
	    	    PreparedStatement preparedStatement = null;
	    	    ArrayList<String> deletedEnvironments = new ArrayList<String>();
	    	    int tempNoOfEnvironments = 0;
	    	    try {
    				String envQuery = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?";
    	            preparedStatement = AMConnectionPool.getPreparedStatement(envQuery);
    	            preparedStatement.setInt(1, resourceID);
    	            preparedStatement.setString(2, monitorType);
    	            resultSet = preparedStatement.executeQuery();
    	            boolean deleted = false;
    	            while(resultSet.next()) {
    	            	deleted = false;
    	                try{
    	                    String resourceName = resultSet.getString("RESOURCENAME");
    	                    String resourceId = resultSet.getString("RESOURCEID");
    	                    if(checkOnlyExistingMOs || listOfActiveEnvironmetnArns.contains(resourceName) == false) {
	    	                	if(BeanstalkRequests.isTerminatedEnvironment(resourceName, credentials, resourceId, resourceID)) {
	    	                    	deleted = true;
	    	                    }
    	                    }
    	                	if(deleted) {
    	                		deletedEnvironments.add(resourceId);
    	                	}else {
    	                		// tempNoOfEnvironments counts the stored monitors kept in this
    	                		// pass.
    	                		tempNoOfEnvironments++;
    	                	} 
    	                } catch(Exception e) {
    	                	e.printStackTrace();
    	                }
    	            }
    	            
    	            // Only check-only mode writes the count back, and only when at least one
    	            // monitor was kept. Four stored environments with one terminated set it to 3,
    	            // while four terminated leave it unchanged.
    	            if(checkOnlyExistingMOs && tempNoOfEnvironments > 0) {
    	            	numOfBeanstalkEnvironments = tempNoOfEnvironments;
    	            }
    	            
    	            if(!deletedEnvironments.isEmpty()) {
	    	            deleteMonitors(deletedEnvironments, monitorType);
	    	            AMLog.debug("AmazonMonitor::ELASTICBEANSTALK::["+resourceID+"]::Removing the deleted Environments: "+deletedEnvironments.toString());
    	            }
    	        } catch(Exception e) {
    	        	AMLog.debug("AmazonMonitor::ELASTICBEANSTALK["+resourceID+"]::checkEnvironmentMOList()::Failed to execute prepared statement");
	    	        e.printStackTrace();
	    	    } finally {
	    	    	AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
	    	    }
	    	}
		}
}

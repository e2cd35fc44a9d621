/*
 * Fetches AWS Elastic Beanstalk environment descriptions per region and checks whether a single
 * environment has been terminated. Each call builds a fresh regional client through
 * geAwsElasticBeanstalkService and shuts it down in a finally block once its request returns or
 * fails. describeEnvironment swaps failures for a one-entry result built by setErrorMessage, and
 * isTerminatedEnvironment reads that result. The instance method getAllEnvironmentsAsync is the
 * only one with state: it records in accessRestricted whether the region helper reported denied
 * access.
 */
package com.calvodex.appmanager.amazon.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClientBuilder;
import com.amazonaws.services.elasticbeanstalk.model.AWSElasticBeanstalkException;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsResult;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeanstalkRequests {

	/**
	 * Set only by getAllEnvironmentsAsync, so it reflects the most recent call on this instance.
	 */
	private boolean accessRestricted = false;

	public boolean isAccessRestricted() {
		return accessRestricted;
	}

	/** The environments (not terminated) of every region, all pages. */
	public List<EnvironmentDescription> getAllEnvironmentsAsync(AWSCredentials credentials, String[] regions, int resourceId) {
		// One-element array so the region helper can hand a flag back; its value is copied into
		// accessRestricted after the call.
		boolean[] denied = new boolean[1];
		List<EnvironmentDescription> all = com.calvodex.appmanager.amazon.util.AWSUtil.fromEachRegion(regions, "ELASTICBEANSTALK", resourceId, region -> { // No I18N
			AWSElasticBeanstalk beanstalk = geAwsElasticBeanstalkService(credentials, region);
			List<EnvironmentDescription> list = new java.util.ArrayList<>();
			DescribeEnvironmentsRequest request = new DescribeEnvironmentsRequest().withIncludeDeleted(false);
			DescribeEnvironmentsResult result;
			try {
				// Pages through results by sending back each NextToken until the service returns
				// none.
				do {
					result = beanstalk.describeEnvironments(request);
					list.addAll(result.getEnvironments());
					request.setNextToken(result.getNextToken());
				} while (result.getNextToken() != null);
			} finally {
				// Runs even when a page request throws, so the client is released before the
				// exception leaves the lambda.
				beanstalk.shutdown();
			}
			return list;
		}, denied);
		accessRestricted = denied[0];
		return all;
	}

	public static Map<String, List<EnvironmentDescription>> getAllEnvironments(AWSCredentials credentials, String[] regions, int resourceID) {
		Map<String, List<EnvironmentDescription>> environmentsMap = new HashMap<>();
		int amazonExceptionsCount = 0;
		if (regions != null && credentials != null) {
			for (String region : regions) {
				// Checked before each region, so the loop breaks at the region after the sixth
				// failure and later regions are never queried.
				if (amazonExceptionsCount > 5) {
					AMLog.debug("AmazonMonitor::ELASTICBEANSTALK::ResourceID=" + resourceID + "::getAllEnvironments()::Amazon client/service exceptions occurred more than 5 times so stopped trying in other regions::Last tried Region=" + region);
					break;
				}
				try {
					AWSElasticBeanstalk elasticBeanstalk = geAwsElasticBeanstalkService(credentials, region);
					DescribeEnvironmentsResult environmentsResult;
					try {
						// A single call with no request, so no deleted-environment filter or
						// NextToken is sent.
						environmentsResult = elasticBeanstalk.describeEnvironments();
					} finally {
						elasticBeanstalk.shutdown();
					}
					if (environmentsResult != null) {
						List<EnvironmentDescription> environmentsList = environmentsResult.getEnvironments();
						// Regions with no environments get no map key, so callers cannot tell an
						// empty region from a failed one by the map alone.
						if (environmentsList != null && !environmentsList.isEmpty()) {
							// Only true when the regions array names the same region twice; the
							// earlier list is then appended to the newly returned one.
							if (environmentsMap.containsKey(region)) {
								List<EnvironmentDescription> tempList = environmentsMap.get(region);
								if (tempList != null && !tempList.isEmpty()) {
									environmentsList.addAll(tempList);
								}
							}
							environmentsMap.put(region, environmentsList);
						}
					}
				} catch (AWSElasticBeanstalkException ebexp) {
					amazonExceptionsCount++;
					ebexp.printStackTrace();
					AMLog.debug("AmazonMonitor::ELASTICBEANSTALK::ResourceID=" + resourceID + "::getAllEnvironments()::AWSElasticBeanstalkException while fetching environments ::Region=" + region + "::ErrMsg=" + ebexp.getMessage());
				} catch (AmazonServiceException serviceExp) {
					amazonExceptionsCount++;
					serviceExp.printStackTrace();
					AMLog.debug("AmazonMonitor::ELASTICBEANSTALK::ResourceID=" + resourceID + "::getAllEnvironments()::AmazonServiceException while fetching environments ::Region=" + region + "::ErrMsg=" + serviceExp.getMessage());
				} catch (AmazonClientException cexp) {
					amazonExceptionsCount++;
					cexp.printStackTrace();
					AMLog.debug("AmazonMonitor::ELASTICBEANSTALK::ResourceID=" + resourceID + "::getAllEnvironments()::AmazonClientException while fetching environments::Region=" + region + "::ErrMsg=" + cexp.getMessage());
				} catch (Exception e) {
					amazonExceptionsCount++;
					e.printStackTrace();
					AMLog.debug("AmazonMonitor::ELASTICBEANSTALK::ResourceID=" + resourceID + "::getAllEnvironments()::Exception while fetching environments::Region=" + region + "::ErrMsg=" + e.getMessage());
				}
			}
		}
		return environmentsMap;
	}

	public static DescribeEnvironmentsResult describeEnvironment(AWSCredentials credentials, String region, String environmentName, String resourceId, int resourceID) {
		// Starts as an empty result so the catch blocks below have an object to put the error
		// entry into.
		DescribeEnvironmentsResult environments = new DescribeEnvironmentsResult();
		try {
			AWSElasticBeanstalk clientBuilder = geAwsElasticBeanstalkService(credentials, region);
			DescribeEnvironmentsRequest request = new DescribeEnvironmentsRequest().withEnvironmentNames(Collections.singletonList(environmentName));
			try {
				environments = clientBuilder.describeEnvironments(request);
			} finally {
				clientBuilder.shutdown();
			}
		} catch (AmazonServiceException serviceExp) {
			// Any service exception is labelled "AccessDeniedException" here, whatever the
			// service's actual error code.
			environments.setEnvironments(Collections.singletonList(setErrorMessage("AccessDeniedException", serviceExp.getErrorMessage())));
			AMLog.debug("AmazonMonitor::ELASTICBEANSTALK::ResourceID=" + resourceID + "::describeEnvironment()::Exception occurred::" + serviceExp.getMessage() + "::Environment Name=" + environmentName + "::awsRegion=" + region + "::amazonresourceId=" + resourceID);
			serviceExp.printStackTrace();
		} catch (AmazonClientException clientExp) {
			environments.setEnvironments(Collections.singletonList(setErrorMessage("AmazonClientException", clientExp.getMessage())));
			AMLog.debug("AmazonMonitor::ELASTICBEANSTALK::ResourceID=" + resourceID + "::describeEnvironment()::Exception occurred::" + clientExp.getMessage() + "::Environment Name=" + environmentName + "::awsRegion=" + region + "::amazonresourceId=" + resourceID);
			clientExp.printStackTrace();
		} catch (Exception e) {
			environments.setEnvironments(Collections.singletonList(setErrorMessage("Exception", e.getMessage())));
			AMLog.debug("AmazonMonitor::ELASTICBEANSTALK::ResourceID=" + resourceID + "::describeEnvironment()::Exception occurred::" + e.getMessage() + "::Environment Name=" + environmentName + "::awsRegion=" + region + "::amazonresourceId=" + resourceID);
			e.printStackTrace();
		}
		return environments;
	}

	/**
	 * Puts the error code in health and the message in healthStatus, leaving status unset; a null
	 * message becomes an empty string.
	 */
	public static EnvironmentDescription setErrorMessage(String errorCode, String errorMessage) {
		EnvironmentDescription error = new EnvironmentDescription();
		error.setHealth(errorCode);
		error.setHealthStatus(errorMessage != null ? errorMessage : "");
		return error;
	}

	/**
	 * The client's region comes from the argument; the credentials go to the builder from
	 * ServicesRequests.
	 */
	public static AWSElasticBeanstalk geAwsElasticBeanstalkService(AWSCredentials credentials, String region) {
		return ((AWSElasticBeanstalkClientBuilder) ServicesRequests.getAmazonElasticBeanstalkClientBuilder(credentials).withRegion(region)).build();
	}

	public static boolean isTerminatedEnvironment(String resourceName, AWSCredentials credentials, String resourceId, int resourceID) {
		boolean terminated = false;
		// Any parse or lookup failure is logged and the method returns false, treating the
		// environment as not terminated.
		try {
			// the region follows the 25-character "arn:aws:elasticbeanstalk:" prefix
			String endIndexStr = resourceName.substring(25);
			// For example, "arn:aws:elasticbeanstalk:us-east-1:<account>:environment/app/env"
			// leaves "us-east-1:..." after the prefix, so the first colon is at 9 and the region
			// is characters 25 to 34, "us-east-1".
			int endIndex = endIndexStr.indexOf(":");
			String region = resourceName.substring(25, 25 + endIndex);
			// Everything after the last slash, "env" in that example, is taken as the environment
			// name.
			String environmentName = resourceName.substring(resourceName.lastIndexOf('/') + 1);
			DescribeEnvironmentsResult environmentsResult = describeEnvironment(credentials, region, environmentName, resourceId, resourceID);
			// An error entry from describeEnvironment has a null status, so a failed lookup lands
			// in this branch and is not counted as terminated.
			if (environmentsResult != null && !environmentsResult.getEnvironments().isEmpty()) {
				EnvironmentDescription environment = environmentsResult.getEnvironments().get(0);
				if (environment.getStatus() != null && ("Terminating".equalsIgnoreCase(environment.getStatus()) || "Terminated".equalsIgnoreCase(environment.getStatus()))) {
					terminated = true;
				}
			} else if (environmentsResult.getEnvironments().isEmpty()) {
				terminated = true;
			}
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::ELASTICBEANSTALK::[" + resourceId + "]::isTerminatedEnvironment()::Environment Resource Name: " + resourceName + ":: Error Message :" + e.getMessage());
		}
		return terminated;
	}
}

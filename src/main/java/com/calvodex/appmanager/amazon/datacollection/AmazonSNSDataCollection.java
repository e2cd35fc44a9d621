/*
 * Collects SNS data one region at a time: for each region it builds an SNS and a CloudWatch
 * client, pages through the topics, keeps the topics whose name passes the filter, reads four
 * AWS/SNS metrics and the confirmed subscription count per topic, and appends a topic row. A
 * region's totals go into the second table only when it had a matching topic. A failing region is
 * logged and the loop moves on. The public topic count adds up across regions and across calls on
 * the same instance.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.model.ListTopicsRequest;
import com.amazonaws.services.sns.model.ListTopicsResult;
import com.amazonaws.services.sns.model.Topic;
import com.calvodex.appmanager.amazon.comm.CloudWatchRequests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The SNS data of an AWS account: per topic and per region, the messages published, the
 * notifications delivered and failed, the publish size (AWS/SNS metrics over the poll) and the
 * confirmed subscriptions, as the conf tables "Topic wise metrics" and "Region wise metrics".
 */
public class AmazonSNSDataCollection {

	/**
	 * Raised by each region's matching topics only after the whole region succeeds, and never
	 * reset, so a second call on one instance adds to the first.
	 */
	public int numberOfSNSTopics = 0;
	private boolean accessDenied = false;

	public boolean isAccessDeniedAPI() {
		return accessDenied;
	}

	public String collectSNSData(AWSCredentials credentials, int resourceId, int pollInterval, String[] regions, String nameFilterRegex, String servicesToFilter) {
		StringBuilder topics = new StringBuilder("<--table Topic wise metrics starts-->\nTopicARN\t|TopicName\t|TopicRegion\t|MsgPublishedPerTopic\t|NotificationsDeliveredPerTopic\t|NotificationsFailedPerTopic\t|PublishSizePerTopic\t|SubscriptionCount\n"); // No I18N
		StringBuilder perRegion = new StringBuilder("<--table Region wise metrics starts-->\nRegion\t|NumOfTopicsPerRegion\t|MsgPublishedPerRegion\t|NotificationsDeliveredPerRegion\t|NotificationsFailedPerRegion\t|PublishSizePerRegion\t|SMSMonthToDateUSDPerRegion\n"); // No I18N
		// A region that fails partway keeps the topic rows it already appended, but adds nothing
		// to the region table or to the topic count.
		for (String region : regions) {
			AmazonSNS sns = null;
			AmazonCloudWatch cloudWatch = null;
			try {
				sns = ServicesRequests.getAmazonSNSClientBuilder(credentials).withRegion(region).build();
				cloudWatch = ServicesRequests.getCloudWatchBuilder(credentials).withRegion(region).build();
				int count = 0;
				double[] totals = new double[4];
				ListTopicsRequest request = new ListTopicsRequest();
				ListTopicsResult result;
				do {
					result = sns.listTopics(request);
					for (Topic topic : result.getTopics()) {
						String arn = topic.getTopicArn();
						// The topic name is the text after the last colon of the ARN; for example,
						// an ARN ending in ":orders" gives the name orders.
						String name = arn.substring(arn.lastIndexOf(':') + 1);
						if (!AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, name, "SNS", servicesToFilter)) { // No I18N
							continue;
						}
						count++;
						List<Dimension> dims = Collections.singletonList(new Dimension().withName("TopicName").withValue(name)); // No I18N
						double[] values = new double[4];
						String[] metrics = {"NumberOfMessagesPublished", "NumberOfNotificationsDelivered", "NumberOfNotificationsFailed", "PublishSize"}; // No I18N
						for (int i = 0; i < metrics.length; i++) {
							// Messages published, delivered and failed use Sum, and PublishSize
							// uses Average; a missing value becomes 0. Because totals adds the
							// per-topic values, the region's PublishSize is a sum of topic
							// averages.
							Double v = CloudWatchRequests.getLatestValue(cloudWatch, "AWS/SNS", metrics[i], i < 3 ? "Sum" : "Average", dims); // No I18N
							values[i] = v != null ? v : 0;
							totals[i] += values[i];
						}
						Map<String, String> attrs = sns.getTopicAttributes(arn).getAttributes();
						topics.append(arn).append("\t|").append(name).append("\t|").append(region);
						for (double v : values) {
							topics.append("\t|").append(v);
						}
						topics.append("\t|").append(attrs.getOrDefault("SubscriptionsConfirmed", "0")).append("\n"); // No I18N
					}
					// Copies the page token into the same request; the loop stops once a page
					// comes back without a token.
					request.setNextToken(result.getNextToken());
				} while (result.getNextToken() != null);
				if (count > 0) {
					// The SMS spend is read with no dimensions at all, and only for regions that
					// had at least one matching topic.
					Double sms = CloudWatchRequests.getLatestValue(cloudWatch, "AWS/SNS", "SMSMonthToDateSpentUSD", "Maximum", Collections.<Dimension>emptyList()); // No I18N
					perRegion.append(region).append("\t|").append(count);
					for (double v : totals) {
						perRegion.append("\t|").append(v);
					}
					perRegion.append("\t|").append(sms != null ? sms : 0).append("\n");
				}
				numberOfSNSTopics += count;
			} catch (AmazonServiceException e) {
				// The OR keeps the flag set once any region is denied, even if later regions
				// succeed.
				accessDenied |= AWSUtil.isAccessDeniedCode(e.getErrorCode());
				AMLog.debug("AmazonMonitor::SNS::[" + resourceId + "]::Region=" + region + "::" + e.getErrorCode()); // No I18N
			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::SNS::[" + resourceId + "]::Region=" + region + "::" + e.getMessage()); // No I18N
			} finally {
				// Both clients are closed after every region, whether it succeeded or failed.
				if (sns != null) {
					sns.shutdown();
				}
				if (cloudWatch != null) {
					cloudWatch.shutdown();
				}
			}
		}
		topics.append("<--table Topic wise metrics ends-->\n"); // No I18N
		perRegion.append("<--table Region wise metrics ends-->\n"); // No I18N
		return topics.append(perRegion).toString();
	}
}

/*
 * Collects the SQS queue URLs of all given regions into one list, paging each region with a next
 * token and closing its client afterwards. The access flag that AWSUtil.fromEachRegion sets is
 * kept for isAccessRestricted.
 */
package com.calvodex.appmanager.amazon.comm;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.model.ListQueuesRequest;
import com.amazonaws.services.sqs.model.ListQueuesResult;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SQS calls of the AWS account monitor: the queue URLs of every region.
 */
public class SQSRequests {

	private boolean accessRestricted = false;

	public boolean isAccessRestricted() {
		return accessRestricted;
	}

	public List<String> getAllSQSQueuesAsync(AWSCredentials credentials, String[] regions, int resourceId) {
		boolean[] denied = new boolean[1];
		List<String> all = AWSUtil.fromEachRegion(regions, "SQS", resourceId, region -> { // No I18N
			AmazonSQS sqs = ServicesRequests.getAmazonSQSClientBuilder(credentials).withRegion(region).build();
			List<String> urls = new ArrayList<>();
			ListQueuesRequest request = new ListQueuesRequest();
			ListQueuesResult result;
			try {
				do {
					result = sqs.listQueues(request);
					urls.addAll(result.getQueueUrls());
					// A null token on the last page ends the loop; otherwise the next call resumes
					// after the page just read.
					request.setNextToken(result.getNextToken());
				} while (result.getNextToken() != null);
			} finally {
				sqs.shutdown();
			}
			return urls;
		}, denied);
		// Overwritten on every call, so it reflects only this listing.
		accessRestricted = denied[0];
		return all;
	}
}

/*
 * Lists Lambda functions across regions and fetches one function's details. The listing pages each
 * region with a marker, flattens all regions into one list, and copies the access flag that
 * fromEachRegion sets into accessRestricted. describeLambdaFunction turns known failures into a
 * result built by failed, so callers read the kind from the configuration's role and the message
 * from its description. Other service errors give null.
 */
package com.calvodex.appmanager.amazon.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.lambda.AWSLambda;
import com.amazonaws.services.lambda.model.FunctionConfiguration;
import com.amazonaws.services.lambda.model.GetFunctionRequest;
import com.amazonaws.services.lambda.model.GetFunctionResult;
import com.amazonaws.services.lambda.model.ListFunctionsRequest;
import com.amazonaws.services.lambda.model.ListFunctionsResult;
import com.amazonaws.services.lambda.model.ResourceNotFoundException;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lambda calls of the AWS monitors: the functions of every region and one function's details.
 */
public class LambdaRequests {

	private boolean accessRestricted = false;

	public boolean isAccessRestricted() {
		return accessRestricted;
	}

	public List<FunctionConfiguration> getAllLambdaFunctionsAsync(AWSCredentials credentials, String[] regions, int resourceId) {
		boolean[] denied = new boolean[1];
		List<FunctionConfiguration> all = AWSUtil.fromEachRegion(regions, "Lambda", resourceId, region -> { // No I18N
			AWSLambda lambda = ServicesRequests.getLambdaClientBuilder(credentials).withRegion(region).build();
			List<FunctionConfiguration> list = new ArrayList<>();
			ListFunctionsRequest request = new ListFunctionsRequest();
			ListFunctionsResult result;
			try {
				do {
					result = lambda.listFunctions(request);
					list.addAll(result.getFunctions());
					// The next marker of a page becomes the start of the next call; null on the
					// last page ends the loop.
					request.setMarker(result.getNextMarker());
				} while (result.getNextMarker() != null);
			} finally {
				// Shut down even when listFunctions throws.
				lambda.shutdown();
			}
			return list;
		}, denied);
		accessRestricted = denied[0];
		return all;
	}

	/**
	 * GetFunction of a function (name or ARN). A failure is given back as a configuration whose
	 * role is the failure's kind ("LambdaFunctionNotFound", "AccessDeniedException" or
	 * "AmazonClientException") and whose description is its message.
	 */
	public static GetFunctionResult describeLambdaFunction(AWSCredentials credentials, String region, String function, String parentId, String resourceId) {
		AWSLambda lambda = null;
		try {
			lambda = ServicesRequests.getLambdaClientBuilder(credentials).withRegion(region).build();
			return lambda.getFunction(new GetFunctionRequest().withFunctionName(function));
		} catch (ResourceNotFoundException e) {
			// This catch must precede AmazonServiceException, its superclass, as must that one
			// precede AmazonClientException; Java rejects a subclass catch placed after its
			// superclass.
			return failed("LambdaFunctionNotFound", e.getErrorMessage()); // No I18N
		} catch (AmazonServiceException e) {
			AMLog.debug("AmazonMonitor::Lambda::[" + resourceId + "]::describeLambdaFunction()::" + function + "::" + e.getErrorCode()); // No I18N
			// An access-denied code, as AWSUtil.isAccessDeniedCode judges it, gives the
			// AccessDeniedException result; any other service error code gives null.
			return AWSUtil.isAccessDeniedCode(e.getErrorCode()) ? failed("AccessDeniedException", e.getErrorMessage()) : null; // No I18N
		} catch (AmazonClientException e) {
			// Failures that are not service errors land here, and their message, not an error
			// message, is kept.
			return failed("AmazonClientException", e.getMessage()); // No I18N
		} finally {
			if (lambda != null) {
				lambda.shutdown();
			}
		}
	}

	private static GetFunctionResult failed(String kind, String message) {
		return new GetFunctionResult().withConfiguration(new FunctionConfiguration().withRole(kind).withDescription(message));
	}
}

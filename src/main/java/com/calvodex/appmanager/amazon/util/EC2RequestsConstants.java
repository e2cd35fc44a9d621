package com.calvodex.appmanager.amazon.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The regions and endpoints that the EC2 requests use: those of CloudWatchRequestsConstants, and
 * the EC2 and CloudWatch endpoint of each region DescribeRegions lists.
 */
public class EC2RequestsConstants extends CloudWatchRequestsConstants {

	public static Map<String, String> regionsMap = new HashMap<String, String>();

	public static Map<String, String> cloudUrlMap = new HashMap<String, String>();
}

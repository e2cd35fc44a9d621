package com.calvodex.appmanager.amazon.util;

/**
 * The regions that the RDS requests walk: those of CloudWatchRequestsConstants.
 */
public class RDSRequestsConstants extends CloudWatchRequestsConstants {
}

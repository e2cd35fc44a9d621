package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The S3 buckets of an AWS account as the conf table "S3 Buckets" (name, creation time, size in
 * MB, location, virtual folders, objects) and their count; bucket rows whose bucket is gone are
 * deleted. When the table component is off, the count of the last poll is reported.
 */
public class AmazonS3BucketDataCollector {

	private static final Map<Integer, Integer> BUCKETS_COUNT = new ConcurrentHashMap<>();
	private static final String HEADER = "BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects\n"; // No I18N

	private String errorMessage = "";
	private boolean accessDenied = false;

	/** A collector for one poll (it keeps the poll's error). */
	public static AmazonS3BucketDataCollector getBucketsDCInstance() {
		return new AmazonS3BucketDataCollector();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isAccessDeniedForAPIs() {
		return accessDenied;
	}

	public StringBuilder collectS3BucketsData(Properties props, AWSCredentials credentials, String servicesToFilter) {
		StringBuilder toReturn = new StringBuilder();
		int resourceId = Integer.parseInt(props.getProperty("resourceid"));
		if (props.getProperty("AmazonServices") == null || !props.getProperty("AmazonServices").contains("S3")) {
			return toReturn.append("<--table S3 Buckets starts-->\n").append(HEADER).append("<--table S3 Buckets ends-->\n"); // No I18N
		}
		if (!AWSUtil.isDcComponentEnabled(props, "S3BucketTABLEDATA", resourceId)) { // No I18N
			return toReturn.append("NumOfS3Buckets=").append(BUCKETS_COUNT.getOrDefault(resourceId, -1)).append("\n"); // No I18N
		}
		int count = 0;
		toReturn.append("<--table S3 Buckets starts-->\n").append(HEADER); // No I18N
		try {
			AmazonS3ClientBuilder builder = ServicesRequests.getS3ClientBuilder(credentials);
			String defaultRegion = AWSUtil.getDefaultRegion(props);
			AmazonS3 lister = builder.withRegion(defaultRegion).build();
			List<Bucket> buckets;
			try {
				buckets = lister.listBuckets();
			} finally {
				lister.shutdown();
			}
			String regex = props.getProperty("NameFilterRegex");
			List<Bucket> listed = new ArrayList<>();
			for (Bucket bucket : buckets) {
				if (AWSUtil.checkMonitorNameWithRegex(regex, bucket.getName(), "S3", servicesToFilter)) { // No I18N
					listed.add(bucket);
				}
			}
			count = listed.size();
			if (!buckets.isEmpty()) {
				deleteRemovedBuckets(buckets, resourceId);
			}
			for (Bucket bucket : listed) {
				toReturn.append(getBucketRow(builder, bucket, defaultRegion));
			}
		} catch (AmazonServiceException e) {
			accessDenied = AWSUtil.isAccessDeniedCode(e.getErrorCode());
			errorMessage = accessDenied ? "" : FormatUtil.getString("am.webclient.aws.s3.error", new String[] {e.getErrorMessage()}); // No I18N
			AMLog.debug("AmazonMonitor::S3[" + resourceId + "]::" + e.getErrorCode() + "::" + e.getErrorMessage()); // No I18N
		} catch (Exception e) {
			errorMessage = FormatUtil.getString("am.webclient.aws.s3.error", new String[] {e.getMessage()}); // No I18N
			AMLog.debug("AmazonMonitor::S3[" + resourceId + "]::" + e.getMessage()); // No I18N
		}
		toReturn.append("<--table S3 Buckets ends-->\n"); // No I18N
		toReturn.append("NumOfS3Buckets=").append(count).append("\n"); // No I18N
		BUCKETS_COUNT.put(resourceId, count);
		return toReturn;
	}

	/** One row: objects and bytes of every page; keys ending in _$folder$ count as folders. */
	private static String getBucketRow(AmazonS3ClientBuilder builder, Bucket bucket, String defaultRegion) {
		AmazonS3 s3 = null;
		try {
			AmazonS3 locator = builder.withRegion(defaultRegion).build();
			String location;
			try {
				location = locator.getBucketLocation(bucket.getName());
			} finally {
				locator.shutdown();
			}
			if (location == null || "US".equalsIgnoreCase(location)) { // No I18N
				location = "us-east-1"; // No I18N
			}
			s3 = builder.withRegion(location).build();
			long objects = 0, size = 0, folders = 1; // the bucket itself counts as one folder
			ObjectListing listing = s3.listObjects(bucket.getName());
			while (true) {
				for (S3ObjectSummary object : listing.getObjectSummaries()) {
					objects++;
					size += object.getSize();
					if (object.getKey().endsWith("_$folder$")) { // No I18N
						folders++;
					}
				}
				if (!listing.isTruncated()) {
					break;
				}
				listing = s3.listNextBatchOfObjects(listing);
			}
			return bucket.getName() + "\t|" + bucket.getCreationDate() + "\t|" + (size / (1024 * 1024)) + "\t|" + location + "\t|" + folders + "\t|" + objects + "\n";
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::S3::getBucketRow()::" + bucket.getName() + "::" + e.getMessage()); // No I18N
			return "";
		} finally {
			if (s3 != null) {
				s3.shutdown();
			}
		}
	}

	/** Deletes the bucket rows ("S3 Buckets_<bucket>_<parent>") whose bucket S3 no longer lists. */
	private static void deleteRemovedBuckets(List<Bucket> buckets, int resourceId) {
		List<String> removed = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?"); // No I18N
			ps.setInt(1, resourceId);
			ps.setString(2, "Amazon_S3 Buckets_ROW"); // No I18N
			rs = ps.executeQuery();
			while (rs.next()) {
				boolean exists = false;
				for (Bucket bucket : buckets) {
					exists |= ("S3 Buckets_" + bucket.getName() + "_" + resourceId).equalsIgnoreCase(rs.getString("RESOURCENAME")); // No I18N
				}
				if (!exists) {
					removed.add(rs.getString("RESOURCEID"));
				}
			}
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::S3[" + resourceId + "]::deleteRemovedBuckets()::" + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		if (!removed.isEmpty()) {
			DataCollectionDBUtil.deleteMonitor(removed.toArray(new String[0]), new Properties(), "Amazon_S3 Buckets_ROW"); // No I18N
		}
	}
}

/*
 * Lists Amazon RDS database instances, either across regions with a client built for each region
 * from ServicesRequests, or by re-pointing one caller-supplied client at each region's endpoint in
 * turn. The listing calls follow the DescribeDBInstances marker to the last page, so results hold
 * every page. getAllRDSInstancesAsync also copies a flag reported back by AWSUtil.fromEachRegion
 * into accessRestricted, which callers read through isAccessRestricted after the call.
 */
package com.calvodex.appmanager.amazon.comm;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.rds.AmazonRDS;
import com.amazonaws.services.rds.model.DBInstance;
import com.amazonaws.services.rds.model.DescribeDBInstancesRequest;
import com.amazonaws.services.rds.model.DescribeDBInstancesResult;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.rds.AmazonRDSClientBuilder;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.RDSRequestsConstants;

import java.util.ArrayList;
import java.util.List;

public class RDSRequests extends RDSRequestsConstants {

    /**
     * Overwritten by each getAllRDSInstancesAsync call, so it reflects only the most recent
     * listing; it is false until the first call.
     */
    private boolean accessRestricted = false;

    public boolean isAccessRestricted() {
        return accessRestricted;
    }

    /** The DB instances of every region, listed in parallel (all pages). */
    public List<DBInstance> getAllRDSInstancesAsync(AWSCredentials credentials, String[] regions, int resourceId) {
        // One-element array so the per-region helper can hand a flag back out of its call; its
        // value is copied into accessRestricted once the helper returns.
        boolean[] denied = new boolean[1];
        List<DBInstance> all = AWSUtil.fromEachRegion(regions, "RDS", resourceId, region -> { // No I18N
            // Each region gets its own client, which is shut down in the finally block even when a
            // page request throws.
            AmazonRDS rds = ServicesRequests.getRDSClientBuilder(credentials).withRegion(region).build();
            try {
                List<DBInstance> list = new ArrayList<>();
                DescribeDBInstancesRequest request = new DescribeDBInstancesRequest();
                DescribeDBInstancesResult result;
                do {
                    result = rds.describeDBInstances(request);
                    list.addAll(result.getDBInstances());
                    // Feeding the returned marker into the next request fetches the next page; a
                    // null marker ends the loop, so a listing of two pages makes exactly two
                    // calls.
                    request.setMarker(result.getMarker());
                } while (result.getMarker() != null);
                return list;
            } finally {
                rds.shutdown();
            }
        }, denied);
        accessRestricted = denied[0];
        return all;
    }

    public static DBInstance getDBInstance(AmazonRDSClientBuilder builder, String region, String instanceId, int resourceId) {
        AmazonRDS rds = builder.withRegion(region).build();
        try {
            List<DBInstance> list = rds.describeDBInstances(new DescribeDBInstancesRequest().withDBInstanceIdentifier(instanceId)).getDBInstances();
            // Returns null when the reply lists no instance, otherwise its first entry.
            return list.isEmpty() ? null : list.get(0);
        } finally {
            rds.shutdown();
        }
    }


    public static List<DBInstance> getRdsInstances(AmazonRDS service,String region) throws AmazonClientException,
            AmazonServiceException{
    	// Re-points the passed client, which stays aimed at this region afterwards; region
    	// "eu-west-1" gives host rds.eu-west-1.amazonaws.com.
    	service.setEndpoint("rds."+region+".amazonaws.com");
        DescribeDBInstancesRequest describeDBInstancesRequest = new DescribeDBInstancesRequest();
        List<DBInstance> dbInstancesList =new ArrayList<DBInstance>();
        DescribeDBInstancesResult describeDBInstancesResult;
        do {
            describeDBInstancesResult =service.describeDBInstances(describeDBInstancesRequest);
            dbInstancesList.addAll(describeDBInstancesResult.getDBInstances());
            describeDBInstancesRequest.setMarker(describeDBInstancesResult.getMarker());
        } while (describeDBInstancesResult.getMarker() != null);
        return dbInstancesList;
    }
    
    public static List<DBInstance> getRdsInstances(AmazonRDS service){
    	List<DBInstance> dbInstancesList =new ArrayList<DBInstance>();
    	// Visits the regions array inherited from RDSRequestsConstants one after another on the
    	// same client, appending each region's full paged list in array order.
    	for(int regionNo =0;regionNo<regions.length;regionNo++){
    		dbInstancesList.addAll(getRdsInstances(service,regions[regionNo]));
    	}
    	return dbInstancesList;
    }
    
    public static DBInstance getDBInstance(AmazonRDS service,String region,String instanceId){
    	service.setEndpoint("rds."+region+".amazonaws.com");
    	DescribeDBInstancesRequest describeDBInstancesRequest = new DescribeDBInstancesRequest();
        describeDBInstancesRequest.setDBInstanceIdentifier(instanceId);
    	DescribeDBInstancesResult describeDBInstancesResult = service.describeDBInstances(describeDBInstancesRequest); 
    	List<DBInstance> dbInstancesList =describeDBInstancesResult.getDBInstances();
    	return dbInstancesList.get(0);
    }    

}

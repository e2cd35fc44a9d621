package com.calvodex.appmanager.amazon.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.rds.AmazonRDS;
import com.amazonaws.services.rds.AmazonRDSClient;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ServicesRequests {
	
	/**
	 * Shared by all three factories. Every factory call replaces it before building its client.
	 */
	private static ClientConfiguration clientConfiguration= null;

	 public static AmazonEC2 getEc2Service(AWSCredentials credentials) {
	    	setProxyConfig();
	        return new AmazonEC2Client(credentials,clientConfiguration);
	    }

	 
	 public static AmazonRDS getRDSService(AWSCredentials credentials) {
	    	setProxyConfig();
	        return new AmazonRDSClient(credentials,clientConfiguration);
	    }

	 public static AmazonCloudWatch getEc2MonitorService(AWSCredentials credentials) {
	    	setProxyConfig();
	        return new AmazonCloudWatchClient(credentials,clientConfiguration);
	    }
	 
	/**
	 * Rebuilds the client configuration from the proxy row stored for user root. With no row, the
	 * defaults stay and no proxy or protocol is set. With several rows, the last one read wins.
	 */
	private static void setProxyConfig(){
		clientConfiguration = new ClientConfiguration();
		// The stored password is selected through DBQueryUtil.decode and aliased as password,
		// which is the column read below.
		String proxyQuery = "select *," + (DBQueryUtil.decode("PROXYPASSWORD"))
				+ " as password from AM_ProxyServerConfig where amusername = 'root'";
		ResultSet rs = null;
		ResultSet rsForPassword = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(proxyQuery);
			while (rs.next()) {
				
				String proxyHost =rs.getString("PROXYHOST");
				int proxyPort =rs.getInt("PROXYPORT");
				String proxyUsername =rs.getString("PROXYUSERNAME");
				String proxyPassword =rs.getString("password");
				
				clientConfiguration.setProxyHost(proxyHost);
				clientConfiguration.setProxyPort(proxyPort);
				clientConfiguration.setProxyUsername(proxyUsername);
				clientConfiguration.setProxyPassword(proxyPassword);
				// HTTPS is forced only when a proxy row is present.
				clientConfiguration.setProtocol(Protocol.HTTPS);
			}
		}
		catch(SQLException e){
			// A query failure is only logged. The client is then built with whatever settings were
			// applied before the failure.
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rsForPassword);
		}
	}
}

/*
 * Builds AWS SDK clients and client builders that share one client configuration, rebuilt before
 * each use from the proxy settings stored in the database and from an optional endpoint system
 * property. Each builder getter passes a service's standard builder through configure, which
 * attaches the given credentials as static credentials along with the freshly built configuration.
 * The older service getters instead construct EC2, RDS and CloudWatch clients directly from the
 * same configuration. Because setProxyConfig replaces the static clientConfiguration field, every
 * path that calls it holds the class lock, so a caller never picks up a configuration that another
 * thread is still building.
 */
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

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.costexplorer.AWSCostExplorerClientBuilder;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.ecs.AmazonECSClientBuilder;
import com.amazonaws.services.eks.AmazonEKSClientBuilder;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClientBuilder;
import com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancingClientBuilder;
import com.amazonaws.services.lambda.AWSLambdaClientBuilder;
import com.amazonaws.services.rds.AmazonRDSClientBuilder;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClientBuilder;
import com.amazonaws.services.sns.AmazonSNSClientBuilder;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;

import java.net.URI;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ServicesRequests {

	/**
	 * Set to a base URL (such as http://127.0.0.1:4566), every AWS client built here sends its
	 * requests there instead of to the service's regional host.
	 */
	public static final String ENDPOINT_PROPERTY = "am.aws.endpoint"; // No I18N

	public static AmazonEC2ClientBuilder getEC2ClientBuilder(AWSCredentials credentials) {
		return configure(AmazonEC2ClientBuilder.standard(), credentials);
	}

	public static AmazonRDSClientBuilder getRDSClientBuilder(AWSCredentials credentials) {
		return configure(AmazonRDSClientBuilder.standard(), credentials);
	}

	public static AmazonCloudWatchClientBuilder getCloudWatchBuilder(AWSCredentials credentials) {
		return configure(AmazonCloudWatchClientBuilder.standard(), credentials);
	}

	public static AWSCostExplorerClientBuilder getCostExplorerBuilder(AWSCredentials credentials) {
		return configure(AWSCostExplorerClientBuilder.standard(), credentials);
	}

	public static AmazonDynamoDBClientBuilder getDDBClientBuilder(AWSCredentials credentials) {
		return configure(AmazonDynamoDBClientBuilder.standard(), credentials);
	}

	public static AmazonSQSClientBuilder getAmazonSQSClientBuilder(AWSCredentials credentials) {
		return configure(AmazonSQSClientBuilder.standard(), credentials);
	}

	public static AmazonSNSClientBuilder getAmazonSNSClientBuilder(AWSCredentials credentials) {
		return configure(AmazonSNSClientBuilder.standard(), credentials);
	}

	public static AmazonECSClientBuilder getAmazonECSClientBuilder(AWSCredentials credentials) {
		return configure(AmazonECSClientBuilder.standard(), credentials);
	}

	public static AmazonEKSClientBuilder getAmazonEKSClientBuilder(AWSCredentials credentials) {
		return configure(AmazonEKSClientBuilder.standard(), credentials);
	}

	public static AWSElasticBeanstalkClientBuilder getAmazonElasticBeanstalkClientBuilder(AWSCredentials credentials) {
		return configure(AWSElasticBeanstalkClientBuilder.standard(), credentials);
	}

	public static AmazonElasticLoadBalancingClientBuilder getELBClientBuilder(AWSCredentials credentials) {
		return configure(AmazonElasticLoadBalancingClientBuilder.standard(), credentials);
	}

	public static AWSLambdaClientBuilder getLambdaClientBuilder(AWSCredentials credentials) {
		return configure(AWSLambdaClientBuilder.standard(), credentials);
	}

	public static AmazonS3ClientBuilder getS3ClientBuilder(AWSCredentials credentials) {
		// With the endpoint property set, S3 requests put the bucket name in the URL path rather
		// than in the host name, so a single override host can serve every bucket.
		return configure(AmazonS3ClientBuilder.standard(), credentials).withPathStyleAccessEnabled(System.getProperty(ENDPOINT_PROPERTY) != null);
	}

	public static AWSSecurityTokenServiceClientBuilder getSTSClientBuilder(AWSCredentials credentials) {
		return configure(AWSSecurityTokenServiceClientBuilder.standard(), credentials);
	}

	/** The credentials and the client configuration of setProxyConfig. */
	private static <B extends AwsClientBuilder<B, ?>> B configure(B builder, AWSCredentials credentials) {
		ClientConfiguration configuration;
		// Locks the same class monitor that the static synchronized getters below use, so the
		// rebuild and the read of clientConfiguration happen together; the builder work after the
		// block runs without the lock.
		synchronized (ServicesRequests.class) {
			setProxyConfig();
			configuration = clientConfiguration;
		}
		return builder.withCredentials(new AWSStaticCredentialsProvider(credentials)).withClientConfiguration(configuration);
	}

	/**
	 * Each setProxyConfig call assigns a new object before changing it, so a configuration already
	 * handed to a client is not altered by later calls.
	 */
	private static ClientConfiguration clientConfiguration= null;

	 /**
	  * Static synchronized, so it shares the class lock with configure and the other getters while
	  * the configuration is rebuilt and passed to the new client.
	  */
	 public static synchronized AmazonEC2 getEc2Service(AWSCredentials credentials) {
	    	setProxyConfig();
	        return new AmazonEC2Client(credentials,clientConfiguration);
	    }

	 
	 public static synchronized AmazonRDS getRDSService(AWSCredentials credentials) {
	    	setProxyConfig();
	        return new AmazonRDSClient(credentials,clientConfiguration);
	    }

	 public static synchronized AmazonCloudWatch getEc2MonitorService(AWSCredentials credentials) {
	    	setProxyConfig();
	        return new AmazonCloudWatchClient(credentials,clientConfiguration);
	    }
	 
	/**
	 * Rebuilds the client configuration from the proxy row stored for user root. With no row, the
	 * defaults stay and no proxy or protocol is set. With several rows, the last one read wins.
	 * When ENDPOINT_PROPERTY is set, the client sends its plain-HTTP requests through that address
	 * (as its proxy) instead, so each request still names and is signed for the service's
	 * regional host.
	 */
	private static void setProxyConfig(){
		// A fresh default configuration on each call, so settings from an earlier call do not
		// carry over once the proxy row has been removed.
		clientConfiguration = new ClientConfiguration();
		// The stored password column is decoded inside the query and returned under the alias
		// password, which the loop reads back by that name.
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
				// Any stored proxy row also switches the protocol to HTTPS; with no row the
				// protocol stays at the library default.
				clientConfiguration.setProtocol(Protocol.HTTPS);
			}
		}
		catch(SQLException e){
			// A failed query is only printed; the configuration built up to that point is still
			// used, which may be the default one.
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rsForPassword);
		}
		String endpoint = System.getProperty(ENDPOINT_PROPERTY);
		// Blank or whitespace-only values are ignored, leaving the database proxy settings in
		// place.
		if (endpoint != null && endpoint.trim().length() > 0) {
			URI uri = URI.create(endpoint.trim());
			// Replaces the whole configuration, so the stored proxy host, proxy credentials and
			// HTTPS setting are dropped; a URL without a port makes URI.getPort return -1, which
			// is passed on as the proxy port.
			clientConfiguration = new ClientConfiguration().withProtocol(Protocol.HTTP).withProxyHost(uri.getHost()).withProxyPort(uri.getPort());
		}
	}
}

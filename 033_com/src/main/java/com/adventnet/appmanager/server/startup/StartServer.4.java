package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.server.framework.AMServerStartup;
import com.adventnet.appmanager.server.framework.certificate.APMKeystore;
import com.adventnet.appmanager.server.framework.certificate.CertificateConversionUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.admin.ShutDownException;
import java.security.Provider;
import java.security.Security;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Startup steps for the server: JCE provider and keystore setup, and a check that stored resource
 * IDs match the configured server ID range.
 */
public class StartServer {
	private static Provider bcProvider;

	/**
	 * To subscribe to delta agent and log if the subscription was successfull
	 */
	private static void callDeltaAgentTimer() {
		try {
			StartUtil.printStr("callDeltaAgentTimer::Subscribing to delta agent");
            String agentListener = "com.zoho.delta.agent.DeltaAgent";
            // The listener is loaded by name through the context class loader, and any failure is
            // only logged, so startup carries on without the subscription.
            MessageListener startupListenerInstance = (MessageListener) Thread.currentThread().getContextClassLoader().loadClass(agentListener).newInstance();
            Messenger.subscribe("startupNotification", startupListenerInstance, true, null);
            StartUtil.printStr("callDeltaAgentTimer::Successfully subscribed to delta agent");
		}
		catch(Exception e) {
			StartUtil.printStr(e.getMessage());
		}
			
	}
	public static void updateKeyStoreProperties()
	{
		try
		{
			boolean isFIPS = FIPSUtil.isFIPSEnabled();
			String provider ="org.bouncycastle.jce.provider.BouncyCastleProvider";
			if(isFIPS)
			{
				StartUtil.printStr("StartServer :: FIPS Mode is Enabled ");
				provider = "org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider";
				System.setProperty("javax.net.ssl.keyStoreProvider", "BCFIPS");
		        System.setProperty("ssl.KeyManagerFactory.algorithm", "PKIX");
		        System.setProperty("am.fips.isEnabled", "true");
			}
			System.setProperty("javax.net.ssl.trustStorePassword", FIPSUtil.getJVMsTruststorePassword());
			System.setProperty("javax.net.ssl.keyStoreType",FIPSUtil.getKeyStoreType());
			System.setProperty("javax.net.ssl.trustStoreType",FIPSUtil.getKeyStoreType());
			// The provider is added at position 3 only when no provider with the same name is
			// registered, so repeated calls never register it twice.
			bcProvider = (Provider) Class.forName(provider).newInstance();
			if(bcProvider!=null && Security.getProvider(bcProvider.getName())==null)
			{
				Security.insertProviderAt(bcProvider, 3);
			}
			if(FIPSUtil.isFIPSFirstStartup())
			{
				if(isFIPS)
				{
					CertificateConversionUtil.convertCertsToBCFKS();
					AMSecurityUtil.overWriteSSLConfigurationInServer_xml("keystoreType", "BCFKS");
				}
				else
				{
					StartUtil.printStr("StartServer :: FIPS Disabled - First Startup ");
					FIPSUtil.updateKeyStoreFiles();
					APMKeystore.takeBackupOfLatestKeystoreFiles();
					AMSecurityUtil.overWriteSSLConfigurationInServer_xml("keystoreType", "JKS");
				}
				// The flag is cleared only after the conversion succeeds; if a step throws, it
				// stays set and the conversion runs again on the next startup.
				AMSecurityUtil.updatePropertyInFile(Constants.AMSERVER_PROPS_PATH, "am.fips.isFirstStartup", "false");
			}
		}
		catch(Exception ex)
		{
			// Any failure in this setup shuts the server down rather than starting with an
			// inconsistent keystore configuration.
			StartUtil.printStr("Shutting down APM, as problem occured with fips operation :" + "\n " +ex.getMessage() );
			AMErrorPage.writeShutdownAction("Exception During FIPS Operation :: isFIPSEnabled :: " + FIPSUtil.isFIPSEnabled() + " :: Error :: " + ex.getMessage());
			ex.printStackTrace();
				try
				{
					ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
				}
				catch (ShutDownException exp){exp.printStackTrace();}
				catch (Exception e) {e.printStackTrace();}
		}



	}
	
	
	/**
	* This method return a boolean value whether the server has started with the wrong ServerID range or not.
	* 
	* @param dbType - Type of DB which our Application Manager currently running.
	* @return true - Server has started with wrong ServerID Range so build startup process will be terminated. 
	*/
	private static boolean checkForServerIDRangeStatus(String dbType) {
		ResultSet rs = null;
		ResultSet rs1 = null;
		Connection con = null;
		boolean terminateStartup = false;
		Statement stmt = null;
		Statement stmt1 = null;
		try {
			String errMsg = null;
			HashMap sqldetails = dbType.equalsIgnoreCase("pgsql") ? getPGSQLConnection() : getConnection();
			con = (Connection) sqldetails.get("connection");
			stmt1 = con.createStatement();		
			// Only IDs above 10000000 are read. With no such rows, getLong returns 0 for the NULL
			// aggregates, so minValue 0 skips the range check.
			rs1 = stmt1.executeQuery("Select min(RESOURCEID),max(resourceid) from AM_ManagedObject where RESOURCEID>10000000");
			long minValue=-1;
			long maxValue=-1;
			if(rs1.next()) {
				// The range is the ID divided by 10000000, e.g. 30000005 / 10000000 = 3.
				minValue = rs1.getLong(1)/10000000l;
				maxValue = rs1.getLong(2)/10000000l;
				// The check is skipped when the configured start ID is "N.A" or empty.
				if(minValue!=0 && !("N.A").equals(EnterpriseUtil.getDistributedStartResourceId()) && !("").equals(EnterpriseUtil.getDistributedStartResourceId()) && minValue!=(Long.parseLong(EnterpriseUtil.getDistributedStartResourceId())/10000000l)) {
					errMsg = "It seems that the server has started with the wrong ServerID range. Please contact the Applications Manager support team product-support@vendor.example for further assistance. As a result, the build startup process will be terminated.";
					terminateStartup = true;
				}
			}
			if(!terminateStartup && EnterpriseUtil.isManagedServer()) {
				stmt = con.createStatement();
				// Only the newest row (highest ID) is examined.
				rs = stmt.executeQuery("Select STATUS,MESSAGE from ID_MIGRATION_STATUS order by ID desc");
				if(rs.next()) {	
					String migrationStatus = rs.getString("STATUS");
					// Startup stops only when the latest status is "FAILED" and the IDs span more
					// than one range.
					if(! (("COMPLETED").equalsIgnoreCase(migrationStatus) ||("NOTSTARTED").equalsIgnoreCase(migrationStatus)) && ("FAILED").equals(rs.getString("STATUS")) && minValue!=maxValue) {
						errMsg = "Server id migration was not completed properly due to error : "+rs.getString("MESSAGE")+". Should not start Applications Manager until migration completed.";
						terminateStartup = true;
					}
				}
			}
			// Reporting errors are only printed, and the method still returns true.
			if(terminateStartup) {
                   try	{
					AMErrorPage.writeStartupAction(errMsg);
					AMServerStartup.consolePrintStr(errMsg);
					AMErrorPage.openPage(errMsg);
					AMErrorPage.updateAPMStartupDetailsFile(errMsg);
                   } catch(Exception ex) {
						ex.printStackTrace();
                   }
			}
		}  catch (Exception e) {
			// On a database error the method returns the value reached so far, which can be false.
			e.printStackTrace();
		}finally{
			try{
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
				if (rs1 != null) {
					rs1.close();
				}
				if (stmt1 != null) {
					stmt1.close();
				}
			}catch(Exception e){e.printStackTrace();}
		}
		return terminateStartup;
	}
}

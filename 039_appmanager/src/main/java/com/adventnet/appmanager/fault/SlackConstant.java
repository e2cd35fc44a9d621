/*
 * Holds the Slack Web API paths, error codes and send-to types used by the Slack code, plus the
 * OAuth client id and secret. The id and secret live encoded in DBPOLL under the keys
 * slackClientId and slackClientSecret. The getters decode them in SQL and cache them in static
 * fields after the first successful read. getThirdPartyIntegrationProperties loads both from
 * ThirdPartyIntegrations.properties in the conf directory, writes them to DBPOLL through the
 * private add methods, and then deletes that file.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Constants which we gonna use in all of the project files
 */

public class SlackConstant {

  // product name
  public static final String PRODUCTNAME = "slack";

	// url for slack: host[:port] of the Slack Web API, slack.com unless the system property
	// am.slack.host names another (for example a stand-in of the API)
	public static final String SLACK_URL = System.getProperty("am.slack.host", "slack.com");

  // uripath to get access token from oauth.
  public static final String GET_ACCESS_TOKEN_URIPATH = "/api/oauth.access";
  /**
   * Path that SlackActionUtil's callers can use with SLACK_URL. Every path here is joined to that
   * host.
   */
  public static final String TEST_ACCESS_TOKEN_URIPATH = "/api/auth.test";

  //Error Messages when Authorization Fails
  public static final String INVALID_CODE = "invalid_code";
  /**
   * Error strings that the Slack API returns in a failed response, compared against the error
   * field.
   */
  public static final String INVALID_AUTH = "invalid_auth";
  public static final String BOT_INVALID_AUTH = "not_authed";
  public static final String INVALID_CLIENT_ID = "invalid_client_id";
  public static final String BAD_CLIENT_SECRET = "bad_client_secret";
  public static final String CODE_ALREADY_USED = "code_already_used";
  public static final String ACCOUNT_INACTIVE = "account_inactive";
  public static final String TOKEN_REVOKED = "token_revoked";
  public static final String CHANNEL_NOT_FOUND = "channel_not_found";
  public static final String GET_CHANNEL_LIST_URIPATH = "/api/channels.list";
  public static final String GET_USER_LIST_URIPATH = "/api/users.list";
  public static final String SEND_MESSAGE_URIPATH = "/api/chat.postMessage";
  public static final String GET_USER_ID_URIPATH = "/api/im.open";
  public static final String CODE_EXPIRED = "code_expired";

  /**
   * Values stored in AM_SLACK_ACTION.TYPE through the sendTo property to choose a channel or a
   * single member as target.
   */
  public static final int SEND_TO_CHANNEL = 1;
  public static final int SEND_TO_MEMBER = 2;

  //Audit IDs
  public static final int SLACK_ACTION_AUDITID = 212;
  /**
   * Audit id that SlackActionUtil.deleteSlackInteg passes when the account is removed.
   */
  public static final int SLACK_INTEGRATION = 213;

  /**
   * Decoded values cached from DBPOLL. Null means not read yet or absent, so the getters query
   * again.
   */
  private static String clientId = null;
  private static String clientSecret = null;

  public static Properties slackProperties = new Properties();


  /**
  * getClientId to get client-Id for slack
  * @return clientId
  */
  public static String getClientId() {
    // Only a null cache triggers the query. Once set, changes made to DBPOLL outside the add
    // methods are not seen.
    if(clientId == null) {
  		String query = "SELECT "+DBQueryUtil.decodeToString("VALUESTRING")+" AS CLIENTID FROM DBPOLL WHERE KEYSTRING='slackClientId'";
      ResultSet rs = null;
      try{
        rs = AMConnectionPool.executeQueryStmt(query);
        if (rs.next()) {
          clientId = rs.getString("CLIENTID");
        }
      } catch (Exception e) {
        AMLog.debug("SlackConstant :: getClientId() - Error occured in this function. Error message is : " + e.getMessage());
        e.printStackTrace();
      } finally {
				AMConnectionPool.closeResultSet(rs);
      }
    }
    return clientId;
  }


  /**
  * getClientSecret to get client-Secret for slack
  * @return clientSecret
  */
  public static String getClientSecret() {
    if(clientSecret == null) {
			String query = "SELECT "+DBQueryUtil.decodeToString("VALUESTRING")+" AS CLIENTSECRET FROM DBPOLL WHERE KEYSTRING='slackClientSecret'";
      ResultSet rs = null;
      try{
        rs = AMConnectionPool.executeQueryStmt(query);
        if (rs.next()) {
          clientSecret = rs.getString("CLIENTSECRET");
        }
      } catch (Exception e) {
        AMLog.debug("SlackConstant :: getClientSecret() - Error occured in this function. Error message is : " + e.getMessage());
        e.printStackTrace();
      } finally {
        AMConnectionPool.closeResultSet(rs);
      }
    }
    return clientSecret;
  }

  /**
  * addClientIdToDB to add the client-Id of the slack to db
  */
  private static void addClientIdToDB(String slackClientId){
    // The current value decides between INSERT and UPDATE. Null means there is no slackClientId
    // row yet.
    clientId = getClientId();
    String query = "";
    PreparedStatement preparedStatement = null;
    try {
      if(clientId == null){
        query = "INSERT INTO DBPOLL(KEYSTRING, VALUESTRING) VALUES('slackClientId', "+DBQueryUtil.encode("?")+")";
      } else{
        query = "UPDATE DBPOLL SET VALUESTRING="+DBQueryUtil.encode("?")+" WHERE KEYSTRING = 'slackClientId'";
      }
      preparedStatement = AMConnectionPool.getPreparedStatement(query);
      // On MSSQL the value is bound as bytes in the platform default charset, elsewhere as a
      // string. Both pass through the encode wrapper in the query.
      if(DBQueryUtil.isMssql()) {
				preparedStatement.setBytes(1, slackClientId.getBytes());
			} else {
				preparedStatement.setString(1, slackClientId);
			}
      preparedStatement.execute();
      // The cache takes the new value only after execute succeeds, so a failed write keeps the
      // previous one.
      clientId = slackClientId;
    } catch (Exception e) {
      AMLog.debug("SlackConstant :: addClientIdToDB() - Error occured in this function. Error message is : " + e.getMessage());
      e.printStackTrace();
    } finally {
      AMConnectionPool.closePreparedStatement(preparedStatement);
    }
  }


  /**
  * addClientSecretToDB to add client-secret of slack to db
  */
  private static void addClientSecretToDB(String slackClientSecretId){
    // Same insert-or-update choice as addClientIdToDB, applied to the slackClientSecret row.
    clientSecret = getClientSecret();
    String query = "";
    PreparedStatement preparedStatement = null;
    try {
      if(clientSecret == null){
        query = "INSERT INTO DBPOLL(KEYSTRING, VALUESTRING) VALUES('slackClientSecret', "+DBQueryUtil.encode("?")+")";
      } else{
        query = "UPDATE DBPOLL SET VALUESTRING="+DBQueryUtil.encode("?")+" WHERE KEYSTRING = 'slackClientSecret'";
      }
      preparedStatement = AMConnectionPool.getPreparedStatement(query);
	  if(DBQueryUtil.isMssql()) {
				preparedStatement.setBytes(1, slackClientSecretId.getBytes());
			} else {
				preparedStatement.setString(1, slackClientSecretId);
			}
      preparedStatement.execute();
      clientSecret = slackClientSecretId;
    } catch (Exception e) {
      AMLog.debug("SlackConstant :: addClientSecretToDB() - Error occured in this function. Error message is : " + e.getMessage());
      e.printStackTrace();
    } finally {
      AMConnectionPool.closePreparedStatement(preparedStatement);
    }
  }
  
  /**
  * getThirdPartyIntegrationProperties to read the client-Id and Client-Secret from a properties File
  */
  public static void getThirdPartyIntegrationProperties (){
    // The file sits in the conf directory one level above webnms.rootdir.
    String filePath = System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"conf"+File.separator+"ThirdPartyIntegrations.properties";
    File propertyFile = null;
    FileInputStream fileInputStream = null;
    Properties thirdPartyIntegrationProperties = new Properties();
    String slackClientId = "";
    String slackClientSecret = "";
    try
    {
      propertyFile = new File(filePath);
      // With no file, nothing is written and DBPOLL keeps its values. The keys slackClient_1 and
      // slackClient_2 supply the id and secret.
      if (propertyFile.exists()) {
        fileInputStream = new FileInputStream(propertyFile);
        thirdPartyIntegrationProperties.load(fileInputStream);
        slackClientId = thirdPartyIntegrationProperties.getProperty("slackClient_1");
        slackClientSecret = thirdPartyIntegrationProperties.getProperty("slackClient_2");
        // The id is written before the secret. Each write catches its own errors, so a failed id
        // write does not stop the secret write.
        addClientIdToDB(slackClientId);
        addClientSecretToDB(slackClientSecret);
      }
    }catch(Exception e)
    {
      e.printStackTrace();
      AMLog.debug("SlackConstant :: getThirdPartyIntegrationProperties() - Error occurred in this function. Error message is : "+e.getMessage());
    } finally {
      try {
        fileInputStream.close();
        // After a load, the file is deleted even if a DBPOLL write failed. The result of the
        // delete is only logged.
        if(propertyFile.exists()) {
          if(propertyFile.delete()) {
            AMLog.debug("SlackConstant :: getThirdPartyIntegrationProperties() - Property File deleted successfully");
          } else {
            AMLog.debug("SlackConstant :: getThirdPartyIntegrationProperties() - Failed to delete Property File");
          }
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }
}

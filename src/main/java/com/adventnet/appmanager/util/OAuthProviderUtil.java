package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Properties;

/**
 * OAuth providers configured for integrations and actions (AM_OAUTH_PROVIDER, one row per
 * provider with its token), and which provider a resource or integration uses
 * (AM_OAUTH_RESOURCE_MAPPING: RESOURCEID, PROVIDERID).
 */
public class OAuthProviderUtil {

	/**
	 * The columns of the provider's row (upper case names), with the access token also as
	 * AccessToken and its request method (ACCTOKENREQMETHOD, 2: sent as a form field) as the
	 * Integer RequestMethod, as the REST API monitor and action read them; empty when there is none.
	 */
	public Properties getOAuthProps(long providerId) {
		Properties props = new Properties();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select * from AM_OAUTH_PROVIDER where ID=?");
			ps.setLong(1, providerId);
			rs = ps.executeQuery();
			if (rs.next()) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String value = rs.getString(i);
					if (value != null) {
						props.setProperty(md.getColumnLabel(i).toUpperCase(), value);
					}
				}
				if (props.getProperty("ACCESSTOKEN") != null) {
					props.setProperty("AccessToken", props.getProperty("ACCESSTOKEN"));
				}
				if (props.getProperty("ACCTOKENREQMETHOD") != null) {
					props.put("RequestMethod", Integer.valueOf(props.getProperty("ACCTOKENREQMETHOD").trim()));
				}
			}
		} catch (Exception e) {
			AMLog.debug("OAuthProviderUtil : getOAuthProps " + providerId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return props;
	}

	/**
	 * The token state of a provider, as a one-element array: RefreshToken, AccessToken and
	 * AccessTokenExp (a Timestamp) when set.
	 */
	public static org.json.JSONArray getOAuthProviderDetails(long providerId) {
		Properties props = new OAuthProviderUtil().getOAuthProps(providerId);
		org.json.JSONObject details = new org.json.JSONObject();
		if (props.getProperty("REFRESHTOKEN") != null) {
			details.put("RefreshToken", props.getProperty("REFRESHTOKEN"));
		}
		if (props.getProperty("ACCESSTOKEN") != null) {
			details.put("AccessToken", props.getProperty("ACCESSTOKEN"));
		}
		if (props.getProperty("ACCESSTOKENEXP") != null) {
			details.put("AccessTokenExp", java.sql.Timestamp.valueOf(props.getProperty("ACCESSTOKENEXP")));
		}
		return new org.json.JSONArray().put(details);
	}

	/**
	 * The form a provider was configured with for a grant type: AuthUrl, TokenUri,
	 * AccTokenReqMethod, ClientId and Scope; null when the provider does not exist or uses
	 * another grant type.
	 */
	public static org.json.JSONObject getOAuthProviderFormValues(long providerId, String grantType) {
		Properties props = new OAuthProviderUtil().getOAuthProps(providerId);
		if (props.isEmpty() || (props.getProperty("GRANTTYPE") != null && !props.getProperty("GRANTTYPE").equals(grantType))) {
			return null;
		}
		org.json.JSONObject form = new org.json.JSONObject();
		String[][] fields = {{"AuthUrl", "AUTHURL"}, {"TokenUri", "TOKENURL"}, {"AccTokenReqMethod", "ACCTOKENREQMETHOD"}, {"ClientId", "CLIENTID"}, {"Scope", "SCOPE"}};
		for (String[] field : fields) {
			if (props.getProperty(field[1]) != null) {
				form.put(field[0], props.getProperty(field[1]));
			}
		}
		return form;
	}

	/** Every OAuth provider: its id and name. */
	public static java.util.Map<Long, String> getAllOAuthProviders() {
		java.util.Map<Long, String> providers = new java.util.LinkedHashMap<Long, String>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select ID, NAME from AM_OAUTH_PROVIDER order by ID");
			while (rs.next()) {
				providers.put(rs.getLong("ID"), rs.getString("NAME"));
			}
		} catch (Exception e) {
			AMLog.debug("OAuthProviderUtil : getAllOAuthProviders : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return providers;
	}

	public static String getAccessToken(long providerId) {
		if (providerId < 0) {
			return null;
		}
		return new OAuthProviderUtil().getOAuthProps(providerId).getProperty("ACCESSTOKEN");
	}

	/** The provider mapped to the resource or integration; -1 when there is none. */
	public static long getOAuthForResId(String resourceKey) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select PROVIDERID from AM_OAUTH_RESOURCE_MAPPING where RESOURCEID=?");
			ps.setString(1, resourceKey);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			AMLog.debug("OAuthProviderUtil : getOAuthForResId " + resourceKey + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return -1;
	}

	public static void deleteOAuthMappingtoResource(String resourceKey) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("delete from AM_OAUTH_RESOURCE_MAPPING where RESOURCEID=?");
			ps.setString(1, resourceKey);
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("OAuthProviderUtil : deleteOAuthMappingtoResource " + resourceKey + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}

/*
 * Posts JSON metric payloads for applications and databases to a LAMA REST server, logging in
 * first to get a bearer token. authLogin encrypts the model's password with AES, posts the
 * credentials and caches the returned token in a static map that every instance shares; getToken
 * reuses that token for 24 hours and otherwise logs in again. Each send method opens its
 * connection through getConnection, which may route through the configured HTTP proxy. On an error
 * reply it parses the JSON responseDesc and responseCode into instance fields, repairs a rejected
 * sequenceId or renews a rejected token, and retries once. Results come back as the string SUCCESS
 * or an error text, with details left in errorMessage, lamaErrorCode and responseCode for the
 * caller to read.
 */
package com.me.apm.integrations.lama;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

@SuppressWarnings("unchecked")
public class LamaApiServices {

	/**
	 * Base URL that every endpoint path is appended to; the two-argument constructor replaces it
	 * when the model supplies a non-null URL.
	 */
	private String lama_url = "https://lama.nseindia.com";
	private static final String LOGIN_URL = "/api/V1/auth/login";
	private static final String LOGOUT_URL  = "/api/V1/auth/logout";
	private static final String APPLICATION_URL  = "/api/V1/metrics/application";
	private static final String DATABASE_URL = "/api/V1/metrics/database";
	/**
	 * Holds at most one entry, under the key "token". Being static, it is read and overwritten by
	 * every instance in the JVM, whatever credentials each instance was built with.
	 */
	private static Map<String, TokenInfo> tokenCache = new HashMap<>();
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
	/**
	 * Last error text. The send methods also fill it with the server's responseDesc on a 200
	 * reply, so a non-empty value does not by itself mean failure.
	 */
	private String errorMessage = "";
	private int exchageId =0;
	/**
	 * Kept in milliseconds and applied as both the connect and the read timeout of every request.
	 */
	private int timeout =  20 * 1000; // default timeout of 20 seconds
	
	/**
	 * HTTP status of the last send, as a string; only the two send methods set it, before they
	 * check the status, so it is readable after a failure too.
	 */
	private String responseCode = "";
	/**
	 * The responseCode field from the server's JSON body, set by the send methods on both success
	 * and error replies.
	 */
	private String lamaErrorCode = "";

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getLamaErrorCode() {
		return lamaErrorCode;
	}

	public void setLamaErrorCode(String lamaErrorCode) {
		this.lamaErrorCode = lamaErrorCode;
	}


	/**
	 * @return the timeout
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(int timeout) {
		// Takes seconds and stores milliseconds, so getTimeout does not return the value passed
		// in: setTimeout(30) leaves 30000.
		this.timeout = timeout * 1000;
	}

	public String getLama_url() {
		return lama_url;
	}

	public void setLama_url(String lama_url) {
		this.lama_url = lama_url;
	}

	/**
	 * Source of the member id, user name, password and secret key. Only the two-argument
	 * constructor sets it, so authLogin, authLogout and checkErorrAndSendEmail need an instance
	 * built that way.
	 */
	private APMLamaIntegrationModel lamaAuthentication;

	public LamaApiServices() {

	}

	public LamaApiServices(APMLamaIntegrationModel lamaAuth, int exchangeId) {
		this.lamaAuthentication = lamaAuth;
		this.exchageId = exchangeId;
		if(lamaAuth.getUrl() != null) {
			this.lama_url = lamaAuth.getUrl();
		}
		// The model's timeout is in seconds; zero or a negative value keeps the 20-second default,
		// while 45 becomes 45000 ms.
		if(lamaAuth.getTimeout() > 0 ) {
			this.timeout = lamaAuth.getTimeout() * 1000;
		}
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Posts a fixed sample payload to the application endpoint, using an instance built with the
	 * no-argument constructor, so no credentials model is set.
	 */
	public static void main(String[] args) {
		String data = "{\"memberId\":\"06537\",\"exchangeId\":1,\"sequenceId\":19,\"timestamp\":1373813862456,\"payload\":[{\"applicationId\":-1,\"metricData\":[{\"key\":\"throughput\",\"value\":{\"min\":0,\"max\":50,\"avg\":34,\"med\":25}},{\"key\":\"latency\",\"value\":{\"min\":0,\"max\":50,\"avg\":34,\"med\":25}},{\"key\":\"historicalThroughput\",\"value\":{\"min\":0,\"max\":50,\"avg\":34,\"med\":25}},{\"key\":\"historicalLatency\",\"value\":{\"min\":0,\"max\":50,\"avg\":34,\"med\":25}}]},{\"applicationId\":1,\"metricData\":[{\"key\":\"failureTradeApi\",\"value\":25},{\"key\":\"failureAuthentication\",\"value\":25}]}]}";
		new LamaApiServices().sendDataForApplications(data);
	}

	/**
	 * Returns SUCCESS when the server's token has more than one character. Otherwise it returns
	 * errorMessage, which then holds a server responseDesc or an exception message; a
	 * password-encryption failure instead returns a localized text.
	 */
	public String authLogin() {
		HttpURLConnection connection = null;
		String token = null;
        
		try {
			// Open a connection to the URL
			connection = getConnection(lama_url+LOGIN_URL);
			// Set the request method to POST
			connection.setRequestMethod("POST");

			// Set headers
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setConnectTimeout(timeout);
	        connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.addRequestProperty("User-Agent", "LAMAAPI/1.0.0");
			// request an uncompressed response
			connection.setRequestProperty("Accept-Encoding", "");	
			
			// Create the JSON request body
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", lamaAuthentication.getMemberId());
			jsonObject.put("loginId", lamaAuthentication.getUserName());

			try {
				// Encrypt the password
				String password = encryptPassword(lamaAuthentication.getPassword(), lamaAuthentication.getSecretKey());
				jsonObject.put("password", password);
			} catch (Exception e) {
				e.printStackTrace();
				// Returns before any request is sent, and errorMessage keeps its earlier value.
				return FormatUtil.getString("am.webclient.lama.api.error.code.lama_integration_authentication_failure");
			}

			// Write the JSON request body to the connection's output stream
			try (OutputStream os = connection.getOutputStream()) {
				byte[] input = jsonObject.toString().getBytes("UTF-8");
				os.write(input);
			}

			// Get the response code
			int responseCode = connection.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) { // success
				// Read the response
				StringBuilder responseStrBuilder = new StringBuilder();
				try {
				    BufferedReader reader1 = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				    try {
				        String inputStr;
				        while ((inputStr = reader1.readLine()) != null)
				            responseStrBuilder.append(inputStr);
				    } finally {
				        if (reader1 != null) {
				            reader1.close();
				        }
				    }
				} catch (IOException e) {
				    e.printStackTrace();
				}
				String responseBody = responseStrBuilder.toString();
				AMLog.logLama("LamaApiServices :: authLogin :: Response received, length: " + responseBody.length());
				if (responseBody != null && !responseBody.isEmpty()) {
					JSONParser parser = new JSONParser();
					JSONObject jObject = (JSONObject) parser.parse(responseBody);
					if (jObject != null) {
						token = jObject.get("token").toString();
						if(token != null && !token.isEmpty()){
							// Caches with the current time, so hasExpired counts the 24 hours from
							// this moment.
							storeToken(token, System.currentTimeMillis());
						}
					}
				}
			} else {
				// The error body is expected to be JSON with a responseDesc field. A parse error
				// or a missing field throws, and the catch below then stores the exception message
				// in errorMessage instead.
				errorMessage = getHttpErrorMessage(connection);
				JSONParser parser = new JSONParser();
				JSONObject jObject = (JSONObject) parser.parse(errorMessage);
				if (jObject != null) {
					errorMessage = jObject.get("responseDesc").toString();
					// if LAMA authentication failure try to send alert to user mail
					checkErorrAndSendEmail(errorMessage);
				}
				AMLog.logLama("LamaApiServices :: authLogin :: Response body: " + errorMessage);
			}
		} catch (Exception e) {
			AMLog.logLama("LamaApiServices :: authLogin :: Exception: " + e.getMessage());
			errorMessage = e.getMessage();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return token != null && token.length() > 1 ? SUCCESS : errorMessage;
	}
	
	/**
	 * Sends a mail only when the text contains the password-limit phrase, with the user name and
	 * member id filling the mail template's placeholders; any other message does nothing.
	 */
	public void checkErorrAndSendEmail(String errorMessage) {
		if (errorMessage.contains("Password attempt Limit Exceeded")) {
			String[] errorDetails = { lamaAuthentication.getUserName(), lamaAuthentication.getMemberId() };
			new LamaIntegration().sendEmailforLAMAIntegration(
					FormatUtil.getString("am.mail.content.lamainteg.password.limit.exceeded", errorDetails),
					errorMessage);
		}
	}

	/**
	 * Posts member id and login id with the bearer token. The result is SUCCESS on every path
	 * except a missing token, and a non-200 status leaves its body in errorMessage. The token
	 * cache is not touched, so the cached token stays until clearToken or expiry.
	 */
	public String authLogout() {
		HttpURLConnection connection = null;

		try {
			// When no unexpired token is cached, this logs in first.
			String token = getToken();
			if (token == null) {
				return "Token is not generated";
			}

			// Open a connection to the URL
			connection = getConnection(lama_url+LOGOUT_URL);

			// Set the request method to POST
			connection.setRequestMethod("POST");
			// Set headers
						connection.setRequestProperty("Content-Type", "application/json");
						connection.setConnectTimeout(timeout);
				        connection.setReadTimeout(timeout);
						connection.setDoOutput(true);
						connection.addRequestProperty("User-Agent", "LAMAAPI/1.0.0");
						// request an uncompressed response
						connection.setRequestProperty("Accept-Encoding", "");	
						// Set the authorization header
			connection.setRequestProperty("Authorization", "Bearer " + token);

			// Create the JSON request body
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", lamaAuthentication.getMemberId());
			jsonObject.put("loginId", lamaAuthentication.getUserName());

			// Write the JSON request body to the connection's output stream
			try (OutputStream os = connection.getOutputStream()) {
				byte[] input = jsonObject.toString().getBytes("UTF-8");
				os.write(input);
			}

			// Get the response code
			int responseCode = connection.getResponseCode();
			AMLog.logLama("LamaApiServices :: authLogout :: Response code: " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) { // success
				// Read the response
				StringBuilder responseStrBuilder = new StringBuilder();
				try {
				    BufferedReader reader1 = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				    try {
				        String inputStr;
				        while ((inputStr = reader1.readLine()) != null) {
				        	responseStrBuilder.append(inputStr);
				        }
				    } finally {
				        if (reader1 != null) {
				            reader1.close();
				        }
				    }
				} catch (IOException e) {
				    e.printStackTrace();
				}
				String responseBody = responseStrBuilder.toString();

				if (responseBody != null && !responseBody.isEmpty()) {
					AMLog.logLama("LamaApiServices :: authLogout :: Response body: " + responseBody);
				}

				return SUCCESS;
			} else {
				// Request failed
				AMLog.logLama("LamaApiServices :: authLogout :: Request failed with response code: " + responseCode);
				errorMessage = getHttpErrorMessage(connection);
			}
		} catch (Exception e) {
			// Exception occurred
		e.getStackTrace();
		return SUCCESS;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return SUCCESS;
	}

	/**
	 * Posts data unchanged on the first attempt. There are at most two attempts because retryCount
	 * starts at 0 and maxRetries is 1. Returns SUCCESS on a 200 reply, "Token is not generated"
	 * when login yields no token, and otherwise the last errorMessage.
	 */
	public  String sendDataForApplications(String data) {
		int retryCount = 0;
		int maxRetries = 1;

		while (retryCount <= maxRetries) {
			HttpURLConnection connection = null;
			InputStream inpStream = null;
			try {
				// Fetched on each attempt, so a token renewed by generateNewToken after the first
				// attempt is the one sent on the retry.
				String token = getToken();
				if (token == null) {
					return "Token is not generated";
				}
				connection = getConnection(lama_url+APPLICATION_URL);

				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				connection.setDoOutput(true);
				connection.addRequestProperty("User-Agent", "LAMAAPI/1.0.0");
				connection.setRequestProperty("Accept-Encoding", "");	
				connection.setRequestProperty("Authorization", "Bearer " + token);


				// Write the JSON request body to the connection's output stream
				try (OutputStream os = connection.getOutputStream()) {
					byte[] input = data.getBytes("UTF-8");
					os.write(input);
				}

				// Get the response code
				int responseCode = connection.getResponseCode();
				AMLog.logLama("LamaApiServices :: sendDataForApplications ::  Response code: " + responseCode);
				this.responseCode = String.valueOf(responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {
					// Read the response
					StringBuilder responseStrBuilder = new StringBuilder();
					try {
					    BufferedReader reader1 = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					    try {
					        String inputStr;
					        while ((inputStr = reader1.readLine()) != null) {
					        	responseStrBuilder.append(inputStr);
					        }
					    } finally {
					        if (reader1 != null) {
					            reader1.close();
					        }
					    }
					} catch (IOException e) {
					    e.printStackTrace();
					}
					String responseBody = responseStrBuilder.toString();
					
					if (responseBody != null && !responseBody.isEmpty()) {
						JSONParser parser = new JSONParser();
						JSONObject jObject = (JSONObject) parser.parse(responseBody);
						if (jObject != null) {
							// On success the server's description and code overwrite the error
							// fields, so callers read them through getErrorMessage and
							// getLamaErrorCode.
							errorMessage = jObject.get("responseDesc").toString();
							lamaErrorCode = jObject.get("responseCode").toString();
						}
						AMLog.logLama("LamaApiServices :: sendDataForApplications :: Response body: " + responseBody);
					}
					return SUCCESS;
				} else {
					String httpError = getHttpErrorMessage(connection);
					if (httpError != null) {
						JSONParser parser = new JSONParser();
						JSONObject jObject = (JSONObject) parser.parse(httpError);
						if (jObject != null) {
							errorMessage = jObject.get("responseDesc").toString();
							lamaErrorCode = jObject.get("responseCode").toString();
						}
					}else {
						errorMessage = FormatUtil.getString("am.lama.data.push.failure.message");
					}
					// check lama auth failure and send mail 
					checkErorrAndSendEmail(errorMessage);
					// Example: "Invalid Sequence ID. The SequenceId should be 42" gives 42, which
					// is recorded under "application" and written into the payload's sequenceId
					// before the retry. With no number in the text the result is -1, and the retry
					// sends the same data.
					if (errorMessage.indexOf("Invalid Sequence ID. The SequenceId should be") != -1) {
						Long seqId = extractNumberFromString(errorMessage);
						if (seqId > 0) {
							LamaIntegration.sequenceIdMap.put("application", seqId);
							JSONParser parser = new JSONParser();
							org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) parser.parse(data);

							jsonObject.put("sequenceId", seqId);

							data = jsonObject.toJSONString();
						}
					}else if (errorMessage.indexOf("Invalid Token") != -1) {
						// Logs in again and overwrites the cached token; the next attempt's
						// getToken call picks up the new token.
						generateNewToken();
					}
					// The first failure goes round the loop again; the second returns the server's
					// description.
					retryCount++;
					if (retryCount > maxRetries) { 
						return errorMessage;
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception counts as an attempt as well: the first one retries, and the second
				// returns the exception message.
				retryCount++;
				if (retryCount > maxRetries) {
					errorMessage = e.getMessage();
					return errorMessage;
				}
				AMLog.logLama("LamaApiServices :: sendDataForApplications :: Connection failure occurred. Retrying...");
			}finally {
				if (inpStream != null) {
					try {
						inpStream.close();
					} catch (Exception ex) {
						AMLog.logLama( "LamaApiServices :: sendDataForApplications :: Exception occurred in closing the stream"+ ex);
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return SUCCESS; 
	}

	/**
	 * Follows the same flow as sendDataForApplications against the database endpoint and records
	 * repaired sequence ids under "database". After the last failed attempt it returns the fixed
	 * text "Exception while sending data to lama." instead of the server's description, which
	 * stays only in errorMessage.
	 */
	public  String sendDataForDatabases(String data) {
		int retryCount = 0;
		int maxRetries = 1;

		while (retryCount <= maxRetries) {
			HttpURLConnection connection = null;
			InputStream inpStream = null;
			try {
				String token = getToken();
				if (token == null) {
					return "Token is not generated";
				}

				connection = getConnection(lama_url+DATABASE_URL);

				connection.setRequestMethod("POST");

				connection.setRequestProperty("Content-Type", "application/json");
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				connection.setDoOutput(true);
				connection.addRequestProperty("User-Agent", "LAMAAPI/1.0.0");
				connection.setRequestProperty("Accept-Encoding", "");	
				connection.setRequestProperty("Authorization", "Bearer " + token);

				// Write the data to the connection's output stream
				try (OutputStream os = connection.getOutputStream()) {
					byte[] input = data.getBytes("UTF-8");
					os.write(input);
				}
				// Get the response code
				int responseCode = connection.getResponseCode();
				AMLog.logLama("LamaApiServices :: sendDataForDatabases :: Response code: " + responseCode);
				this.responseCode = String.valueOf(responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {
					// Read the response
					StringBuilder responseStrBuilder = new StringBuilder();
					try {
					    BufferedReader reader1 = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					    try {
					        String inputStr;
					        while ((inputStr = reader1.readLine()) != null) {
					        	responseStrBuilder.append(inputStr);
					        }
					    } finally {
					        if (reader1 != null) {
					            reader1.close();
					        }
					    }
					} catch (IOException e) {
					    e.printStackTrace();
					}
					String responseBody = responseStrBuilder.toString();
					
					if (responseBody != null && !responseBody.isEmpty()) {
						JSONParser parser = new JSONParser();
						JSONObject jObject = (JSONObject) parser.parse(responseBody);
						if (jObject != null) {
							errorMessage = jObject.get("responseDesc").toString();
							lamaErrorCode = jObject.get("responseCode").toString();
						}
						AMLog.logLama(" LamaApiServices :: sendDataForDatabases :: Response body: " + responseBody);
					}
					return SUCCESS;
				} else {
					String httpError = getHttpErrorMessage(connection);
					if (httpError != null) {
						JSONParser parser = new JSONParser();
						JSONObject jObject = (JSONObject) parser.parse(httpError);
						if (jObject != null) {
							errorMessage = jObject.get("responseDesc").toString();
							lamaErrorCode = jObject.get("responseCode").toString();
						}
					}else {
						errorMessage = FormatUtil.getString("am.lama.data.push.failure.message");
					}
					// if lama auth failure -> send mail 
					checkErorrAndSendEmail(errorMessage);
					if (errorMessage.indexOf("Invalid Sequence ID. The SequenceId should be") != -1) {
						Long seqId = extractNumberFromString(errorMessage);
						if (seqId > 0) {
							LamaIntegration.sequenceIdMap.put("database", seqId);
							JSONParser parser = new JSONParser();
							org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) parser.parse(data);

							jsonObject.put("sequenceId", seqId);

							data = jsonObject.toJSONString();
						}
					} else if (errorMessage.indexOf("Invalid Token") != -1) {
							generateNewToken();
					}
					retryCount++;
					// One retry remains, so the loop starts again with the possibly rewritten data
					// and a possibly renewed token.
					if (retryCount <= maxRetries) {
						continue;
					}
					return "Exception while sending data to lama.";
				}
			} catch (Exception e) {
				e.printStackTrace();
				retryCount++;
				if (retryCount > maxRetries) {
					errorMessage = e.getMessage();
					return "Exception while sending data to lama.";
				}
				AMLog.logLama("LamaApiServices :: sendDataForDatabases :: Connection failure occurred. Retrying...");
			} finally {
				if (inpStream != null) {
					try {
						inpStream.close();
					} catch (Exception ex) {
						AMLog.logLama( "LamaApiServices :: sendDataForDatabases :: Exception occurred in closing the stream"+ ex);
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return SUCCESS;
	}

	/**
	 * Returns the cached token while it is under 24 hours old, otherwise logs in. After a
	 * successful login the token is stored twice, once inside authLogin and again here, each time
	 * with the current time. The result is null when no valid token results.
	 */
	public  String getToken() {
		TokenInfo tokenInfo = tokenCache.get("token");
		if (tokenInfo != null && !hasExpired(tokenInfo)) {
			return tokenInfo.getToken();
		}
		String newToken = generateNewToken();
		long newCreationTimestamp = System.currentTimeMillis();
		if (newToken != null) {
			storeToken(newToken, newCreationTimestamp); 
		}
		return newToken;		
	}

	/**
	 * Runs authLogin only for its effect on the cache and ignores its returned text. If the login
	 * fails but an unexpired token is already cached, that older token is returned.
	 */
	private  String generateNewToken() {
		authLogin();
		if(tokenCache.get("token") != null &&  !hasExpired(tokenCache.get("token"))) {
			return tokenCache.get("token").getToken();
		}
		return null;
	}

	public  void storeToken(String token, long creationTimestamp) {
		TokenInfo tokenInfo = new TokenInfo(token, creationTimestamp);
		tokenCache.put("token", tokenInfo);
	}

	/**
	 * Empties the shared cache for every instance, so the next getToken on any of them logs in
	 * again.
	 */
	public  void clearToken() {
		tokenCache.clear();
	}

	private  boolean hasExpired(TokenInfo tokenInfo) {
		// 1000*60*60*24 = 86,400,000 ms. A token stored at time T counts as expired from T +
		// 86,400,000 onward, because the comparison is inclusive.
		long expirationTime = tokenInfo.getCreationTimestamp() + (1000*60*60*24);
		return System.currentTimeMillis() >= expirationTime;
	}

	/**
	 * Pairs a token with the epoch-millisecond time it was stored; hasExpired reads that time.
	 */
	private static class TokenInfo {
		private String token;
		private long creationTimestamp;

		public TokenInfo(String token, long creationTimestamp) {
			this.token = token;
			this.creationTimestamp = creationTimestamp;
		}

		public String getToken() {
			return token;
		}

		public long getCreationTimestamp() {
			return creationTimestamp;
		}
	}

	
	
	/**
	 * The key is Base64-decoded and used directly as the AES key, so it must decode to 16, 24 or
	 * 32 bytes, or cipher init throws; invalid Base64 throws as well. The password's UTF-8 bytes
	 * are encrypted and the ciphertext is returned Base64-encoded.
	 */
	public static String encryptPassword(String password, String secretKey) throws Exception {
		byte[] decodedKey = Base64.getDecoder().decode(secretKey);
		SecretKeySpec keySpec = new SecretKeySpec(decodedKey, "AES");

		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		byte[] encryptedBytes = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(encryptedBytes);
	}

	/**
	 * Reads the error stream and gunzips it when the Content-Encoding header is gzip, since a
	 * server may compress the reply despite the empty Accept-Encoding. Lines are joined without
	 * separators and decoded with the platform default charset. If the server sent no error body,
	 * getErrorStream returns null and building the reader throws into the caller's catch.
	 */
	private String getHttpErrorMessage(HttpURLConnection connection) throws Exception {
		// Read the error response
		String errorMsg = "";
		BufferedReader errorReader = null;
		String contentEncoding = connection.getHeaderField("Content-Encoding");
		
		if ("gzip".equalsIgnoreCase(contentEncoding)) {
			errorReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getErrorStream())));
		} else {
			errorReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
		}
		StringBuilder errorResponseBody = new StringBuilder();
		String errorLine;
		while ((errorLine = errorReader.readLine()) != null) {
			errorResponseBody.append(errorLine);
		}
		errorReader.close();
		errorMsg = errorResponseBody.toString();
		AMLog.logLama("LamaApiServices :: encryptPassword :: Error Response Body: " + errorMsg);
		return errorMsg;
	}

	
	
	/**
	 * Takes the first run of digits standing between word boundaries: "should be 120 or more"
	 * gives 120, and text with no such run gives -1. The digits go through Integer.parseInt, so a
	 * run beyond int range throws NumberFormatException, which the send methods' catch counts as a
	 * failed attempt.
	 */
	private static long extractNumberFromString(String inputString) {
        long sequenceId = -1;
        String pattern = "\\b(\\d+)\\b"; // Regular expression to match a number
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(inputString);
        if (matcher.find()) {
            String match = matcher.group(1);
            sequenceId= Integer.parseInt(match);
        }

        return sequenceId;
    }
	
	
    /**
     * Builds an unconnected HttpURLConnection, through the configured HTTP proxy when the
     * "useproxy" global setting is true and directly otherwise. Any failure is logged and yields
     * null; the callers' first setter call then throws into their catch.
     */
    private HttpURLConnection getConnection(String urlName){
        URL url = null;
        HttpURLConnection senderConnection = null;
        String host = null;
        int port = 0;
        Proxy proxy = null;
        String tunnelling = null;
        String disabledSchemes = "jdk.http.auth.tunneling.disabledSchemes";
        boolean tunnel = false;
        try {
            url = new URL(urlName);
            boolean use_proxy = DBUtil.getGlobalConfigValueasBoolean("useproxy");
            if(use_proxy) {
                Properties proxyProps = null;
                try{
                    String username = null;
                    String password = null;
                    proxyProps = ProxyUtil.getProxyProps();
                    host = proxyProps.getProperty("host");
                    port = Integer.parseInt(proxyProps.getProperty("port"));
                    username = proxyProps.getProperty("username");
                    password = proxyProps.getProperty("password");
                    // remember an existing value so it can be restored afterwards
                    if (System.getProperties().containsKey(disabledSchemes)) {
                        tunnelling = System
                                .getProperty(disabledSchemes);
                        tunnel = true;
                    }
                    // An empty value re-enables Basic authentication for HTTPS tunnelling through
                    // a proxy, which the JDK's default for this property disables.
                    System.setProperty(
                            disabledSchemes, "");
                    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
                    // Installs JVM-wide proxy credentials, which stay in place after this method
                    // returns.
                    authenticate(username, password);
                }
                catch (Exception ex) {
                    AMLog.logLama( "LamaApiServices :: getProxy :: Exception occurred in closing the stream"+ ex.getMessage());
                    ex.printStackTrace();
                }
            }
            // openConnection does not contact the server yet; the connection is made later, when a
            // caller writes the body or reads the response code.
            senderConnection = (HttpURLConnection) url.openConnection(proxy == null ? Proxy.NO_PROXY : proxy);

        }catch (Exception ex) {
            AMLog.logLama( "LamaApiServices :: getProxy :: Exception occurred in closing the stream"+ ex.getMessage());
        } finally {
            // Restores the property's earlier value when one existed and removes it otherwise, so
            // the change above does not outlive this call.
            if (tunnel) {
                System.setProperty(disabledSchemes,
                        tunnelling);
            } else {
                System.getProperties().remove(disabledSchemes);
            }
        }
        return senderConnection;
    }
    
    /**
     * Authenticator.setDefault replaces the default for the whole JVM, so these credentials answer
     * every later proxy authentication challenge from any connection. With a blank user name or
     * password, the previous default stays in place.
     */
    private static void authenticate(final String userName, final String password) {
        if ((userName != null && !userName.trim().isEmpty()) && (password != null && !password.trim().isEmpty())) {
            Authenticator.setDefault(new Authenticator() {

                @Override
                public PasswordAuthentication getPasswordAuthentication() {
                    // Answers only proxy challenges, so these credentials are never given to the
                    // target server itself.
                    if (getRequestorType() != Authenticator.RequestorType.PROXY) {
                        return null;
                    }
                    return new PasswordAuthentication(userName, password.toCharArray());
                }
            });
        }
    }
}

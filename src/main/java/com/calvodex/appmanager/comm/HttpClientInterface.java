package com.calvodex.appmanager.comm;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A client of the HTTP requests between the servers of the product (admin, managed and probe
 * servers): GET and POST of a URL with form fields (or a query) and headers.
 */
public interface HttpClientInterface {

	void initConnectionManager();

	/** Timeout of the requests in milliseconds. */
	void setTimeout(long timeout);

	long getTimeout();

	HTTPResponse Post(String file, String query, NVPair[] headers) throws ConnectException, SocketTimeoutException, Exception;

	HTTPResponse Post(String file, NVPair[] formelements, NVPair[] headers) throws ConnectException, SocketTimeoutException, Exception;

	HTTPResponse Get(String file, String query, NVPair[] headers) throws ConnectException, SocketTimeoutException, Exception;

	HTTPResponse Get(String file, NVPair[] formelements, NVPair[] headers) throws ConnectException, SocketTimeoutException, Exception;

	/** Starts a GET; the request's id is returned at once. */
	long AsynchGet(String file, String query, NVPair[] headers) throws ConnectException, SocketTimeoutException, Exception;

	/** Starts a POST; the request's id is returned at once. */
	long AsynchPost(String file, String query, NVPair[] headers) throws ConnectException, SocketTimeoutException, Exception;

	/** Fetches an image into the web client's temp folder (imageLocation/imageFileName). */
	HTTPResponse GetImage(String file, String imageFileName, String imageLocation) throws ConnectException, SocketTimeoutException, Exception;

	/** Ends the answer of a request relayed to another server. */
	void closeConnection(ServletRequest request, ServletResponse response);
}

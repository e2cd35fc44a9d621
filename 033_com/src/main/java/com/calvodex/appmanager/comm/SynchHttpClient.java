/*
 * Builds GET or POST requests from a URL, name/value form pairs and headers, runs them on the
 * shared client from ConcurrentHttpClient.getHttpClient(), and wraps the status, headers, body
 * stream and request in an HTTPResponse. Post and Get both go through doRequest, which calls
 * getHttpMethod and then applies requestTimeout as the socket timeout. setTimeout must therefore
 * be called before a request for the new value to apply. GetImage takes a separate path through
 * the HTTPClient package's HTTPConnection and writes the fetched bytes to a file below the
 * webnms.rootdir system property.
 */
package com.calvodex.appmanager.comm;

import HTTPClient.HTTPConnection;
import HTTPClient.URI;

import com.adventnet.appmanager.util.ConcurrentHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.util.URIUtil;

public class SynchHttpClient implements HttpClientInterface
{
  /**
   * Socket timeout in milliseconds that doRequest puts on each request; the default of 60000 is
   * one minute.
   */
  public long requestTimeout =  60000L ;    

  public SynchHttpClient() {

  }
  @Override
  public void initConnectionManager()
  {
	// The returned client is discarded here; doRequest fetches it again for each request.
	ConcurrentHttpClient.getHttpClient();
  }
  @Override
  public void setTimeout( long timeout )
  {
    this.requestTimeout = timeout;
  }
  @Override
  public HTTPResponse Post( String file, String query, NVPair[] headers ) throws ConnectException, SocketTimeoutException, Exception  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  public static HttpMethod getHttpMethod(String file,  String method, NVPair[] formelements, NVPair[] headers) throws Exception{
	  HttpMethod methodTogetProbeData = null;
	  try{
	  StringBuffer buff = new StringBuffer(file);
      String tempUrl = "";
      String queryString = "";
      // Only the first '?' splits the URL; any later '?' stays inside the query string.
      if (file.indexOf("?", 0) != -1){
          tempUrl = buff.substring(0, file.indexOf("?", 0));
          queryString = buff.substring(file.indexOf("?", 0) + 1);

    }
    else{
    	tempUrl = file;

    }
    
    // The match is case-sensitive, so "post" or "POST" falls through to the GET branch.
    if (method != null && method.trim().equals("Post")){
                methodTogetProbeData = new PostMethod(tempUrl);
                if( formelements != null ) {
                    int length = formelements.length;
                    for( int i = 0; i < length; i++ ){
                        NVPair keyValue = formelements[i];
                        String key = keyValue.getName();
                        String value = keyValue.getValue();
                        PostMethod post = (PostMethod) methodTogetProbeData;
                        post.setParameter(key, value);
                    }
                }
            }
            else{
                methodTogetProbeData = new GetMethod(tempUrl);
                StringBuffer tempQuery = new StringBuffer();
                if (queryString != null && !queryString.trim().equals("")){
                    tempQuery.append(URIUtil.encodeQuery(queryString.trim()));
                }
                if( formelements != null ) {
                    int length = formelements.length;
                    for( int i = 0; i < length; i++ ){
                        if (!tempQuery.toString().trim().equals("")){
                            tempQuery.append("&");
                        }
                        NVPair keyValue = formelements[i];
                        String key = keyValue.getName();
                        String value = keyValue.getValue();
                        tempQuery.append(URIUtil.encodeWithinQuery(key)+"="+URIUtil.encodeWithinQuery(value));
                    }
                    // The merged query is set only when it is non-empty, so null formelements with
                    // no URL query leaves the GET without a query.
                    queryString = tempQuery.toString();
                    if (!queryString.equals("")) {
                        methodTogetProbeData.setQueryString(queryString);
                    }
                    // Nulling queryString stops the check after the header loop from replacing the
                    // merged query with only the raw part. When formelements is null, the raw
                    // query survives to that check instead.
                    queryString = null;
                }
            }
        if( headers != null ) {
          int length = headers.length;
          for( int i = 0; i < length; i++ ) {
            NVPair keyValue = headers[i];
            String key = keyValue.getName();
            String value = keyValue.getValue();
            methodTogetProbeData.setRequestHeader( key, value );
          }
        }
		// This is reached with a non-empty query for POST requests and for GET requests built
		// without form pairs. In both cases the raw URL query is encoded and attached here.
		if (queryString != null && !queryString.trim().equals("")) {
			methodTogetProbeData.setQueryString(URIUtil.encodeQuery(queryString.trim()));// Encodes white space and other characters in the query
		}
        // A 3xx response is handed back to the caller with its status and headers instead of being
        // followed.
        methodTogetProbeData.setFollowRedirects(false);
        return methodTogetProbeData;
      }catch (Exception ex) {
        throw ex;
      }
  }
  public HTTPResponse doRequest( String file, String method, NVPair[] formelements, NVPair[] headers ) throws ConnectException, SocketTimeoutException, Exception  {
    // The request runs synchronously on the shared client. The body stream is handed back unread,
    // and the connection is not released here; the request is stored in the response as well.
    HttpMethod  methodTogetProbeData = getHttpMethod(file ,method , formelements , headers);
    // The cast to int means a timeout above Integer.MAX_VALUE milliseconds wraps around.
    methodTogetProbeData.getParams().setSoTimeout((int) requestTimeout);
    HTTPResponse response = new HTTPResponse();
    int respCode = ConcurrentHttpClient.getHttpClient().executeMethod(methodTogetProbeData);
    response.setStatusCode(respCode);
    InputStream stream = methodTogetProbeData.getResponseBodyAsStream();
    Header[]  responseHeader = methodTogetProbeData.getResponseHeaders();
    if (responseHeader != null){
      response.setResponseHeaders(responseHeader);
    }
    if (stream != null){
      response.setInputStream(stream);
    }
    if  (methodTogetProbeData != null){
      response.setHttpMethod(methodTogetProbeData);
    }
    return response;
  }

  @Override
  public HTTPResponse Post( String file, NVPair[] formelements, NVPair[] headers ) throws ConnectException, SocketTimeoutException, Exception  {
    // The literal "Post" must match the case-sensitive test in getHttpMethod; any other value
    // there yields a GET.
    return doRequest( file, "Post", formelements, headers );
  }

  @Override
  public HTTPResponse Get( String file, String query, NVPair[] headers ) throws ConnectException, SocketTimeoutException, Exception  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public long AsynchGet( String file, String query, NVPair[] headers ) throws ConnectException, SocketTimeoutException, Exception  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public long AsynchPost( String file, String query, NVPair[] headers ) throws ConnectException, SocketTimeoutException, Exception  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public long getTimeout() {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  

  /**
   * Splits file into scheme//host:port/ and a path, fetches the path with HTTPConnection.Get, and
   * writes the whole body to webnms.rootdir/webclient/temp/imageLocation/imageFileName. Any
   * exception is printed and swallowed, so the result is then null. On success the result carries
   * only the status code.
   */
  @Override
  public HTTPResponse GetImage(String file, String imageFileName, String imageLocation) throws ConnectException, SocketTimeoutException, Exception {
    HTTPResponse response = null;
	FileOutputStream out=null;
	try {
        String nmshome = System.getProperty("webnms.rootdir");
        URI uri=new URI(getHostPort(file));
		HTTPConnection con1 = new HTTPConnection(uri);

		// Get the Requested File from the target Server
        HTTPClient.HTTPResponse rsp=con1.Get(getURI(file));
        // getData reads the whole body into memory before any of it is written.
        byte[] data=rsp.getData();
        File f=new File(nmshome+File.separator+"webclient"+File.separator+"temp"+File.separator+imageLocation+File.separator+imageFileName);
		out=new FileOutputStream(f);
        out.write(data);
        response =new HTTPResponse();
        response.setStatusCode(rsp.getStatusCode());
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }finally{
		if (out != null) {
			out.close();
		}
	}
      return response;
  }
  private static String getURI(String url)
	{
		StringTokenizer tokens=new StringTokenizer(url,"/");
		StringBuffer uri=new StringBuffer();
		int i=0;
		for(i=0;tokens.hasMoreTokens();i++)
		{
			if(i<2) 
			{
				tokens.nextToken();
			}
			else
			{
				uri.append("/");
				uri.append(tokens.nextToken());	
			}
		}
		if(uri.length()==0) uri=new StringBuffer("/");
		return uri.toString();
	}
  private static String getHostPort(String url)
	{
		StringTokenizer tokens=new StringTokenizer(url,"/");
		String http=tokens.nextToken();
		String hostport=tokens.nextToken();
		return http+"//"+hostport+"/";
	}
  @Override
  public void closeConnection(ServletRequest request, ServletResponse response) {
    try {
      // Only the servlet response's writer is closed. An IOException is logged at SEVERE rather
      // than thrown.
      if (response != null){
        response.getWriter().close();
      }
    } catch (IOException ex) {
      Logger.getLogger(SynchHttpClient.class.getName()).log(Level.SEVERE, null, ex);
    }
      
  }
  @Override
  public HTTPResponse Get(String file, NVPair[] formelements, NVPair[] headers) throws ConnectException, SocketTimeoutException, Exception {
    return doRequest( file, "Get", formelements, headers );
  }
}

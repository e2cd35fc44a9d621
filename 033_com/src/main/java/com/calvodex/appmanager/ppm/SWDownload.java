/*
 * Runs as a standalone program. main reads eleven positional arguments, plus four proxy arguments
 * when more than twelve are given. It works out the local target file and the source URL, then
 * calls downloadFiles, calling it once more if the first result is not 200. downloadFiles builds
 * the URL list and sends each URL as a GET on the static httpClient set up by main. Each 200
 * response goes to writeToOutputStream to be copied to disk. Every step logs to the one FileWriter
 * that main creates and passes down, and logMethodArguments formats argument lists for that log
 * while leaving out the sync key.
 */
package com.calvodex.appmanager.ppm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Downloads a PPM file through HttpClient, either from the given web site location or from the file server.
 * When downloading from the file server, the keystore and the UM instance config are downloaded as well.
 * The downloaded files are saved locally and the progress is written to a log file under ../logs.
 */
public class SWDownload{

	/**
	 * main sets this before calling downloadFiles, which reads it; downloadFiles must not run
	 * before main has set it.
	 */
	private static HttpClient httpClient;
	
	/**
	 * @param args as follows
	 * args[0] = webSiteLocation (URL of WebSite) 
	 * args[1] = fileServerHost
	 * args[2] = fileServerPort 
	 * args[3] = fileServerProtocol
	 * args[4] = probePkgName
	 * args[5] = downloadFromCentral 
	 * args[6] = syncKey
	 * args[7] = masId
	 * args[8] = keyStoreLocation
	 * args[9] = umInstanceLocation
	 * args[10] = fromStandbyServer 
	 */
	public static void main(String[] args) throws Exception {
	    int argsLength = args.length;
	    String webSiteLocation = args[0];
	    String fileServerHost = args[1];
	    String fileServerPort = args[2];
	    String fileServerProtocol = args[3];
	    String probePkgName = args[4];
	    boolean downloadFromCentral = false;
	    if (args[5].equalsIgnoreCase("true")){
	        downloadFromCentral = true;
	    }
	    String syncKey = args[6];
	    String masId =args[7];
	    String keyStoreLocation =args[8];
	    String umInstanceLocation =args[9];
	    boolean fromStandbyServer = false;
	    if (args[10].equalsIgnoreCase("true")){
	        fromStandbyServer = true;
	    }
        String PPMname = null;
        try {
            // In hotfix mode PPMname starts at "appliedHotfixes" inside the package path, and the
            // source path is rewritten to "hotfixes". Otherwise PPMname starts at "patches", e.g.
            // "/opt/x/patches/a.ppm" gives "patches/a.ppm". If the marker is absent, substring(-1)
            // throws, the error is printed and PPMname stays null.
            if( webSiteLocation.equalsIgnoreCase( "http://HOTFIX" ) ) {
            	PPMname = probePkgName.substring( probePkgName.indexOf( "appliedHotfixes" ) );
            	probePkgName = probePkgName.replace( "appliedHotfixes" , "hotfixes" ); 
            }
            else {
            	PPMname = probePkgName.substring( probePkgName.indexOf( "patches" ) );
            }
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
		// The log goes to ../logs relative to the working directory. The name carries day, month,
		// year, hour, minute and second, so each run writes its own file.
		File logFile = new File( ".." + File.separator + "logs" + File.separator + "EE_Start_Download_" +sdf.format(date)+".txt");
		FileWriter fw = new FileWriter( logFile );
		try {
		StringBuilder result = new StringBuilder();
        result.append("\n");
        for (int i = 0; i < args.length ; i++) {
            // Skip the sync key and the proxy password
            if (i != 6 && i != 14){
                // The log numbers arguments from 1, so the skipped indices 6 and 14 appear as the
                // missing arg 7 and arg 15.
                result.append("arg ").append(i+1).append(": ").append(args[i]).append("\n");
            }
        }
		fw.write("\n SWDownload : Software download called with following parameters : "+result.toString());
		try {
			// Register the SSL socket factory for https in HTTP Client
			final Class easySSLSocketFactoryClass = Class.forName("org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory");
			// Protocol.registerProtocol is JVM-wide, so this https handler on default port 443
			// applies to every HttpClient created afterwards. If it fails, the run still continues
			// with whatever https handling is already registered.
			final Protocol customHttps = new Protocol("https", (SecureProtocolSocketFactory)easySSLSocketFactoryClass.newInstance(), 443);
			Protocol.registerProtocol("https", customHttps);
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
			fw.write( "\n Not able to set the SSLContext in HTTP Client");
		}
        HttpClient client = new HttpClient ();
        httpClient = client;
        // This branch reads indices 11 through 14, so a caller passing proxy settings must pass
        // all four: host, port, user and password.
        if( argsLength > 12 ) {
            String proxyHost = args[11];
            String proxyPort = args[12];
            String proxyUser = args[13];
            String proxyPwd = args[14];
            client.getHostConfiguration().setProxy( proxyHost, Integer.parseInt( proxyPort ) );
            client.getState().setProxyCredentials( new AuthScope(proxyHost, Integer.parseInt( proxyPort ) ), new UsernamePasswordCredentials(proxyUser, proxyPwd));	
            fw.write( "\n Proxy is enabled " + proxyHost );
        }
		// The local file is the probePkgName path by default. In hotfix mode it is the working
		// directory plus PPMname, with appliedHotfixes renamed to hotfixes.
		String fileName = probePkgName;
		if (webSiteLocation.equalsIgnoreCase("http://HOTFIX")){
            fileName = System.getProperty("user.dir")+File.separator+PPMname;			
			fileName = fileName.replace("appliedHotfixes", "hotfixes");
		}
		File f = new File(fileName);
		// The parent directory is taken up to the last File.separator, so fileName must contain
		// one. The directories and an empty file are created when the file does not exist yet.
		File dir = new File( fileName.substring(0,fileName.lastIndexOf(File.separator)));
		if (!f.exists()){
			dir.mkdirs();
			f.createNewFile();
		}
        
        String url = webSiteLocation;
        if (downloadFromCentral){
            url = fileServerProtocol + "://" + fileServerHost + ":" + fileServerPort +"/" +( PPMname.replace(File.separator, "/") );
        }
		try{
            // At most one retry is made; retryAttempt only changes the failure message that
            // downloadFiles writes.
            int retryAttempt = 0;
		   int responseCode = downloadFiles(PPMname,url, fileServerProtocol, fileServerHost, fileServerPort, fileName, fw, downloadFromCentral, syncKey, masId, keyStoreLocation, umInstanceLocation, fromStandbyServer, retryAttempt);
            if (responseCode != 200){
                retryAttempt++;
                responseCode = downloadFiles(PPMname,url, fileServerProtocol, fileServerHost, fileServerPort, fileName, fw, downloadFromCentral, syncKey, masId, keyStoreLocation, umInstanceLocation, fromStandbyServer, retryAttempt);
            }
		}
		catch ( Exception ex ) {
			fw.write( "\n Error occurred while downloading from " + url + ". Error Message : "+ex.getMessage());
			ex.printStackTrace();
		}	finally{
			if (fw != null)
				fw.close();
		}
		} finally {
			fw.close();
		}
	}

	/**
	 * Returns the status of the last request sent. That is 200 when every URL succeeded, or the
	 * first non-200 code, after which the remaining URLs are skipped. It is -1 when an exception
	 * occurs.
	 */
	private static int downloadFiles( String PPMname, String url, String fileServerProtocol, String fileServerHost, String fileServerPort, String fileName, FileWriter fw,boolean downloadFromCentral, String syncKey, String masId, String keyStoreLocation, String umInstanceLocation,boolean fromStandbyServer, int retryAttempt ) {
        logMethodArguments(fw, "downloadFiles", "ppmName", PPMname, "url", url,"fileServerProtocol", fileServerProtocol, "fileServerHost", fileServerHost, "fileServerPort", fileServerPort, "fileName", fileName,  "downloadFromCentral", downloadFromCentral, "masId", masId, "syncKey", syncKey, "keyStoreLocation", keyStoreLocation, "umInstanceLocation", umInstanceLocation, "fromStandbyServer", fromStandbyServer, "retryAttempt", retryAttempt);
        int statusCode = -1;
        InputStream is = null;
        FileOutputStream outputStream = null;
        List<String> urlList = new ArrayList<>();
		HttpClient client = httpClient;
		try{
            // A .ppm URL in file-server mode expands to three downloads from one directory, with
            // "patches" replaced by "easyupgrade". For example, PPMname patches/x/a.ppm gives
            // .../easyupgrade/x/a.ppm, plus the keystore file and um_instance.config in
            // .../easyupgrade/x/.
            if (url != null && url.indexOf(".ppm") != -1 && downloadFromCentral){
                // Download the PPM, keystore and UM instance config from the file server
                url = fileServerProtocol + "://" + fileServerHost + ":" + fileServerPort +"/" + (PPMname.replace(File.separator, "/"));
                url = url.replace("patches","easyupgrade");
                // Replacing one separator character with another keeps the length unchanged, so
                // the index taken from the original PPMname still marks the last directory
                // boundary.
                String path = (PPMname.replace(File.separator, "/")).substring(0,PPMname.lastIndexOf(File.separator));
                path = path.replace("patches","easyupgrade");
                String ksUrl = fileServerProtocol + "://" + fileServerHost + ":" + fileServerPort +"/" + path + "/" + "calvodex.keystore";
                String umUrl = fileServerProtocol + "://" + fileServerHost + ":" + fileServerPort +"/" + path + "/" + "um_instance.config";
                fw.write("\n PPM url: "+url+", Key store url: "+ksUrl+", Key Store File path: "+keyStoreLocation+", UM Instance url: "+umUrl+", UM Instance File path: "+umInstanceLocation+"\n");
                urlList.add(url);
                urlList.add(ksUrl);
                urlList.add(umUrl);
            }else{
                urlList.add(url);
            }
            String fileUrl = null;
		   for (Iterator iterator = urlList.iterator(); iterator.hasNext();) {
                    fileUrl = (String) iterator.next();
                long start = System.currentTimeMillis();
                GetMethod getMethod = new GetMethod( fileUrl );
                // Only the PPM, keystore and config URLs get sync-key headers. In standby mode the
                // key goes in the failoverkey header, together with the query
                // fromStandbyServer=true. Otherwise it goes in eeSyncKey, together with masId.
                if( fileUrl.endsWith( "calvodex.keystore" ) || fileUrl.endsWith( "um_instance.config" ) || fileUrl.endsWith( ".ppm" ) ) {
                    if( fromStandbyServer ){
                    	getMethod.setQueryString( new NameValuePair[]{ new NameValuePair("fromStandbyServer","true") } );
                    	getMethod.setRequestHeader( "failoverkey" , syncKey );
                    }
                    else {
                    	getMethod.setRequestHeader( "eeSyncKey" , syncKey );
                        getMethod.setRequestHeader("masId", masId);
                    }
                }
                client.executeMethod(getMethod);
			  InputStream is1 = getMethod.getResponseBodyAsStream();
                is = is1;
                statusCode = getMethod.getStatusCode();
                // The connection is released and the loop stops, so the status of this failed
                // request is what the caller sees.
                if (statusCode != 200) {
                    if (retryAttempt == 0){
                        fw.write("Download attempt for " + fileUrl + " are failed with response code: " + statusCode + ". Retrying...");
                    }else{
                        fw.write("Download attempt for " + fileUrl + " are failed even after retry with response code: " + statusCode + ". Giving up.");
                    }
                    getMethod.releaseConnection();
                    break;
                }
			  if(getMethod.getStatusCode() == 200) {
                    // The target is chosen by URL content: the keystore goes to keyStoreLocation,
                    // um_instance.config goes to umInstanceLocation, and anything else, the PPM,
                    // goes to fileName.
                    if (fileUrl != null && fileUrl.indexOf("calvodex.keystore") != -1) {
					outputStream = new FileOutputStream(keyStoreLocation);
				}
                    else if (fileUrl != null && fileUrl.indexOf("um_instance.config") != -1) {
                    outputStream = new FileOutputStream(umInstanceLocation);
                }
                else {
					outputStream = new FileOutputStream(fileName);
				}
                fw.write( "\n Initiating downloading for " + fileUrl + (downloadFromCentral ? " from FileServer..." : " from Website..." ));
				// writeToOutputStream closes both streams and releases the connection itself. The
				// finally block below then closes outputStream a second time.
				writeToOutputStream(is,outputStream,fw,start,getMethod,fileUrl); 
			  }
            }
		} catch ( Exception ex ) {
            ex.printStackTrace();
            statusCode = -1;
			try {
                fw.write( "\n Error occurred while downloading from " + url + ". Exception Message : "  + ex.getMessage() );
            }
			catch ( IOException e ) {
				e.printStackTrace();
			}
            
		}finally{
				if (outputStream != null){
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}
        return statusCode;
	}
	/**
	 * Copies the body in chunks of up to 1024 bytes and logs the running total before each write,
	 * so the logged figure trails the real total by one chunk. With full reads, a 2500-byte body
	 * logs 0, 1024 and 2048. Elapsed time uses integer division, so 1999 ms shows as 1 sec. Errors
	 * are logged and rethrown after cleanup.
	 */
	private static void writeToOutputStream( InputStream is, FileOutputStream os, FileWriter fw, long start, GetMethod getMethod, String fileUrl ) throws IOException {
        logMethodArguments(fw, "writeToOutputStream", "fileUrl", fileUrl, "start time", start);
		byte[] buf = new byte[1024];
		int len = 0;
		int length=0;
		try{
            fw.write("\n Download started for " + fileUrl + " at "+new Date());
            fw.write("\n Sending data chunks (in bytes)....");
			// read returns -1 at end of stream, which ends the loop. A zero-length read would also
			// stop it, but that cannot happen with a non-empty buffer.
			while ((len = is.read(buf)) > 0) {
				fw.write("\n Sent: '"+length+"'\n");
				os.write(buf,0,len);
				length=length+len;
			}
			os.flush();
		}
		catch (Exception e) {
			e.printStackTrace();
            fw.write("\n Error occurred while downloading from " + fileUrl + ". Exception Message : " + e.getMessage());
            throw e;
		}finally{
			try {
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (getMethod != null)
				getMethod.releaseConnection();
            long end = System.currentTimeMillis();
            fw.write("\n Download completed for " + fileUrl + " at "+new Date() + " and Time Taken : " + (end-start)/1000 + " sec");
		}		
	}

    /**
     * args must alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException. A
     * pair named "syncKey" is dropped whole. Example: ("a",1,"syncKey","k","b",2) logs "a=1, b=2".
     * A write failure is printed and not thrown.
     */
    private static void logMethodArguments(FileWriter fw, String methodName, Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("\nDate: ").append(new Date()).append(", Method: ").append(methodName).append(", Args: ");
        for (int i = 0; i < args.length; i += 2) {
            // Skip printing "syncKey" value
            if ("syncKey".equals(args[i])) {
                continue;
            }
            sb.append(args[i]).append('=').append(args[i+1]);
            if (i < args.length - 2) {
                sb.append(", ");
            }
        }
        try {
            fw.write("\n"+sb.toString()+"\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

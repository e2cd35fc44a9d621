/*
 * Turns the SSL connector in a Tomcat server.xml on or off by adding or stripping XML comment
 * markers, choosing the direction from a properties file. main, given checkSsl, reads
 * am.server.type and am.ssl.enabled from AMServer.properties, first writing am.ssl.enabled=false
 * if that key is missing, then calls DisableSsl or EnableSsl. Both rewrite server.xml under
 * apache/tomcat/conf/backup in place, using a flag that spans from the connector line to the line
 * closing its block. Paths are built from nmsHome.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Properties;

public class EnableOrDisableSsl {

	private static String[] stringToCheck = new String[2];

	private static String[] stringToreplace = new String[2];

	private static String osName = System.getProperty("os.name");

	private static String temp = new File(".").getAbsolutePath();

	/**
	 * getAbsolutePath of "." ends with a separator and a dot, so dropping two characters leaves
	 * the working directory; for example, /opt/app/bin/. becomes /opt/app/bin.
	 */
	private static String nmsHome = temp.substring(0,temp.length()-2);

	public static void EnableSsl(String nmsORappHome) {
		String serverConfFile = nmsHome+File.separator+"apache"+File.separator+"tomcat"+File.separator+"conf"+File.separator+"backup"+File.separator+"server.xml";
		try {
			StringBuffer stb = new StringBuffer();
			BufferedReader buf = new BufferedReader(new FileReader(serverConfFile));
			String line = null;
			boolean commentEnd = false;
			while((line = buf.readLine()) != null){
				
				// The SSL connector line opens the commented block. Every "<!--" on it becomes a
				// space. "-->" is then stripped from the first line, this one or a later one, that
				// holds useBodyEncodingForURI="true or sslProtocol="TLS" redirectPort.
				if(line.indexOf("<Connector port=\"SSL_PORT\" className=\"org.apache.catalina.connector.http.HttpConnector") != -1){
					commentEnd = true;
					line = findAndReplaceAll(line, "<!--", " ");
				}
				
				if(commentEnd){
					if(line.indexOf("useBodyEncodingForURI=\"true") != -1 || line.indexOf("sslProtocol=\"TLS\" redirectPort") != -1){
						line = findAndReplaceAll(line, "-->", " ");
						commentEnd = false;
					}
				}
				
				stb.append(line);
				stb.append("\n");
			}
			buf.close();
			// The file is written back only after reading finishes, with lines rejoined by \n in
			// the platform default charset; a read failure is printed and leaves the file
			// untouched.
			byte[] bytes = stb.toString().getBytes();
			FileOutputStream fo = new FileOutputStream(serverConfFile);
			fo.write(bytes);
			fo.flush();
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void DisableSsl(String nmsORappHome) {
		String serverConfFile = nmsHome+File.separator+"apache"+File.separator+"tomcat"+File.separator+"conf"+File.separator+"backup"+File.separator+"server.xml";
		try {
			StringBuffer stb = new StringBuffer();
			BufferedReader buf = new BufferedReader(new FileReader(serverConfFile));
			String line = null;
			boolean commentEnd = false;
			while((line = buf.readLine()) != null){
				if(line.indexOf("<Connector port=\"SSL_PORT\" className=\"org.apache.catalina.connector.http.HttpConnector") != -1){
					commentEnd = true;

					// Markers are added only when missing, so running DisableSsl on an already
					// disabled file leaves these lines unchanged.
					if(line.indexOf("<!--") == -1){
						line = "<!--"+line;
					}
				}
				if(commentEnd){
					// The block may also end at the sslProtocol="TLS" redirectPort line, which
					// EnableSsl also looks for.
					if(line.indexOf("useBodyEncodingForURI=\"true") != -1 || line.indexOf("sslProtocol=\"TLS\" redirectPort") != -1 ){
						
						if(line.indexOf("-->") == -1){
							line = line + "-->";
						}
						commentEnd = false;
					}
				}
				stb.append(line);
				stb.append("\n");
			}
			buf.close();
			byte[] bytes = stb.toString().getBytes();
			FileOutputStream fo = new FileOutputStream(serverConfFile);
			fo.write(bytes);
			fo.flush();
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String findAndReplaceAll(String str, String find, String replace)
	{
	      StringBuffer des = new StringBuffer("");
	      // Each pass copies the text before the first match plus the replacement, then continues
	      // after the match, so replacements are never rescanned; for example, a<!--b<!--c with
	      // <!-- and a space gives "a b c".
	      while (str.indexOf(find) != -1)
	      {
	         des.append(str.substring(0, str.indexOf(find)));
	         des.append(replace);
	         str = str.substring(str.indexOf(find) + find.length());
	      }
	      des.append(str);
	      return des.toString();
	}

	public static void checkAndChangeConfFile(String confFile, String[] stringToCheck, String[] stringToReplace) {
		try{
			BufferedReader buf = new BufferedReader(
					new FileReader(confFile));
			StringBuffer stb = new StringBuffer();
			String line = null;
			while((line = buf.readLine()) != null)
			{
				// The whole line is replaced, not just the match; the first check string wins, and
				// the second is tried only when it is non-null and the first did not match. Any
				// exception is ignored, and a failure while reading leaves the file unchanged.
				if(line.indexOf(stringToCheck[0])!=-1)
				{
					line = stringToReplace[0];
				} else if(stringToCheck[1] != null) {
					if(line.indexOf(stringToCheck[1])!=-1){
						line = stringToReplace[1];
					}
				}
				stb.append(line);
				stb.append("\n");
			}
			buf.close();
			byte[] bytes = stb.toString().getBytes();
			FileOutputStream fo = new FileOutputStream(confFile);
			fo.write(bytes);
			fo.flush();
			fo.close();
		}
		catch(Exception e){
		}
	}



	public static void main (String args[])
	{
		if(args.length > 0 && args[0] != null && args[0].equals("checkSsl")){
			String  server_Type=null;
			String sslEnabled=null;
			try { 
				// The server settings lie beside the working folder, where the server reads them
				File propFile = new File(nmsHome+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties");
				Properties p = new Properties();
				FileInputStream fis = new FileInputStream(propFile); 
		        p.load(fis);
		        fis.close();
		        // An empty or unreadable properties file leaves both values null, which later
		        // leads to EnableSsl.
		        if (p.size()!=0 ) {
					server_Type=p.getProperty("am.server.type");	
					if(p.getProperty("am.ssl.enabled")!= null){
						sslEnabled = p.getProperty("am.ssl.enabled"); 
					} else { 
						// Add an am.ssl.enabled=false entry after the am.ssl.port line
						BufferedReader envreader = new BufferedReader(new FileReader(propFile));
		        		StringBuffer buffer = new StringBuffer();
		        		String line = null;
		        		while((line = envreader.readLine()) != null) { 
		        			// The entry goes right after each am.ssl.port line, so
		        			// am.ssl.port=8443 is followed by am.ssl.enabled=false; with no such
		        			// line, sslEnabled stays null and the file is rewritten without the
		        			// entry.
		        			if(line.indexOf("am.ssl.port") != -1) { 
		        				buffer.append(line+"\n");
		        				line = "am.ssl.enabled=false"; 
		        				sslEnabled = "false";
		        			}
		        			buffer.append(line+"\n");
		        		}
		        		byte[] b= buffer.toString().getBytes(); 
		        		FileOutputStream fos = new FileOutputStream(propFile);                  
						fos.write(b);
		        		envreader.close(); 
		        		fos.close(); 
					}
				}						
			}
			catch (Exception e) { 
				e.printStackTrace();
			}

			// Only these server types touch server.xml; false in any letter case disables SSL, and
			// anything else, including null or true, enables it.
			if(server_Type==null || server_Type.equals("NORM") || server_Type.equals("NA") || server_Type.equals("N.A")){ 
				if("false".equalsIgnoreCase(sslEnabled)) { 
					DisableSsl("appHome");	
				} else {
					EnableSsl("appHome"); 	
				}
			}
		} 
	}
}

/*
 * Checks an LDAP server's health and can test whether its credentials are accepted. callMain opens
 * a directory context through getInitialContext, stores it in the ctx field, and times the bind.
 * It then runs searchAttributes once to time a search and a second time to compare attribute
 * values, writing every result as key=value lines into one buffer. CheckAuthentication binds the
 * same way with its own context and writes the outcome back into the caller's Properties.
 * searchAttributes reads the ctx field, so it works only after callMain has set that field.
 */
package com.adventnet.appmanager.server.framework.ldap;

import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Fills the CustomDCInf contract; several fields below are changed by getInitialContext on each
 * call, so one instance carries the last server's settings between calls.
 */
public class LDAPServerDataCollector  implements CustomDCInf {

        /**
         * Holds the live context that searchAttributes searches; callMain sets it and closes and
         * clears it before returning.
         */
        private DirContext ctx                  = null;
        private String initCTX                 	= "com.sun.jndi.ldap.LdapCtxFactory" ;
        private String providerURL             	= "ldap://localhost:389" ;
        private String userCN                  	= "root" ;
        private String userPW                  	= "public";		
		/**
		 * Connect timeout in milliseconds as a string; it keeps its last value when a call gives
		 * no "Timeout".
		 */
		private String ldapTimeOut				= "1000";
		private String authType					= "Simple";
        private int ldapPort                   = 389;
        
    /**
     * Returns newline-separated metrics such as logintime, searchtime, responsetime,
     * script_availability and searchmatching for the caller to parse.
     */
    public String callMain(Properties props){
           StringBuffer glsData =new StringBuffer();
           try{ 
                long firstTime                    = System.currentTimeMillis();
                try
                {
                    ctx = getInitialContext(props);
                }
                catch(NamingException ex)
                {
                	ex.printStackTrace();
                    long afterLogin                   = System.currentTimeMillis();
                    long LoginMS                      = afterLogin - firstTime ;
                    glsData.append("logintime="+LoginMS+"\n");
                    glsData.append("script_availability=1\n");
                    glsData.append("script_message="+ ex.getMessage());
                    return glsData.toString();
                
                }
                catch(Exception ex)
                {
                	ex.printStackTrace();
                    long afterLogin                   = System.currentTimeMillis();
                    long LoginMS                      = afterLogin - firstTime ;
                    glsData.append("logintime="+LoginMS+"\n");
                    glsData.append("script_availability=1\n");
                    glsData.append("script_message="+ ex.getMessage());
                    return glsData.toString();
                
                }
                long afterLogin                   = System.currentTimeMillis();
                long LoginMS                      = afterLogin - firstTime ;
                glsData.append("logintime="+LoginMS+"\n");
                // This first search only times a query and ignores matches; a failure here is
                // logged and timing still goes on.
                try
                {
                    searchAttributes(props,false,glsData);
                }
                catch(Exception ex)
                {
                    System.out.println("Exception while searching the Attribute");
                    ex.printStackTrace();                    
                }
                long afterSearch                   = System.currentTimeMillis();
                long SearchMS                      = afterSearch - afterLogin ;
                glsData.append("searchtime="+SearchMS+"\n");
                long Resptime                      = System.currentTimeMillis()-firstTime;
                glsData.append("responsetime="+Resptime+"\n");
                glsData.append("script_responsetime="+Resptime+"\n");
                
              }
            catch(Exception ex){
                ex.printStackTrace();
            }
            // Appended on every path that reaches this point, even after an exception in the timed
            // block above.
            glsData.append("script_availability=0\n");  
            try
            {
                // A missing "Search Result" property throws here and is reported by the catch
                // below as a search failure; a blank one means no comparison was asked for.
                if(props.getProperty("Search Result").trim().equals(""))
                {
                    glsData.append("searchmatching=-\n");
                }
                else
                {
                    // searchAttributes returns false when a match was found, so false is reported
                    // as success.
                    boolean SearchMatch = searchAttributes(props,true,glsData);
                    if(SearchMatch == false)
                        glsData.append("searchmatching="+"success\n");               
                    else
                        glsData.append("searchmatching=Failed - LDAP Server does not have any matching value\n");
                }
            }
            catch(Exception ex)
            {
                System.out.println("Exception while searching the Server");
                glsData.append("searchmatching=Failed - we faced problem while searching in LDAP Server\n");
            }
            // Closed here so that a later callMain call on the same instance starts with a new
            // context.
            if(ctx != null)
            {
                try{ ctx.close(); }catch(NamingException ne){}
                ctx = null;
            }
            return glsData.toString();
        }
        
    /**
     * Mutates and returns the same Properties object, adding "authentication" as passed or failed
     * and, on failure, an "error" message.
     */
    public Properties CheckAuthentication(Properties props) {
		
    	try{
			DirContext authCtx = getInitialContext(props);
			try{ authCtx.close(); }catch(NamingException ne){}
			props.put("authentication", "passed");
		}catch(Exception ex){
			ex.printStackTrace();
			String error = ex.toString();
			String errorMsg = "";
			String server = props.getProperty("LDAP Server") + ":" +  props.getProperty("LDAP Server Port");
			System.out.println("LDAPServer : Unable to get connection with LDAP Server  "+server);
			props.put("authentication", "failed");
			// Picks a localized message by looking for known text in the exception's string form;
			// the checks run in order, so the first matching phrase decides, and anything
			// unmatched falls back to a general connect message.
			if(error.indexOf("UnknownHostException") != -1) {
				errorMsg = FormatUtil.getString("am.ldap.unknownhost.exception", new String[] {server});
			}else if(error.indexOf("Connection refused") != -1) {
				errorMsg = FormatUtil.getString("am.ldap.connection.refused", new String[] {server});
			} else if(error.indexOf("Invalid Credentials") != -1) {
				errorMsg = FormatUtil.getString("am.ldap.invalid.credentials");
			} else if(error.indexOf("unable to find valid certification path to reque") != -1) {
				errorMsg = FormatUtil.getString("am.ldap.invalidcrt.exception", new String[] {server});
			} else if( (error.indexOf("simple bind failed") != -1) && (error.indexOf("SSLHandshakeException") != -1) ) {
				errorMsg = FormatUtil.getString("am.ldap.bind.exception", new String[] {server});
			} else if(error.indexOf("DN with no password") != -1) {
				errorMsg = FormatUtil.getString("am.ldap.url.nopassword");
			}else {
				errorMsg = FormatUtil.getString("am.ldap.url.connect", new String[] { server });
			}
			props.put("error", errorMsg);
		}
		return props;
		
	}
        
    /**
     * Builds the JNDI environment from the caller's properties and binds; a missing or non-numeric
     * port fails the parse, and a missing "Is Secured" throws before any connection is tried.
     */
    public DirContext getInitialContext(Properties PropValues)throws Exception{
            Properties props    = new Properties();
            // Resolves against the process's working directory, so the truststore path depends on
            // where the JVM was started.
            String trustStoreFile = new File(".").getAbsolutePath()+File.separator+"conf/Truststore.truststore";
            String  hostName    = PropValues.getProperty("LDAP Server");			   
            ldapPort            = Integer.parseInt(PropValues.getProperty("LDAP Server Port"));
            userCN              = PropValues.getProperty("UserName");
            userPW              = PropValues.getProperty("Password");
            String SSL          = PropValues.getProperty("Is Secured");
            boolean isSSL       = SSL.equals("yes");
			int timeout;
			// Timeout is given in seconds and turned into milliseconds, for example "5" becomes
			// "5000".
			if(PropValues.getProperty("Timeout")!=null && !PropValues.getProperty("Timeout").equals("")){
				timeout = Integer.parseInt(PropValues.getProperty("Timeout"));
				ldapTimeOut = new Integer(timeout * 1000).toString();
			}	
			if(isSSL)
			{
                providerURL = new StringBuffer("ldaps://").append(hostName).append(":").append(ldapPort).toString();
                props.put("java.naming.security.protocol", "ssl");
                
                // Sets the JVM-wide truststore only if none is set yet, so it affects every SSL
                // connection in the process and is never replaced once present.
                if(System.getProperty("javax.net.ssl.trustStore")==null){
                	 System.setProperty("javax.net.ssl.trustStore", trustStoreFile);
                }
               
            }else{
                providerURL = new StringBuffer("ldap://").append(hostName).append(":").append(ldapPort).toString();
            }
            
            props.put("java.naming.factory.initial", initCTX);
            props.put("java.naming.provider.url", providerURL);            
            props.put("java.naming.security.authentication", authType);
			props.put("com.sun.jndi.ldap.connect.timeout", ldapTimeOut);  
            // Principal and credentials are added only for a non-empty user name; a null password
            // is sent as an empty string.
            if(!(userCN==null || userCN.equals("")))
            {
                props.put("java.naming.security.principal", userCN);
				props.put("java.naming.security.credentials",userPW == null  ? "" : userPW);
            }       
            return new InitialDirContext(props);
        }   
        
    /**
     * With CheckResult false it only runs the search and returns true; with true it returns false
     * once any returned value meets the condition, and true otherwise.
     */
    public boolean searchAttributes(Properties prop,boolean CheckResult,StringBuffer glsData)throws NamingException {
             boolean toReturn   = true;
             String mySearchBase = prop.getProperty("Search Base");
             String myfilter     = prop.getProperty("Search Filter");
             String filterCondition = prop.getProperty("Filter Condition");
             int numofrow = 0;
            
            // An empty or absent filter falls back to one that matches every entry.
            if (myfilter == null || myfilter.equals ("")) 
                myfilter ="objectclass=*";             
            SearchControls constraints = new SearchControls();
            NamingEnumeration results = null;
            constraints.setSearchScope (SearchControls.SUBTREE_SCOPE);
            try
            {
                if(!CheckResult)
                {
                    results = ctx.search (mySearchBase, myfilter, constraints);            
                    // Returns before the row count is appended, so the first search in callMain
                    // adds no searchrowcount line on success.
                    return true ;
                }
                else
                {
                	String matchingAttr = prop.getProperty("Matching Attribute");
                	String matchingValue = prop.getProperty("Search Result");
                    // Only the matching attribute is asked for, so each result carries at most
                    // that one attribute's values.
                    String[] attrIDs = { matchingAttr };
                    constraints.setReturningAttributes (attrIDs);

                    results = ctx.search (mySearchBase, myfilter, constraints);
                    while (results != null && results.hasMoreElements ())
                    {
                        // Counts entries rather than values, so one entry with three values adds
                        // one.
                        numofrow++;
                    	SearchResult sr = (SearchResult) results.nextElement ();
                        Attributes attr = sr.getAttributes ();
                        NamingEnumeration ne = attr.getAll ();
                        while (ne.hasMore ()) 
                        {
                            Attribute att = (Attribute) ne.next ();
                            Enumeration vals = att.getAll ();                            
                            while (vals.hasMoreElements ()) 
                            {
                            	String attrValue = (String) vals.nextElement();                           
                            	// Once a value has set toReturn to false, later values are not
                            	// checked, so the first match settles the result. For example,
                            	// with "equals", "Admin" and values "user" then "admin", "user"
                            	// leaves true and "admin" sets false.
                            	if(toReturn) {                    				
                    				if(filterCondition.equals("equals")) {
                    					toReturn = attrValue.equalsIgnoreCase(matchingValue) ? false : true; 
                    				} else if(filterCondition.equals("notequals")) {
                    					// "notequals" gives false, reported as success, as soon as
                    					// any value differs from the expected one, ignoring case.
                    					toReturn = attrValue.equalsIgnoreCase(matchingValue) ? true : false;
                    				} else if(filterCondition.equals("contains")) {
                    					// "contains" is case-sensitive, unlike the two checks
                    					// above; any other condition leaves the result true.
                    					toReturn = attrValue.contains(matchingValue) ? false : true;
                    				}
                    			}
                            }
                        }
                    }
                }
            }
            catch(NamingException ee)
            {
            	ee.printStackTrace();
            	// Records the rows counted so far before the exception goes to callMain, which
            	// then reports a failed search.
            	glsData.append("searchrowcount="+numofrow+"\n");            
                throw ee;
            }
            catch(Exception ex){
            	ex.printStackTrace();
            	glsData.append("searchrowcount="+numofrow+"\n");            
                
            }
            glsData.append("searchrowcount="+numofrow+"\n");            
            return toReturn;
        }
       
    

    public static void main(String arr[]){
    }
}

/*
 * Loads a WSDL from an HTTP address or a local file, parses it into a DOM and a wsdl4j Definition,
 * and extracts each service's operations with their input details. The steps depend on each other
 * in order: checkAuthentication opens the shared connection (or, for a location that is not a
 * usable URL, parses it as a file through domParser), readDocument fetches and parses the body
 * over that connection, readWSDL builds defn from dom, and wsdlOperations reads defn. Each step
 * reports through a Properties holding errorcode 0 or 1 and, on failure, a localized error message
 * instead of throwing. Results live in public fields that later steps read: dom, defn, services,
 * operations, prefix and targetNamespace.
 */
package com.adventnet.appmanager.server.wsm.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ProtocolNotSuppException;

import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.appmanager.server.wsm.util.SOAPUtil;
import com.adventnet.appmanager.server.wsm.util.WSDLUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.ibm.wsdl.PartImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class WebServiceClient {
	/**
	 * url holds either an HTTP address of the WSDL or a local file path; username and password are
	 * registered for the current thread before each HTTP request.
	 */
	public String url,username,password;
	/**
	 * Operations of the most recently processed service; getAllOperations replaces this list once
	 * per service.
	 */
	public ArrayList<HashMap> operations;
	public QName portType	;
	/**
	 * Maps from WSDLUtil.getAllServices, each read for its "Binding" QName and given an
	 * "Operations" entry by getAllOperations.
	 */
	public HashMap<String , HashMap> services;
	/**
	 * Parsed WSDL document, set by domParser or readDocument and read by readWSDL, getInputMap and
	 * the user-defined type lookup.
	 */
	public Document dom;
	public Definition defn;
	public HashMap<String,HashMap> userDefinedDataTypes;
	/**
	 * Set by wsdlOperations from the definition: the target namespace and the prefix bound to the
	 * XML Schema namespace, both passed to SOAPUtil when building requests.
	 */
	public String targetNamespace,prefix;
	/**
	 * Opened by checkAuthentication and reused by readDocument, so readDocument needs a successful
	 * checkAuthentication on an HTTP URL first; rsp holds the latest response from either.
	 */
	private HTTPConnection con;
	private HTTPResponse rsp;
		
	/**
	 * Creates a client that initializes the url, credentials, operations,
     * services and user defined data types
	 * @param url - The URL or file path of the WebService WSDL
	 * @param userName - The user name used for authentication
	 * @param passWord - The password used for authentication
	 */
	public WebServiceClient(String url, String userName, String passWord){
		this.url		= url;
		username = userName;
		password = passWord;
		operations 	= new ArrayList<HashMap>();
		services 	= new HashMap<String , HashMap>();
		this.portType	= null;
		userDefinedDataTypes = new HashMap<String , HashMap>();
		targetNamespace = null;
		prefix = null;				
    }
	
    
	/**
	 * This method takes the url string and gives the HostPort String in it
	 * @param url - It takes the url string as a parameter
	 * @return It returns the Hostport string from the url
	 */
	private static String getHostPort(String url){		
		StringTokenizer tokens = new StringTokenizer(url,"/");
		String http     = tokens.nextToken();
		String hostport	= tokens.nextToken();
		return http+"//"+hostport+"/";		
	}
	
	// Skips the scheme and host:port tokens and returns the remaining path
	private static String getURI(String url){
		StringTokenizer tokens = new StringTokenizer(url,"/");
		StringBuffer uri	= new StringBuffer();
		int i =0;
		i=0;
		while(tokens.hasMoreTokens()){
			if(i<2)
				tokens.nextToken();				
			else{
				uri.append("/");
				uri.append(tokens.nextToken());
			}
			i++;
		}
		// Fewer than two tokens fall back to the root path; exactly two leave the path empty.
		if(i<2){
			uri=new StringBuffer("/");
		}
		return uri.toString();	
	}
		
	/**
	 * Opens the connection with a one-minute timeout and issues a GET for the URL's path and
	 * query; the response body is not parsed here and its stream is closed in the finally block.
	 */
	public Properties checkAuthentication(){
		Properties prop=new Properties();		
		setAuthorizationPrompter();		
		try {				
			URL urldata=new URL(url);
			con=new HTTPConnection(urldata);
			con.setTimeout(60*1000);
			rsp = con.Get(urldata.getFile());
			prop.setProperty("errorcode", "0");
			// Marks that no DOM has been built yet, as opposed to the done value domParser sets
			// when the location is parsed as a file.
			prop.setProperty("domparser", "notdone");
			return prop;
		} catch (InterruptedIOException ir){
			 prop.setProperty("error", FormatUtil.getString("am.webclient.wsm.proxysetting.text"));
			 prop.setProperty("errorcode", "1");
			 ir.printStackTrace();
			return prop;
		} catch (UnknownHostException uhe){			    
		    uhe.printStackTrace();
		    prop.setProperty("error", FormatUtil.getString("am.webclient.wsm.unknownhost.text"));
	        prop.setProperty("errorcode", "1");
		 	return prop;
		} catch(ProtocolNotSuppException pns){
			pns.printStackTrace();
			return domParser();
		} catch (MalformedURLException mal){
			mal.printStackTrace();
			return domParser();
		} catch (IOException io){
			 io.printStackTrace();	
			 prop.setProperty("error", FormatUtil.getString("am.webclient.wsm.proxysetting1.text"));
		     prop.setProperty("errorcode", "1");
			 return prop;
		} catch (ModuleException mod ){
			mod.printStackTrace();
			 prop.setProperty("error", FormatUtil.getString("am.webclient.wsm.unknownhost.text"));
		     prop.setProperty("errorcode", "1");
			 return prop;
		}
		finally {
			if(rsp!=null)
				{							
				try {
					rsp.getInputStream().close();										
				}
				catch (Exception io){
					io.printStackTrace();					
				}					
			}
		}
	}
    /**
     * Parses url as a local file path into dom, with validation off and external general and
     * parameter entities not resolved.
     */
    public Properties domParser(){
    	Properties prop=new Properties();	
    	try {			
			// Step 1: create a DocumentBuilderFactory and configure it
			DocumentBuilderFactory dbf =DocumentBuilderFactory.newInstance();
			// Optional: set various configuration options
			dbf.setNamespaceAware(true);
			dbf.setValidating(false);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Step 2: create a DocumentBuilder that satisfies the constraints
			// specified by the DocumentBuilderFactory
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Step 3: parse the input file to get a Document object
						
			File file=new File(url);
			// A missing file yields the nofile error and leaves dom unchanged.
			if(file.exists())
			{
				dom = db.parse(file);
				prop.setProperty("errorcode", "0");
				prop.setProperty("domparser", "done");
			}
			else
			{
				prop.setProperty("error", FormatUtil.getString("am.webclient.wsm.nofile.text"));
  		        prop.setProperty("errorcode", "1");								
			}
		} catch (Exception exe) {
		    exe.printStackTrace();		
		    prop.setProperty("error",FormatUtil.getString("am.webclient.wsm.invalidwsdlfile.text"));
	        prop.setProperty("errorcode", "1");				
		}
		return prop;
    }
	
	/**
	 * Fetches the WSDL body over the connection opened by checkAuthentication and parses it into
	 * dom; if that connection was never opened, the resulting exception lands in the generic
	 * catch.
	 */
	public Properties readDocument(){
		Properties prop=new Properties();				
		setAuthorizationPrompter();
		try {
			String tempuri=getURI(url);						
			NVPair nvpair           = new NVPair("Pragma", "no-cache");			
			NVPair headers[]        = { nvpair };
			// Only the path comes from getURI; host and port are those the connection was opened
			// with.
			rsp = con.Get(tempuri.trim(),"",headers);
			// Step 1: create a DocumentBuilderFactory and configure it
			DocumentBuilderFactory dbf =DocumentBuilderFactory.newInstance();
			// Optional: set various configuration options
			dbf.setNamespaceAware(true);
			dbf.setValidating(false);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Step 2: create a DocumentBuilder that satisfies the constraints
			// specified by the DocumentBuilderFactory
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Step 3: parse the input file to get a Document object										
			InputStream input=rsp.getInputStream();
			InputSource in=new InputSource(input);
			// The system id lets the parser resolve relative references in the document against
			// the WSDL location.
			in.setSystemId(url.toString());
			dom = db.parse(in);
			prop.setProperty("errorcode", "0");			
		} catch (Exception exe) {
			prop.setProperty("error",FormatUtil.getString("am.webclient.wsm.proxysetting1.text"));
		    prop.setProperty("errorcode", "1");
			exe.printStackTrace();
		}
		finally {
			if(rsp!=null)
				{
				try {
					rsp.getInputStream().close();
				}
				catch (Exception io){
					io.printStackTrace();
				}
			}
		}
		return prop;
	}
	
	/**
	 * This method reads the WSDL from the parsed document and stores it in defn Object, if a WSDLException occurs
	 * then it will be handled. 
	 * @return prop - Properties holding the errorcode and, on failure, the error message
	 */
	public Properties readWSDL(){
		Properties prop=new Properties();
		try {
			WSDLFactory factory 	= WSDLFactory.newInstance();
			WSDLReader reader = factory.newWSDLReader();			
			// dom must already be parsed, since the definition is read from its root element; url
			// serves as the base URI for resolving relative imports.
			defn 		= reader.readWSDL( url,dom.getDocumentElement() );
			prop.setProperty("errorcode", "0");
		} catch (WSDLException e) {
			e.printStackTrace();
			prop.setProperty("errorcode", "1");
			prop.setProperty("error", FormatUtil.getString("am.webclient.wsm.invalidwsdlurl.text"));
		}
		return prop;
	}
		
	/**
	 * defn must come from readWSDL first. Services are collected before operations because
	 * getAllOperations walks the services map.
	 */
	public void wsdlOperations(){				
		targetNamespace = defn.getTargetNamespace();
		prefix = defn.getPrefix("http://www.w3.org/2001/XMLSchema");
		
		getAllServices();
		getAllOperations();
	}
	
	/**
	 * Stores the credentials in AMAuthorizationPrompter.authinfo keyed by the current thread's
	 * hash code; a null or empty user name stores nothing.
	 */
	public void setAuthorizationPrompter(){
		if(username != null && !username.equals("")){
			Properties auth=new Properties();
			auth.setProperty("username", username);
			auth.setProperty("password", password);
			AMAuthorizationPrompter.authinfo.put(new Long(Thread.currentThread().hashCode()),auth);
		}
	}

	/**
	 * For each service, loads the operations of its binding and runs three passes over the whole
	 * list: populateInputs sets InputType, getInputMap sets Prefix and hands the map to
	 * WSDLUtil.getInputMap, and unMarshallUserDefinedDataType reads the Input and Prefix entries,
	 * so it must follow the Prefix pass. The list is stored under Operations in that service's
	 * map; the return value is the last service's list, or the existing operations field when
	 * there are no services.
	 */
	public ArrayList<HashMap> getAllOperations(){
				
		for(Iterator keys = services.keySet().iterator();keys.hasNext();){
			HashMap serviceInfo = (HashMap)services.get(keys.next());
			QName binding 		= (QName)serviceInfo.get("Binding");
		    // Overwrites the operations field on each iteration, so after the loop it refers to
		    // the last service's list.
		    operations = WSDLUtil.getAllOperations(defn,binding);
		    
		    Iterator itr = operations.iterator();
		    while(itr.hasNext()){
				HashMap operation=(HashMap)itr.next();
				operation=populateInputs((HashMap)operation);
			}
			
		    itr = operations.iterator();
			while(itr.hasNext()){
				HashMap operation=(HashMap)itr.next();
				operation=getInputMap((HashMap)operation);
				
			}
			
			itr = operations.iterator();
			while(itr.hasNext()){												
				HashMap operation=(HashMap)itr.next();
				unMarshallUserDefinedDataType((HashMap)operation);
			}
			
			serviceInfo.put("Operations", operations);
		}
		return operations;
	}
	
	/**
	 * Rebuilds services from defn, discarding any earlier map together with the Operations lists
	 * added to it.
	 */
	public HashMap<String , HashMap> getAllServices(){
		services 	= WSDLUtil.getAllServices(defn);			
		return services;
	}
	
	/**
	 * Finds the port-type operation whose name equals OperationName and records the local name of
	 * the first input part the parts map yields as InputType: the part's element name when set,
	 * else its type name. Example: a part with element tns:getQuote gives getQuote. With no
	 * matching operation or no input parts the map comes back unchanged.
	 */
	public HashMap populateInputs(HashMap operation){
		QName portTypeKey=(QName)operation.get("PortType");																			 
		PortType port=defn.getPortType(portTypeKey);
		List<Operation> portOperations=port.getOperations();
		String operationName=(String) operation.get("OperationName");
				
		Iterator it=portOperations.iterator();
		while(it.hasNext()){
			Operation portOperation=(Operation)it.next();
			if(!portOperation.getName().equals(operationName))continue;
												
			Map<String,PartImpl> parts=portOperation.getInput().getMessage().getParts();
			Iterator parts_it=parts.keySet().iterator();
			if(parts_it.hasNext()){
				PartImpl part=(PartImpl)parts.get(parts_it.next());
				QName elementQName=part.getElementName();
				if(elementQName!=null){
					operation.put("InputType", part.getElementName().getLocalPart());
				}else
				{
					operation.put("InputType", part.getTypeName().getLocalPart());
				}				
			}
		}
		return operation;				
	}
	
	/**
	 * Sets Prefix to the prefix of the schema element's tag, for example xsd for xsd:schema; with
	 * several schemas the last one wins, and without a types section Prefix is null. The operation
	 * is then passed with dom to WSDLUtil.getInputMap, whose result is returned.
	 */
	public HashMap getInputMap(HashMap operation){
		Types types=defn.getTypes();
		
		if(types!=null)
		{
			List childElements=types.getExtensibilityElements();
			
			Iterator keys = childElements.iterator();
			while(keys.hasNext()){
				Schema schema=(Schema)keys.next();
				operation.put("Prefix",schema.getElement().getPrefix());
			}
		}else{
			operation.put("Prefix",null);
		}
		
		return WSDLUtil.getInputMap(operation,dom);
	}
	
	/**
	 * Resolves every type name in the Input map's UserDefinedDataType set against dom, using the
	 * operation's Prefix, which shadows the field of the same name; operations without such a set
	 * are skipped, but the Input entry itself must be present.
	 */
	public void unMarshallUserDefinedDataType(HashMap operation){		
		
		HashMap input=(HashMap)operation.get("Input");
		String prefix =(String)operation.get("Prefix");	
		HashSet<String> userDefinedDataType=(HashSet<String>)input.get("UserDefinedDataType");
		if(userDefinedDataType==null) return;
		Iterator<String> keys = userDefinedDataType.iterator();
		while(keys.hasNext()){		
			String key=keys.next();			
			unMarshallUserDefinedDataType(key,prefix,dom);
		}		
	}
	
	public void unMarshallUserDefinedDataType(String userDefinedDataType,String prefix,Document dom){
		WSDLUtil.getNodeByName(userDefinedDataType,prefix,dom);						
	}
	
	/**
	 * Builds the request with the prefix and targetNamespace fields, so wsdlOperations must have
	 * run first.
	 */
	public String getSOAPRequest(HashMap operation){
			return SOAPUtil.getSOAPRequest(operation,prefix,targetNamespace);
	}
	
}

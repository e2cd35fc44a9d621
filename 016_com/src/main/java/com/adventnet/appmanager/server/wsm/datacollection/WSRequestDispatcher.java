package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.wsm.util.Parameter;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Properties;
import org.apache.axis.client.Call;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import org.apache.axis.attachments.OctetStream;
import org.apache.axis.types.Duration;
import org.apache.axis.types.Entities;
import org.apache.axis.types.Entity;
import org.apache.axis.types.IDRef;
import org.apache.axis.types.IDRefs;
import org.apache.axis.types.Language;
import org.apache.axis.types.NCName;
import org.apache.axis.types.Name;
import org.apache.axis.types.NegativeInteger;
import org.apache.axis.types.NonNegativeInteger;
import org.apache.axis.types.NonPositiveInteger;
import org.apache.axis.types.Notation;
import org.apache.axis.types.PositiveInteger;
import org.apache.axis.types.URI;
import java.math.BigInteger;
import java.util.Date;
import javax.xml.namespace.QName;
import org.apache.axis.types.Day;
import org.apache.axis.types.Id;
import org.apache.axis.types.Month;
import org.apache.axis.types.MonthDay;
import org.apache.axis.types.NMToken;
import org.apache.axis.types.NMTokens;
import org.apache.axis.types.Time;
import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;
import org.apache.axis.types.UnsignedShort;
import org.apache.axis.types.Year;
import org.apache.axis.types.YearMonth;
import java.awt.Image;
import java.util.Calendar;
import javax.imageio.ImageIO;
import com.adventnet.appmanager.server.wsm.util.JarAndClassFileLoader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import org.apache.axis.encoding.Base64;
import org.apache.axis.types.HexBinary;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Set;
import javax.wsdl.OperationType;
import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.attachments.Attachments;
import org.apache.axis.client.Service;
import org.apache.axis.client.async.AsyncCall;
import org.apache.axis.client.async.IAsyncCallback;
import org.apache.axis.client.async.IAsyncResult;
import org.apache.axis.client.async.Status;
import org.w3c.dom.Element;

/**
 * Holds configuration and per-run state for calling one web service operation. The endpoint and
 * WSDL location come from AM_WSM_Config with the configured host and port applied. Argument values
 * for operation oid and instance insid are read from the AM_WSM_Argument tables.
 *
 * Builds Parameter objects, each holding a value and the Java class it is sent as, from text
 * entered for a web service call. Primitive and Axis schema types are built one at a time, and
 * array types are dispatched by type name.
 *
 * This class takes the parameters names and values from which it creates the proper object
 *
 * Builds Parameter objects for web-service call arguments from text, pairing each value with the
 * class set alongside it. Scalar builders clean the text through getCorrectedValue first; array
 * builders split the raw text on commas without that step.
 *
 * Turns comma-separated text into typed arrays wrapped in a Parameter, and resolves complex bean
 * classes. Each Parameter's class is always the exact array type of its value, so callers can read
 * the two as a pair.
 */
public class WSRequestDispatcher {
	
	String sessionVariable = "current";
	String scriptName = null;
	String suiteName  = null;
	String scriptPath = null;
	long executionTime = -1;
	
	String testType = "WSFT";
	String faultCode = null;
	/**
	 * Starts at -1 so that the first initParams call brings it to 0.
	 */
	int executionCount = -1;
	
	String faultString = "";
	boolean hasFault = false;
	
	public Properties bindProp = new Properties();
	public String stubName = "";
	public String endPoint = "";
	public String wsdlURI = "";
    /**
     * Combined with an object name as "packageName.objectName" to find bean classes, so while it
     * is null or empty no bean class can be loaded by name.
     */
    public String packageName = "";
	public String configuredHost = null;
	public String configuredPort = null;
	
	String prefix = "";
	
	Call call = null;
	
	public Parameter[] methodParams = null;
	public HashMap callPropTable = null;
	
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
	
	public int vid = 0;
	public int repeatDelay = 0;
	public String pid = "";
	public int current_sample = 0;
	public String serviceName = "";
	public String requestID = "0";
	public int cycle = 1;
	public String caseName = "";
	public Connection dbcon = null;
	StringBuffer logsBuff = null;
	SimpleDateFormat ss = new SimpleDateFormat("hh:mm:ss");
	HashMap reportData = new HashMap();
	
	int oid = -1;
    /**
     * Instance id used to select stored property values; the default of -1 matches only rows
     * stored with that id.
     */
    int insid = -1;
	WSCallConstructor wsc = null;
	
	Object operationOutput = null;
	String outputType = "";
	
	private static PreparedStatement prepared = null;

	
	/**
	 * setStubInfo runs first, so serviceName and endPoint hold the stored configuration until a
	 * setter replaces them.
	 */
	public WSRequestDispatcher(int resid, int oid, int insid, WSCallConstructor wsc) {
		this.setStubInfo(resid);
		this.oid = oid;
		this.insid = insid;
		this.wsc = wsc;
	}
	
	public void setTestType(String type){
		testType = type;
	}
	public void setTestCaseName(String name){
		caseName = name;
	}
	public void setServiceName(String name){
		this.serviceName = name;
	}
	public void setRequestId(String id){
		this.requestID = id;
	}
	
	public void setScriptName(String name){
		this.scriptName  = name;
	}
	public void setScriptPath(String path){
		scriptPath = path;
	}
	public void setSuiteName(String name){
		suiteName = name;
	}
	public void setVirtualUserId(int user){
		this.vid = user;
	}
	public void setCurrentSampleCount(int  sample){
		this.current_sample  = sample;
	}
	public void setProfileName(String name){
		this.pid = name;
	}
	/**
	 * The table is created on first use. Setting the same name again replaces the earlier value.
	 */
	public void setProperty(String name, String value){
		if(callPropTable==null){
			callPropTable = new HashMap();
		}
		callPropTable.put(name, value);
	}
	public void setEndPoint(String name){
		this.endPoint = name;
	}
	public void setRepeatDelay(int delay){
		repeatDelay = delay;
	}
	public void setStubInfo(int resid){
		
		String query = "select * from AM_WSM_Config where resourceid="+resid;
		ResultSet rs = null;
		try{
			
			rs = AMConnectionPool.executeQueryStmt(query);
			// If several rows exist for the resource, the last one wins. If there are none, every
			// field keeps its initial value.
			while(rs.next()){
				// set the stub variables here
				stubName = rs.getString("BINDNAME");
				packageName = rs.getString("PACKAGE");
				configuredHost = rs.getString("HOST");
				configuredPort = rs.getString("PORT");
				prefix = configuredHost+"_"+configuredPort+"_"+resid;
				wsdlURI = rs.getString("WSDLPATH");
				endPoint = rs.getString("ENDPOINT");
				serviceName = rs.getString("SERVICENAME");
				int port = 80;
				
				URL currentURL = null;
				URL url = null;
				String protocol ="";
				String host = "";
				String file = "";
				
				// Applying the configured host and port to the end point
				try{
					url = new URL(endPoint);
					protocol = url.getProtocol();
					host = url.getHost();
					// URL.getPort() returns -1 when the URL has no explicit port, and the URL
					// constructor then leaves the port out. So the initial 80 never reaches the
					// result unless PORT is configured.
					port = url.getPort();
					file = url.getFile();
					// Use the host and port from the WSM configuration when they are set
					if(configuredHost != null && !configuredHost.equals("")) {
						if(configuredPort != null && !configuredPort.equals("")) {
							try{
								port = Integer.parseInt(configuredPort);
							} catch(Exception ex) {
								
							}
						}
						host = configuredHost;
					}
					currentURL =new URL(protocol,host,port,file);
					endPoint = currentURL.toString();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				// Applying the configured host and port to the WSDL location
				try{
					port = 80;
					url = new URL(wsdlURI);
					protocol = url.getProtocol();
					host = url.getHost();
					port = url.getPort();
					file = url.getFile();
					// Use the host and port from the WSM configuration when they are set
					if(configuredHost != null && !configuredHost.equals("")) {
						if(configuredPort != null && !configuredPort.equals("")) {
							try{
								port = Integer.parseInt(configuredPort);
							} catch(Exception ex) {
								
							}
						}
						host = configuredHost;
					}
					currentURL =new URL(protocol,host,port,file);
					wsdlURI = currentURL.toString();
				}catch(Exception tex) {
					// As with the endpoint, an unparsable WSDLPATH leaves wsdlURI holding the raw
					// stored value.
					tex.printStackTrace();
				}
			}
		}catch(Exception e){
			// Returns after a query or cursor failure. Fields set from earlier rows stay as they
			// are, and the finally block still closes the result set.
			e.printStackTrace();
			return;
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
			
		
	}
	
	/**
	 * Call once per run. It clears the previous fault, advances executionCount (the first call
	 * gives 0, since it starts at -1) and rebuilds the parameters from the database. An operation
	 * with no arguments yields an empty array and still returns true.
	 */
	public boolean initParams(){
		//Resetting fault and params
		this.hasFault = false;
		this.faultString = "";
		executionCount++;
		methodParams = this.formInputParams();
		if (methodParams != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Exceptions from invoke are swallowed, so null is returned both when the call fails and when
	 * it returns null itself.
	 */
	public Object executeOperation(String methodName) {
		Object obj = null;
		try {
			obj = this.invoke(methodName);
		} catch (Exception ex) {
			
		}
		return obj;
	}
	
	/**
	 * Builds one Parameter per stored argument of operation oid, with values taken for instance
	 * insid.
	 */
	private Parameter[] formInputParams() {
		Parameter[] params = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		
		try {
			
			// getting count of params and initializing the params
			String query = "select count(*) as count from AM_WSM_Argument where operationid="+oid;
			int count = 0;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				count = rs.getInt("count");
			}
			// The array is sized from this count, but the rows below come from a join with
			// AM_WSM_Class. An argument with no matching class row leaves a trailing null slot.
			// More rows than the count make params[i] throw, and the catch turns that into a null
			// result.
			params = new Parameter[count];
			
			// getting all params for a operation
			query = "select a.*,c.name as CLASSNAME,c.type as CLASSTYPE from AM_WSM_Argument a,AM_WSM_Class c where a.operationid="+oid+" and a.classid=c.id order by argindex";
			AMConnectionPool.closeStatement(rs);
			
			rs = AMConnectionPool.executeQueryStmt(query);
			String name = null;
			int type = -1;
			String subType = null;
			String className = null;
			int isarray = -1;
			Parameter param = null;
			int argid = -1;
			int classid = -1;
			int i = 0;
			String value = "";
			int acount = 0;
			while (rs.next()) {
				
				name = rs.getString("NAME");
				type = rs.getInt("CLASSTYPE");
				subType = rs.getString("SUBTYPE");
				className = rs.getString("CLASSNAME");
				isarray = rs.getInt("ISARRAY");
				argid = rs.getInt("ID");
				classid = rs.getInt("CLASSID");
				
				if (type == 1) {
					//Simple Types
					query = "select av.VALUE from AM_WSM_ArgumentValue av where av.argumentid="+argid+" and av.instanceid="+insid+" order by arrayindex";
					AMConnectionPool.closeStatement(rs1);
					rs1 = AMConnectionPool.executeQueryStmt(query);
					
					// A scalar takes only the first row by arrayindex. With no row it gets ""
					// rather than null.
					if (isarray == 0) {
						value = "";
						if(rs1.next()){
							value = rs1.getString("VALUE");
						}
						
						param = getParam(className, subType, name, value);
						params[i] = param;
					} else {
						acount = 0;
						value = "";
						while (rs1.next()) {
							// Values are joined with commas. For example, rows "a", "b", "c" give
							// "a,b,c" with acount 3, and no rows give "" with acount 0. A null
							// VALUE adds the text "null", and a comma inside a value cannot be
							// told apart from a separator.
							value += rs1.getString("VALUE") + ",";
							acount++;
						}
						if (value.endsWith(",")) {
							value = value.substring(0, value.lastIndexOf(","));
						}
						
						//following param string can be like a,b,c,d...n  and acount = n
						param = getSimpleArrayParam(className, subType, name, value, acount);
						if (param != null) {
							params[i] = param;
						}
					}
				} else if (type == 2) {
					//Complex Types
					param = getComplexParam(className, subType, classid, argid);
					if (param != null) {
						params[i] = param;
					}
				}
				// i advances for every row, even when no Parameter is built (an unknown CLASSTYPE,
				// or a builder returning null). The array therefore stays in argindex order, with
				// null left in the gap.
				i++;
			}
			

		} catch (Exception ex) {
			// Any failure discards the partly built array and returns null, which makes initParams
			// report false.
			AMLog.debug("WSRequestDispatcher Parameterization Exception " + oid + " " + ex);
			ex.printStackTrace();
			return null;
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rs1);
		}

		return params;
	}
	
	/**
	 * className is matched ignoring case. subType is consulted only for Byte, where an exact,
	 * case-sensitive match picks the base64Binary or hexBinary builder over the plain byte array.
	 * Unknown class names give null.
	 */
	private Parameter getParam(String className, String subType, String name, String value) {
		
		if (className.equalsIgnoreCase("Int")) {
			return this.createInt(name, value);
		} else if (className.equalsIgnoreCase("String")) {
			return this.createString(name, value);
		} else if (className.equalsIgnoreCase("Long")) {
			return this.createLong(name, value);
		} else if (className.equalsIgnoreCase("Short")) {
			return this.createShort(name, value);
		} else if (className.equalsIgnoreCase("Float")) {
			return this.createFloat(name, value);
		} else if (className.equalsIgnoreCase("Bool")) {
			// "Bool" and "Boolean" share one builder.
			return this.createBool(name, value);
		} else if(className.equalsIgnoreCase("Boolean")){
			return this.createBool(name, value);
		} else if (className.equalsIgnoreCase("Double")) {
			return this.createDouble(name, value);
		} else if (className.equalsIgnoreCase("Decimal")) {
			return this.createDecimal(name, value);
		} else if (className.equalsIgnoreCase("Integer")) {
			return this.createInteger(name, value);
		} else if (className.equalsIgnoreCase("Byte")) {
			if(subType.equals("base64Binary")){
				return this.createbase64BinaryArray(name, value); 
			}else if(subType.equals("hexBinary")){
				return this.createhexBinaryArray(name, value);
			}

			return this.createByteArray(name, value);
		} else if (className.equalsIgnoreCase("Image")) {
			return this.createImage(name, value);
		} else if (className.equalsIgnoreCase("dateTime")) {
			return this.createDateTime(name, value);
		} else if (className.equalsIgnoreCase("NonPositiveInteger")) {
			return this.createNonPositiveInteger(name, value);
		} else if (className.equalsIgnoreCase("PositiveInteger")) {
			return this.createPositiveInteger(name, value);
		} else if (className.equalsIgnoreCase("NegativeInteger")) {
			return this.createNegativeInteger(name, value);
		} else if (className.equalsIgnoreCase("NonNegativeInteger")) {
			return this.createNonNegativeInteger(name, value);
		} else if (className.equalsIgnoreCase("Name")) {
			return this.createName(name, value);
		} else if (className.equalsIgnoreCase("URI")) {
			return this.createURI(name, value);
		} else if (className.equalsIgnoreCase("Duration")) {
			return this.createDuration(name, value);
		} else if (className.equalsIgnoreCase("Notation")) {
			return this.createNotation(name, value);
		} else if (className.equalsIgnoreCase("Language")) {
			return this.createLanguage(name, value);
		} else if (className.equalsIgnoreCase("Entity")) {
			return this.createEntity(name, value);
		} else if (className.equalsIgnoreCase("Entities")) {
			return this.createEntities(name, value);
		} else if (className.equalsIgnoreCase("IDRef")) {
			return this.createIDRef(name, value);
		} else if (className.equalsIgnoreCase("IDRefs")) {
			return this.createIDRefs(name, value);
		} else if (className.equalsIgnoreCase("NCName")) {
			return this.createNCName(name, value);
		} else if (className.equalsIgnoreCase("QName")) {
			return this.createQName(name, value);
		} else if (className.equalsIgnoreCase("UnsignedInt")) {
			return this.createUnsignedInt(name, value);
		} else if (className.equalsIgnoreCase("UnsignedShort")) {
			return this.createUnsignedShort(name, value);
		} else if (className.equalsIgnoreCase("UnsignedLong")) {
			return this.createUnsignedLong(name, value);
		} else if (className.equalsIgnoreCase("UnsignedByte")) {
			return this.createUnsignedByte(name, value);
		} else if (className.equalsIgnoreCase("Date")) {
			return this.createDate(name, value);
		} else if (className.equalsIgnoreCase("Day")) {
			return this.createDay(name, value);
		} else if (className.equalsIgnoreCase("Month")) {
			return this.createMonth(name, value);
		} else if (className.equalsIgnoreCase("MonthDay")) {
			return this.createMonthDay(name, value);
		} else if (className.equalsIgnoreCase("Time")) {
			return this.createTime(name, value);
		} else if (className.equalsIgnoreCase("Year")) {
			return this.createYear(name, value);
		} else if (className.equalsIgnoreCase("YearMonth")) {
			return this.createYearMonth(name, value);
		} else if (className.equalsIgnoreCase("BigInteger")) {
			return this.createBigInteger(name, value);
		} else if (className.equalsIgnoreCase("BigDecimal")) {
			return this.createBigDecimal(name, value);
		} else if (className.equalsIgnoreCase("Id")) {
			return this.createId(name, value);
		} else if (className.equalsIgnoreCase("NMToken")) {
			return this.createNMToken(name, value);
		} else if (className.equalsIgnoreCase("NMTokens")) {
			return this.createNMTokens(name, value);
		} else if (className.equalsIgnoreCase("MimeMultipart")) {
			return this.createMimeMultipart(name, value);
		} else if (className.equalsIgnoreCase("OctetStream")) {
			return this.createOctetStream(name, value);
		} else if (className.equalsIgnoreCase("DataHandler")) {
			return this.createDataHandler(name, value);
		}

		return null;
	}
	
	/**
	 * Same class-name mapping as the four-argument form, with the current and parent length and
	 * position passed through unchanged to each builder.
	 */
	private Parameter getParam(String className,String subType,String name,String value,int currentLength,int currentPositon,int parentLength,int parentPosition){
		
		if(className.equalsIgnoreCase("Int")){
			return this.createInt(name,value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("String")){
			return this.createString(name,value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Long")){
			return this.createLong(name,value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Short")){
			return this.createShort(name,value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Float")){
			return this.createFloat(name,value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Bool")){
			return this.createBool(name,value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Boolean")){
			return this.createBool(name,value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Double")){
			return this.createDouble(name,value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Decimal")){
			return this.createDecimal(name,value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Integer")){
			return this.createInteger(name,value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Byte")){
			if(subType.equals("base64Binary")){
				return this.createbase64BinaryArray(name,value,currentLength,currentPositon,parentLength,parentPosition); 
			}else if(subType.equals("hexBinary")){
				return this.createhexBinaryArray(name,value,currentLength,currentPositon,parentLength,parentPosition);
			}
			return this.createByteArray(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Image")){
			return this.createImage(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("dateTime")){
			return this.createDateTime(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("NonPositiveInteger")){
			return this.createNonPositiveInteger(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("PositiveInteger")){
			return this.createPositiveInteger(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("NegativeInteger")){
			return this.createNegativeInteger(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("NonNegativeInteger")){
			return this.createNonNegativeInteger(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Name")){
			return this.createName(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("URI")){
			return this.createURI(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Duration")){
			return this.createDuration(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Notation")){
			return this.createNotation(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Language")){
			return this.createLanguage(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Entity")){
			return this.createEntity(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Entities")){
			return this.createEntities(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("IDRef")){
			return this.createIDRef(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("IDRefs")){
			return this.createIDRefs(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("NCName")){
			return this.createNCName(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("QName")){
			return this.createQName(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("UnsignedInt")){
			return this.createUnsignedInt(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("UnsignedShort")){
			return this.createUnsignedShort(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("UnsignedLong")){
			return this.createUnsignedLong(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("UnsignedByte")){
			return this.createUnsignedByte(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Date")){
			return this.createDate(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Day")){
			return this.createDay(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Month")){
			return this.createMonth(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("MonthDay")){
			return this.createMonthDay(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Time")){
			return this.createTime(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Year")){
			return this.createYear(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("YearMonth")){
			return this.createYearMonth(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("BigInteger")){
			return this.createBigInteger(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("BigDecimal")){
			return this.createBigDecimal(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("Id")){
			return this.createId(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("NMToken")){
			return this.createNMToken(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("NMTokens")){
			return this.createNMTokens(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("MimeMultipart")){
			return this.createMimeMultipart(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("OctetStream")){
			return this.createOctetStream(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		else if(className.equalsIgnoreCase("DataHandler")){
			return this.createDataHandler(name, value,currentLength,currentPositon,parentLength,parentPosition);
		}
		
		return null;
	}
	
	/**
	 * When the builder returns null nothing is set, so the parent's entry at index stays as it
	 * was.
	 */
	private void createAndSetParam(Parameter parentParam, String paramName,String className,String subType,String value,int index){
		Parameter param = this.getParam(className, subType, paramName, value);
		if(param != null){
			this.setObject(parentParam, paramName, param, index);
		}
	}
	
	/**
	 * The current position also serves as the index handed to setObject.
	 */
	private void createAndSetParam(Parameter parentParam, String paramName,String className,String subType,String value,int currentLength,int currentPositon,int parentLength,int parentPosition){
		Parameter param = this.getParam(className, subType, paramName, value, currentLength, currentPositon, parentLength, parentPosition);
		if(param != null){
			this.setObject(parentParam, paramName, param, currentPositon);
		}
	}


	// ### Array creation

	/**
	 * For Array Creation
	 * @param className
	 * @param name
	 * @param value
	 * @param length
	 * @return
	 */
	private Parameter getSimpleArrayParam(String className,String subType,String name,String value,int length){
		// The type name is matched without regard to case, so "int" and "INT" both land here. A
		// null className throws NullPointerException.
		if(className.equalsIgnoreCase("Int")){
			return  createIntArray( name, value, length );
		}else if(className.equalsIgnoreCase("String")){
			return createStringArray(name, value, length );
		}else if(className.equalsIgnoreCase("Long")){
			return  createLongArray( name, value, length );
		}else if(className.equalsIgnoreCase("Short")){
			return createShortArray( name, value, length );
		}else if(className.equalsIgnoreCase("Float")){
			return  createFloatArray( name, value, length );
		}else if(className.equalsIgnoreCase("Bool")){
			return createBoolArray( name, value, length );
		}else if(className.equalsIgnoreCase("Double")){
			return createDoubleArray( name, value, length );
		}else if(className.equalsIgnoreCase("Decimal")){
			return  createDecimalArray( name, value, length );
		}else if(className.equalsIgnoreCase("Integer")){
			return  createIntegerArray( name, value, length );
		}else if(className.equalsIgnoreCase("Byte")){
			// subType is only looked at when the type is Byte, and it is matched case-sensitively.
			// A null subType throws here, and any other subType falls through to a plain byte
			// array.
			if(subType.equals("base64Binary")){
				return createbase64BinaryArray(name, value, length);
			}else if(subType.equals("hexBinary")){
				return createhexBinaryArray(name, value, length);
			}
			return createByteArray( name, value, length );
		}else if(className.equalsIgnoreCase("Image")){
			return  createImageArray( name, value, length );
		}else if(className.equalsIgnoreCase("dateTime")){
			return createDateTimeArray( name, value, length );
		}else if(className.equalsIgnoreCase("NonPositiveInteger")){
			return createNonPositiveIntegerArray( name, value, length );
		}else if(className.equalsIgnoreCase("PositiveInteger")){
			return  createPositiveIntegerArray( name, value, length );
		}else if(className.equalsIgnoreCase("NegativeInteger")){
			return createNegativeIntegerArray( name, value, length );
		}else if(className.equalsIgnoreCase("NonNegativeInteger")){
			return createNonNegativeIntegerArray( name, value, length );
		}else if(className.equalsIgnoreCase("Name")){
			return  createNameArray( name, value, length );
		}else if(className.equalsIgnoreCase("Language")){
			return createLanguageArray( name, value, length );
		}else if(className.equalsIgnoreCase("Entity")){
			return  createEntityArray( name, value, length );
		}else if(className.equalsIgnoreCase("Entities")){
			return createEntitiesArray( name, value, length );
		}else if(className.equalsIgnoreCase("IDRef")){
			return createIDRefArray( name, value, length );
		}else if(className.equalsIgnoreCase("IDRefs")){
			return createIDRefsArray( name, value, length );
		}else if(className.equalsIgnoreCase("NCName")){
			return  createNCNameArray( name, value, length );
		}else if(className.equalsIgnoreCase("UnsignedInt")){
			return createUnsignedIntArray( name, value, length );
		}else if(className.equalsIgnoreCase("UnsignedLong")){
			return createUnsignedLongArray( name, value, length );
		}else if(className.equalsIgnoreCase("UnsignedByte")){
			return createUnsignedByteArray( name, value, length );
		}else if(className.equalsIgnoreCase("NMToken")){
			return createNMTokenArray( name, value, length );
		}else if(className.equalsIgnoreCase("NMTokens")){
			return createNMTokensArray( name, value, length );
		}
		// Reached for any unrecognised type name, including "Boolean", since only "Bool" is
		// listed. Callers must handle the null Parameter.
		return null;
	}

	/**
	 * For Nested Array Craetion
	 * @param className
	 * @param name
	 * @param value
	 * @param length
	 * @param currentPosition
	 * @param parentLength
	 * @param parentPosition
	 * @return
	 */
	private Parameter getSimpleArrayParam(String className,String subType,String name,String value,int length,int currentPosition,int parentLength,int parentPosition){

		// Same type mapping as the flat overload above. The three position arguments are passed
		// through unchanged to the chosen creator.
		if(className.equalsIgnoreCase("Int")){
			return  createIntArray( name, value, length, currentPosition, parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("String")){
			return createStringArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Long")){
			return  createLongArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Short")){
			return createShortArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Float")){
			return  createFloatArray( name, value, length, currentPosition,parentLength, parentPosition);
		}else if(className.equalsIgnoreCase("Bool")){
			return createBoolArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Double")){
			return createDoubleArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Decimal")){
			return  createDecimalArray( name, value, length, currentPosition, parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Integer")){
			return  createIntegerArray( name, value, length, currentPosition, parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Byte")){
			if(subType.equals("base64Binary")){
				return createbase64BinaryArray(name, value, length,currentPosition,parentLength, parentPosition);
			}else if(subType.equals("hexBinary")){
				return createhexBinaryArray(name, value, length,currentPosition,parentLength, parentPosition);
			}
			return createByteArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Image")){
			return  createImageArray( name, value, length, currentPosition, parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("dateTime")){
			return createDateTimeArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("NonPositiveInteger")){
			return createNonPositiveIntegerArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("PositiveInteger")){
			return  createPositiveIntegerArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("NegativeInteger")){
			return createNegativeIntegerArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("NonNegativeInteger")){
			return createNonNegativeIntegerArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Name")){
			return  createNameArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Language")){
			return createLanguageArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Entity")){
			return  createEntityArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("Entities")){
			return createEntitiesArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("IDRef")){
			return createIDRefArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("IDRefs")){
			return createIDRefsArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("NCName")){
			return  createNCNameArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("UnsignedInt")){
			return createUnsignedIntArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("UnsignedLong")){
			return createUnsignedLongArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("UnsignedByte")){
			return createUnsignedByteArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("NMToken")){
			return createNMTokenArray( name, value, length, currentPosition,parentLength, parentPosition );
		}else if(className.equalsIgnoreCase("NMTokens")){
			return createNMTokensArray( name, value, length, currentPosition,parentLength, parentPosition );
		}
		return null;
	}

	private String getCorrectedValue(String currentValue){
		String corValue = "";
		return corValue;
	}

	private String getCorrectedValue(String currentValue,int length){
		String corValue = "";
		return corValue;
	}

	private String getCorrectedValue(String currentValue,int currentPositon,int parentLength,int parentPosition){
		String corValue = "";

		return corValue;
	}

	private String getCorrectedValue(String currentValue,int currentLength,int currentPositon,int parentLength,int parentPosition){
		String corValue = "";
		return corValue;
	}

	/**
	 *
	 * @param strLen -- Value Length
	 * @param currentLength -- Selected Array Length
	 * @param currentPositon -- Array Custom Length
	 * @param parentLength -- Parent field Length
	 * @param parentPosition -- Parent field Postition
	 * @return
	 */
	public int getPosition(int strLen,int currentLength,int currentPositon,int parentLength,int parentPosition){
		int pos = -1;
		int curLen = 0;
		// When there are fewer values than parent entries, index 0 is returned, so the first value
		// is used.
		if(strLen < parentLength){
			AMLog.debug("Data inSufficient in parameterization.Please enter sufficient Dta in Parameterization Screen.");
			AMLog.debug("Data inSufficient in parameterization.Please enter sufficient Dta in Parameterization Screen. Currently first value taken.");
			return 0;
		}

		if(parentLength != 0 ){
			curLen = strLen / parentLength;
		}else{
			curLen = 1;
		}
		// The loop leaves pos at currentLength * parentPosition, the start of the parent's block.
		// A negative parentPosition skips the loop, and pos stays -1.
		for(int i=0;i<=parentPosition;i++){
			pos = currentLength*i;
		}
		// Adds the offset inside the parent's block. For example, currentLength 3, parentPosition
		// 2 and currentPositon 1 give 3*2 + 3*1 = 9.
		pos = pos + (currentLength*currentPositon) ;
		// A negative position is only logged, not corrected. It is still returned, so callers must
		// check it before indexing.
		if(pos < 0){
			AMLog.debug("Unable to Parameterize.");
			AMLog.debug("Unable to Parameterize.");
			AMLog.debug("##################################");
			AMLog.debug("currentPositon :: "+currentPositon);
			AMLog.debug("parentLength :: "+parentLength);
			AMLog.debug("parentPosition :: "+parentPosition);
			AMLog.debug("position ::: "+pos);
			AMLog.debug("##################################");
		}
		AMLog.debug(" [ Parameterization ] Position to retrive Data : "+pos);
		return pos;
	}

	// ### PrimitiveCreation

	/**
	 * createString creates a String Parameter for SOAP axis Call. Associated XML type for String is String.
	 * @param name Display Name of the type of Parameter String
	 * @param value text value
	 * @return Parameter with String type
	 */
	public Parameter createString(String name,String value){
		// The value is stored exactly as given, including null.
		Parameter param = new Parameter();
		param.setValue(value);
		param.setCls(String.class);
		return param;
	}

	/**
	 * createInt creates Parameter with Int datatype. Associated XML type for int is int.
	 * @param name Display name of type of Parameter with Int
	 * @param value 34
	 * @return Parameter with int value as 34
	 */
	public Parameter createInt(String name,String value){
		int intValue = 0;
		String corValue = value;
		// An empty string yields 0. A null value throws NullPointerException here, and text that
		// is not an int throws NumberFormatException, which is not caught.
		if(!corValue.equals("")){
			intValue = Integer.parseInt(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(intValue);
		// The primitive int.class is recorded here, while createInteger records the wrapper
		// Integer.class.
		param.setCls(int.class);
		return param;
	}

	/**
	 * createInteger creates Parameter with Integer datatype. Associated XML type for Integer is integer.
	 * @param name Display name of type of Parameter with Integer
	 * @param value 34
	 * @return Parameter with Integer value as 34
	 */
	public Parameter createInteger(String name,String value){
		// Empty input yields Integer 0. Non-numeric text throws NumberFormatException from the
		// constructor.
		Integer intValue = new Integer("0");
		String corValue = value;
		if(!corValue.equals("")){
			intValue = new Integer(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(intValue);
		param.setCls(Integer.class);
		return param;
	}

	
	/**
	 * createLong creates Parameter with Long datatype. Associated XML type for long is long.
	 * @param name Display Name of type of Parameter with long
	 * @param value 351
	 * @return Parameter with long value as 351
	 */
	public Parameter createLong(String name,String value){
		long longValue = 0;
		String corValue = value;
		if(!corValue.equals("")){
			// Text such as "351" becomes 351L. Values beyond the long range throw
			// NumberFormatException.
			longValue = Long.parseLong(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(longValue);
		param.setCls(long.class);
		return param;
	}

	/**
	 * createShort creates Parameter with Short datatype. Associated XML type for short is short.
	 * @param name Display Name of Parameter with short
	 * @param value 32
	 * @return Parameter with short value as 32
	 */
	public Parameter createShort(String name,String value){
		short shortValue = 0;
		String corValue = value;
		if(!corValue.equals("")){
			// Values outside -32768..32767, such as "40000", throw NumberFormatException instead
			// of wrapping around.
			shortValue = Short.parseShort(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(shortValue);
		param.setCls(short.class);
		return param;
	}

	/**
	 * createFloat creates Parameter with float datatype. Associated XML type for float is float.
	 * @param name Display Name of type Parameter with float
	 * @param value 34.04
	 * @return Parameter with float 34.04
	 */
	public Parameter createFloat(String name,String value){
		float floatValue = 0;
		String corValue = value;
		if(!corValue.equals("")){
			// The text is parsed to the nearest float, so "34.04" is held as a binary
			// approximation.
			floatValue = Float.parseFloat(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(floatValue);
		param.setCls(float.class);
		return param;
	}

	/**
	 * createDouble creates Parameter with double datatype. Associated XML type for double is double.
	 * @param name Display Name of type of Parameter with double
	 * @param value 3.40
	 * @return Parameter with double value as 3.40
	 */
	public Parameter createDouble(String name,String value){
		double doubleValue = 0.0;
		String corValue = value;
		if(!corValue.equals("")){
			doubleValue = Double.parseDouble(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(doubleValue);
		param.setCls(double.class);
		return param;
	}

	/**
	 * createDecimal creates Parameter with BigDecimal Datatype. Associated XML Type for BigDecimal is decimal.
	 * @param name Display Name of type of Parameter with BigDecimal
	 * @param value 34.040
	 * @return Parameter with BigDecimal value as 34.040
	 */
	public Parameter createDecimal(String name,String value){
		// Built from the double 0.0, this default is zero with scale 0. Parsed text keeps its own
		// scale, so "34.040" has scale 3.
		BigDecimal bdValue = new BigDecimal(0.0);
		String corValue = value;
		if(!corValue.equals("")){
			bdValue = new BigDecimal(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(bdValue);
		param.setCls(java.math.BigDecimal.class);
		return param;
	}

	/**
	 * createBool creates Parameter with bool Datatype. Associated XML Type for bool is boolean.
	 * @param name Display Name of Parameter with boolean
	 * @param value false
	 * @return Parameter with bool value as false
	 */
	public Parameter createBool(String name,String value){
		boolean boolValue = false;
		String corValue = value;
		if(!corValue.equals("")){
			// parseBoolean never throws. Only "true", in any case, gives true, while "yes" or "1"
			// give false.
			boolValue = Boolean.parseBoolean(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(boolValue);
		param.setCls(boolean.class);
		return param;
	}

	/**
	 * createBoolean creates Parameter with Boolean Datatype. Associated XML Type for  Boolean is Boolean.
	 * @param name Display Name of Parameter with Boolean
	 * @param value false
	 * @return Parameter with Boolean value as false
	 */
	public Parameter createBoolean(String name,String value){
		// Unlike createBool, empty input leaves the value null. The declared class is still
		// boolean.class.
		Boolean boolValue = null;
		String corValue = value;
		if(!corValue.equals("")){
			boolValue = Boolean.parseBoolean(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(boolValue);
		param.setCls(boolean.class);
		return param;
	}

	/**
	 * createNonPositiveInteger creates Parameter with Non-PositiveInteger Datatype
	 * @param name Display Name of Parameter with Non-PositiveInteger
	 * @param value 0
	 * @return Parameter with Non-PositiveInteger value as 0
	 */
	public Parameter createNonPositiveInteger(String name,String value){
		// Empty input yields 0, the largest value this type allows. A positive value makes the
		// Axis constructor throw, and the exception is not caught here.
		NonPositiveInteger nonpositiveintegervalue = new NonPositiveInteger("0");
		String corValue = value;
		if(!corValue.equals("")){
			nonpositiveintegervalue = new NonPositiveInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(nonpositiveintegervalue);
		param.setCls(org.apache.axis.types.NonPositiveInteger.class);
		return param;
	}

	/**
	 * createPositiveInteger creates Parameter with Positive Integer Datatype.
	 * @param name Display name of Parameter with PositiveInteger
	 * @param value 2
	 * @return Parameter with PositiveInteger value as 2
	 */
	public Parameter createPositiveInteger(String name,String value){
		// Integer.toBinaryString(1) is "1", so empty input yields 1, the smallest positive value.
		PositiveInteger positiveintegervalue = new PositiveInteger(Integer.toBinaryString(1));
		String corValue = value;
		if(!corValue.equals("")){
			positiveintegervalue = new PositiveInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(positiveintegervalue);
		param.setCls(org.apache.axis.types.PositiveInteger.class);
		return param;
	}

	/**
	 * createNegativeInteger creates Parameter with Negative Integer Datatype.
	 * @param name Display name of Parameter of Negative Integer
	 * @param value -1
	 * @return Parameter with Negative Integer value as -1
	 */
	public Parameter createNegativeInteger(String name,String value){
		// -1 is the largest negative value, and it is used when the input is empty.
		NegativeInteger negativeintegervalue = new NegativeInteger("-1");
		String corValue = value;
		if(!corValue.equals("")){
			negativeintegervalue = new NegativeInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(negativeintegervalue);
		param.setCls(org.apache.axis.types.NegativeInteger.class);
		return param;
	}

	/**
	 * createNonNegativeInteger creates Parameter with Non-Negative Integer Datatype
	 * @param name Display Name of Parameter with Non-Negative Integer
	 * @param value 0
	 * @return Parameter with Non-Negative Integer value as 0
	 */
	public Parameter createNonNegativeInteger(String name,String value){
		// Empty input yields 0, the smallest value this type allows.
		NonNegativeInteger nonnegativeintegervalue = new NonNegativeInteger("0");
		String corValue = value;
		if(!corValue.equals("")){
			nonnegativeintegervalue = new NonNegativeInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(nonnegativeintegervalue);
		param.setCls(org.apache.axis.types.NonNegativeInteger.class);
		return param;
	}

	/**
	 * createName creates Parameter with Name Datatype
	 * @param name Display Name of the Parameter with Name
	 * @param value abc
	 * @return Parameter with Name value as abc
	 */
	public Parameter createName(String name,String value){
		Name namevalue = new Name("");
		String corValue = value;
		if(!corValue.equals("")){
			namevalue = new Name(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(namevalue);
		param.setCls(org.apache.axis.types.Name.class);
		return param;
	}
	
	/**
	* createMimeMultipart creates Parameter with Mime Multipart Type
	* @param name Display Name of the Parameter with Mime Multi part
	* @param value comma separated file paths
	* @return Parameter with MimeMultipart
	*/
	public Parameter createMimeMultipart(String name,String value){
		String values = null;
		Parameter param = new Parameter();
		// Any failure inside this block is swallowed. The Parameter is then returned with neither
		// value nor class set.
		try{
			String corValue = value;
			// Each comma separated path becomes one body part, in the same order. Paths are not
			// trimmed, so a space after a comma becomes part of the file name.
			String[] newval = corValue.split(",");
			MimeMultipart mpRoot = new MimeMultipart();
			for (int i=0; i<newval.length;i++){
			values = newval[i];
			// FileDataSource does not open the file here. A missing file only fails once the
			// part's content is read.
			DataHandler dh = new DataHandler(new FileDataSource(values));

			// A part whose headers cannot be set is dropped inside addBodyPart, so the multipart
			// can hold fewer parts than paths.
			addBodyPart(mpRoot, dh);
			}
			param.setValue(mpRoot);
			param.setCls(javax.mail.internet.MimeMultipart.class);
		}catch(Exception E){}
		return param;
	}
	
	/**
	* createOctetStream creates Parameter with Octet Stream Type
	* @param name Display Name of the Parameter with Octet Stream
	* @param value file path; only the first of comma separated paths is read
	* @return Parameter with OctetStream Type
	*/
	public Parameter createOctetStream(String name,String value){
		Parameter param = new Parameter();
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		// Missing or unreadable files are swallowed here. The returned Parameter then has no value
		// or class.
		try{
			String values = null;
			String corValue = value;
			String[] newval = corValue.split(",");
			// Only the first path is read, and the rest are ignored.
			values = newval[0];
			DataHandler dh = new DataHandler(new FileDataSource(values));
			in = dh.getInputStream();
			baos = new ByteArrayOutputStream();
			int byte1 = -1;
			// The whole file is copied into memory one byte at a time before the OctetStream is
			// built, so a large file costs its full size in heap.
			while((byte1 = in.read()) != -1) {
			baos.write(byte1);
			}
			if (baos != null){
			OctetStream os = new OctetStream(baos.toByteArray());
			param.setValue(os);
			param.setCls(org.apache.axis.attachments.OctetStream.class);
			}
		}catch(Exception E){
		}finally{
		// Close failures are ignored, and whatever Parameter was built above is still returned.
		try{
			if(baos!=null){
				baos.close();
			}
			if(in!=null){
				in.close();
			}
		}
		catch(Exception E2){}
		}
		return param;
	}
	
	/**
	* createDataHandler creates Parameter with DataHandler Type
	* @param name Display Name of the Parameter with DataHandler
	* @param value file path; only the first of comma separated paths is used
	* @return Parameter with DataHandler Type
	*/
	public Parameter createDataHandler(String name,String value){
		String values = null;
		Parameter param = new Parameter();
		try{
		String corValue = value;
		String[] newval = corValue.split(",");
		// Only the first path is used, and it is not trimmed.
		values = newval[0];
		// The file is not opened here. A missing file only shows up when the DataHandler's stream
		// is opened.
		DataHandler input = new DataHandler(new FileDataSource(values));
		param.setValue(input);
		param.setCls(DataHandler.class);
		}catch(Exception E){}
		return param;
	}
	
	/**
	 * Wraps one DataHandler in a body part and appends it to mp. A MessagingException is printed,
	 * the part is not added, and nothing is thrown to the caller.
	 */
	private static void addBodyPart(MimeMultipart mp, DataHandler dh) {
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		try {
			messageBodyPart.setDataHandler(dh);
			String contentType = dh.getContentType();
			// A missing or blank content type falls back to application/octet-stream, so every
			// part carries a Content-Type header.
			if (contentType == null || contentType.trim().length() == 0) {
				contentType = "application/octet-stream";
			}
			messageBodyPart.setHeader("Content-Type",contentType);
			// Marks the part as binary, so its bytes are written without base64 or
			// quoted-printable encoding.
			messageBodyPart.setHeader("Content-Transfer-Encoding","binary");
			mp.addBodyPart(messageBodyPart);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	/**
	* createURI creates Parameter with Uniform Resource Identifier Type
	* @param name Display Name of the Parameter with Uniform Resource Identifier
	* @param value abc
	* @return Parameter with Uniform Resource Identifier
	*/
	public Parameter createURI(String name,String value){
		Parameter param = new Parameter();
		try{
		URI urivalue = null;
		String corValue = value;
		// Empty input leaves the value null with the URI class still set. Malformed text throws
		// inside the try, so the Parameter comes back with neither value nor class.
		if(!corValue.equals("")){
			urivalue = new URI(corValue);
		}
		param.setValue(urivalue);
		param.setCls(org.apache.axis.types.URI.class);
		}catch(Exception E){}
		return param;
	}

	/**
	* createNotation creates Parameter with Notation Type
	* @param name Display Name of the Parameter with Notation
	* @param value name, public URI and system URI, comma separated
	* @return Parameter with Notation
	*/
	public Parameter createNotation(String name,String value){
		URI publicuri = null;
		URI systemuri = null;
		NCName ncnamevalue = new NCName("");
		Notation notationvalue = null ;
		Parameter param = new Parameter();
		try{
		String notationvalues =(String)value;
		// The value needs at least three comma separated fields: name, public URI, system URI.
		// Fewer fields throw ArrayIndexOutOfBoundsException, which is swallowed and leaves the
		// Parameter empty, and fields beyond the third are ignored.
		String[] newval = notationvalues.split(",");
		ncnamevalue = new NCName(newval[0]);
		publicuri = new URI(newval[1]);
		systemuri = new URI(newval[2]);
		// This check runs only after all three fields have been parsed.
		if(!notationvalues.equals("")){
			notationvalue = new Notation(ncnamevalue,publicuri,systemuri);
		}
		param.setValue(notationvalue);
		param.setCls(org.apache.axis.types.Notation.class);
		}catch(Exception E){}
		return param;
	}

	/**
	* createLanguage creates Parameter with Language Type
	* @param name Display Name of the Parameter with Language
	* @param value abc
	* @return Parameter with Language
	*/
	public Parameter createLanguage(String name,String value){
		Language langvalue = new Language("");
		String corValue = value;
		if(!corValue.equals("")){
			langvalue = new Language(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(langvalue);
		param.setCls(org.apache.axis.types.Language.class);
		return param;
	}

	/**
	* createEntity creates Parameter with Entity Type
	* @param name Display Name of the Parameter with Entity
	* @param value abc
	* @return Parameter with Entity type
	*/
	public Parameter createEntity(String name,String value){
		Entity entityvalue = new Entity("");
		String corValue = "";
		corValue = getCorrectedValue(value);
		if(!corValue.equals("")){
			entityvalue = new Entity(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(entityvalue);
		param.setCls(org.apache.axis.types.Entity.class);
		return param;

	}

	/**
	* createEntities creates Parameter with Entities Type
	* @param name Display Name of the Parameter with Entities
	* @param value abc
	* @return Parameter with Entities type
	*/
	public Parameter createEntities(String name,String value){
		Entities entitiesvalue = new Entities("");
		String corValue = value;
		if(!corValue.equals("")){
			entitiesvalue = new Entities(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(entitiesvalue);
		param.setCls(org.apache.axis.types.Entities.class);
		return param;

	}

	/**
	* createIDRef creates Parameter with ID Reference Type
	* @param name Display Name of the Parameter with ID Reference
	* @param value abc
	* @return Parameter with ID Reference
	*/
	public Parameter createIDRef(String name,String value){
		IDRef idrefvalue = new IDRef("");
		String corValue = value;
		if(!corValue.equals("")){
			idrefvalue = new IDRef(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(idrefvalue);
		param.setCls(org.apache.axis.types.IDRef.class);
		return param;
	}

	/**
	* createIDRefs creates Parameter with ID References Type
	* @param name Display Name of the Parameter with ID References
	* @param value abc
	* @return Parameter with ID References
	*/
	public Parameter createIDRefs(String name,String value){
		IDRefs idrefsvalue = new IDRefs("");
		String corValue = value;
		if(!corValue.equals("")){
			idrefsvalue = new IDRefs(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(idrefsvalue);
		param.setCls(org.apache.axis.types.IDRefs.class);
		return param;
	}

	/**
	* createNCName creates Parameter with NCName Type
	* @param name Display Name of the Parameter with NCName
	* @param value abc
	* @return Parameter with NCName
	*/
	public Parameter createNCName(String name,String value){
		NCName ncnamevalue = new NCName("");
		String corValue = value;
		if(!corValue.equals("")){
			ncnamevalue = new NCName(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(ncnamevalue);
		param.setCls(org.apache.axis.types.NCName.class);
		return param;
	}

	/**
	* createDuration creates Parameter with Duration Type
	* @param name Display Name of the Parameter with Duration
	* @param value duration text
	* @return Parameter with Duration Type
	*/
	public Parameter createDuration(String name,String value){
		Duration duration = null;
		String corValue = value;
		// Empty input leaves the value null with Duration.class still set. Text that is not a
		// valid duration makes the Axis constructor throw, and the exception is not caught here.
		if(!corValue.equals("")){
			duration = new Duration(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(duration);
		param.setCls(org.apache.axis.types.Duration.class);
		return param;
	}


	/**
	 * This method creates a QName object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createQName(String name, String value)
	{
		// The value is comma separated: three parts give namespace, local part and prefix, two
		// give namespace and local part, and one gives the local part only. For example
		// "urn:calc,add,c" yields namespace "urn:calc", local part "add" and prefix "c". Any other
		// part count keeps the default built here. A null value throws NullPointerException at the
		// split.
		QName qnamevalue=new QName("");
		String corValue=value;
		// String.split drops trailing empty strings, so "urn:calc,add," has length 2 and builds a
		// QName without a prefix. An empty value splits to a single element, and the guard in that
		// branch keeps the default.
		String[] newval=corValue.split(",");
		int length=newval.length;
		String namespacevalue="";
		String localpart="";
		String prefixpart="";
		if(length==3)
		{
			namespacevalue=newval[0];
			localpart=newval[1];
			prefixpart=newval[2];

		if(!corValue.equals(""))
		{
			qnamevalue=new QName(namespacevalue,localpart,prefixpart);
		}
		}
		if(length==2)
		{
			namespacevalue=newval[0];
			localpart=newval[1];
		if(!corValue.equals(""))
		{
			qnamevalue=new QName(namespacevalue,localpart);
		}
		}
		if(length==1)
		{
			localpart=newval[0];
		if(!corValue.equals(""))
		{
			qnamevalue=new QName(localpart);
		}
		}
		// The class is recorded next to the value so the caller knows its declared type even when
		// the value is null.
		Parameter param = new Parameter();
		param.setValue(qnamevalue);
		param.setCls(QName.class);
		return param;
	}

	/**
	 * This method creates a UnsignedInt object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createUnsignedInt(String name, String value)
	{
		// An empty value keeps 0. Otherwise the text must be a whole number from 0 to 4294967295,
		// the unsignedInt range. A null value throws NullPointerException at the equals check.
		UnsignedInt unsignedintvalue=new UnsignedInt(0L);
		String corValue=value;
		if(!corValue.equals(""))
		{
			unsignedintvalue=new UnsignedInt(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(unsignedintvalue);
		param.setCls(UnsignedInt.class);
		return param;
	}

	/**
	 * This method creates a UnsignedShort object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createUnsignedShort(String name, String value)
	{
		// An empty value keeps 0. The unsignedShort range is 0 to 65535, so "70000" is out of
		// range.
		UnsignedShort unsignedshortvalue=new UnsignedShort(0L);
		String corValue=value;
		if(!corValue.equals(""))
		{
			unsignedshortvalue=new UnsignedShort(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(unsignedshortvalue);
		param.setCls(UnsignedShort.class);
		return param;
	}

	/**
	 * This method creates a UnsignedLong object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createUnsignedLong(String name, String value)
	{
		// An empty value keeps 0. The unsignedLong range is 0 to 18446744073709551615, wider than
		// a Java long.
		UnsignedLong unsignedlongvalue=new UnsignedLong(0L);
		String corValue=value;
		if(!corValue.equals(""))
		{
			unsignedlongvalue=new UnsignedLong(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(unsignedlongvalue);
		param.setCls(UnsignedLong.class);
		return param;
	}

	/**
	 * This method creates a UnsignedByte object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createUnsignedByte(String name, String value)
	{
		// An empty value keeps 0. The unsignedByte range is 0 to 255, so "256" is out of range.
		UnsignedByte unsignedbytevalue=new UnsignedByte(0L);
		String corValue=value;
		if(!corValue.equals(""))
		{
			unsignedbytevalue=new UnsignedByte(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(unsignedbytevalue);
		param.setCls(UnsignedByte.class);
		return param;
	}

	/**
	 * This method creates a BigInteger object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createBigInteger(String name, String value)
	{

		// The text must be a base-10 integer. "1.5" throws NumberFormatException, and nothing here
		// catches it.
		BigInteger intValue=new BigInteger("0");
		String corValue=value;
		if(!corValue.equals(""))
		{
			intValue=new BigInteger(corValue);
		}

		Parameter param = new Parameter();
		param.setValue(intValue);
		param.setCls(BigInteger.class);
		return param;
	}

	/**
	 * This method creates a BigDecimal object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createBigDecimal(String name, String value)
	{

		// Accepts forms such as "1.50" and "1E+3". The scale follows the text, so "1.50" keeps two
		// decimal places.
		BigDecimal intValue=new BigDecimal("0");
		String corValue=value;
		if(!corValue.equals(""))
		{
			intValue=new BigDecimal(corValue);
		}

		Parameter param = new Parameter();
		param.setValue(intValue);
		param.setCls(BigDecimal.class);
		return param;
	}

	/**
	 * This method creates a Id object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createId(String name, String value)
	{
		Id idvalue=new Id("");
		String corValue=value;
		if(!corValue.equals(""))
		{
			idvalue=new Id(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(idvalue);
		param.setCls(Id.class);
		return param;
	}

	/**
	 * This method creates a Date object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createDate(String name, String value)
	{
		// Stays null for an empty value or when parsing fails. The Parameter still records
		// Date.class, so the caller gets a typed null rather than an exception.
		Date date=null;
		String corValue=value;
        try
        {
			if(!corValue.equals(""))
			{
				// The value carries a SimpleDateFormat pattern and the text to parse, joined by
				// ":-:" with the pattern first. Without the separator, newval[1] throws and the
				// catch below leaves date null.
				String[] newval=corValue.split(":-:");
				String dateFormat=newval[0];
				String dateValue=newval[1];
				SimpleDateFormat dateAndTime=new SimpleDateFormat(dateFormat);
				date=dateAndTime.parse(dateValue);
			}
       }
	   catch(Exception e)
       {
		// Bad patterns and unparseable text are only printed, and execution continues to build the
		// Parameter.
		e.printStackTrace();
       }
        Parameter param = new Parameter();
        param.setValue(date);
        param.setCls(Date.class);
        return param;

	}

	/**
	 * This method creates a Day object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createDay(String name, String value)
	{
	// Unlike most methods here there is no empty-string guard. The raw value goes straight to the
	// constructor, and any exception it throws reaches the caller.
	String dayvalues=value;
	Day dayvalue=null;
		dayvalue=new Day(dayvalues);
	Parameter param = new Parameter();
	param.setValue(dayvalue);
	param.setCls(Day.class);
	return param;
	}

	/**
	 * This method creates a Month object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createMonth(String name, String value)
	{
	// No empty-string guard: the raw value goes straight to the constructor, and its exceptions
	// reach the caller.
	String monthvalues=value;
	Month monthvalue=null;
		monthvalue=new Month(monthvalues);
	Parameter param = new Parameter();
	param.setValue(monthvalue);
	param.setCls(Month.class);
	return param;
	}

	/**
	 * This method creates a MonthDay object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createMonthDay(String name, String value)
	{
	// No empty-string guard: the raw value goes straight to the constructor, and its exceptions
	// reach the caller.
	String monthdayvalues=value;
	MonthDay monthdayvalue=null;
		monthdayvalue=new MonthDay(monthdayvalues);
	Parameter param = new Parameter();
	param.setValue(monthdayvalue);
	param.setCls(MonthDay.class);
	return param;
	}

	/**
	 * This method creates a Time object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createTime(String name, String value)
	{
		// An empty value leaves timevalue null, yet Time.class is still set. Parse errors from the
		// constructor are not caught.
		Time timevalue=null;
		String corValue=value;
		if(!corValue.equals(""))
		{
			timevalue=new Time(corValue);
		}
	    Parameter param = new Parameter();
	    param.setValue(timevalue);
	    param.setCls(Time.class);
	    return param;
	}

	/**
	 * This method creates a Year object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createYear(String name, String value)
	{
	// No empty-string guard: the raw value goes straight to the constructor, and its exceptions
	// reach the caller.
	String yearvalues=value;
	Year yearvalue=null;
		yearvalue=new Year(yearvalues);
	Parameter param = new Parameter();
	param.setValue(yearvalue);
	param.setCls(Year.class);
	return param;
	}

	/**
	 * This method creates a YearMonth object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createYearMonth(String name, String value)
	{
	// No empty-string guard: the raw value goes straight to the constructor, and its exceptions
	// reach the caller.
	String yearmonthvalues=value;
	YearMonth yearmonthvalue=null;
		yearmonthvalue=new YearMonth(yearmonthvalues);
	Parameter param = new Parameter();
	param.setValue(yearmonthvalue);
	param.setCls(YearMonth.class);
	return param;
	}

	/**
	 * This method creates a NMToken object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createNMToken(String name, String value)
	{
		NMToken nmtokenvalue=new NMToken("");
		String corValue=value;
		if(!corValue.equals(""))
		{
			nmtokenvalue=new NMToken(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(nmtokenvalue);
		param.setCls(NMToken.class);
		return param;
	}

	/**
	 * This method creates a NMTokens object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 */
	public Parameter createNMTokens(String name, String value)
	{
		// NMTOKENS holds several tokens separated by whitespace in one string, for example "a b
		// c".
		NMTokens nmtokensvalue=new NMTokens("");
		String corValue=value;
		if(!corValue.equals(""))
		{
			nmtokensvalue=new NMTokens(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(nmtokensvalue);
		param.setCls(NMTokens.class);
		return param;
	}

	/**
	 * This method creates a String object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createString(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// No empty-string default applies here, so the corrected value is stored exactly as
		// returned.
		String stringValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);

		Parameter param = new Parameter();
		param.setValue(stringValue);
		param.setCls(String.class);
		return param;
	}

	/**
	 * This method creates a Int object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createInt(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// The class recorded is int.class, a primitive, unlike createInteger, which records
		// Integer.class for the same digits. A non-numeric or out-of-range value throws
		// NumberFormatException to the caller, because nothing is caught here.
		int intValue=0;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			intValue=Integer.parseInt(corValue);

		Parameter param = new Parameter();
		param.setValue(intValue);
		param.setCls(int.class);
		return param;
	}

	/**
	 * This method creates a Integer object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createInteger(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{

		// The class recorded is the wrapper Integer.class. Bad input throws NumberFormatException
		// to the caller.
		Integer intValue=new Integer("0");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			intValue=new Integer(corValue);
		}

		Parameter param = new Parameter();
		param.setValue(intValue);
		param.setCls(Integer.class);
		return param;
	}

	/**
	 * This method creates a Long object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createLong(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// The class recorded is long.class. Values outside the range of long, such as
		// "9223372036854775808", throw NumberFormatException.
		long longValue=0l;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			longValue=Long.parseLong(corValue);

		Parameter param = new Parameter();
		param.setValue(longValue);
		param.setCls(long.class);
		return param;
	}

	/**
	 * This method creates a Short object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createShort(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Short.parseShort accepts only -32768 to 32767, so "40000" throws NumberFormatException.
		short shortValue=0;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			shortValue=Short.parseShort(corValue);

		Parameter param = new Parameter();
		param.setValue(shortValue);
		param.setCls(short.class);
		return param;
	}

	/**
	 * This method creates a Float object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createFloat(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// parseFloat also accepts forms such as "1e3" and "NaN". Other text throws
		// NumberFormatException.
		float floatValue=0.0f;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			floatValue=Float.parseFloat(corValue);

		Parameter param = new Parameter();
		param.setValue(floatValue);
		param.setCls(float.class);
		return param;
	}

	/**
	 * This method creates a Double object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createDouble(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// parseDouble accepts the same forms as parseFloat, with double precision.
		double doubleValue=0.0;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			doubleValue=Double.parseDouble(corValue);

		Parameter param = new Parameter();
		param.setValue(doubleValue);
		param.setCls(double.class);
		return param;
	}

	/**
	 * This method creates a Decimal object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createDecimal(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Zero is the default when the value is empty. Non-empty text is parsed the same way as in
		// createBigDecimal, including its scale.
		BigDecimal bdValue=new BigDecimal(0.0);
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			bdValue=new BigDecimal(corValue);

		Parameter param = new Parameter();
		param.setValue(bdValue);
		param.setCls(BigDecimal.class);
		return param;
	}

	/**
	 * This method creates a Bool object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createBool(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Boolean.parseBoolean never throws. "true" in any letter case gives true, and every other
		// text, such as "yes" or "1", gives false.
		boolean boolValue=false;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			boolValue=Boolean.parseBoolean(corValue);

		Parameter param = new Parameter();
		param.setValue(boolValue);
		param.setCls(boolean.class);
		return param;
	}

	/**
	 * This method creates a Boolean object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createBoolean(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// An empty value leaves boolValue null. Any other text is parsed as in createBool and
		// boxed.
		Boolean boolValue=null;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
			boolValue=Boolean.parseBoolean(corValue);

		Parameter param = new Parameter();
		param.setValue(boolValue);
		param.setCls(boolean.class);
		return param;
	}

	/**
	 * This method creates a NonPositiveInteger object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createNonPositiveInteger(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Zero is the largest value allowed for a non-positive integer. A positive value such as
		// "5" is outside the type's range.
		NonPositiveInteger nonpositiveintegervalue=new NonPositiveInteger("0");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			nonpositiveintegervalue=new NonPositiveInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(nonpositiveintegervalue);
		param.setCls(NonPositiveInteger.class);
		return param;
	}

	/**
	 * This method creates a PositiveInteger object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createPositiveInteger(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Integer.toBinaryString(1) is "1", so the default is 1, the smallest positive integer.
		PositiveInteger positiveintegervalue=new PositiveInteger(Integer.toBinaryString(1));
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			positiveintegervalue=new PositiveInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(positiveintegervalue);
		param.setCls(PositiveInteger.class);
		return param;
	}

	/**
	 * This method creates a NegativeInteger object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createNegativeInteger(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// The default is -1 because zero is not a negative integer. Zero serves as the default for
		// the non-positive and non-negative types instead.
		NegativeInteger negativeintegervalue=new NegativeInteger("-1");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			negativeintegervalue=new NegativeInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(negativeintegervalue);
		param.setCls(NegativeInteger.class);
		return param;
	}

	/**
	 * This method creates a NonNegativeInteger object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createNonNegativeInteger(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Zero is the smallest value allowed for a non-negative integer. A negative value such as
		// "-5" is outside the type's range.
		NonNegativeInteger nonnegativeintegervalue=new NonNegativeInteger("0");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			nonnegativeintegervalue=new NonNegativeInteger(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(nonnegativeintegervalue);
		param.setCls(NonNegativeInteger.class);
		return param;
	}

	/**
	 * This method creates a Name object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createName(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		Name namevalue=new Name("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			namevalue=new Name(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(namevalue);
		param.setCls(Name.class);
		return param;
	}

	/**
	 * This method creates a MimeMultipart object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createMimeMultipart(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// The value lists file paths separated by ":-:", and each path becomes one body part of a
		// single multipart. Any exception is swallowed, leaving param with neither value nor class
		// set, so the caller must handle a Parameter without a class.
		Parameter param = new Parameter();
		try
		{
		String values=null;
        String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        String[] newval=corValue.split(":-:");
        MimeMultipart mpRoot=new MimeMultipart();
        for(int i=0;i<newval.length;i++)
        {
        // FileDataSource only records the path. The file itself is opened when the part's content
        // is read.
        DataHandler dh = new DataHandler(new FileDataSource(newval[i]));
        addBodyPart(mpRoot,dh);
        }
        param.setValue(mpRoot);
        param.setCls(MimeMultipart.class);
       }
	   catch(Exception e)
       {

       }

        return param;


	}

	/**
	 * This method creates a OctetStream object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createOctetStream(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// Only the first ":-:" separated path is used. The whole file is copied into memory, so
		// the file size bounds heap use. On any failure param comes back with neither value nor
		// class set.
		Parameter param = new Parameter();
		ByteArrayOutputStream baos=null;
		InputStream in=null;
		try
		{
		String values=null;
        String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        String[] newval=corValue.split(":-:");
        DataHandler dh = new DataHandler(new FileDataSource(newval[0]));
            in = dh.getInputStream();
            baos = new ByteArrayOutputStream();
            int byte1 = -1;
			// Reads one byte per call until end of stream, so the OctetStream always holds the
			// complete file content.
			while ((byte1 = in.read()) != -1)
            {
            baos.write(byte1);
            }
	       if(baos==null){return null;}
	       OctetStream os=new OctetStream(baos.toByteArray());
           param.setValue(os);
           param.setCls(OctetStream.class);
       }
	   catch(Exception e)
       {
	   }
	   finally
	   {
	   // Both streams are closed whether or not reading succeeded, the output stream first.
	   // Failures while closing are ignored.
	   try
	   {
		    if(baos!=null)
	    	baos.close();
	    	if(in!=null)
	    	in.close();
	   }
	   catch(Exception e){}
       }

       return param;


	}

	/**
	 * This method creates a DataHandler object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createDataHandler(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{

		// Only the first ":-:" separated path is used. The file is not opened here, so a missing
		// file surfaces only when the handler's content is read.
		Parameter param = new Parameter();
		try
		{
		String values=null;
         String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        String[] newval=corValue.split(":-:");
       DataHandler input = new DataHandler(new FileDataSource(newval[0]));
       param.setValue(input);
       param.setCls(DataHandler.class);
       }
	   catch(Exception e)
	   {

	   }
       return param;
	}

	/**
	 * This method creates a URI object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createURI(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// The two outcomes differ. An empty value gives a null value with URI.class set, while a
		// malformed URI is caught and leaves neither value nor class set.
		Parameter param = new Parameter();
		try
		{
		URI urivalue=null;
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals(""))
		{
			urivalue=new URI(corValue);
		}

        param.setValue(urivalue);
        param.setCls(URI.class);
       }
	   catch(Exception e)
	   {
	   }
       return param;
	}

	/**
	 * This method creates a Notation object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createNotation(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		NCName ncnamevalue=new NCName("");
		URI publicuri=null;
		URI systemuri=null;
		Notation notationvalue=null;
		Parameter param = new Parameter();
		try
		{
		// The value must hold three ":-:" separated parts: the NCName, the public URI and the
		// system URI. With fewer parts the index access throws, and the catch leaves param with
		// neither value nor class set.
		String notationvalues=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		String[] newval=notationvalues.split(":-:");
		int length=newval.length;
		ncnamevalue=new NCName(newval[0]);
		publicuri=new URI(newval[1]);
		systemuri=new URI(newval[2]);

		if(!notationvalues.equals(""))
		{
			notationvalue=new Notation(ncnamevalue,publicuri,systemuri);
		}
		param.setValue(notationvalue);
        param.setCls(Notation.class);
       }
	   catch(Exception e)
	   {

	   }
       return param;
	}

	/**
	 * This method creates a Language object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createLanguage(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		Language langvalue=new Language("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals("")){
			langvalue=new Language(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(langvalue);
		param.setCls(Language.class);
		return param;
	}

	/**
	 * This method creates a Entity object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createEntity(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		Entity entityvalue=new Entity("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals("")){
			entityvalue=new Entity(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(entityvalue);
		param.setCls(Entity.class);
		return param;
	}

	/**
	 * This method creates a Entities object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createEntities(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// ENTITIES holds several entity names separated by whitespace in one string.
		Entities entitiesvalue=new Entities("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals("")){
			entitiesvalue=new Entities(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(entitiesvalue);
		param.setCls(Entities.class);
		return param;
	}

	/**
	 * This method creates a IDRef object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createIDRef(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		IDRef idrefvalue=new IDRef("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals("")){
			idrefvalue=new IDRef(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(idrefvalue);
		param.setCls(IDRef.class);
		return param;
	}

	/**
	 * This method creates a IDRefs object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createIDRefs(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		// IDREFS holds several references separated by whitespace in one string.
		IDRefs idrefsvalue=new IDRefs("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals("")){
			idrefsvalue=new IDRefs(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(idrefsvalue);
		param.setCls(IDRefs.class);
		return param;
	}

	/**
	 * This method creates a NCName object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createNCName(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
		NCName ncnamevalue=new NCName("");
		String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
		if(!corValue.equals("")){
			ncnamevalue=new NCName(corValue);
		}
		Parameter param = new Parameter();
		param.setValue(ncnamevalue);
		param.setCls(NCName.class);
		return param;
	}

	/**
	 * This method creates a Duration object and return that object
	 * @param name The name of the parameter
	 * @param value the value to be set to the parameter
	 * @param currentLength The current length of string
	 * @param currentPositon The current Positon to be used
	 * @param parentLength The parent length of string
	 * @param parentPosition The parent Position of string
	 */
	public Parameter createDuration(String name, String value,int currentLength, int currentPositon,int parentLength, int parentPosition)
	{
	// An empty value leaves duration null with Duration.class still set. Otherwise the text is an
	// ISO 8601 duration such as "P1DT2H".
	Duration duration=null;
	String corValue=getCorrectedValue(value,currentPositon,parentLength,parentPosition);
	if(!corValue.equals(""))
	{
		duration=new Duration(corValue);
	}
	Parameter param = new Parameter();
	param.setValue(duration);
	param.setCls(Duration.class);
	return param;
	}


    public Parameter createQName(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        QName qnamevalue = new QName("");
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        // Parts are namespace, local part and prefix, in that order. Example: "urn:a:-:item:-:p"
        // gives QName("urn:a", "item", "p"). String.split drops trailing empty parts, so
        // "urn:a:-:item:-:" counts as two. Four or more parts leave the empty QName.
        String[] newval = corValue.split(":-:");
        int length = newval.length;
        String namespacevalue = "";
        String localpart = "";
        String prefixpart = "";
        if (length == 3) {
            namespacevalue = newval[0];
            localpart = newval[1];
            prefixpart = newval[2];
            if (!corValue.equals("")) {
                qnamevalue = new QName(namespacevalue, localpart, prefixpart);
            }
        }
        if (length == 2) {
            namespacevalue = newval[0];
            localpart = newval[1];
            if (!corValue.equals("")) {
                qnamevalue = new QName(namespacevalue, localpart);
            }
        }
        // Empty corrected text also splits to one part, so the equals check is what keeps the
        // QName("") default here.
        if (length == 1) {
            localpart = newval[0];
            if (!corValue.equals("")) {
                qnamevalue = new QName(localpart);
            }
        }
        Parameter param = new Parameter();
        param.setValue(qnamevalue);
        param.setCls(QName.class);
        return param;
    }

    //unsigned int
    public Parameter createUnsignedInt(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        // Empty corrected text yields zero rather than null. Any exception from the parsing
        // constructor is not caught here.
        UnsignedInt unsignedintvalue = new UnsignedInt(0L);
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            unsignedintvalue = new UnsignedInt(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(unsignedintvalue);
        param.setCls(UnsignedInt.class);
        return param;
    }

    //unsigned short
    public Parameter createUnsignedShort(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        UnsignedShort unsignedshortvalue = new UnsignedShort(0L);
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            unsignedshortvalue = new UnsignedShort(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(unsignedshortvalue);
        param.setCls(UnsignedShort.class);
        return param;
    }

    //unsigned long
    public Parameter createUnsignedLong(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        UnsignedLong unsignedlongvalue = new UnsignedLong(0L);
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            unsignedlongvalue = new UnsignedLong(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(unsignedlongvalue);
        param.setCls(UnsignedLong.class);
        return param;
    }

    //unsigned byte
    public Parameter createUnsignedByte(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        UnsignedByte unsignedbytevalue = new UnsignedByte(0L);
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            unsignedbytevalue = new UnsignedByte(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(unsignedbytevalue);
        param.setCls(UnsignedByte.class);
        return param;
    }

    //bigint
    public Parameter createBigInteger(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        // Empty corrected text yields zero. Non-numeric text throws NumberFormatException to the
        // caller.
        BigInteger intValue = new BigInteger("0");
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            intValue = new BigInteger(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(intValue);
        param.setCls(BigInteger.class);
        return param;
    }

    public Parameter createBigDecimal(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        // Empty corrected text yields zero. Non-numeric text throws NumberFormatException to the
        // caller.
        BigDecimal intValue = new BigDecimal("0");
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            intValue = new BigDecimal(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(intValue);
        param.setCls(BigDecimal.class);
        return param;
    }

    public Parameter createId(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        Id idvalue = new Id("");
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            idvalue = new Id(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(idvalue);
        param.setCls(Id.class);
        return param;
    }

    public Parameter createDate(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        Date date = null;
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        try {
            if (!corValue.equals("")) {
                // Part 0 is a SimpleDateFormat pattern and part 1 the text to parse with it. A
                // missing second part, a bad pattern or unparsable text is caught below and leaves
                // the date null.
                String[] newval = corValue.split(":-:");
                String dateFormat = newval[0];
                String dateValue = newval[1];
                SimpleDateFormat dateAndTime = new SimpleDateFormat(dateFormat);
                // SimpleDateFormat.parse reads from the start and ignores trailing text that does
                // not fit the pattern.
                date = dateAndTime.parse(dateValue);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Parameter param = new Parameter();
        param.setValue(date);
        param.setCls(Date.class);
        return param;
    }

    public Parameter createDay(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        String dayvalues = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        Day dayvalue = null;
        // This branch tests the raw value, not the corrected one. Only text starting with
        // "constant" gets the split and integer parsing below.
        if (value.startsWith("constant")) {
            String[] newval = dayvalues.split(":-:");
            int length = newval.length;
            // The part count comes from the corrected text, but the numbers are re-read from the
            // raw value's third ":;:" field. Both must carry the same number of ":-:" parts.
            if (length > 1) {
                String[] values = value.split(":;:");
                String[] timevalue = values[2].split(":");
                int dayval = Integer.parseInt(timevalue[0]);
                // The third ":;:" field is split on every colon, so the ":-:" separator leaves a
                // "-" at index 1. Example: "5:-:+05:30" splits to 5, -, +05, 30, giving day 5 and
                // zone "+05:30". A zone without a colon leaves index 3 missing and throws.
                String finaltimevalue = timevalue[2] + ":" + timevalue[3];
                if (!value.equals("")) {
                    dayvalue = new Day(dayval, finaltimevalue);
                }
            }
            else {
                if (!value.equals("")) {
                    dayvalue = new Day(Integer.parseInt(dayvalues));
                }
            }
        }
        else {
            // Unlike the constant branch, the corrected text goes straight to the parsing
            // constructor with no empty check.
            dayvalue = new Day(dayvalues);
        }
        Parameter param = new Parameter();
        param.setValue(dayvalue);
        param.setCls(Day.class);
        return param;
    }

    public Parameter createMonth(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        String monthvalues = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        Month monthvalue = null;
        if (value.startsWith("constant")) {
            String[] newval = monthvalues.split(":-:");
            int length = newval.length;
            if (length > 1) {
                String[] values = value.split(":;:");
                String[] timevalue = values[2].split(":");
                int monthval = Integer.parseInt(timevalue[0]);
                // Same colon layout as createDay: index 0 is the month, indexes 2 and 3 rebuild
                // the zone.
                String finaltimevalue = timevalue[2] + ":" + timevalue[3];
                if (!value.equals("")) {
                    monthvalue = new Month(monthval, finaltimevalue);
                }
            }
            else {
                if (!value.equals("")) {
                    monthvalue = new Month(Integer.parseInt(monthvalues));
                }
            }
        }
        else {
            monthvalue = new Month(monthvalues);
        }
        Parameter param = new Parameter();
        param.setValue(monthvalue);
        param.setCls(Month.class);
        return param;
    }

    public Parameter createMonthDay(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        String monthdayvalues = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        MonthDay monthdayvalue = null;
        if (value.startsWith("constant")) {
            String[] newval = monthdayvalues.split(":-:");
            int length = newval.length;
            int monthval = 0;
            int dayval = 0;
            String timeval = "";
            String[] values = value.split(":;:");
            // The third ":;:" field of the raw value is split on ":-:". Example: "3:-:14:-:Z"
            // gives month 3, day 14, zone "Z". If the corrected text has any part count other than
            // 2 or 3, the value stays null.
            String[] monthdayvaluesarray = values[2].split(":-:");
            if (length == 3) {
                monthval = Integer.parseInt(monthdayvaluesarray[0]);
                dayval = Integer.parseInt(monthdayvaluesarray[1]);
                timeval = monthdayvaluesarray[2];
                if (!value.equals("")) {
                    monthdayvalue = new MonthDay(monthval, dayval, timeval);
                }
            }
            else if (length == 2) {
                monthval = Integer.parseInt(monthdayvaluesarray[0]);
                dayval = Integer.parseInt(monthdayvaluesarray[1]);
                if (!value.equals("")) {
                    monthdayvalue = new MonthDay(monthval, dayval);
                }
            }
        }
        else {
            monthdayvalue = new MonthDay(monthdayvalues);
        }

        Parameter param = new Parameter();
        param.setValue(monthdayvalue);

        param.setCls(MonthDay.class);

        return param;
    }

    public Parameter createTime(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        // Unlike the numeric builders, empty corrected text leaves this null rather than a
        // default.
        Time timevalue = null;
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            timevalue = new Time(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(timevalue);
        param.setCls(Time.class);
        return param;
    }

    public Parameter createYear(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        String yearvalues = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        Year yearvalue = null;
        if (value.startsWith("constant")) {
            String[] newval = yearvalues.split(":-:");
            int length = newval.length;
            if (length > 1) {
                String[] values = value.split(":;:");
                String[] timevalue = values[2].split(":");
                int yearval = Integer.parseInt(timevalue[0]);
                // Same colon layout as createDay: index 0 is the year, indexes 2 and 3 rebuild the
                // zone.
                String finaltimevalue = timevalue[2] + ":" + timevalue[3];
                if (!value.equals("")) {
                    yearvalue = new Year(yearval, finaltimevalue);
                }
            }
            else {
                if (!value.equals("")) {
                    yearvalue = new Year(Integer.parseInt(yearvalues));
                }
            }
        }
        else {
            yearvalue = new Year(yearvalues);
        }
        Parameter param = new Parameter();
        param.setValue(yearvalue);
        param.setCls(Year.class);
        return param;
    }

    public Parameter createYearMonth(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        String yearmonthvalues = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        YearMonth yearmonthvalue = null;
        if (value.startsWith("constant")) {
            String[] newval = yearmonthvalues.split(":-:");
            int length = newval.length;
            int yearval = 0;
            int monthval = 0;
            String timeval = "";
            String[] values = value.split(":;:");
            // Layout matches createMonthDay: year, month and an optional zone, separated by ":-:".
            // Other part counts leave the value null.
            String[] yearmonthvaluesarray = values[2].split(":-:");
            if (length == 3) {
                yearval = Integer.parseInt(yearmonthvaluesarray[0]);
                monthval = Integer.parseInt(yearmonthvaluesarray[1]);
                timeval = yearmonthvaluesarray[2];
                if (!value.equals("")) {
                    yearmonthvalue = new YearMonth(yearval, monthval, timeval);
                }
            }
            else if (length == 2) {
                yearval = Integer.parseInt(yearmonthvaluesarray[0]);
                monthval = Integer.parseInt(yearmonthvaluesarray[1]);
                if (!value.equals("")) {
                    yearmonthvalue = new YearMonth(yearval, monthval);
                }
            }
        }
        else {
            yearmonthvalue = new YearMonth(yearmonthvalues);
        }
        Parameter param = new Parameter();
        param.setValue(yearmonthvalue);
        param.setCls(YearMonth.class);
        return param;
    }

    public Parameter createNMToken(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        // Empty corrected text keeps an empty-string token.
        NMToken nmtokenvalue = new NMToken("");
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            nmtokenvalue = new NMToken(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(nmtokenvalue);
        param.setCls(NMToken.class);
        return param;
    }

    public Parameter createNMTokens(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition) {
        NMTokens nmtokensvalue = new NMTokens("");
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        if (!corValue.equals("")) {
            nmtokensvalue = new NMTokens(corValue);
        }
        Parameter param = new Parameter();
        param.setValue(nmtokensvalue);
        param.setCls(NMTokens.class);
        return param;
    }

    public Parameter createFloatArray(String name, String val,int length) {
    	String corValue = val;
    	// String.split drops trailing empty parts, so "1,2," gives two values. Empty input gives
    	// one empty element, which fails to parse. Float parsing tolerates surrounding spaces.
    	String[] values = corValue.split(",");
    	int arrLen = values.length;
        float farray[] = new float[arrLen];
        for (int i = 0; i < arrLen; i++) {
            farray[i] = new Float(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(farray);
        param.setCls(float[].class);
        return param;
    }

    public Parameter createIntArray(String name, String val, int length) {
    	String corValue = val;
    	// Integer parsing rejects spaces, so "1, 2" throws NumberFormatException. A value beyond
    	// the int range also throws.
    	String[] values = corValue.split(",");
        int arrLen = values.length;
        int[] iarray = new int[arrLen];
        for (int i = 0; i < arrLen; i++) {
            iarray[i] = new Integer(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(int[].class);
        return param;
    }

    public Parameter createStringArray(String name, String val, int length){
	   	String corValue = val;
	   	// Empty input yields a one-element array holding "". Spaces after commas stay in the
	   	// elements.
	   	String[] values = corValue.split(",");
        Parameter param = new Parameter();
        param.setValue(values);
        param.setCls(String[].class);
        return param;

    }

    public Parameter createLongArray(String name, String val, int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	long[] iarray = new long[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Long parsing rejects spaces around an element.
            iarray[i] = new Long(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(long[].class);
        return param;
    }

    public Parameter createShortArray(String name, String val, int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	short[] iarray = new short[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Each element must fit the short range, -32768 to 32767, or the constructor throws.
            iarray[i] = new Short(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(short[].class);
        return param;
    }

    public Parameter createBoolArray(String name, String val, int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
        boolean[] iarray = new boolean[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Only "true", in any case, gives true. Anything else, including " true" with a space,
            // silently gives false.
            iarray[i] = Boolean.valueOf(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(boolean[].class);
        return param;
    }

    public Parameter createDoubleArray(String name, String val, int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	double[] iarray = new double[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Double parsing tolerates surrounding spaces, unlike the integer-type builders.
            iarray[i] = new Double(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(double[].class);
        return param;
    }

    public Parameter createDecimalArray(String name, String val, int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	BigDecimal[] iarray = new BigDecimal[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // BigDecimal rejects spaces and empty elements with NumberFormatException.
            iarray[i] = new BigDecimal(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(BigDecimal[].class);
        return param;
    }

    public Parameter createIntegerArray(String name, String val, int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	Integer[] iarray = new Integer[arrLen];
        for (int i = 0; i < arrLen; i++) {
            iarray[i] = new Integer(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(Integer[].class);
        return param;
    }

	public Parameter createByteArray(String name, String val){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	byte[] iarray = new byte[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Each element must lie in -128 to 127. "200" throws, so values are signed bytes, not
            // unsigned.
            iarray[i] = new Byte(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(byte[].class);
        return param;
    }

    public Parameter createByteArray(String name, String val,int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	byte[] iarray = new byte[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Same parsing as the two-argument overload: signed bytes, -128 to 127.
            iarray[i] = new Byte(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(byte[].class);
        return param;
    }

    public Parameter createImageArray(String name, String val,int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	Image[] iarray = new Image[arrLen];
        for (int i = 0; i < arrLen; i++) {
			try {
				// Each element is fetched as a URL. A failure is printed and leaves that slot null
				// while the rest still load.
				iarray[i] = ImageIO.read(new URL(values[i]));
			} catch (Exception ex) {
                            ex.printStackTrace();
			}
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(Image[].class);
        return param;
    }

    public Parameter createDateTimeArray(String name, String val,int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	Calendar[] iarray = new Calendar[arrLen];
        for (int i = 0; i < arrLen; i++) {
			try {
				// Each comma-separated element is "pattern value" split on single spaces, so
				// neither the pattern nor the value may contain a space or a comma. A bad element
				// leaves a null slot.
				String[] valArr = values[i].split(" ");
				String dateFormat = valArr[0];
				String dateValue = valArr[1];
				SimpleDateFormat dateAndTime = new SimpleDateFormat(dateFormat);
				Date date = dateAndTime.parse(dateValue);
				// The Calendar uses the default time zone and locale, and the parse uses the same
				// default zone.
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				iarray[i] = cal;
			} catch (Exception e) {
                            e.printStackTrace();
			}

        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(Calendar[].class);
        return param;
    }

	public Parameter createNonPositiveIntegerArray(String name, String val,int length){
	   	String corValue = val;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	NonPositiveInteger[] iarray = new NonPositiveInteger[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Construction is not wrapped, so one element that fails makes the whole call throw
            // and no array is returned.
            iarray[i] = new NonPositiveInteger(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(NonPositiveInteger[].class);
        return param;
    }

    public Parameter createPositiveIntegerArray(String name, String value,int length){
	   	String corValue = value;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	PositiveInteger[] iarray = new PositiveInteger[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Construction is not wrapped, so one element that fails makes the whole call throw
            // and no array is returned.
            iarray[i] = new PositiveInteger(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(PositiveInteger[].class);
        return param;
    }

    public Parameter createNegativeIntegerArray(String name, String value,int length){
	   	String corValue = value;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	NegativeInteger[] iarray = new NegativeInteger[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Construction is not wrapped, so one element that fails makes the whole call throw
            // and no array is returned.
            iarray[i] = new NegativeInteger(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(NegativeInteger[].class);
        return param;
    }


    public Parameter createNonNegativeIntegerArray(String name, String value,int length){
	   	String corValue = value;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	NonNegativeInteger[] iarray = new NonNegativeInteger[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Construction is not wrapped, so one element that fails makes the whole call throw
            // and no array is returned.
            iarray[i] = new NonNegativeInteger(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(NonNegativeInteger[].class);
        return param;
    }

    public Parameter createNameArray(String name, String value,int length){
	   	String corValue = value;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	Name[] iarray = new Name[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Elements are passed on with any surrounding spaces. An exception from one element
            // ends the whole call.
            iarray[i] = new Name(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(Name[].class);
        return param;
    }

    public Parameter createLanguageArray(String name, String value,int length){
	   	String corValue = value;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	Language[] iarray = new Language[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Elements are passed on with any surrounding spaces. An exception from one element
            // ends the whole call.
            iarray[i] = new Language(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(Language[].class);
        return param;
    }

    public Parameter createEntityArray(String name, String value,int length){
	   	String corValue = value;
	   	String[] values = corValue.split(",");
        int arrLen = values.length;
    	Entity[] iarray = new Entity[arrLen];
        for (int i = 0; i < arrLen; i++) {
            // Elements are passed on with any surrounding spaces. An exception from one element
            // ends the whole call.
            iarray[i] = new Entity(values[i]);
        }
        Parameter param = new Parameter();
        param.setValue(iarray);
        param.setCls(Entity[].class);
        return param;
    }

	/**
	 * These overloads take the value exactly as given and skip getCorrectedValue. The Axis
	 * constructors below check each item against its schema type and throw on invalid text, which
	 * aborts the whole array.
	 */
	public Parameter createEntitiesArray( String name, String value,int length){
		String corValue=value; 
		// String.split drops trailing empty strings but keeps leading and inner ones. So "a,b,,"
		// gives two elements, ",a" gives two with an empty first one, and "" gives one empty
		// element. A null value throws NullPointerException here.
		String[] values=corValue.split(",");
		int arrLen=values.length;
		Entities[] iarray= new Entities[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Entities(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Entities[].class);
		return param;
	}
	public Parameter createIDRefArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		IDRef[] iarray= new IDRef[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new IDRef(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(IDRef[].class);
		return param;
	}
	public Parameter createIDRefsArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		IDRefs[] iarray= new IDRefs[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new IDRefs(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(IDRefs[].class);
		return param;
	}
	public Parameter createNCNameArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NCName[] iarray= new NCName[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NCName(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NCName[].class);
		return param;
	}
	public Parameter createUnsignedIntArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		UnsignedInt[] iarray= new UnsignedInt[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new UnsignedInt(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(UnsignedInt[].class);
		return param;
	}
	public Parameter createUnsignedLongArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		UnsignedLong[] iarray= new UnsignedLong[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new UnsignedLong(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(UnsignedLong[].class);
		return param;
	}
	public Parameter createUnsignedByteArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		UnsignedByte[] iarray= new UnsignedByte[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new UnsignedByte(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(UnsignedByte[].class);
		return param;
	}
	public Parameter createNMTokenArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NMToken[] iarray= new NMToken[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NMToken(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NMToken[].class);
		return param;
	}
	public Parameter createNMTokensArray( String name, String value,int length){
		String corValue=value; 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NMTokens[] iarray= new NMTokens[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NMTokens(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NMTokens[].class);
		return param;
	}
	/**
	 * Overloads with positions first pass the raw text through getCorrectedValue, then split the
	 * result on commas.
	 */
	public Parameter createFloatArray( String name, String val,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		float[] farray= new float[arrLen];
		for(int i=0;i<arrLen;i++){
			// Float parsing trims surrounding whitespace, so "1.5, 2" gives {1.5f, 2.0f}. A
			// non-numeric or empty item throws NumberFormatException and no Parameter is returned.
			farray[i]=new Float(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(farray);
		param.setCls(float[].class);
		return param;
	}
	public Parameter createIntArray( String name, String val,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		int[] iarray= new int[arrLen];
		for(int i=0;i<arrLen;i++){
			// Integer parsing does not trim, so "1, 2" throws NumberFormatException on " 2". An
			// item outside the int range also throws.
			iarray[i]=new Integer(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(int[].class);
		return param;
	}
	/**
	 * The split result is used directly, so items keep any spaces around them and an empty input
	 * yields a one-element array holding "".
	 */
	public Parameter createStringArray(String name, String val, int length, int currentPosition, int parentLength, int parentPosition)
	{
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		Parameter param = new Parameter();
		param.setValue(values);
		param.setCls(String[].class);
		return param;
	}
	public Parameter createLongArray( String name, String val,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		
		int arrLen=values.length;
		long[] iarray= new long[arrLen];
		for(int i=0;i<arrLen;i++){
			// Long parsing does not trim, and digits beyond the long range throw
			// NumberFormatException.
			iarray[i]=new Long(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(long[].class);
		return param;
	}
	public Parameter createShortArray( String name, String val,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		short[] iarray= new short[arrLen];
		for(int i=0;i<arrLen;i++){
			// Short accepts only -32768 to 32767, so "40000" throws NumberFormatException.
			iarray[i]=new Short(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(short[].class);
		return param;
	}
	public Parameter createBoolArray( String name, String val,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		boolean[] iarray= new boolean[arrLen];
		for(int i=0;i<arrLen;i++){
			// Boolean.valueOf returns true only for "true" in any case; "1", "yes" and " true"
			// with a leading space all become false without an error.
			iarray[i]=Boolean.valueOf(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(boolean[].class);
		return param;
	}
	public Parameter createDoubleArray( String name, String val, int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		double[] iarray= new double[arrLen];
		for(int i=0;i<arrLen;i++){
			// Like Float, Double trims whitespace and throws NumberFormatException on empty or
			// non-numeric items.
			iarray[i]=new Double(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(double[].class);
		return param;
	}
	public Parameter createDecimalArray(String name, String val, int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		BigDecimal[] iarray= new BigDecimal[arrLen];
		for(int i=0;i<arrLen;i++){
			// BigDecimal keeps the exact decimal text and scale, so "1.10" keeps scale 2. It does
			// not trim, so " 1" throws NumberFormatException.
			iarray[i]=new BigDecimal(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(BigDecimal[].class);
		return param;
	}
	public Parameter createIntegerArray( String name, String val, int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		Integer[] iarray= new Integer[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Integer(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Integer[].class);
		return param;
	}
	
	/**
	 * Same as the overload below, but without length. It calls the four-argument
	 * getCorrectedValue.
	 */
	public Parameter createByteArray( String name, String val, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		byte[] iarray= new byte[arrLen];
		for(int i=0;i<arrLen;i++){
			// Byte accepts only -128 to 127, so "200" throws NumberFormatException. The whole call
			// fails rather than wrapping the value.
			iarray[i]=new Byte(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(byte[].class);
		return param;
	}

	public Parameter createByteArray( String name, String val, int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		
		int arrLen=values.length;
		byte[] iarray= new byte[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Byte(values[i]);
		}

		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(byte[].class);
		return param;
	}

	/**
	 * Unlike the numeric builders, a bad item here does not abort the call. Its slot stays null,
	 * and the array length still equals the item count.
	 */
	public Parameter createImageArray(String name,String val, int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");

		int arrLen=values.length;
		Image[] iarray= new Image[arrLen];
		for(int i=0;i<arrLen;i++){

			// each value is an image URL
			try{
				// Each URL is fetched and decoded during the call. ImageIO.read returns null when
				// no registered reader handles the data, which also leaves a null slot.
				Image img         = ImageIO.read(new URL(values[i]));
				iarray[i] = img;
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}

		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Image[].class);
		return param;
	}

	/**
	 * Each item is "pattern value". One bad item leaves a null slot, and the other slots are still
	 * filled.
	 */
	public Parameter createDateTimeArray(String name, String val, int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");

		int arrLen=values.length;
		Calendar[] iarray= new Calendar[arrLen];
		String[] valArr = null;

		for(int i=0;i<arrLen;i++){

			// each value holds the date pattern and the date, separated by a space
			try{
				// The split is on single spaces, so neither the pattern nor the value may contain
				// a space. Any text after the second token is ignored.
				valArr = values[i].split(" ");
				String dateFormat = valArr[0];
				// An item with no space has no second token, so this throws
				// ArrayIndexOutOfBoundsException. The catch below handles it and leaves the slot
				// null.
				String dateValue = valArr[1];
				// An invalid pattern throws IllegalArgumentException here, and the same catch
				// handles it.
				SimpleDateFormat dateAndTime = new SimpleDateFormat(dateFormat);
				Date date = dateAndTime.parse(dateValue);
				// The Calendar uses the default time zone and locale, and the parsed instant is
				// kept unchanged.
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				iarray[i]=cal;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Calendar[].class);
		return param;
	}

	public Parameter createNonPositiveIntegerArray( String name, String val,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(val, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NonPositiveInteger[] iarray= new NonPositiveInteger[arrLen];
		for(int i=0;i<arrLen;i++){
			// The Axis integer types check the sign when built: "0" passes here but fails for
			// PositiveInteger and NegativeInteger. A rejected item aborts the whole array.
			iarray[i]=new NonPositiveInteger(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NonPositiveInteger[].class);
		return param;
	}
	public Parameter createPositiveIntegerArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		PositiveInteger[] iarray= new PositiveInteger[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new PositiveInteger(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(PositiveInteger[].class);
		return param;
	}
	public Parameter createNegativeIntegerArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NegativeInteger[] iarray= new NegativeInteger[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NegativeInteger(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NegativeInteger[].class);
		return param;
	}
	public Parameter createNonNegativeIntegerArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NonNegativeInteger[] iarray= new NonNegativeInteger[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NonNegativeInteger(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NonNegativeInteger[].class);
		return param;
	}
	public Parameter createNameArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		Name[] iarray= new Name[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Name(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Name[].class);
		return param;
	}
	public Parameter createLanguageArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		Language[] iarray= new Language[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Language(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Language[].class);
		return param;
	}
	public Parameter createEntityArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		Entity[] iarray= new Entity[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Entity(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Entity[].class);
		return param;
	}
	public Parameter createEntitiesArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		Entities[] iarray= new Entities[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new Entities(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(Entities[].class);
		return param;
	}
	public Parameter createIDRefArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		IDRef[] iarray= new IDRef[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new IDRef(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(IDRef[].class);
		return param;
	}
	public Parameter createIDRefsArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		IDRefs[] iarray= new IDRefs[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new IDRefs(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(IDRefs[].class);
		return param;
	}
	public Parameter createNCNameArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NCName[] iarray= new NCName[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NCName(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NCName[].class);
		return param;
	}
	public Parameter createUnsignedIntArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition); 
		String[] values=corValue.split(",");
		int arrLen=values.length;
		UnsignedInt[] iarray= new UnsignedInt[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new UnsignedInt(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(UnsignedInt[].class);
		return param;
	}
	public Parameter createUnsignedLongArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		UnsignedLong[] iarray= new UnsignedLong[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new UnsignedLong(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(UnsignedLong[].class);
		return param;
	}
	public Parameter createUnsignedByteArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		UnsignedByte[] iarray= new UnsignedByte[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new UnsignedByte(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(UnsignedByte[].class);
		return param;
	}
	public Parameter createNMTokenArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NMToken[] iarray= new NMToken[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NMToken(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NMToken[].class);
		return param;
	}
	public Parameter createNMTokensArray( String name, String value,int length, int currentPosition, int parentLength, int parentPosition){
		String corValue=getCorrectedValue(value, length, currentPosition, parentLength, parentPosition);
		String[] values=corValue.split(",");
		int arrLen=values.length;
		NMTokens[] iarray= new NMTokens[arrLen];
		for(int i=0;i<arrLen;i++){
			iarray[i]=new NMTokens(values[i]);
		}
		Parameter param = new Parameter();
		param.setValue(iarray);
		param.setCls(NMTokens[].class);
		return param;
	}
	
	/**
	 * Returns null in three cases: getJavaObject gives null and no package is set, the class
	 * cannot be loaded, or any exception is thrown. Callers cannot tell these apart.
	 */
	public Class createComplexClass(String objectName, String subType) {
		try {
			Object javaObject = getJavaObject(objectName);
			// A non-null object from getJavaObject wins, and its runtime class is returned without
			// using packageName.
			if (javaObject != null) {
				Class complex_class = javaObject.getClass();
				return complex_class;
			} else {
				// Without a package there is no name to qualify the bean with, so no load is
				// attempted.
				if (packageName == null || packageName.equals("")) {
					return null;
				}

				// fall back to loading the bean class from the service's package
				String beanName = packageName + "." + objectName;
				JarAndClassFileLoader jfl = JarAndClassFileLoader
						.getLoaderInstance();
				// prefix and serviceName choose which loaded jar or class set to search, so they
				// must be set before this call.
				Class complex_class = jfl.getClassInstance(prefix, serviceName,
						beanName);
				return complex_class;
			}

		} catch (Exception ex) {
		}
		return null;
	}

    /**
     * Wraps a bean instance and its class in a Parameter. Returns null when no package is set or
     * when the class cannot be loaded or instantiated.
     */
    public Object createComplexParam(String objectName, String subType)
    {
        try
        {

            Object javaObject = getJavaObject(objectName);
            if(javaObject != null)
            {
                Class complex_class = javaObject.getClass();

                Parameter param = new Parameter();
                param.setValue(javaObject);
                param.setCls(complex_class);
                return param;
            }
            else
            {
                if(packageName==null  || packageName.equals(""))
                {
                    return null;
                }

                String beanName = packageName + "." + objectName;
                // load the class to be instantiated
                JarAndClassFileLoader jfl = JarAndClassFileLoader.getLoaderInstance();
                Class complex_class = jfl.getClassInstance(prefix,serviceName,
                                                           beanName);
                // Needs a public no-argument constructor; otherwise the exception is caught and
                // null is returned.
                Object  complex_object =  complex_class.newInstance();

                if (complex_object == null)
                {
                    AMLog.debug("Parameter : instance is null  " + beanName);                    
                }
                AMLog.debug("Parameter : " + beanName +" creation success");
                Parameter param = new Parameter();
                param.setValue(complex_object);
                param.setCls(complex_class);
		 return param;
            }

        }

        catch (Exception ex)
        {
            ex.printStackTrace();          
        }
        return null;
    }

    /**
     * Builds an array of the given length filled with fresh instances, so no element is null. A
     * length of 0 gives an empty array; a negative length is caught and null is returned.
     */
    public Object createComplexArrayParam(String objectName, String subType,
                                           int length)
    {
        try
        {
            Object javaObject = getJavaObject(objectName);
            AMLog.debug("packageName is "+packageName);
            if(javaObject != null)
            {

                Class complex_class = javaObject.getClass();
                Object complex_arr_object = Array.newInstance(
                    complex_class, length);
                for (int i = 0; i < length; i++)
                {
                    Array.set(complex_arr_object, i,complex_class.newInstance());
                }
                Parameter param = new Parameter();
                param.setValue(complex_arr_object);
                // The array class is recorded so setObject can take getComponentType to reach the
                // element's setters.
                param.setCls(complex_arr_object.getClass());
                return param;
            }
            else
            {
                if(packageName==null || packageName.equals(""))
                {
                    return null;
                }
            // name of the class
            String beanName = packageName + "." + objectName;
            // load the class to be instantiated
            JarAndClassFileLoader jfl = JarAndClassFileLoader.getLoaderInstance();
            Class complex_class = jfl.getClassInstance(prefix,serviceName,
                                                       beanName);
            
            Object complex_object = complex_class.newInstance();

            Object complex_arr_object = Array.newInstance(complex_class, length);
            
            if (complex_arr_object == null)
            {
                AMLog.debug("WSRequestDispatcher Complex Array is null " + beanName);                                
            }
            for (int i = 0; i < length; i++)
            {
                Array.set(complex_arr_object, i,complex_class.newInstance());
            }
            AMLog.debug("WSRequestDispatcher Complex Array created " + beanName);            
            Parameter param = new Parameter();
            param.setValue(complex_arr_object);
            param.setCls(complex_arr_object.getClass());
            return param;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Same as the by-name branch of createComplexArrayParam, but failures are swallowed without a
     * trace.
     */
    public Object createArray(String paramName,String objectName,int length)
    {
        if(packageName==null || packageName.equals(""))
                {
                    return null;
                }
        try
        {
                String beanName = packageName + "." + objectName;
                // load the class to be instantiated
                JarAndClassFileLoader jfl = JarAndClassFileLoader.getLoaderInstance();
                Class complex_class = jfl.getClassInstance(prefix,serviceName,
                                                           beanName);
                Object complex_arr_object = Array.newInstance(complex_class, length);
                
                if (complex_arr_object == null)
                {
                    AMLog.debug("WSRequestDispatcher Complex Array is null " + beanName);                                
                }
                for (int i = 0; i < length; i++)
                {
                    Array.set(complex_arr_object, i,complex_class.newInstance());
                }
                AMLog.debug("WSRequestDispatcher Complex Array created " + beanName);            
                Parameter param = new Parameter();
                param.setValue(complex_arr_object);
                param.setCls(complex_arr_object.getClass());
                return param;
        }
        catch(Exception ex)
        {
        }
    return null;
    }
    

    /**
     * This function deCapitalizes the first character of the string
     */
    public String deCapitalizeFirstChar(String name)
    {
        String start,trimmed;
        char firstChar;
        if(name==null || name.equals(""))
            return name;
        else
        {
            firstChar = name.charAt(0);
            if(Character.isUpperCase(firstChar))
            {
                start = ""+Character.toLowerCase(firstChar);
                trimmed = name.substring(1);
                return (start+trimmed);
            }
            else
            {
                return name;
            }
        }
    }
    
    /**
     * This function capitalizes the first character of the string
     */
    public String capitalizeFirstChar(String name)
    {
        String start,trimmed;
        char firstChar;
        if(name==null || name.equals(""))
            return name;
        else
        {
            firstChar = name.charAt(0);
            if(Character.isLowerCase(firstChar))
            {
                start = ""+Character.toUpperCase(firstChar);
                trimmed = name.substring(1);
                return (start+trimmed);
            }
            else
            {
                return name;
            }
        }
    }


    /**
     * Sets a property on the bean, or on the element at index when the bean is an array. Always
     * returns the same param, whether or not the set succeeded.
     */
    public Object setObject(Parameter param, String paramName, Object paramWithValue, int index)
    {
        try
        {
          paramName = capitalizeFirstChar(paramName);
          String methodName = "set" + paramName;
          Object obj = null;
          Class beanClass=null;
          Object object = param.getValue();
          // Primitive arrays such as int[] are not Object[] and are treated as a single bean.
          if (object instanceof Object[])
          {
                  Object[] objArr = (Object[]) param.getValue();
                  obj = objArr[index];
                  beanClass = param.getCls().getComponentType();
          }
          else
          {
              obj = param.getValue();
              beanClass = param.getCls();
          }

          // The setter is looked up by the class recorded in paramWithValue, not by the runtime
          // class of the value, so a Calendar parameter holding a GregorianCalendar still matches
          // setX(Calendar).
          Object valueObject = ((Parameter) paramWithValue).getValue();
          Class cls = ((Parameter) paramWithValue).getCls();

          Method method = null;
          Method[] methods = beanClass.getMethods();
          // The first public method with the setter name whose declaring class also has a public
          // setX taking exactly cls wins; overloads taking other types throw inside the inner try
          // and the loop goes on.
          for(int i=0;i<methods.length;i++)
          {
              Method tempMethod = methods[i];
              if(tempMethod.getName().equals(methodName))
              {
                  try
                  {
                    Class tempClass = tempMethod.getDeclaringClass();
                    Method supMethod = tempClass.getMethod(methodName, cls);
                    if(supMethod != null)
                    {
                        method = supMethod;
                        break;
                    }
                  }
                  catch(Exception tempex)
                  {
                      tempex.printStackTrace();
                  }
              }
          }
          
          Object retval = null;
          // When no setter matched, nothing is set and no error is reported; param is returned
          // either way.
          if(method != null)
          {
            retval = method.invoke(obj, new Object[]
                      {valueObject});
          }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return param;
    }

    /**
     * Sets a property on the bean, or on the element at index when the bean
     * is an array, using the runtime class of the value to find the setter
     */
    public Object setObjectArray(Parameter param, String paramName, Object paramWithValue, int index)
    {
        try
        {
        paramName = capitalizeFirstChar(paramName);
        String methodName = "set" + paramName;
        Object obj = null;
        Class beanClass=null;
        Object object = param.getValue();
        if (object instanceof Object[])
        {
                Object[] objArr = (Object[]) param.getValue();
                obj = objArr[index];
                beanClass = param.getCls().getComponentType();
        }
        else
        {
            obj = param.getValue();
            beanClass = param.getCls();
        }

        Object valueObject = ((Parameter)paramWithValue).getValue();
        // The setter's parameter type must equal the value's runtime class exactly, so setters
        // declared with a supertype or a primitive are not found. A null value throws here and
        // nothing is set.
        Method method = beanClass.getMethod(methodName, valueObject.getClass());
        method.invoke(obj, new Object[]{valueObject});

        AMLog.debug("WSRequestDispatcher setObjectArray succeeded ");        
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return param;
    }

    public Parameter createDateTime(String name, String value)
    {
        try
        {
        String corValue = getCorrectedValue(value);
        SimpleDateFormat dateAndTime = null;
        Date date = null;
        // The prefix test is on the raw value, but the split is on the corrected value, which must
        // read "<format>:-:<date text>". Without ":-:" the second element is missing and the
        // method returns null.
        if(value.startsWith("constant"))
        {
            String[] valArr = corValue.split(":-:");
            String dateFormat = valArr[0];
            String dateValue = valArr[1];
            dateAndTime = new SimpleDateFormat(dateFormat);
            date = dateAndTime.parse(dateValue);
        }
        else
        {
            // Used when the value has no "constant" prefix; the corrected value must match this
            // pattern exactly or null is returned.
            dateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = dateAndTime.parse(corValue);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Parameter param = new Parameter();
        param.setValue(cal);
        // The class is recorded as Calendar, not the runtime subclass, so setObject can match
        // setters declared with Calendar.
        param.setCls(Calendar.class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public Parameter createDateTime(String name, String value,int currentLength,int currentPositon,int parentLength,int parentPosition)
    {
        try
        {
        String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);
        SimpleDateFormat dateAndTime = null;
        Date date = null;
        if(value.startsWith("constant"))
        {
            String[] valArr = corValue.split(":-:");
            String dateFormat = valArr[0];
            String dateValue = valArr[1];
            dateAndTime = new SimpleDateFormat(dateFormat);
            date = dateAndTime.parse(dateValue);
        }
        else
        {
            dateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = dateAndTime.parse(corValue);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Parameter param = new Parameter();
        param.setValue(cal);
        param.setCls(Calendar.class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public Parameter setDateTime(Parameter param, String paramName, String value,
                                 int index)
    {
        try
        {
        String corValue = getCorrectedValue(value);
        // Only the first two space-separated parts are used: a format, then the date text. Neither
        // may contain a space.
        String[] valArr = corValue.split(" ");
        String dateFormat = valArr[0];
        String dateValue = valArr[1];

        paramName = capitalizeFirstChar(paramName);
        String methodName = "set" + paramName;
        Object obj = null;
        Class beanClass=null;
        // An index of -1 means the bean itself; any other index picks that element of a bean
        // array.
        if(index != -1)
        {
            Object[] objArr = (Object[]) param.getValue();
            obj = objArr[index];
            beanClass = param.getCls().getComponentType();
        }
        else
        {
            obj = param.getValue();
            beanClass = param.getCls();
        }
        Calendar cal=null;
        try
        {
        SimpleDateFormat dateAndTime = new SimpleDateFormat(dateFormat);
        Date date = dateAndTime.parse(dateValue);
        cal = Calendar.getInstance();
        cal.setTime(date);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        Method method = beanClass.getMethod(methodName, Calendar.class);
        method.invoke(obj, cal);

        AMLog.debug("WSPlay setDateTime succeeded");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return param;
    }

    public Parameter createhexBinaryArray(String name, String value)
    {
        try
        {
        String corValue = getCorrectedValue(value);
        // Expects comma-separated decimal byte values, each from -128 to 127; anything else,
        // including an empty string, makes the method return null. A trailing comma is harmless
        // because split drops trailing empty strings.
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        // For "10,-1" the bytes are 0x0A and 0xFF, giving the four-character hex text for 0A FF.
        String hexString = HexBinary.encode(barray);

        Parameter param = new Parameter();
        // The value stored is the parsed bytes: "10,-1" ends up as two bytes.
        param.setValue(barray);
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public Parameter createhexBinaryArray(String name, String value,int length)
    {
        try
        {
        String corValue = getCorrectedValue(value,length);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        String hexString = HexBinary.encode(barray);

        Parameter param = new Parameter();
        param.setValue(barray);
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public Parameter createbase64BinaryArray(String name, String value)
    {
        try
        {
        String corValue = getCorrectedValue(value);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        // For "1,2,3" the Base64 text is "AQID", so the stored value is those four characters as
        // bytes.
        String baseString = Base64.encode(barray);

        Parameter param = new Parameter();
        param.setValue(baseString.getBytes());
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public Parameter createbase64BinaryArray(String name, String value,int length)
    {
        try
        {
        String corValue = getCorrectedValue(value,length);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        String baseString = Base64.encode(barray);

        Parameter param = new Parameter();
        param.setValue(baseString.getBytes());
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public Parameter createhexBinaryArray(String name, String value,int currentPosition,int parentLength,int parentPosition)
    {
        try
        {
        String corValue = getCorrectedValue(value,currentPosition,parentLength,parentPosition);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        String hexString = HexBinary.encode(barray);

        Parameter param = new Parameter();
        param.setValue(barray);
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public Parameter createhexBinaryArray(String name, String value,int length,int currentPosition,int parentLength,int parentPosition)
    {
        try
        {
        String corValue = getCorrectedValue(value,length,currentPosition,parentLength,parentPosition);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        String hexString = HexBinary.encode(barray);

        Parameter param = new Parameter();
        param.setValue(barray);
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public Parameter createbase64BinaryArray(String name, String value,int currentPosition,int parentLength,int parentPosition)
    {
        try
        {
        String corValue = getCorrectedValue(value,currentPosition,parentLength,parentPosition);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        String baseString = Base64.encode(barray);

        Parameter param = new Parameter();
        param.setValue(baseString.getBytes());
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    public Parameter createbase64BinaryArray(String name, String value,int length,int currentPosition,int parentLength,int parentPosition)
    {
        try
        {
        String corValue = getCorrectedValue(value,length,currentPosition,parentLength,parentPosition);
        String[] values = corValue.split(",");
        int arrLen = values.length;
        byte[] barray = new byte[arrLen];
        for(int i=0;i<arrLen;i++)
        {
            barray[i] = new Byte(values[i]);
        }
        String baseString = Base64.encode(barray);

        Parameter param = new Parameter();
        param.setValue(baseString.getBytes());
        param.setCls(byte[].class);
        return param;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public Parameter createImage(String name,String value)
    {
         String corValue = getCorrectedValue(value);

         Parameter param = new Parameter();
        Image img = null;
        try
        {
         // Any read or URL failure leaves the image null, but a Parameter is still returned,
         // unlike the other creators, which return null on failure.
         img = ImageIO.read(new URL(corValue));
        }
        catch(Exception e)
        {
        }
        param.setValue(img);
        param.setCls(Image.class);
        return param;
    }
    
    public Parameter createImage(String name,String value,int currentLength,int currentPositon,int parentLength,int parentPosition)
    {
         String corValue = getCorrectedValue(value,currentPositon,parentLength,parentPosition);

         Parameter param = new Parameter();
        Image img = null;
        try
        {
         img = ImageIO.read(new URL(corValue));
        }
        catch(Exception e)
        {
        }
        param.setValue(img);
        param.setCls(Image.class);
        return param;
    }


    //ENUM TYPE

    /**
     * To create the enum param
     */
    private Parameter getEnumParam(String className,String subType,String name,String value)
    {
        try
        {
            String corValue = getCorrectedValue(value);

            Class cls = createComplexClass(className,subType);
            // fromValue must be declared directly on the class; an inherited one is not found. It
            // is static, so it is invoked without a target.
            Method m = cls.getDeclaredMethod("fromValue",new Class[]{String.class});
            Object enumObj = m.invoke(null,new Object[]{corValue});
            
            Parameter param = new Parameter();
            param.setValue(enumObj);
            param.setCls(enumObj.getClass());

            return param;
        }
        catch(Exception ex)
        {
        }
        return null;
    }
    
    /**
     * To create the enum param
     */
    private Parameter getEnumParam(String className,String subType,String name,String value,int currentLength,int currentPosition,int parentLength,int parentPosition)
    {
        try
        {
            String corValue = getCorrectedValue(value,currentPosition,parentLength,parentPosition);

            Class cls = createComplexClass(className,subType);
            Method m = cls.getDeclaredMethod("fromValue",new Class[]{String.class});
            Object enumObj = m.invoke(null,new Object[]{corValue});
            
            Parameter param = new Parameter();
            param.setValue(enumObj);
            param.setCls(enumObj.getClass());

            return param;
        }
        catch(Exception ex)
        {
        }
        return null;
    }
    
    /**
     * Builds a bean parameter from the property values stored in the database
     */
    private Parameter getComplexParam(String beanClassName,String parentSubType,int classid,int argid)
    {
        ResultSet rs =null, rs1 = null;
        try
        {
            // When the bean cannot be created this is null, and every setter call on it fails
            // inside setObject's catch.
            Parameter parentParam = (Parameter)createComplexParam(beanClassName,parentSubType);

            String query = "select bp.*,c.NAME,c.TYPE as CLASSTYPE from AM_WSM_BeanProperty bp,AM_WSM_Class c where classid="+classid+" and bp.type=c.id";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next())
            {
                String name = rs.getString("PROPERTYNAME");
                int type = rs.getInt("CLASSTYPE");
                String subType = rs.getString("SUBTYPE");
                String className = rs.getString("NAME");
                int propid = rs.getInt("ID");
                int isarray = rs.getInt("ISARRAY");
                int propclassid = rs.getInt("TYPE");
                // CLASSTYPE 1 is a simple property, 2 a nested bean; rows of any other type are
                // skipped.
                if(type == 1)
                {
                    // Values come in arrayindex order, so array elements keep their stored order.
                    query = "select bpv.* from AM_WSM_BeanPropertyValue bpv where instanceid="+insid+" and argumentid="+argid+" and propertyid="+propid+" order by arrayindex";
                    rs1 = AMConnectionPool.executeQueryStmt(query);
                    if(isarray == 0)
                    {
                        // A scalar property with no stored row is set from an empty string.
                        String value = "";
                        if(rs1.next())
                            value = rs1.getString("VALUE");
                        createAndSetParam(parentParam,name,className,subType,value,0);
                    }
                    else
                    {
                       String value = "";
                       int length = 0;
                       while(rs1.next())
                       {
                        // Three rows a, b, c give "a,b,c," with length 3; the trailing comma is
                        // dropped by the later split.
                        value = value+rs1.getString("VALUE")+",";
                        length++;
                       }
                        Parameter param = getSimpleArrayParam(className, subType, name, value,length);
                        if (param != null)
                        {
                            setObject(parentParam, name, param, 0);
                        }
                    }
                    AMConnectionPool.closeStatement(rs1);
                }
                else if(type == 2) // complex
                {
                    // Recurses with the property's own class id and the same argument id, so
                    // nested beans read their values under the same argument.
                    Parameter param = getComplexParam(className,subType,propclassid,argid);
                    if(param != null)
                        setObject(parentParam,name,param,0);
                }
            }
            AMConnectionPool.closeStatement(rs);
            return parentParam;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
         AMConnectionPool.closeStatement(rs);
         AMConnectionPool.closeStatement(rs1);    
        }
        return null;
    }
        
    
    /**
     * Builds a bean from XML child elements, passing the position arguments down to every value so
     * each can be corrected for its place.
     */
    private Parameter getComplexParam(String objectName,String parentSubType,String paramName,NodeList nodes,int currentLength,int currentPosition,int parentLength,int parentPosition)
    {
        try
        {
            Parameter parentParam = (Parameter)createComplexParam(objectName,parentSubType);
            int noOfParams = nodes.getLength();
            for(int i=0;i<noOfParams;i++)
            {
                Object element = nodes.item(i);
                // Only element nodes carry attributes; whitespace text nodes fail hasAttributes
                // and are skipped.
                if(element instanceof Node)
                {
                    Node node = (Node)element;
                    if(node.hasAttributes())
                    {
                        NamedNodeMap nodemap = node.getAttributes();
                        Node namenode = nodemap.getNamedItem("name");
                        Node clsnode = nodemap.getNamedItem("class");
                        Node typenode = nodemap.getNamedItem("type");
                        Node subtypenode = nodemap.getNamedItem("subtype");
                        Node valnode = nodemap.getNamedItem("value");

                        // Each child needs name, type, subtype and class attributes. If one is
                        // missing, getNodeValue throws and the whole bean comes back null.
                        String name = namenode.getNodeValue();
                        String type = typenode.getNodeValue();
                        String subType = subtypenode.getNodeValue();
                        String className = clsnode.getNodeValue();
                        // Types compare case-insensitively; unknown types are ignored.
                        if(type.equalsIgnoreCase("simple"))
                        {
                            String value = valnode.getNodeValue();
                            createAndSetParam(parentParam, name, className, subType, value,0,currentPosition,parentLength,parentPosition);
                        }
                        else if(type.equalsIgnoreCase("simplearray"))
                        {
                            // The size attribute must be present, but an empty one gives length 0.
                            Node sizenode = nodemap.getNamedItem("size");
                            String size = sizenode.getNodeValue();
                            int arrLen = 0;
                            if(size != null && !size.equals(""))
                            {
                                arrLen = Integer.parseInt(size);
                            }
                            String value = valnode.getNodeValue();
                            Parameter param = getSimpleArrayParam(className, subType, name, value,arrLen,currentPosition,parentLength,parentPosition);
                            if(param != null)
                            {
                                setObject(parentParam,name,param,0);
                            }
                        }
                        else if(type.equalsIgnoreCase("bean")) // bean
                        {
                            NodeList childNodes = node.getChildNodes();
                            // Nested beans get a currentLength of 0 and the parent's position
                            // arguments unchanged.
                            Parameter param = getComplexParam(className,subType,name,childNodes,0,currentPosition,parentLength,parentPosition);
                            if(param != null)
                                setObject(parentParam,name,param,0);
                        }
                        else if(type.equalsIgnoreCase("beanarray")) // bean array
                        {
                            NodeList childNodes = node.getChildNodes();
                            Node sizenode = nodemap.getNamedItem("size");
                            String size = sizenode.getNodeValue();
                            int arrayLength = 0;
                            if(size != null && !size.equals(""))
                            {
                                arrayLength = Integer.parseInt(size);
                            }
                            Parameter param = getComplexBeanArrayParam(className,subType,name,childNodes,arrayLength,currentPosition,parentLength,parentPosition);
                            if(param != null)
                                setObject(parentParam,name,param,0);
                        }
                        else if(type.equalsIgnoreCase("enum")) // enum
                        {
                            String value = valnode.getNodeValue();
                            // The enum is built with a currentLength of 1.
                            Parameter param = getEnumParam(className,subType,name,value,1,currentPosition,parentLength,parentPosition);
                            if(param != null)
                                setObject(parentParam,name,param,0);
                        }
                    }
                }
            }
            return parentParam;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

 
	// Builds an array of beans of the given length, filling each element from the child parameter nodes
	private Parameter getComplexBeanArrayParam(String objectName, String parentSubType, String paramName, NodeList nodes, int length, int currentPositon, int parentLength, int parentPosition) {
		try
		{
			Parameter parentParam = (Parameter)createComplexArrayParam(objectName, parentSubType, length);
			for(int j=0;j<length;j++)
			{
				int noOfParams = nodes.getLength();
				for(int i=0;i<noOfParams;i++)
				{
					Object element = nodes.item(i);
					if(element instanceof Node)
					{
						Node node = (Node)element;
						// Whitespace text nodes between elements have no attributes and are
						// skipped here.
						if(node.hasAttributes())
						{
							NamedNodeMap nodemap = node.getAttributes();
							Node namenode = nodemap.getNamedItem("name");
							Node clsnode = nodemap.getNamedItem("class");
							Node typenode = nodemap.getNamedItem("type");
							Node subtypenode = nodemap.getNamedItem("subtype");
							Node valnode = nodemap.getNamedItem("value");
							
							String name = namenode.getNodeValue();
							String type = typenode.getNodeValue();
							String subType = subtypenode.getNodeValue();
							String className = clsnode.getNodeValue();
							
							if(type.equalsIgnoreCase("simple"))
							{
								String value = valnode.getNodeValue();
								createAndSetParam(parentParam, name, className, subType, value, 0, j, parentLength, parentPosition);
							}
							else if(type.equalsIgnoreCase("simplearray"))
							{
								Node sizenode = nodemap.getNamedItem("size");
								String size = sizenode.getNodeValue();
								int arrLen =0;
								// A missing value or empty size gives an array length of 0; a
								// non-numeric size throws and nulls the whole result.
								if((size!=null)&&!size.equals(""))
								{
									arrLen = Integer.parseInt(size);
								}
								String value = valnode.getNodeValue();
								Parameter param = getSimpleArrayParam(className, subType, name, value, arrLen, j, parentLength, parentPosition);
								if(param!=null)
								{
									setObject(parentParam, name, param, j);
								}
							}
							else if(type.equalsIgnoreCase("bean"))
							{
								NodeList childNodes = node.getChildNodes();
								Parameter param = getComplexParam(className, subType, name, childNodes, 0, j, parentLength, parentPosition);
								if(param!=null)
								{
									setObject(parentParam, name, param, j);
								}
							}
							else if(type.equalsIgnoreCase("beanarray"))
							{
								NodeList childNodes = node.getChildNodes();
								Node sizenode = nodemap.getNamedItem("size");
								String size = sizenode.getNodeValue();
								int arrayLength =0;
								if((size!=null)&&!size.equals(""))
								{
									arrayLength = Integer.parseInt(size);
								}
								// A nested bean array receives this array's length and the current
								// index as its parent length and position. The other kinds pass on
								// the position this array itself was given, e.g. with length 3 at
								// j=1 the nested array gets 3 and 1.
								Parameter param = getComplexBeanArrayParam(className, subType, name, childNodes, arrayLength, 0, length, j);
								if(param!=null)
								{
									setObject(parentParam, name, param, j);
								}
							}
							else if(type.equalsIgnoreCase("enum"))
							{
								String value = valnode.getNodeValue();
								Parameter param = getEnumParam(className, subType, name, value, 0, j, parentLength, parentPosition);
								if(param!=null)
								{
									setObject(parentParam, name, param, j);
								}
							}
						}
					}
				}
			}
			return parentParam;
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Keys are matched ignoring case and unknown keys are ignored. A non-numeric timeout falls
	 * back to 60000 ms.
	 */
	public void setCallProperties(Call callInst){
		try{
			if (callPropTable != null){
				Set set = callPropTable.keySet();
				Iterator iterator = set.iterator();
				while (iterator.hasNext()){
					String name = (String)iterator.next();
					String value = (String)callPropTable.get(name);
					if (name.equalsIgnoreCase("timeout")){
						int timeInt = 60000;
						try{
							timeInt = Integer.parseInt(value);
						}catch(Exception ex){
							AMLog.debug("Exception In Call Property (Timeout) Setting, Default Value Used");
							timeInt = 60000;
						}
						Integer time = new Integer(timeInt);
						callInst.setTimeout(time);
					}else if (name.equalsIgnoreCase("maintainsession")){
						boolean maintain = false;
						try{
							// parseBoolean does not throw; anything other than "true" in any case,
							// including null, gives false.
							maintain = Boolean.parseBoolean(value);
						}catch(Exception ex){
							AMLog.debug("Exception In Call Property (Manage Session) Setting, Default Value Used");
							maintain = false;
						}
						// This acts on the call field; invoke passes that same object, so there
						// both names refer to one Call.
						call.setMaintainSession(maintain);
					}else if (name.equalsIgnoreCase("username")){
						call.setUsername(value);
					}else if (name.equalsIgnoreCase("password")){
						call.setPassword(value);
					}
				}
			}
		}catch(Exception ex){
			AMLog.debug("Exception In Call Property Setting");
			ex.printStackTrace();
		}
	}
	public static void setPreparedStatement(){
		try {
			prepared = AMConnectionPool.getPreparedStatement("update AM_WSM_Instance set SOAPREQUEST=? where ID=?");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public Object invoke(String methodName){
		
		// Fault state is reset on each invocation so an earlier fault does not leak into this
		// result.
		hasFault = false;
		faultString = "";
		
		FileInputStream inputStream = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		try{
			Class[] paramTypes = new Class[methodParams.length];
			Object[] paramValues = new Object[methodParams.length];
			for (int i = 0; i < methodParams.length ; i++ ) {
				paramTypes[i] = methodParams[i].getCls();
				paramValues[i] = methodParams[i].getValue();
			}
			Object retval = null;
			OperationType opType = null;
			
			
		    call=wsc.getCallObject(methodName);
			
			if(call==null)
			{
				
				AMLog.debug("WSRequestDispatcher : Unable to form call object for "+methodName);
				return null;
			}
			opType = wsc.getOperationType(methodName);
			setCallProperties(call);
			// executionTime first holds the start time in milliseconds. It becomes a duration only
			// at the subtraction after the message context is read, e.g. start 1000 and end 1250
			// give 250.
			executionTime = getCorrectedSystemTime();
			try{
				if (opType == OperationType.SOLICIT_RESPONSE){
					AMLog.debug("Operation Type : SOLICIT_RESPONSE\n");
					AsyncCall ac = new AsyncCall(call , new IAsyncCallback (){
						@Override
						public void onCompletion(IAsyncResult result){
							Status status = result.getStatus();
							if (status == Status.COMPLETED){
								AMLog.debug("ASYNC Invocation completed");
							}else if (status == Status.EXCEPTION){
								AMLog.debug("ASYNC Invocation got exception");
							}
							// The callback and the waiting thread below must lock the same object,
							// the call field, or notifyAll would not wake the invoking thread.
							synchronized(call){
								call.notifyAll();
							}
						}
					});
					// wait(0) blocks with no time limit until the callback's notifyAll on this
					// same Call.
					synchronized(call){
						ac.invoke(paramValues);
						AMLog.debug("WSRequestDispatcher Async Invocation started ....");
						call.wait(0);
					}
				}else if (opType == OperationType.ONE_WAY){
					AMLog.debug("WSRequestDispatcher Operation Type : ONE_WAY\n");
					call.invokeOneWay(paramValues);
				}
				else{
					AMLog.debug("WSRequestDispatcher Operation Type : REQUEST_RESPONSE\n");
				
					// operationOutput is set only on the request-response path; getOutput reports
					// "NA" while it is null.
					operationOutput = call.invoke(paramValues);
					QName optype = null;
					optype = call.getReturnType();
					if (optype != null ){
						outputType = optype.toString();
					}
				}
			}catch(Exception ex){
				if (ex instanceof AxisFault){
					hasFault = true;
					if (testType.equals("WSFT")){
						Properties prop = new Properties();
						prop.put("id",serviceName + "/" + methodName);
						prop.put("scriptid",serviceName + "/" + methodName);
						prop.put("severity", "Critical");
					}		
					
					AxisFault fault = (AxisFault)ex;
					Element[] details = fault.getFaultDetails();
					String faultStr = ""; 
					for (int i=0; i < details.length; i++){
						faultStr += getFaultString(details[i]);
					}
					String faultReason = fault.getFaultReason();
					if (faultReason.indexOf("java.net.ConnectException") != -1){
						faultReason = FormatUtil.getString("am.webclient.wsm.connectexception.text");
					}
					faultStr += FormatUtil.getString("am.webclient.wsm.faultreason.text") + " : " + faultReason;
					faultCode = fault.getFaultCode().toString();
					faultString = faultStr;
					AMLog.debug("WSRequestDispatcher Fault Exception : " + faultString);
				}else{
					ex.printStackTrace();
					if (testType.equals("WSFT")){
						Properties prop = new Properties();
						prop.put("id",serviceName + "/" + methodName);
						prop.put("scriptid",serviceName + "/" + methodName);
						prop.put("severity", "Critical");
					}		
					
				}
			}
			
			long executionEndTime = getCorrectedSystemTime();
			MessageContext msgContext = null;
			try{
				msgContext = call.getMessageContext();
				Message Request = msgContext.getRequestMessage();
				String requestXML = Request.getSOAPPartAsString();
				AMLog.debug("Response XML------>"+requestXML);
				
				// prepared is static and shared by all instances, so setPreparedStatement must run
				// before invoke. If it has not, the exception here skips the request and response
				// logging and the attachment read.
				prepared.setString(1, requestXML);
				prepared.setInt(2, insid);
				prepared.execute();
				if(hasFault)	 {
				saveLogs("-------------------------------------------------------\n");
					saveLogs("WSRequestDispatcher Request Sent \n" + requestXML);
				saveLogs("-------------------------------------------------------\n");
				}
				saveLogs("\r\n\r\n");
				
				// A one-way operation has no response message, so reading the response and
				// attachments is skipped.
				if (opType != OperationType.ONE_WAY){		
					Message Response = msgContext.getResponseMessage();
					String ResponseXML = Response.getSOAPPartAsString();
					if(hasFault){
						saveLogs("---------------------------------------------------\n");
						saveLogs("WSRequestDispatcher Response Received\n" + ResponseXML);
						saveLogs("---------------------------------------------------\n");
					}
					boolean saveResponse = false;
					saveLogs("\r\n\r\n");
					
					extractAttachments(call);
				}			
			}catch(Exception svex){
				svex.printStackTrace();
				if (testType.equals("WSFT")){
					Properties prop = new Properties();
					prop.put("id",serviceName + "/" + methodName);
					prop.put("scriptid",serviceName + "/" + methodName);
					prop.put("severity", "Critical");
				}		
				
			}
			if (msgContext != null){
				Iterator it = msgContext.getAllPropertyNames();
				while(it.hasNext()){
					String str = (String)it.next();
				}
				executionTime = executionEndTime - executionTime;
				// The return value is the last entry reached while iterating the output parameter
				// map. With several output parameters, HashMap order decides which one is
				// returned, and with none, retval stays null.
				Call retcall = (Call)msgContext.getProperty("call_object");
				HashMap map = (HashMap)retcall.getOutputParams();
				Iterator it1 = null;
				Set set = map.keySet();
				it1  = set.iterator();
				while(it1.hasNext()){
					Object retname = it1.next();
					retval = map.get(retname);
					AMLog.debug("WSRequestDispatcher return name/val " + retname + " // " + retval);
				}
			}
			return retval;
		}catch(Exception ex){
			ex.printStackTrace();
			if (testType.equals("WSFT")){
				Properties prop = new Properties();
				prop.put("id",serviceName + "/" + methodName);
				prop.put("scriptid",serviceName + "/" + methodName);
				prop.put("severity", "Critical");
			}		
			
			return null;
		}finally{
			try{				
				if (inputStream != null){
					inputStream.close();
				}
				if (bis != null){
					bis.close();
				}
				if (fos != null){
					fos.close();
				}
			}catch(Exception ex){}
		}
	}
	
	/**
	 * Renders a fault detail element as bracket tags, e.g. <a><b>x</b></a> becomes
	 * "[a][b]x[/b][/a]". Text is kept, while comments and other node types are dropped.
	 */
	private String getFaultString(Element elem){
		String nodeName =  elem.getNodeName();
		String faultString = "[" + nodeName + "]";
		NodeList childs = elem.getChildNodes();
		for (int i=0; i < childs.getLength(); i++){
			Node child = childs.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE ){
				String name = child.getNodeName();
				String value = child.getNodeValue();
				faultString += "[" + name + "]";
				faultString = getFaultStringFromNode(child,faultString);
				faultString += "[/" + name + "]";
			}else if (child.getNodeType() == Node.TEXT_NODE ){
				String value = child.getNodeValue();
				faultString += value;
			}
		}
		faultString += "[/" + nodeName + "]";
		return faultString;
	}
	
		
	/**
	 * Recurses once per nesting level and returns the accumulated string, so callers must reassign
	 * it.
	 */
	private String getFaultStringFromNode(Node elem,String faultString){
		NodeList childs = elem.getChildNodes();
		for (int i=0; i < childs.getLength(); i++){
			Node child = childs.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE ){
				String name = child.getNodeName();
				String value = child.getNodeValue();
				faultString += "[" + name + "]";
				faultString = getFaultStringFromNode(child,faultString);
				faultString += "[/" + name + "]";	
			}else if (child.getNodeType() == Node.TEXT_NODE ){
				String value = child.getNodeValue();
				faultString += value;
			}
		}
		return faultString;
	}
	
	public void extractAttachments(Call call) throws Exception{
	
		MessageContext msgContext = call.getMessageContext();
		Message resMsg = msgContext.getResponseMessage();
		Attachments messageAttachments = resMsg.getAttachmentsImpl();
		
		int attachmentCount = messageAttachments.getAttachmentCount();
		AttachmentPart[] attachments = new AttachmentPart[attachmentCount];
		Iterator it = messageAttachments.getAttachments().iterator();
		int count = 0;
		while (it.hasNext()) {
			AttachmentPart part = (AttachmentPart)it.next();
			attachments[count++] = part;
		}
	}
		
	/**
	 * Integer maps to the primitive int so a reflective lookup matches int parameters; other
	 * values keep their own class. A null element throws.
	 */
	private Class[] getParameterTypes(Object[] object){
		
		if (object != null){
			Class classes[] = new Class[object.length];
			for (int i=0; i < object.length; i++){
				
				if (object[i] instanceof Integer ){
					classes[i] = Integer.TYPE;
				}else{
					classes[i] = object[i].getClass();
				}	
			}
			return classes;
		}
		
		return null;
	}
	
	/**
	 * This method is used to create a stub instance from the given stub class.
	 * @return the stub instance, or null on failure
	 */
	public Object getStubInstance(URL url,Class stub_class,Service service){
		
		try{
			Class classarray[] = new Class[2];
			Object obj[] = new Object[2];
			obj[0] = url;
			obj[1] = service;
			classarray[0] = URL.class;
			classarray[1] = javax.xml.rpc.Service.class;
			// getConstructor finds only a public constructor taking exactly (URL,
			// javax.xml.rpc.Service).
			Constructor constructor = stub_class.getConstructor(classarray);
			AMLog.debug("WSRequestDispatcher Stub Constructor " + constructor);
			return constructor.newInstance(obj);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * This method is used to get the java object of the given parameter type name.
	 * @return java object 
	*/
	private Object getJavaObject(String className){
		
		// Only "date" and "calendar" (ignoring case) give an object, holding the current time; any
		// other name gives null.
		if (className.equalsIgnoreCase("date")){
			Date current_date = new Date();
			return current_date;
		}
		else if (className.equalsIgnoreCase("calendar")){
			Calendar curr_calendar = Calendar.getInstance();
			return curr_calendar;
		}
		return null;
	}
		
	/**
	 * 
	 * This method is used to get the execution time of the method.
	 */
	public long getExecutionTime(){
		return executionTime;
	}	
	
	public String getOutput(){
		
		if (operationOutput != null){
			return operationOutput.toString();
		}
		return "NA";
	}
		
	public String getOutputType(){
		if (outputType != null){
			// Strips the namespace from a QName string, e.g. "{urn:x}string" becomes "string".
			// Without a brace, indexOf gives -1 and the string is unchanged, so repeated calls are
			// harmless.
			outputType  = outputType.substring(outputType.indexOf("}") + 1);
		}
		return outputType;
	}
	
	public String getfaultCode(){
		return faultCode;
	}
	
	private long getCorrectedSystemTime(){
		return System.currentTimeMillis();
	}
	
	private void saveData(String dataName, long dataValue){
		reportData.put(dataName,new Long(dataValue));
	}
	
	/**
	 * Overloads Object.wait by argument type. It sleeps the given milliseconds, logs a non-numeric
	 * value instead of throwing, and always returns 0.
	 */
	public Object wait(String waittime){
		try{
			saveLogs("[Response Validation ] Wait : " +waittime+" ms");
			
			Thread.currentThread().sleep(Long.parseLong(waittime));
			
			Thread.currentThread().yield();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return 0;
	}
	
	public String checkResponseCode(String code){
		// The code is compared as a string, and a missing status property reads as "null", which
		// never equals a numeric code.
		String respCode = (String)getResponseCode();
		if (respCode != null && respCode.equals(code)){
			return "true";
		}
		return "false";
	}
	
	public void storeReport(String url, HashMap data){
		String ID = vid + "";
		
		data.clear();
	}
	
	
	private void saveRequestData(String url,long dataValue){
		String ID = vid + "";
	}
	
	private void saveResponseData(String url,long dataValue,String dataName,long req_start,String code){
		String ID = vid + "";
	}
	
	public Object getResponseStatus(){
		String result = null;
		if (call != null){
			MessageContext msgContext = call.getMessageContext();
			// String concatenation turns an absent property into the text "null"; result stays
			// null only when no call was made.
			result = msgContext.getProperty("transport.http.statusMessage")+"";
		}
		saveLogs("[Response Validation ] Response Status : "+result);
		return result;
	}
		
	public Object getResponseCode(){
		String result = null;
		if (call != null){
			MessageContext msgContext = call.getMessageContext();
			result = msgContext.getProperty("transport.http.statusCode")+"";
		}
		saveLogs("[Response Validation ] Response Code : "+result);
		return result;
	}
	public Object hasFault(){
		saveLogs("[Response Validation ] Has Fault : "+hasFault);
		return hasFault;
	}
	public Object getFault(){
		saveLogs("[Response Validation ] Fault String : "+faultString);
		return faultString;
	}
	public void updateUserStatus(String status, long time){
	
	}
	
	public void saveLogs(String firstStr){
		AMLog.debug(firstStr);
	}
	public void writeLogsFile(){
		String path ="";
		FileOutputStream stream =null;
		try{
			File logFilePath   = new File(path);
			if (!logFilePath.exists()){
				logFilePath.mkdirs();
			}
			// The file is named after sample and cycle, e.g. sample 2 and cycle 1 give
			// user_s2_r1.log.
			path+=File.separator+"user_s"+current_sample+"_r"+cycle+".log";
			File logFile = new File(path);
			logFile.createNewFile();
			 
			stream = new FileOutputStream(logFile);
			stream.write(logsBuff.toString().getBytes());
			stream.close();
			// The buffer is dropped whether or not the write succeeds, so each log is written at
			// most once.
			logsBuff = null;
		}catch(Exception e)
		{
			AMLog.debug("WSRequestDispatcher  Save User Logs : Exception "+path+" "+e.getMessage());
			logsBuff = null;
		}finally{
			try {
				if(stream!=null)
				{
					stream.close();	
					stream = null;
				}	 
			}catch(Exception e){ }
		}
	}
	
}

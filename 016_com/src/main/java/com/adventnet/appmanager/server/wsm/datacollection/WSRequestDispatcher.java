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

/**
 * Holds configuration and per-run state for calling one web service operation. The endpoint and
 * WSDL location come from AM_WSM_Config with the configured host and port applied. Argument values
 * for operation oid and instance insid are read from the AM_WSM_Argument tables.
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
	
}

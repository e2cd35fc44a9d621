package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.wsm.util.Parameter;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import javax.wsdl.OperationType;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.attachments.Attachments;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.async.AsyncCall;
import org.apache.axis.client.async.IAsyncCallback;
import org.apache.axis.client.async.IAsyncResult;
import org.apache.axis.client.async.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSRequestDispatcher {
 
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
	
	long executionTime = -1;
	
	private static PreparedStatement prepared = null;
	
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
					}else if (name.equalsIgnoreCase("maintaiintainsion")){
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
					ac.invoke(paramValues);
					AMLog.debug("WSRequestDispatcher Async Invocation started ....");
					// wait(0) blocks with no time limit until the callback's notifyAll on this
					// same Call.
					synchronized(call){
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
					faultStr = FormatUtil.getString("am.webclient.wsm.faultreason.text") + " : " + faultReason;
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
	
	String testType = "WSFT";
	
	boolean hasFault = false;
	
	public String getOutput(){
		
		if (operationOutput != null){
			return operationOutput.toString();
		}
		return "NA";
	}
	
	String outputType = "";
		
	public String getOutputType(){
		if (outputType != null){
			// Strips the namespace from a QName string, e.g. "{urn:x}string" becomes "string".
			// Without a brace, indexOf gives -1 and the string is unchanged, so repeated calls are
			// harmless.
			outputType  = outputType.substring(outputType.indexOf("}") + 1);
		}
		return outputType;
	}
	
	String faultString = "";
	
	String faultCode = null;
	
	public String getfaultCode(){
		return faultCode;
	}
	
	private long getCorrectedSystemTime(){
		return System.currentTimeMillis();
	}
	
	HashMap reportData = new HashMap();
	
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
	
	int insid = -1;
	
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
	
	WSCallConstructor wsc = null;
	
	Object operationOutput = null;
	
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
	
	StringBuffer logsBuff = null;
	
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
	public int vid = 0;
	public int current_sample = 0;
	public String serviceName = "";
	public int cycle = 1;
	public HashMap callPropTable = null;
	public Parameter methodParams[] = null;
	Call call = null;
}

/*
 * Connects to a remote JMX agent described by a monitor's info map, and reads or acts on its
 * MBeans. getClient turns the map's TARGETNAME, PORTNO, PROTOCOLVERSION and credential keys into
 * connector properties and gets a Client from AMJMXConnectorFactory. Every other method that
 * connects builds its client this way, runs its queries and disconnects in a finally block.
 * getDomains lists MBean domains, showMBeansOfDomain describes attributes and tabular columns,
 * showMBeansOperations lists operations with simple parameter types, and invokeMBeansOperations
 * looks up a monitor by resource id and calls one operation.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.CAMJMXUtilInterface;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMJMXConnectorFactory;
import com.adventnet.appmanager.util.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.jmx.openmbean.OpenMBeanParameterInfo;
import javax.jmx.openmbean.TabularData;
import javax.management.Descriptor;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanAttributeInfo;

	/**
	* CAMJMXUtil class contains the JMX related functionalities with respect
	* to CAM
	*/

public final class CAMJMXUtil implements CAMJMXUtilInterface {

	private static AMConnectionPool cp = AMConnectionPool.getInstance();
    /**
     * Joins a column name and its type in the entries returned by
     * getModelMBeanColumnNamesAndTypes, for example "Count|int".
     */
    private static final String NAME_TYPESEPARATOR = "|";

	/**
	 * Builds connector properties from agentInfo and returns a Client from the factory, chosen by
	 * PROTOCOLVERSION. PORTNO must be a numeric string and PROTOCOLVERSION must be non-null, or
	 * parseInt or equals throws before any connection is tried. The port is parsed and written
	 * back as text, so "08080" is passed on as "8080". Protocol versions not matched below get
	 * only the host, the port and any credential pair.
	 */
	public static Client getClient(Map agentInfo) throws Exception
	{
		Map props = new HashMap();
		String hostName = (String) agentInfo.get("TARGETNAME");
		int port = Integer.parseInt((String) agentInfo.get("PORTNO"));
		String clientType = (String) agentInfo.get("PROTOCOLVERSION");

		if(props == null)
		{
			props = new HashMap();
		}

		props.put("targetName", hostName);
		props.put("port", String.valueOf(port));
		// Credentials are copied only when both are present; the branches below may add or
		// overwrite them for a given client type.
		if(agentInfo.get("PASSWORD") != null && agentInfo.get("USERNAME")!= null)
		{
			props.put("userName", agentInfo.get("USERNAME"));
			props.put("password", agentInfo.get("PASSWORD"));
		}

		if(clientType.equals("WLS_7_0"))
		{
			props.put("jarLocation", "./classes/weblogicclient7_0.jar");
			// For WLS_7_0 only, a default username and password are filled in when neither was
			// given.
			if((agentInfo.get("PASSWORD") == null && agentInfo.get("USERNAME")==null))
			{
				props.put("userName", "weblogic");
				props.put("password", "weblogic");
			}
		}
		else if(clientType.equals("WLS_6_1")){
			props.put("jarLocation", "./classes/weblogicclient6_1.jar");
			// WLS_6_1 copies both keys unconditionally, so either may be stored as null.
			props.put("userName", agentInfo.get("USERNAME"));
			props.put("password", agentInfo.get("PASSWORD"));
		}
        else if(clientType.equals("JBOSS_HTTP"))
        {
                props.put("jarLocation","./classes/jboss");
                // The JBOSS_HTTP variants differ only in the client jar directory; sslenabled is
                // passed through as given, possibly null.
                props.put("sslenabled",agentInfo.get("sslenabled"));
        }
        else if(clientType.equals("JBOSS_HTTP40"))
        {
                props.put("jarLocation","./classes/jboss/40");
                props.put("sslenabled",agentInfo.get("sslenabled"));
        }
        else if(clientType.equals("JBOSS_HTTP401"))
        {
                props.put("jarLocation","./classes/jboss/401");
                props.put("sslenabled",agentInfo.get("sslenabled"));
        }
        else if(clientType.equals("JBOSS_HTTP402"))
        {
                props.put("jarLocation","./classes/jboss/402");
                props.put("sslenabled",agentInfo.get("sslenabled"));
        }
		else if(clientType.equals("5.1") || clientType.equals("5.0") || clientType.equals("6"))		{
			// Versions "5.1", "5.0" and "6" use the SOAP connector; here a username alone is
			// enough to copy both credential keys.
			props.put("ConnectorType", "SOAP");
			if(agentInfo.get("USERNAME")!= null)
			{
				props.put("userName", agentInfo.get("USERNAME"));
				props.put("password", agentInfo.get("PASSWORD"));
			}
		}

		Client client = AMJMXConnectorFactory.getClient(clientType, props);
		return client;

	}

	/**
	   *Get the Domain Values of the Resource
	   * @param agentInfo agent information
	   * @return the collection of domains
	   */
	public static Collection getDomains(Map agentInfo) throws Exception
	{

		// A HashSet keeps each domain once, however many MBeans share it.
		Collection domains = new HashSet();

		Client client = getClient(agentInfo);

		Set mbeans;
		try
		{
			// A null name and a null query return every registered MBean; the client is
			// disconnected before the loop, which only reads ObjectNames already held in the
			// result set.
			mbeans = client.queryMBeans(null, null);
		}
		finally
		{
		client.disconnect();
		}
		Iterator it = mbeans.iterator();
		ObjectName oname = null;
		ObjectInstance ois = null;
		String domain = "";
		while(it.hasNext())
		{
			ois = (ObjectInstance)it.next();
			domain = ois.getObjectName().getDomain();
			// The "weblogic" domain is left out of the result.
			if(!"weblogic".equals(domain))
			{
				domains.add(domain);
			}
		}
		return domains;
	}
	/**
	 * Return the MBeanAttributeInfo of the mBeanName in the given agentInfo.
	 */
	public static Map showMBeansOfDomain(Map agentInfo, ObjectName obName) throws Exception
	{

		// Maps each matched ObjectName to a list of attribute maps with keys NAME, TYPE,
		// MBEAN_CLASSNAME and, for model MBean tables, ModelMBeanAttributeInfo_ExtraInfo.
		Map map = new HashMap();
		// Collects column details of plain TabularData attributes under keys
		// "<objectName>_<attribute>_columnnames" and "<objectName>_<attribute>_columntypes".
		Map colDetailsMap = new HashMap();
		Client client = getClient(agentInfo);
		try
		{
		Set mbeans = client.queryMBeans(obName, null);
		Iterator it = mbeans.iterator();
		ObjectName oname = null;
		ObjectInstance ois = null;
		// to put a limit of the max mbeans in the domain
		int maxmbeansCount = 250;
		int mbeansCount = 0;
		// The cap defaults to 250 and is replaced by the am.cam.mbeanslistsize system property
		// when that parses; any exception in this block, such as a missing or non-numeric
		// property, leaves 250.
		try
		{
			Hashtable healthHash = (Hashtable)Constants.getGlobalObject("am.cam.mbeanslistsize");
			maxmbeansCount = Integer.parseInt(System.getProperty("am.cam.mbeanslistsize"));
		}
		catch(Exception e)
		{
		}
		while(it.hasNext())
		{
			List mbeanInfoMap = new ArrayList();
			ois = (ObjectInstance)it.next();
			oname = ois.getObjectName();
			MBeanInfo mbI = client.getMBeanInfo(oname);
			// MBeans whose info comes back null are skipped and do not count toward the cap.
			if(mbI == null || ois == null)
			{
				AMLog.debug("CAM : Ignoring the MBean with object name " + oname + " as no MBean Info is being returned by WebLogic Server.");
				continue;
			}
			MBeanAttributeInfo[] mbainfo = mbI.getAttributes();
			Map tmpMapForMBeanInfo = null;
			for(int i = 0; i < mbainfo.length; i++)
			{
				tmpMapForMBeanInfo = new HashMap();
				MBeanAttributeInfo mInfo = mbainfo[i];
				tmpMapForMBeanInfo.put("NAME", mInfo.getName());
				tmpMapForMBeanInfo.put("TYPE", mInfo.getType());
				// added to identify the modelmbean
				tmpMapForMBeanInfo.put("MBEAN_CLASSNAME", mInfo.getClass().getName());
				if(mInfo.getType().equals("javax.jmx.openmbean.TabularData"))
				{
					if(!(mInfo instanceof ModelMBeanAttributeInfo))
					{
						String tableName = mInfo.getName();
						// Each of these two calls reads the table attribute from the agent
						// separately.
						colDetailsMap.put(oname+"_"+tableName + "_columnnames", getTabularDataColumnNamesAndTypes(client,oname,tableName).get("columnnames"));
						colDetailsMap.put(oname+"_"+tableName + "_columntypes", getTabularDataColumnNamesAndTypes(client,oname,tableName).get("columntypes"));
					}
					// get the columns from the descriptor
					else
					{
						// Model MBeans describe their columns in the attribute descriptor, so no
						// attribute read is needed.
						List list = getModelMBeanColumnNamesAndTypes(mInfo);
						tmpMapForMBeanInfo.put("ModelMBeanAttributeInfo_ExtraInfo",list);
					}
				}
				mbeanInfoMap.add(tmpMapForMBeanInfo);
			}
			map.put(oname, mbeanInfoMap);
			mbeansCount++;
			// The check follows the put, so with a cap of 250 exactly 250 MBeans are stored before
			// the loop stops.
			if(mbeansCount >= maxmbeansCount)
			{
				AMLog.debug("CAM : Reached the limit for max mbeans. Ignoring the rest of the MBeans in this domain. Could go out of memory. am.cam.mbeanslistsize "+maxmbeansCount);
				break;
			}
		}
		}
		finally
		{
			client.disconnect();
		}
		// Results are returned under "mbeaninfo" and "tablecolsinfo".
		Map mapToReturn = new HashMap();
		mapToReturn.put("mbeaninfo",map);
		mapToReturn.put("tablecolsinfo",colDetailsMap);
		return mapToReturn;
	}
	/**
	   *Checks whether the type is a numeric type or not
	   * @param type type of the mbean
	   * @return true if it is numeric; false if not numeric
	   */
	public static boolean isNumeric(String type)
	{
		if(type != null && !type.equals("javax.jmx.openmbean.TabularData"))
		{
			// Only these six type names count as numeric; for example "java.lang.Float" or "short"
			// return false, as does null.
			if(type.equals("java.lang.Long") || type.equals("java.lang.Integer") || type.equals("java.lang.Double") || type.equals("double") || type.equals("long") || type.equals("int"))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls showMBeansOfDomain with a map holding only the three keys getClient requires, then
	 * invokeMBeansOperations, which looks up its own connection info by resource id; any exception
	 * is printed.
	 */
	public static void main(String args[])
	{
		Object tableData = null;
		try
		{
			Map info = new HashMap();
			String host = "jmxhost.example";
			String port = "38080";
			String protoVer = "JBOSS_HTTP";
			String mBeanName = "jboss:name=SystemProperties,type=Service";
			info.put("TARGETNAME", host);
			info.put("PORTNO", port);
			info.put("PROTOCOLVERSION", protoVer);

			showMBeansOfDomain(info, new ObjectName(mBeanName));

			new CAMJMXUtil().invokeMBeansOperations(12, mBeanName, "showAll", new Object[]{null}, new String[]{null});

		}
		catch(Exception exx)
		{
			exx.printStackTrace();
		}
	}

	/**
	 * Reads the table attribute and returns parallel Vectors under "columnnames" and
	 * "columntypes", where index i of each describes the same column. A type is "3" for names
	 * isNumeric accepts and "2" otherwise. A null attribute value yields two empty Vectors; a
	 * failed read is printed and rethrown.
	 */
	private static Map getTabularDataColumnNamesAndTypes(Client client, ObjectName mBeanName, String tableName)throws Exception
	{
		Vector colNames = new Vector();
		Vector colTypes = new Vector();
		Object tableData = null;

		try
		{
			tableData = client.getAttribute(mBeanName, tableName);
		}
		catch(Exception exx)
		{
			exx.printStackTrace();
			throw exx;
		}



		if(tableData != null){
		TabularData tabularData = (TabularData) tableData;
		OpenMBeanParameterInfo[] indexArr = tabularData.getTabularParameterInfo().getParameterInfo();
		for (int i = 0; i < indexArr.length; i++) {
			OpenMBeanParameterInfo oneColInfo = indexArr[i];
			String colName = oneColInfo.getName();
			if (isNumeric(oneColInfo.getType()))
			{
				colTypes.add("3");
				colNames.add(colName);
			}
			else
			{
				colTypes.add("2");
				colNames.add(colName);
			}
		}
	}
	Map toReturn = new HashMap();

		toReturn.put("columnnames",colNames);
		toReturn.put("columntypes",colTypes);
		return toReturn;
	}
	/**
	 * Scans the descriptor's field names for those starting with "columnattribute", the lowercased
	 * constant. Each such field holds a nested Descriptor whose "name" and "type" become one
	 * "name|type" entry. The argument must be a ModelMBeanAttributeInfo, or the cast throws
	 * ClassCastException.
	 */
	public static List getModelMBeanColumnNamesAndTypes(MBeanAttributeInfo mbeanAttributeInfo)
	{

		ArrayList columns = new ArrayList();

                String ATTRIBUTE_COLUMN="columnAttribute";
		ModelMBeanAttributeInfo modelinfo=(ModelMBeanAttributeInfo)mbeanAttributeInfo;
                Descriptor desc=modelinfo.getDescriptor();
                String[] columndesc=desc.getFieldNames();
                for(int k=0;k<columndesc.length;k++)
                {
                 if(columndesc[k].startsWith(ATTRIBUTE_COLUMN.toLowerCase()))
                 {
                  Descriptor columndescriptor=(Descriptor)desc.getFieldValue(columndesc[k]);
                  String columnname=(String)columndescriptor.getFieldValue("name");
                  columns.add(columnname+NAME_TYPESEPARATOR+columndescriptor.getFieldValue("type"));
                 }

                }
		return columns;
	}

	/**
	 * Lists the operations of the MBeans matching obName that can be invoked with simple
	 * arguments, under the single key "mbeanoperationsinfo". Each operation map holds
	 * operationdisplayname, operationname, numberofparams as text and, when there are parameters,
	 * paramtypelist. A fresh list is made for each MBean and put under the same key, so with
	 * several matches the key ends up holding the list of the last MBean that had a supported
	 * operation.
	 */
	public static  Map showMBeansOperations(Map agentInfo, ObjectName obName) throws Exception
	{
		Map map = new HashMap();
		Client client = getClient(agentInfo);
		try
		{
		Set mbeans = client.queryMBeans(obName, null);
		Iterator it = mbeans.iterator();
		ObjectName oname = null;
		ObjectInstance ois = null;
		// to put a limit of the max mbeans in the domain
		int maxmbeansCount = 250;
		int mbeansCount = 0;
		// Same cap as in showMBeansOfDomain: 250 unless the system property parses.
		try
		{
			Hashtable healthHash = (Hashtable)Constants.getGlobalObject("am.cam.mbeanslistsize");
			maxmbeansCount = Integer.parseInt(System.getProperty("am.cam.mbeanslistsize"));
		}
		catch(Exception e)
		{
		}
		while(it.hasNext())
		{
			List mbeanInfoList = new ArrayList();
			ois = (ObjectInstance)it.next();
			oname = ois.getObjectName();
			MBeanInfo mbI = client.getMBeanInfo(oname);
                        if(mbI!=null && ois!=null)
                            {
			MBeanOperationInfo  mBeanOpInfoArr[] = mbI.getOperations();
			int numberOfOperations = mBeanOpInfoArr.length;
			boolean hasOperations = numberOfOperations > 0;
			if(hasOperations){
				for(int i=0; i<numberOfOperations;i++){
					boolean isSupported = false;
					Map operationDetailsMap = new HashMap();
					MBeanOperationInfo mBeanOpInfo = mBeanOpInfoArr[i];
					String opernName = mBeanOpInfo.getName();
					String returnType = mBeanOpInfo.getReturnType();
					MBeanParameterInfo mBeanOperParameterInfoArr[] = mBeanOpInfo.getSignature();

					int numberOfParameters = mBeanOperParameterInfoArr.length;
					// An operation without parameters is supported outright; the loop below does
					// not run for it.
					if(numberOfParameters==0){
						isSupported = true;
					}
					String argsDisplay="";
					String operParamType;

					ArrayList typeList = new ArrayList(numberOfParameters);

					for(int j=0; j<numberOfParameters; j++){
						MBeanParameterInfo mBeanOperParameterInfo = mBeanOperParameterInfoArr[j];
						operParamType = mBeanOperParameterInfo.getType();
						// Only String, boolean, int, long, double and float, boxed or primitive,
						// are accepted; the first other type stops the scan and drops the
						// operation.
						isSupported = operParamType.equals("java.lang.String") || operParamType.equals("java.lang.Boolean") || operParamType.equals("boolean") || operParamType.equals("java.lang.Integer") || operParamType.equals("int") || operParamType.equals("java.lang.Long") || operParamType.equals("long") ||
												operParamType.equals("java.lang.Double") || operParamType.equals("double") || operParamType.equals("java.lang.Float") || operParamType.equals("float");
						if(!isSupported){
							break;
						}
						typeList.add(operParamType);
						argsDisplay += operParamType+" "+mBeanOperParameterInfo.getName()+",";
					}
					if(isSupported){
						if(numberOfParameters>0){
							// Removes the trailing comma, so a void operation op with parameters
							// int count and java.lang.String name is shown as "void op (int
							// count,java.lang.String name)".
							argsDisplay = argsDisplay.substring(0, argsDisplay.length()-1);
							operationDetailsMap.put("paramtypelist", typeList);
                                                        }

						operationDetailsMap.put("operationdisplayname", returnType+" "+opernName+" ("+argsDisplay+")");
						operationDetailsMap.put("numberofparams", ""+numberOfParameters);
						operationDetailsMap.put("operationname", opernName);
						mbeanInfoList.add(operationDetailsMap);



						map.put("mbeanoperationsinfo", mbeanInfoList);

					}
				}

			}

		}
			// Unlike in showMBeansOfDomain, every MBean counts toward the cap here, including
			// those with no info.
			mbeansCount++;
			if(mbeansCount >= maxmbeansCount)
			{
				AMLog.debug("FAULT ACTION : Reached the limit for max mbeans. Ignoring the rest of the MBeans in this domain. Could go out of memory. am.cam.mbeanslistsize " +
				maxmbeansCount);
				break;
			}
                        AMLog.debug("FAULT ACTIOn: Ignoring the MBean with object name " + oname + " as no MBean Info is being returned by WebLogic Server.");

		}
		}
		finally
		{
			client.disconnect();
		}
		return map;
	}


	/**
	 * invoke arbitrary MBean method.  Performs no safety checks!
	 *
	 *
	 * @param moResourceId ManagedObject resource id
	 * @param mBeanNameAsString object name of the MBean
	 * @param opName Operation/Method name to invoke
	 * @param args arguments to pass into method
	 * @param sig signature of the method
	 * @return the result of the invocation

	 * @throws Exception when could not connect to WLS or something else went wrong
	 */
	public Object invokeMBeansOperations(int moResourceId, String  mBeanNameAsString, String opName, Object args[], String sig[]) throws Exception{
		Object toReturn = null;
		Client client = null;
		try{
			// Connection details come from the monitor record for moResourceId, not from the
			// caller.
			client = getClient(CAMDBUtil.getAMMOInfo(moResourceId));
			ObjectName obName = new ObjectName(mBeanNameAsString);
			toReturn = client.invoke(obName, opName, args, sig);
			return toReturn;
		}
		catch(Throwable e){
			e.printStackTrace();
			throw new Exception("Error occured when invoking the operation "+opName +". Reason : "+e.getMessage());
		}
		finally{
			// client stays null if getClient failed, so then there is nothing to disconnect.
			if(client != null)
			{
				client.disconnect();
			}
		}
	}

}

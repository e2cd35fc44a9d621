package com.adventnet.appmanager.cam.jmx12;

import com.adventnet.appmanager.cam.CAMDBUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.CAMJMXUtilInterface;
import com.adventnet.appmanager.jmx.JMXUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.management.Descriptor;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularType;
import javax.management.remote.JMXConnector;

/**
 * This class provides the necessary functionality to deal with the JMX1.2 compliant agents and the MBeans deployed in them.
 * <p>
 * This contains the various methods to do the following operations on the JMXAgents :
 * <br>1. Get connector for a agent with the help of agent information.
 * <br>2. Get all the MBeans from the JMX Agent that matches a specified object name pattern.
 * <br>3. Invoke operations in MBeans.
 * <br>4. De-Register and Register Notification listeners on the fly
 * <br>5. Delete all the JMX Notification profiles.
 */
public final class CAMJMX12Util implements CAMJMXUtilInterface {

    /**
     * Both registries are keyed by the notification profile ID as a string, for example "15". A
     * connector stored here stays open for as long as its listener must keep receiving
     * notifications. These maps are static and shared by every caller.
     */
    private static HashMap idVsListener = new HashMap();
    private static HashMap idVsConnector = new HashMap();
    private static AMConnectionPool cp = AMConnectionPool.getInstance();
    private static final String NAME_TYPESEPARATOR="|";

    /**
     * It gives the Connector Object to the specified agent using the agentInfo Hashmap.
     * <br>
     * @param agentInfo Map containing the Agent Information such as the server name, port no and jndi etc.
     * @return Gets connector object to the Agent
     * @exception if the connection cannot be established due to reasons like invalid host or invalid port etc.
     **/
    public static JMXConnector getConnector(Map agentInfo) throws Exception {
        // This is the non-GlassFish form of the two-argument overload.
        return getConnector(agentInfo, false);
    } 
    
    
    public static JMXConnector getConnector(Map agentInfo,boolean isglassfish) throws Exception {
       
        return JMXUtil.getConnector(agentInfo, isglassfish);
    } 

    /**
     * It returns the set of domains found in the Agent should be Strings as per the JMX1.2 specification.
     * 
     * <br>
     * @param agentInfo Map containing the Agent Information such as the server name, port no and jndi etc.
     * @return Collection containing domain Name Strings.
     * @exception if the connection cannot be established due to reasons like invalid host or invalid port etc.
     **/
    public static Collection getDomains(Map agentInfo) throws Exception {
        List retC=new ArrayList();
        String[] domains = null;
        JMXConnector connector=getConnector(agentInfo);
        // A null connector is reported as an exception, so callers never get an empty list for an
        // unreachable agent.
        if (connector == null) {
		    AMLog.debug("CAM : Could not get domains for agent as unable to connect."+agentInfo);
		    throw new Exception("CAM : Could not get domains for agent as unable to connect.");
		}
        try{
            MBeanServerConnection connection=connector.getMBeanServerConnection();
            domains = connection.getDomains();
            
            int size=domains.length;

            for(int i=0;i<size;i++){
                retC.add(domains[i]);
            }

        }finally{
            connector.close();
            connector=null;
        }
        return retC;

    }
    /**
     * It returns a map contaning strings for each mbeans with MBeanInfo details.This will not return Table Attribute and composite attribute information..
     * only the name and type of the attributes.An additional key/pair is maintained in the map for each table that contains the type of that column,which will be used by the caller.
     * 
     * <br>
     * The Map will be as follows <br>
     * 
     * key : Object Name of the MBean in the agent and the value will be list of map having the following contents:
     * NAME : Name of the attribute
     * TYPE : Type of the attribute
     * 
     * <br>
     * @param obNameStr String object name to get domains.
     * @param agentInfo Map containing the Agent Information such as the server name, port no and jndi etc.
     * @return Map containing mbean info for all mbeans.
     * @exception if the connection cannot be established due to reasons like invalid host or invalid port etc.
     **/
    public static Map showMBeansOfDomain(Map agentInfo, String obNameStr) throws Exception {
        Map mapToReturn=new HashMap();

        JMXConnector connector = null;
        try {
            
            ObjectName obName=new ObjectName(obNameStr);
            Map map=new HashMap();
            Map colDetailsMap=new HashMap();
            connector=getConnector(agentInfo);
            MBeanServerConnection mbsc = connector.getMBeanServerConnection();
            Set mbeans = mbsc.queryMBeans(obName, null);
            Iterator it = mbeans.iterator();
            ObjectName oname = null;
            ObjectInstance ois = null;
            while(it.hasNext()) {
                List mbeanInfoMap=new ArrayList();
                ois = (ObjectInstance) it.next();
                oname = ois.getObjectName();
                MBeanInfo mbI=mbsc.getMBeanInfo(oname);
                // MBeans without MBeanInfo are skipped, and the rest are still collected.
                if (mbI == null || ois == null) {
                	 System.out.println("Ignoring the MBean with object name "+oname +" as no MBean Info is being returned by Agent.");
                	 continue;
                }
               
                MBeanAttributeInfo[] mbainfo=mbI.getAttributes();
                Map tmpMapForMBeanInfo=null;
                for(int i=0;i<mbainfo.length;i++){
                    tmpMapForMBeanInfo=new HashMap();
                    MBeanAttributeInfo mInfo=mbainfo[i];
                    tmpMapForMBeanInfo.put("NAME",mInfo.getName());
                    tmpMapForMBeanInfo.put("TYPE",mInfo.getType());
                    tmpMapForMBeanInfo.put("MBEAN_CLASSNAME",mInfo.getClass().getName());
                    // Tabular attributes of plain MBeans get their columns from the live attribute
                    // value. ModelMBean tabular attributes are handled by the third branch, which
                    // reads columns from the descriptor instead.
                    if(mInfo.getType().equals("javax.management.openmbean.TabularData")&& !(mInfo instanceof ModelMBeanAttributeInfo)){
                            String tableName=mInfo.getName();
                            // Key example: for ObjectName "d:type=T" and attribute "Rows", the
                            // keys are "d:type=T_Rows_columnnames" and
                            // "d:type=T_Rows_columntypes". Each call reads the attribute from the
                            // agent.
                            colDetailsMap.put(oname+"_"+tableName+"_columnnames",getTabularDataColumnNamesAndTypes(mbsc,oname,tableName).get("columnnames"));
                            colDetailsMap.put(oname+"_"+tableName+"_columntypes",getTabularDataColumnNamesAndTypes(mbsc,oname,tableName).get("columntypes"));
                    }
                    else if(mInfo.getType().equals("javax.management.openmbean.CompositeData")){
                            String tableName=mInfo.getName();
                            colDetailsMap.put(oname+"_"+tableName+"_columnnames",getCompositeDataColumnNamesAndTypes(mbsc,oname,tableName).get("columnnames"));
                            colDetailsMap.put(oname+"_"+tableName+"_columntypes",getCompositeDataColumnNamesAndTypes(mbsc,oname,tableName).get("columntypes"));
                    }
                     else if(mInfo.getType().equals("javax.management.openmbean.TabularData") && (mInfo instanceof ModelMBeanAttributeInfo)){
                        //These are the Modelmbean attribute information
                        List list = getModelMBeanColumnNamesAndTypes(mInfo);
                        // Each entry has the form name|type, for example "Count|java.lang.Long".
                        tmpMapForMBeanInfo.put("ModelMBeanAttributeInfo_ExtraInfo",list);
                        
                     }
                    mbeanInfoMap.add(tmpMapForMBeanInfo);
                }
                map.put(oname,mbeanInfoMap);
            }
            mapToReturn.put("mbeaninfo",map);
            mapToReturn.put("tablecolsinfo",colDetailsMap);
        } catch(Throwable e) {
            e.printStackTrace();
            System.out.println("Exceptio "+e);
            if (e instanceof Exception) {
                throw (Exception) e;
            }
            throw new Exception(e);



        }finally{
            if (connector != null) {
                connector.close();
                connector = null;
            }
        }
        return mapToReturn;

    }


    private static Map getTabularDataColumnNamesAndTypes(MBeanServerConnection mbsc,ObjectName mBeanName,String tableName) throws Exception{
        System.out.println(" mBean Name .."+mBeanName +" Table Name "+tableName);
        Vector colNames=new Vector();
        Vector colTypes=new Vector();
        Object tableData=null;
        try{
            tableData=mbsc.getAttribute(mBeanName,tableName);
        }catch(Exception exx){
            System.out.println(" Could not get tabular data as attribute name was wrong");
            exx.printStackTrace();
            throw exx;
        }
        // A null attribute value gives empty name and type vectors rather than an error.
        if(tableData!=null){
            TabularData tabularData=(TabularData) tableData;
            TabularType ttype=tabularData.getTabularType();
            CompositeType ct= ttype.getRowType();
            Iterator itr=ct.keySet().iterator();
            String key=null;
            // Names and types are added together, so index i of columnnames matches index i of
            // columntypes. The order follows the row type's key set.
            while( itr.hasNext()){
                key=(String) itr.next();
                OpenType ot=ct.getType(key);
                String colName=key;
                if(isNumeric(ot.getClassName())){
                    // The column type codes are "3" for numeric and "2" for everything else.
                    colTypes.add("3"); //NUMERIC
                    colNames.add(colName);

                }else{
                    colTypes.add("2"); //STRING
                    colNames.add(colName);

                }
            }
        }
        Map toReturn=new HashMap();
        toReturn.put("columnnames",colNames);
        toReturn.put("columntypes",colTypes);
        return toReturn;

    }

    /**
     * Any failure reading the attribute is rethrown, and this ends the caller's whole scan.
     */
    private static Map getCompositeDataColumnNamesAndTypes(MBeanServerConnection mbsc,ObjectName mBeanName,String tableName) throws Exception{
        Vector colNames=new Vector();
        Vector colTypes=new Vector();
        Object compData=null;
        try{
            compData=mbsc.getAttribute(mBeanName,tableName);
        }catch(Exception exx){
            System.out.println(" Could not get composite data as attribute name was wrong");
            exx.printStackTrace();
            throw exx;
        }
        if(compData!=null){
            CompositeData c=(CompositeData) compData;
            CompositeType type=c.getCompositeType();
            Set s=type.keySet();
            Iterator iter=s.iterator();
            // Same rule as the tabular case: the two vectors run in parallel, with "3" for numeric
            // and "2" otherwise.
            while(iter.hasNext()){
                String name=(String)iter.next();
                String atype=type.getType(name).getClassName();
                if(isNumeric(atype)){
                    colTypes.add("3"); //NUMERIC
                    colNames.add(name);

                }else{
                    colTypes.add("2"); //STRING
                    colNames.add(name);

                }
            }
        }
        Map toReturn=new HashMap();
        toReturn.put("columnnames",colNames);
        toReturn.put("columntypes",colTypes);
        return toReturn;

    }

    /**
     * Only Long, Integer and Double, in boxed or primitive form, count as numeric. Float, Short
     * and all other types return false, and so does null.
     */
    public static boolean isNumeric(String type){
      if(type!=null && !type.equals("javax.jmx.openmbean.TabularData")){
            if(type.equals("java.lang.Long") || type.equals("java.lang.Integer") || type.equals("long") || type.equals("int") || type.equals("java.lang.Double") || type.equals("double"))
                return true;
            else
                return false;
        }else
            return false;

    }
public static List getModelMBeanColumnNamesAndTypes(MBeanAttributeInfo mbeanAttributeInfo)
{
    ArrayList columns = new ArrayList();
    String ATTRIBUTE_COLUMN ="columnAttribute";
    // This cast throws ClassCastException for an attribute that is not a ModelMBeanAttributeInfo.
    // The only caller shown passes it only for that case.
    ModelMBeanAttributeInfo modelinfo =(ModelMBeanAttributeInfo)mbeanAttributeInfo;
    
    Descriptor desc = modelinfo.getDescriptor();
    
    String[] columndesc = desc.getFieldNames();
  
    for(int k=0;k<columndesc.length;k++)
      {
       // Only field names that begin with the lowercase "columnattribute" are read, for example
       // "columnattribute1". Each of those field values must be a Descriptor with "name" and
       // "type" fields.
       if (columndesc[k].startsWith(ATTRIBUTE_COLUMN.toLowerCase()))
        {
               Descriptor columndescriptor = (Descriptor)desc.getFieldValue(columndesc[k]);
               String columnname = (String)columndescriptor.getFieldValue("name");
               columns.add(columnname+NAME_TYPESEPARATOR+columndescriptor.getFieldValue("type"));
       }
    }
    
    return columns;
}





    /**
     * This is a manual check against a sample agent. It lists operations and then invokes one
     * operation on a database-configured resource.
     */
    public static void main(String[] arg) throws Exception{
        Map agentInfo=new HashMap();
        agentInfo.put("TYPE","JMX1.2-MX4J-RMI");
        agentInfo.put("TARGETNAME","jmx-agent.example");
        agentInfo.put("PORTNO","1099");
        agentInfo.put("JNDIPATH","/jmxconnector");
        showMBeansOperations(agentInfo,"*:*");
        System.out.println("Result after invoking operations is.. "+new CAMJMX12Util().invokeMBeansOperations(15,"SmartStdDomain:type=SimpleDM,name=dsc,PositionID=9","changeValues",new Object[]{"TestValue",new Integer(5)},new String[]{"java.lang.String","java.lang.Integer"}));

    }

    /**
     * It returns a map contaning strings for each mbeans operation details for the given object name.
     * * <br>
     * The Map will be as follows <br>
     * <br>
     * key : mbeanoperationsinfo and the value will be list of map having the following contents:
     * <b><Map>operationdisplayname : </b> it will be the operation name with the types of each operation as signature.Example: void changeValues(java.lang.Float a,java.lang.String b)
     * <b><Map>operationname : </b> it will be the real operation name , like changeValues in this example.
     * <b><Map>numberofparams : </b> it will be the number of parameters this operation takes.
     * <b><Map>paramtypelist : </b>is a list that contains the type of each parameter.
     * 
     * <br>
     *  
     * @param obNameStr String object name to get domains.
     * @param agentInfo Map containing the Agent Information such as the server name, port no and jndi etc.
     * @return Map containing mbean info for all mbeans.
     */
    public static Map showMBeansOperations(Map agentInfo,String obNameStr)throws Exception{
         Map map=new HashMap();
         JMXConnector connector = null;
        try{
             ObjectName obName=new ObjectName(obNameStr);
             connector=getConnector(agentInfo);
             MBeanServerConnection mbsc = connector.getMBeanServerConnection();
             Set mbeans = mbsc.queryMBeans(obName, null);
             Iterator it = mbeans.iterator();
             ObjectName oname = null;
             ObjectInstance ois = null;
             while(it.hasNext()) {
                 List mbeanInfoList=new ArrayList();
                 ois = (ObjectInstance) it.next();
                 oname = ois.getObjectName();
                 MBeanInfo mbI=mbsc.getMBeanInfo(oname);
                 if (mbI == null || ois == null) {
                    System.out.println("Ignoring the MBean with object name "+oname +" as no MBean Info is being returned by Agent.");
                       continue;
                 }
               
                 MBeanOperationInfo[] mBeanOpInfoArr = mbI.getOperations();
               
                 int numberOfOperations = mBeanOpInfoArr.length;
                 // An MBean with no operations adds nothing. If no MBean has a supported
                 // operation, the returned map is empty.
                 boolean hasOperations = (numberOfOperations > 0);
                 if(hasOperations){
                     for(int i=0;i<numberOfOperations;i++){
                            boolean isSupported = false;
                            Map operationDetailsMap = new HashMap();
                            MBeanOperationInfo mBeanOpInfo = mBeanOpInfoArr[i];
                            String opernName = mBeanOpInfo.getName();
                            String returnType = mBeanOpInfo.getReturnType();
                            MBeanParameterInfo[] mBeanOperParameterInfoArr = mBeanOpInfo.getSignature();
                            int numberOfParameters = mBeanOperParameterInfoArr.length;
                            // An operation with no parameters is always listed.
                            if(numberOfParameters == 0 ) {
                            	isSupported = true;
                            }
                            String argsDisplay = "";
                            ArrayList  typeList = new ArrayList(numberOfParameters);
                            for(int j=0;j<numberOfParameters;j++){
                                    MBeanParameterInfo mBeanOperParameterInfo = mBeanOperParameterInfoArr[j];
                                    String operParamType = mBeanOperParameterInfo.getType();
                                     // Every parameter must be a String, Boolean, Integer, Long,
                                     // Double or Float, in boxed or primitive form. The first
                                     // unsupported parameter drops the whole operation.
                                     isSupported = (operParamType.equals("java.lang.String") ||
                                                   operParamType.equals("java.lang.Boolean") || operParamType.equals("boolean") ||
                                                   operParamType.equals("java.lang.Integer") || operParamType.equals("int") ||
                                                   operParamType.equals("java.lang.Long") || operParamType.equals("long") ||
                                                   operParamType.equals("java.lang.Double") || operParamType.equals("double") ||
                                                   operParamType.equals("java.lang.Float") || operParamType.equals("float")
                                   );
                                   //Even if one of the parameter is not supported then we ignore that operation from reporting it.
                                   if(!isSupported){
                                        break;
                                   }
                                     typeList.add(operParamType);
                                        argsDisplay += operParamType+" "+mBeanOperParameterInfo.getName()+",";
                                    }//for parameters
                                    if(isSupported){
                                        if(numberOfParameters > 0){
                                            // This trims the trailing comma. For example,
                                            // "java.lang.String a,int b," becomes
                                            // "java.lang.String a,int b", which gives the display
                                            // name "void changeValues (java.lang.String a,int b)".
                                            argsDisplay = argsDisplay.substring(0,(argsDisplay.length()-1));
                                            // paramtypelist is present only when the operation has
                                            // parameters.
                                            operationDetailsMap.put("paramtypelist",typeList);
                                         }
                                        operationDetailsMap.put("operationdisplayname",returnType+" "+opernName+" ("+argsDisplay+")");
                                        // The parameter count is stored as a string, for example
                                        // "2".
                                        operationDetailsMap.put("numberofparams",numberOfParameters+"");
                                        operationDetailsMap.put("operationname",opernName);
                                        mbeanInfoList.add(operationDetailsMap);
                                        map.put("mbeanoperationsinfo",mbeanInfoList);
                                    }
                                 }//for MBeanOperations
                              }//if has Operations
            }//o.N loop
                return map;
        }catch(Throwable e){
            e.printStackTrace();
            System.out.println("Exception "+e);
        }finally{
            if (connector != null) {
                connector.close();
                connector = null;
            }
         }
        return map;

    }

    /**
     * This method is used to invoke any operations in MBeans.
     *
     * @param resourceID Resource id of the JMX Agent in which the MBean is present
     * @param obNameStr Object Name in which the operation is a part
     * @param opernName Operation name that has to be invoked in the mbean
     * @param paramList parameters needed for the operation as a object array
     * @param signature  parameters in string containing type as a string array.
     * @return the output of the operation is returned back as object that should be casted back as appropriate
     * @exception If the method is unable to invoke the operation with the given parameters.
     */
    public Object invokeMBeansOperations(int resourceID,String obNameStr,String opernName,Object[] paramList,String[] signature)throws Exception{
        Object retVal=null;
        JMXConnector connector = null;
        Runtime.getRuntime().totalMemory();
        try{
            ObjectName obName=new ObjectName(obNameStr);
            // Agent details come from the database by resource ID. A new connection is opened for
            // each call and closed in the finally block.
            Map agentInfo = CAMDBUtil.getAMMOInfo(resourceID);
            connector=getConnector(agentInfo);

            MBeanServerConnection mbsc = connector.getMBeanServerConnection();

            retVal=mbsc.invoke(obName,opernName,paramList,signature);
        }catch(Throwable e){
            e.printStackTrace();
           // Every failure, including a bad ObjectName or a connection failure, is rethrown as a
           // plain Exception that carries only the message.
           throw new Exception("Error occured when invoking the operation "+opernName+". Reason : "+e.getMessage());
        }finally{
            if (connector != null) {
                connector.close();
                connector = null;
            }
         }
         return retVal;
    }

    /**
     * This method is used to show the list of mbeans that matches the object name pattern and supports Notification listeners.
     *
     * @param agentInfo Map information about the JMX Agent.
     * @param obNameStr String denoting the object name pattern.
     * @return List contains the object names of the mbeans in which both of the validations are satisfied.
     * @exception Exception If the connection to the agent fails or unable to communicate with the agent.
     */
    public static List showMBeansWithListenerCompatibility(Map agentInfo,String obNameStr) throws Exception {
        List toReturn=new ArrayList();
        JMXConnector connector = null;
        try{
            ObjectName obName=new ObjectName(obNameStr);

            connector=getConnector(agentInfo);
            MBeanServerConnection mbsc = connector.getMBeanServerConnection();

            Set mbeans = mbsc.queryMBeans(obName, null);
            Iterator it = mbeans.iterator();
            ObjectName oname = null;
            ObjectInstance ois = null;
            while(it.hasNext()) {
                List mbeanInfoMap=new ArrayList();
                ois = (ObjectInstance) it.next();
                oname = ois.getObjectName();
                MBeanInfo mbI=mbsc.getMBeanInfo(oname);
                if (mbI == null || ois == null) {
                    System.out.println("Ignoring the MBean with object name "+oname +" as no MBean Info is being returned by Agent.");
                    continue;
                }
                // MBeans that implement NotificationEmitter pass this check too, because that
                // interface extends NotificationBroadcaster. The list holds ObjectName objects,
                // not strings.
                boolean isNotiBrd = mbsc.isInstanceOf(oname,"javax.management.NotificationBroadcaster");
                if(isNotiBrd){
                    toReturn.add(oname);
                }else{
                    System.out.println("Ignoring the MBean with object name "+oname +" as no MBean Info is being returned by Agent.");
                }
            }

        }catch(Throwable e){
            e.printStackTrace();
            System.out.println("Exceptio "+e);
        }finally{
            if(connector!=null){
                connector.close();
                connector=null;
            }
        }
        return toReturn;
    }

    private static void closeQuietly(JMXConnector connector){
        if(connector!=null){
            try{
                connector.close();
            }catch(Exception ignored){
            }
        }
    }

    //Registers a listener for the given notification profile if its status is 1.
    public static void registerNewListenersForNotificationProfile(int notificationID)throws Exception{

        // Only a profile with status 1 gets a listener. Any failure is thrown to the caller.
        String query=("select MBEANRESOURCEID,OBJECTNAME,STATUS from AM_JMXNOTIFICATION_PROFILES where ID="+notificationID);
        ResultSet rs=AMConnectionPool.executeQueryStmt(query);
        try{
        while(rs.next()){
                int status=rs.getInt(3);
                if( status== 1){

                    int resourceID=rs.getInt(1);
                    Map agentInfo=CAMDBUtil.getAMMOInfo(resourceID);
                    JMXConnector connector =getConnector(agentInfo);
                    try{
                    MBeanServerConnection mbsc = connector.getMBeanServerConnection();
                    JMXNotificationListener listener=new JMXNotificationListener();
                    // The profile ID string is passed as the handback, so the listener can tell
                    // which profile a notification belongs to. A connector whose listener was added
                    // is not closed here: it is stored below, and closing it would end the
                    // connection the listener was added on.
                    mbsc.addNotificationListener(new ObjectName(rs.getString(2)),listener,null,notificationID+"");
                    idVsListener.put(notificationID+"",listener);
                    idVsConnector.put(notificationID+"",connector);
                    }catch(Exception e){
                        closeQuietly(connector);
                        throw e;
                    }
                }
        }
        }finally{
        rs.close();
        }
    }
    //TODO : This method will be used to de-register and register a new connection available for a given resourceid.
    //So we should also take care the scenario where in the de-register with one connection fails and a new connection is available.
    public static void deRegisterAndRegisterListenersForNotificationProfile(int notificationID){
        // Every failure here is printed and swallowed, so callers cannot tell whether
        // re-registration happened.
        try{
                //And also if the status of that corresponding resource is not up.We will get a null pointer exception while cleaning it.
                String query=("select MBEANRESOURCEID,OBJECTNAME,STATUS from AM_JMXNOTIFICATION_PROFILES where ID="+notificationID);
                ResultSet rs=AMConnectionPool.executeQueryStmt(query);

                while(rs.next()){
                    int status=rs.getInt(3);
                    int resourceID=rs.getInt(1);
                    Map agentInfo=CAMDBUtil.getAMMOInfo(resourceID);
                    JMXConnector connector =getConnector(agentInfo);
                    try{
                    MBeanServerConnection mbsc = connector.getMBeanServerConnection();
                    String objectname=rs.getString(2);
                    try{
                        // The old listener is removed through a newly opened connection. A missing
                        // listener is only logged, so re-registration still goes ahead.
                        mbsc.removeNotificationListener(new ObjectName(objectname),(JMXNotificationListener)idVsListener.get(""+notificationID));
                    }catch(ListenerNotFoundException nothing){
                        AMLog.debug("JMXNOTIFICATION : Listener not found for notification with id "+notificationID+" "+nothing.getMessage());
                    }

                    // This closes the connector stored at the earlier registration. Any failure is
                    // ignored, including the case where no connector was stored for this ID.
                    try{
                        ((JMXConnector)idVsConnector.remove(""+notificationID)).close();
                    }catch(Exception cleanexp){

                    }
                    // Only status 1 registers again. The new connector then replaces the old one
                    // in the registry and is left open.
                    if( status== 1){
                        JMXNotificationListener listener=new JMXNotificationListener();
                        mbsc.addNotificationListener(new ObjectName(objectname),listener,null,notificationID+"");
                        idVsListener.put(notificationID+"",listener);
                        idVsConnector.put(notificationID+"",connector);
                    }else{
                        closeQuietly(connector);
                    }
                    }catch(Exception e){
                        closeQuietly(connector);
                        throw e;
                    }

                }
                rs.close();
            }catch(Exception n){
                n.printStackTrace();
            }
    }

        //This method will be de registering only the listener for the particular resource.
    //Here we would have put the connectioObject and the listener name in the store.
    public static void deRegisterListenersForNotificationProfile(int notificationID){
        try{
                String query=("select MBEANRESOURCEID,OBJECTNAME,STATUS from AM_JMXNOTIFICATION_PROFILES where ID="+notificationID);
                ResultSet rs=AMConnectionPool.executeQueryStmt(query);

                while(rs.next()){
                    int resourceID=rs.getInt(1);
                    Map agentInfo=CAMDBUtil.getAMMOInfo(resourceID);
                    JMXConnector connector=getConnector(agentInfo);
                    try{

                        MBeanServerConnection mbsc=connector.getMBeanServerConnection();
                        // This connection is temporary and is closed in the finally block. The
                        // stored connector for the same ID is closed separately just below.
                        try{
                            mbsc.removeNotificationListener(new ObjectName(rs.getString(2)),(JMXNotificationListener)idVsListener.get(""+notificationID));
                        }catch(ListenerNotFoundException nothing){
                            AMLog.debug("JMXNOTIFICATION : Listener not found for notification with id "+notificationID+" "+nothing.getMessage());
                        }

                        try{
                            ((JMXConnector)idVsConnector.remove(""+notificationID)).close();
                        }catch(Exception cleanexp){

                        }
                    } finally {
                        if (connector != null) {
                            connector.close();
                            connector = null;
                        }
                     }

                }
                rs.close();
            }catch(ListenerNotFoundException nothing){
                AMLog.debug("JMXNOTIFICATION : Listener may not have been created before deregistering notification with id "+notificationID+" "+nothing.getMessage());
            }catch(Exception n){
                n.printStackTrace();
            }
            // This runs whether or not the removal above succeeded, so a failed deregistration
            // still drops this profile's listener entry and a later registration starts clean.
            idVsListener.remove(""+notificationID);//Its very important to follow this if all other exceptions has blocked to remove the listener for this id from the HashMap.
    }
    //This method is used to register all the Notification listeners.Only the profiles with status 1 are registered.
    public static void registerAllNotificationListeners(){
        try{
                String query=("select MBEANRESOURCEID,OBJECTNAME,STATUS,ID from AM_JMXNOTIFICATION_PROFILES");
                ResultSet rs=AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                  // Each row has its own try, so one profile that fails to connect or register
                  // does not stop the others.
                  JMXConnector connector = null;
                  try{
                    int status=rs.getInt(3);
                    int notificationID=rs.getInt(4);
                    if( status== 1){

                        int resourceID=rs.getInt(1);
                        Map agentInfo=CAMDBUtil.getAMMOInfo(resourceID);
                        connector =getConnector(agentInfo);
                        MBeanServerConnection mbsc = connector.getMBeanServerConnection();
                        JMXNotificationListener listener=new JMXNotificationListener();
                        mbsc.addNotificationListener(new ObjectName(rs.getString(2)),listener,null,notificationID+"");
                        idVsListener.put(notificationID+"",listener);
                        idVsConnector.put(notificationID+"",connector);
                    }
                }catch(Exception nothing){
                    closeQuietly(connector);
                    nothing.printStackTrace();
                    System.out.println("JMX: Problem in starting the listener "+rs.getString(2)+" due to the error : "+nothing.getMessage());
                }
                }
                rs.close();
            }catch(Exception n){
                n.printStackTrace();
            }
    }
    /*This method will be used to de register all the JMX Notification Listeners
    */
    public static void deRegisterAllNotificationListeners(){
        // This stays at -1 until the first row is read.
        int notificationID=-1;
        try{
                String query=("select MBEANRESOURCEID,OBJECTNAME,STATUS,ID from AM_JMXNOTIFICATION_PROFILES");
                ResultSet rs=AMConnectionPool.executeQueryStmt(query);

                // An exception in any row reaches the outer catch and ends the loop, leaving the
                // later profiles registered. Only status 1 rows are handled.
                while(rs.next()){
                    int status=rs.getInt(3);
                    notificationID=rs.getInt(4);

                    if( status== 1){
                        int resourceID=rs.getInt(1);
                        Map agentInfo=CAMDBUtil.getAMMOInfo(resourceID);
                        JMXConnector connector=getConnector(agentInfo);
                        try{
                            MBeanServerConnection mbsc=connector.getMBeanServerConnection();
                            try{
                                mbsc.removeNotificationListener(new ObjectName(rs.getString(2)),(JMXNotificationListener)idVsListener.get(""+notificationID));
                            }catch(ListenerNotFoundException nothing){
                                AMLog.debug("JMXNOTIFICATION : Listener not found for notification with id "+notificationID+" "+nothing.getMessage());
                            }
                            // The registry entry is removed once the agent has accepted the
                            // removal or reported the listener as not found.
                            idVsListener.remove(""+notificationID);
                            try{
                                ((JMXConnector)idVsConnector.remove(""+notificationID)).close();
                            }catch(Exception cleanexp){

                            }
                        } finally {
                             if (connector != null) {
                                 connector.close();
                                 connector = null;
                             }
                         }
                    }
                }
                rs.close();
            }catch(Exception n){
                n.printStackTrace();
            }
    }


    //Deregisters the listeners of the given notification profiles and deletes the profiles and their related rows.
    public static int deleteJMXNotifications(ArrayList id)throws Exception{

        ResultSet rs = null;
        Statement todelete = null;
        
        AMConnectionPool cp = AMConnectionPool.getInstance();
        //We can have only one connection so better to do in a same batch
        todelete=AMConnectionPool.getConnection().createStatement();
        // The timeout is in seconds (600 seconds is 10 minutes), because one batch may hold seven
        // deletes per profile.
        todelete.setQueryTimeout(600);
              
        String notifid = "" ;
        String query=null;
        int resourceid=-1;
        int mbeanresid=-1;
        try{
        for(int i =0;i < id.size();i++){
            notifid = (String)id.get(i);
            // The listener is deregistered while the profile row still exists, because the
            // deregistration reads OBJECTNAME and MBEANRESOURCEID from that row. Each ID must be a
            // decimal string, or parseInt throws and the method exits before running any batch.
            deRegisterListenersForNotificationProfile(Integer.parseInt(notifid));
            query = ("select RESOURCEID,MBEANRESOURCEID from AM_JMXNOTIFICATION_PROFILES where ID="+notifid);
		    try{
		        rs=AMConnectionPool.executeQueryStmt(query);
		        while(rs.next()){
		            resourceid=rs.getInt(1);
		            mbeanresid=rs.getInt(2);
		            
		        }
		        rs.close();
		    }catch(Exception e){
		        e.printStackTrace();
		        rs = null;
		    }
		    
            query = ("delete from AM_JMXNOTIFICATION_PROFILES where ID="+notifid);
            // All deletes are queued on one statement and sent in a single executeBatch after the
            // loop.
            todelete.addBatch(query);
            query = ("delete from AM_ManagedObject where RESOURCEID="+resourceid);
            todelete.addBatch(query);
            query = ("delete from AM_ATTRIBUTEACTIONMAPPER where ID="+notifid);
            todelete.addBatch(query);
            query = ("delete from Alert where SOURCE="+resourceid);
            todelete.addBatch(query);
            query = ("delete from Event where SOURCE="+resourceid);
            todelete.addBatch(query);
            query = ("delete from AM_PARENTCHILDMAPPER where CHILDID="+resourceid);
            todelete.addBatch(query);
            query = ("delete from AM_RCAMAPPER where CHILDRESOURCEID="+resourceid);
            todelete.addBatch(query);
        }
        }catch(Exception loopexp){
            todelete.close();
            throw loopexp;
        }
        
        // A batch failure is printed and -1 is returned, so callers do not receive the resource ID.
        try{
            todelete.executeBatch();
            todelete.clearBatch();
        }
        catch (Exception ex) {
            todelete.close();
            todelete = null;
            ex.printStackTrace();
            return -1;
        }
        todelete.close();
        // This is the MBEANRESOURCEID of the last profile read, or -1 if none was found or the
        // batch failed.
        return mbeanresid;
    }

    public static void registerAllNotificationListenersForResource(int resourceID)
    {
        try{
             String query=("select OBJECTNAME,STATUS,ID from AM_JMXNOTIFICATION_PROFILES where MBEANRESOURCEID="+resourceID);
              ResultSet rs=AMConnectionPool.executeQueryStmt(query);
              Map agentInfo=null;
              JMXConnector connector = null;
              // Any failure ends the loop, so the profiles after the failing one stay
              // unregistered.
              while(rs.next()){
                int status=rs.getInt(2);
                int notificationID=rs.getInt(3);
                if( status== 1){

                    // Agent info is read at most once, because every row shares the same resource.
                    // A separate connector is still opened for each active profile and kept in the
                    // registry.
                    if(agentInfo==null){
                        agentInfo=CAMDBUtil.getAMMOInfo(resourceID);
                    }
                    connector =getConnector(agentInfo);
                    try{
                    MBeanServerConnection mbsc = connector.getMBeanServerConnection();
                    JMXNotificationListener listener=new JMXNotificationListener();
                    mbsc.addNotificationListener(new ObjectName(rs.getString(1)),listener,null,notificationID+"");
                    idVsListener.put(notificationID+"",listener);
                    idVsConnector.put(notificationID+"",connector);
                    }catch(Exception e){
                        closeQuietly(connector);
                        throw e;
                    }
                }
            }
            rs.close();
        }catch(Exception n){
            n.printStackTrace();
        }
    }

    //This method shall return the JMXConnector that has been used to register the
    //NotificationProfile with the given id of JMXNotification.
    public static JMXConnector getMBeanServerConnectionForNotificationID(String id)
    {
        // This returns null when no listener is registered for the ID. The connector belongs to
        // the registry, and closing it ends the connection its listener was added on.
        if(idVsConnector.get(id) !=null)
        {
            return (JMXConnector)idVsConnector.get(id);
        }
        return null;
    }


}

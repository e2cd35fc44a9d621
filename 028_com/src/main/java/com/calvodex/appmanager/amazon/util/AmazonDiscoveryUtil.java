package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.calvodex.appmanager.amazon.constants.AmazonAPIConstants;
import com.calvodex.appmanager.amazon.constants.AmazonCustomTypes;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AmazonDiscoveryUtil {
	Properties props;
	
	int resourceID;

	public AmazonDiscoveryUtil(Properties props, int resourceID) {
		this.props = props;
		this.resourceID = resourceID;
	}

	/**
	 * This method receives the metadata for an API and provides the actual value for
	 * the API parameter. Supports parameters with xmlpath, monitor props, constants and region.
	 * @param element
	 * @param monitorProps 
	 * @param metadata
	 * @param region 
	 */
    public static String getValueForMonitorArguments(Object[] metadata, Element element, String region, Properties monitorProps) {
        try {
        	String value = metadata[0].toString();
        	AmazonCustomTypes type = (AmazonCustomTypes)metadata[1];
            if (type == AmazonCustomTypes.XML_PATH) { //No I18N
                // Without a return type, XPath returns a string, which is empty when nothing
                // matches.
                return (String) XPathFactory.newInstance().newXPath().compile(value).evaluate(element);
            } else if(type == AmazonCustomTypes.CONSTANT) {
            	return value;
            } else if(type == AmazonCustomTypes.MONITOR_PROPS) {
            	// Null when the property is absent.
            	return (String)monitorProps.getProperty(value);
            } else if(type == AmazonCustomTypes.REGION) {
            	return region;
            }

        } catch (Exception e) {
            AMLog.debug("AmazonFrameworkDCUtil::getValueForMonitorArguments()::Exception while getting value for monitor arguments::metadata="+Arrays.toString(metadata)+"::"+e.getMessage());//No I18N
        } 
        // Reached on an unknown type or any exception, so callers must handle null.
        return null;
    }
    
    /**
     * Gets the list of resources from the parsed response document
     */
    public static NodeList getListOfResources(AmazonAPIConstants monitorConstantClassObject, Document document) {
    	try {
        	AmazonCustomTypes type = monitorConstantClassObject.getListAPIParsingType();
        	String xmlNodeName = monitorConstantClassObject.getXmlNodeName();
        	
			// Any other parsing type falls through to null.
			if (type == AmazonCustomTypes.CHILD_XML_NODE) {
				return document.getElementsByTagName(xmlNodeName);
			} else if (type == AmazonCustomTypes.NODE_SET) {
				return (NodeList) AWSUtil.getValueForXMLPath(document, xmlNodeName, XPathConstants.NODESET);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonDiscoveryUtil::getListOfResources()::Exception while getting list of resources::"+e.getMessage());//No I18N
		}
    	return null;
    }
    
	/**
	 * checks the Managed Object List for any deleted resources
	 * 
	 * @param listOfChildMonitors
	 * @param deletedResourceAction
	 */
	public void checkMOList(Map<String, List<String>> listOfChildMonitors, String deletedResourceAction) {
		//Code flow : 
		//1. Query the MO list and for each resource type check 
			//if the discovered resource list contains the resource
			//2. If resource not found, extract data (region or arn resource id) to discover the resource
			//3. Use info from step 2 to call the API passed in GetAPIParam
			//4. Check from the API response whether the resource is deleted
			//5. Check what is deleted action and unmanage or delete the deleted resources
		
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		Map<String, List<String>> deletedMonitors = new HashMap<>();
		try {
			// The flag is true only for "Unmanage", compared case-insensitively.
			resultSet = AWSUtil.getResultSetForQuery(preparedStatement, new ArrayList<>(listOfChildMonitors.keySet()),
					"Unmanage".equalsIgnoreCase(deletedResourceAction), this.resourceID);
			while (resultSet.next()) {
				checkAndAddDeletedMonitors(listOfChildMonitors, resultSet, deletedMonitors);
			}
			deleteOrUnmanageMonitors(deletedResourceAction, deletedMonitors);
		} catch (Exception e) {
			AMLog.debug("AmazonDiscoveryUtil::" + resourceID + "::checkMOList()::Exception while checking MO list for deleted resources::" + e.getMessage());//No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		}

	}

	private void checkAndAddDeletedMonitors(Map<String, List<String>> listOfChildMonitors, ResultSet resultSet,
			Map<String, List<String>> deletedMonitors) {
		try {
			String monitorType = resultSet.getString("TYPE");//No I18N
			String resourceName = resultSet.getString("RESOURCENAME");//No I18N
			String resourceId = resultSet.getString("RESOURCEID");//No I18N
			// Only types found in this discovery run are checked. A stored resource whose name is
			// missing from its type's discovered list is a deletion candidate. Names match
			// exactly, case included.
			if (listOfChildMonitors.containsKey(monitorType) && !listOfChildMonitors.get(monitorType).contains(resourceName)) {//No I18N
				
				String region = AWSUtil.parseRegionCodeFromARN(resourceName);
				// If the ARN yields no region, the type's constants class supplies a default. That
				// default can be null when reflection fails.
				region = StringUtils.isNotBlank(region) ? region : getDefaultRegion(monitorType);
				Object[] replaceParams = getReplaceableParams(monitorType, resourceName, resourceId, region);
				
				Properties apiResponse = AWSUtil.getPropsForGETAPI(this.props, monitorType, region, replaceParams);
				boolean deleted = AWSUtil.checkIfResourceDeleted(monitorType, apiResponse);
				// Missing from discovery alone is not enough; a resource is removed only when the
				// GET API response confirms it is deleted.
				if (deleted) {
					if (deletedMonitors.containsKey(monitorType)) {
						deletedMonitors.get(monitorType).add(resourceId);
					} else {
						// Wrapped in an ArrayList because singletonList is immutable, and later
						// rows of the same type add to this list.
						deletedMonitors.put(monitorType, new ArrayList<>(Collections.singletonList(resourceId)));
					}
				}
			}
		} catch (SQLException e) {
			AMLog.debug("AmazonDiscoveryUtil::" + resourceID + "::checkAndAddDeletedMonitors()::Exception while getting resource name and resource id for deleted resources::" + e.getMessage());//No I18N
		}
	}

	private String getDefaultRegion(String monitorType) {
		String region = null;
		try {
			// The constants class is found by name, so every monitor type needs a matching
			// "<type>Constants" class with getDefaultRegion(Properties).
			Object classObj = CloudUtility.getClassObject(String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType));//No I18N
			region = (String) classObj.getClass().getMethod("getDefaultRegion", java.util.Properties.class)//No I18N
					.invoke(classObj, this.props);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonDiscoveryUtil::getDefaultRegion()::Exception while getting default region for monitor type::" + monitorType + "::" + e.getMessage());//No I18N
		}
		return region;
	}

    private static Object[] getReplaceableParams(String monitorType, String resourceName, String resourceID, String region) {
    	Object[] replaceParams = (Object[]) CloudUtility.invokeReflectionMethod(String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType), "getGetApiParam", false);//No I18N
       	return AWSUtil.getReplacedParams(monitorType, resourceID, replaceParams, resourceName, region, null);
	}

	private void deleteOrUnmanageMonitors(String deletedResourceAction, Map<String, List<String>> deletedMonitors) {
		// An empty map deletes or unmanages nothing.
		if (!deletedMonitors.isEmpty()) {
			for (Map.Entry<String, List<String>> deletedMonitorsEntry : deletedMonitors.entrySet()) {
				String service = deletedMonitorsEntry.getKey();
				List<String> deletedMonitorsList = deletedMonitorsEntry.getValue();
				try {
					// Sized to the list so toArray fills this array instead of allocating a new
					// one.
					String[] deletedResources = new String[deletedMonitorsList.size()];
					// Only "Delete", in any case, deletes. Every other value, null included,
					// unmanages.
					if ("Delete".equalsIgnoreCase(deletedResourceAction)) {//No I18N
						auditAndDeleteMonitors(this.resourceID, service, deletedMonitorsList, deletedResources);
					} else {
						DataCollectionControllerUtil.updateUnManageMonitors(deletedMonitorsList.toArray(deletedResources), null);
					}
				} catch (Exception e) {
					AMLog.debug("AmazonMonitor::AWS::[" + this.resourceID + "]::unmanageOrDeleteResource()::servicename=" + service + "::Exception in unmanaging or deleting resource::" + deletedMonitors);//No I18N
				}
			}
		}
	}

	/**
	 * Audits the deleted resources and deletes them from the MO list
	 * @param resourceID
	 * @param serviceName
	 * @param deletedResourcesToBeRemoved
	 * @param deletedResources
	 */
	public static void auditAndDeleteMonitors(int resourceID, String serviceName, List<String> deletedResourcesToBeRemoved, String[] deletedResources) {
		auditDeletedMonitors(resourceID, serviceName, deletedResourcesToBeRemoved.size());
		DataCollectionDBUtil.deleteMonitor(deletedResourcesToBeRemoved.toArray(deletedResources), new Properties(), serviceName);
	}

	public static void auditDeletedMonitors(int resourceId, String monitorType, int size) {
		AuditUtil auditUtil = new AuditUtil();
		auditUtil.addChangestoAudit(10, resourceId, "am.webclient.awsservices.audit.ondeletion",//No I18N
				new String[] { monitorType,String.valueOf(resourceId),String.valueOf(size)}, System.currentTimeMillis());
	}
	
	/**
	 * Converts the discovered monitors to CONF format and collects the discovered resource names per monitor type
	 * @param discoveredMonitorsMap
	 * @param toReturn
	 * @param monitorHeaders
	 * @param childDiscovery
	 * @param listOfChildMonitors 
	 */
    public static void convertDiscoveredMonitorsToCONFFormat(Map<String, List<Map<String, String>>> discoveredMonitorsMap, StringBuilder toReturn, Map<String, Set<String>> monitorHeaders, int childDiscovery, Map<String, List<String>> listOfChildMonitors) {
		for (Map.Entry<String, List<Map<String, String>>> serviceEntries : discoveredMonitorsMap.entrySet()) {//For each monitor type
			String serviceName = serviceEntries.getKey();
			toReturn.append(MessageFormat.format("<--childresource {0} starts-->", serviceName)).append("\n");
			// Header row. A null header set for a service throws here. Column order relies on the
			// header set and each details map iterating in the same order.
			toReturn.append(String.join("|", monitorHeaders.get(serviceName))).append("|").append("Monitor VMS").append("\n");
			List<String> childMonitors = new ArrayList<>();
			for (Map<String, String> monitorDetails : serviceEntries.getValue()) {
				childMonitors.add(monitorDetails.get("Resource Name"));
				// The last column is "true" only when childDiscovery is 2, for example "a|b|true".
				toReturn.append(String.join("|", monitorDetails.values())).append("|").append(childDiscovery == 2).append("\n");
			}
			// Replaces any list already stored for this service.
			listOfChildMonitors.put(serviceName, childMonitors);
			toReturn.append(MessageFormat.format("<--childresource {0} ends-->", serviceName)).append("\n");
			// Per-type total, e.g. a service with three monitors writes "<service>Count=3".
			toReturn.append(serviceName).append("Count").append("=").append(serviceEntries.getValue().size()).append("\n");
		}
    }
	
	/**
	 * Checks for a next page in the xml response returned by the API and if it exists, 
	 * adds the corresponding marker parameter to the APIRequests
	 * @param monitorConstantClassObject 
	 * @param document
	 * @param apiRequests
	 */
	public static boolean hasNextPage(AmazonAPIConstants monitorConstantClassObject, Document document, APIRequests apiRequests) {
		try {
			// Only the first pagination entry is used. An empty map throws, and that is caught and
			// reported as no next page.
			Map.Entry<String, String> paginationDetails = (Map.Entry<String, String>) monitorConstantClassObject.getPaginationDetails().entrySet().iterator().next();
			String paginationParamName = paginationDetails.getKey();
			String paginationParamPath = paginationDetails.getValue();
			String nextMarker = (String) XPathFactory.newInstance().newXPath().compile(paginationParamPath).evaluate(document);
			// A blank marker means the last page, and no parameter is added.
			if (StringUtils.isNotBlank(nextMarker)) {
				// The marker is set on the same request object, so the caller's next call fetches
				// the following page.
				apiRequests.addQueryParam(paginationParamName, nextMarker);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonDiscoveryUtil::hasNextPage()::Exception while checking if there is a next page::" + e.getMessage());//No I18N
		}
		return false;
	}

}

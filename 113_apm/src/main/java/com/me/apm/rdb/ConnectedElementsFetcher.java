/*
 * Collects element relationships from four sources, each a map from an ID to a list of related
 * IDs, and keys them by ITOM module. Each source method catches any exception and returns null.
 * getAllRelationships leaves out any module whose source gave null, so one failing source does not
 * stop the others. The returned map can therefore hold anywhere from zero to four modules.
 */
package com.me.apm.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectedElementsFetcher {

    public static Map<RDBConstants.ITOMModule,Map<Long,List<Long>>> getAllRelationships() {
        Map<RDBConstants.ITOMModule, Map<Long, List<Long>>> relationships = new HashMap<>();
        Map<Long, List<Long>> addmRelationships = ConnectedElementsFetcher.getRelationshipsFromADDM();
        if(addmRelationships != null) {
            relationships.put(RDBConstants.ITOMModule.ITOM_APM_ADDM,addmRelationships);
        }
        Map<Long, List<Long>> dependentDevicesRelationships = ConnectedElementsFetcher.getRelationshipsFromDependentDevices();
        if(dependentDevicesRelationships != null) {
            relationships.put(RDBConstants.ITOMModule.ITOM_APM_DEPENDENT_DEVICES,dependentDevicesRelationships);
        }
        Map<Long, List<Long>> confApplicationsRunningOnHost = ConnectedElementsFetcher.getConfApplicationsRunningOnHost();
        if(confApplicationsRunningOnHost != null) {
            relationships.put(RDBConstants.ITOMModule.ITOM_APM_CONF_APPS,confApplicationsRunningOnHost);
        }
        Map<Long, List<Long>> parentChildMapper = ConnectedElementsFetcher.getRelationshipsFromParentChildMapper();
        if(parentChildMapper != null) {
            relationships.put(RDBConstants.ITOMModule.ITOM_APM_PARENT_CHILD_MAPPER, parentChildMapper);
        }
        return relationships;
    }

    /**
     * Apps-on-servers and app-to-app mappings are merged with putAll, so an ID present in both
     * keeps only its app-to-app list: 5→[7] followed by 5→[9] leaves 5→[9]. A failure in either
     * call, including a null mapping passed to putAll, discards both and returns null.
     */
    private static Map<Long, List<Long>> getRelationshipsFromADDM() {
        Map<Long, List<Long>> addmRelationships = new HashMap<>();
        try {
            Map<Long, List<Long>> appsOnServers = RelationshipDAO.getAppsOnServersMapping();
            addmRelationships.putAll(appsOnServers);
            Map<Long, List<Long>> appsToAppsRelation = RelationshipDAO.getAppsToAppsMapping();
            addmRelationships.putAll(appsToAppsRelation);
       return addmRelationships;
        }
        catch (Exception e) {
            return null;
        }
    }

    private static Map<Long, List<Long>> getRelationshipsFromDependentDevices() {
        Map<Long, List<Long>> dependentDevicesRelationships = null;
        try{
            // The DAO result is returned as is, so a null from the DAO is treated the same as a
            // failure by getAllRelationships.
            dependentDevicesRelationships = RelationshipDAO.getRelationshipsFromDependentDevices();
        return dependentDevicesRelationships;
        }
        catch (Exception e) {
           return null;
        }
    }

    private static Map<Long, List<Long>> getConfApplicationsRunningOnHost() {
        Map<Long, List<Long>> confApplicationsRunningOnHost = null;
        try {
            confApplicationsRunningOnHost = RelationshipDAO.getConfApplicationsRunningOnHost();
            return confApplicationsRunningOnHost;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Public, unlike the other source methods, so callers can fetch parent-child relationships on
     * their own, with the same null-on-failure result.
     */
    public static Map<Long,List<Long>> getRelationshipsFromParentChildMapper() {
        Map<Long, List<Long>> parentChildMapper = null;
        try {
            parentChildMapper = RelationshipDAO.getRelationshipsFromParentChildMapper();
            return parentChildMapper;
        }
        catch (Exception e) {
            return null;
        }
    }
}

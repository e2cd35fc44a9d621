package com.calvodex.apm.cloud.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvodex.apm.cloud.api.v3.util.CloudAPIUtility;

import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Data Access Object for cloud hierarchy operations.
 */
public final class CloudDAO {
    

    /**
     * Fetches the full AWS account hierarchy in a single JOIN query.
     *
     * @param amazonResourceId the Amazon account resource ID
     * @param vpcMonitorTypeId the AmazonVPC monitor type ID
     * @param subnetTable      monitor argument table for subnets
     * @param eniTable         monitor argument table for ENIs
     * @return Object[] { LinkedHashMap<String, Map<String, Map<String, List<String>>>>, HashMap<String, Long> }
     *         element[0] = nested hierarchy filled from the query rows
     *         element[1] = VPC resource IDs filled from the query rows
     */
    public static Object[] getAwsAccountHierarchy(long amazonResourceId, String vpcMonitorTypeId, String subnetTable, String eniTable) {
        Map<String, Map<String, Map<String, List<String>>>> hierarchy = new LinkedHashMap<>();
        Map<String, Long> vpcResourceIds = new HashMap<>();
        // The result wraps the live maps, so early returns yield empty containers and
        // processAwsAccountRow fills them in place.
        Object[] result = new Object[]{hierarchy, vpcResourceIds};
        
        // Validate SQL identifiers to prevent SQL injection
        String safeVpcTypeId = AMSecurityUtil.matchTableNamePattern(vpcMonitorTypeId);
        String safeSubnetTable = AMSecurityUtil.matchTableNamePattern(subnetTable);
        String safeEniTable = AMSecurityUtil.matchTableNamePattern(eniTable);
        
        // Any rejected identifier gives an empty result instead of running a query with unchecked
        // table names.
        if (safeVpcTypeId == null || safeSubnetTable == null || safeEniTable == null) {
            AMLog.debug("CloudDAO::getAwsAccountHierarchy()::SQL identifier validation failed");
            return result;
        }

        // The identifiers are spliced in as text; only the parent ID is bound. MessageFormat
        // treats single quotes as escapes, so ''AmazonVPC'' becomes the literal 'AmazonVPC'. Each
        // table appears twice because its correlated subquery keeps only the row with the latest
        // collectiontime per resource.
        final String query = MessageFormat.format(
            "SELECT args.\"REGION\" AS region, vpc.resourcename AS vpcid, vpc.displayname AS vpcname, vpc.resourceid AS vpcresourceid, "
            + "subnet.\"SubnetID\" AS subnetid, subnet.\"SubnetName\" AS subnetname, "
            + "eni.\"ENIID\" AS eniid, eni.\"ENIName\" AS eniname "
            + "FROM AM_PARENTCHILDMAPPER p1 "
            + "JOIN AM_MANAGEDOBJECT vpc ON vpc.resourceid = p1.childid AND vpc.type = ''AmazonVPC'' "
            + "JOIN AM_ARGS_{0} args ON args.resourceid = vpc.resourceid "
            + "LEFT JOIN AM_PARENTCHILDMAPPER p2 ON p2.parentid = vpc.resourceid "
            + "LEFT JOIN {1} subnet ON subnet.resourceid = p2.childid "
            + "AND subnet.collectiontime = (SELECT MAX(s2.collectiontime) FROM {2} s2 WHERE s2.resourceid = subnet.resourceid) "
            + "LEFT JOIN {3} eni ON eni.\"ENISubnetID\" = subnet.\"SubnetID\" "
            + "AND eni.collectiontime = (SELECT MAX(e2.collectiontime) FROM {4} e2 WHERE e2.resourceid = eni.resourceid) "
            + "WHERE p1.parentid = ? "
            + "ORDER BY region, vpcid, vpcname, subnetid, subnetname, eniid, eniname",
            safeVpcTypeId, safeSubnetTable, safeSubnetTable, safeEniTable, safeEniTable
        );

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            if (ps == null) {
                AMLog.debug("CloudDAO::getAwsAccountHierarchy()::Failed to get PreparedStatement");
                return result;
            }
            ps.setLong(1, amazonResourceId);
            rs = AMConnectionPool.executeQuery(ps);
            CloudAPIUtility.processAwsAccountRow(rs, hierarchy, vpcResourceIds);
        } catch (Exception e) {
            AMLog.debug("CloudDAO::getAwsAccountHierarchy()::resourceId=" + amazonResourceId + "::Error: " + e.getMessage());
        } finally {
            // This also runs on the early return above, with rs still null.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return result;
    }

    /**
     * Fetches subnet and ENI hierarchy for a specific VPC.
     * Returns a LinkedHashMap: subnetname -> [eniname1, eniname2, ...]
     *
     * @param vpcResourceId the VPC resource ID
     * @param subnetTable   monitor argument table for subnets
     * @param eniTable      monitor argument table for ENIs
     * @return LinkedHashMap of subnetname -> List of eniname, or empty map on error
     */
    public static Map<String, List<String>> getVpcHierarchy(long vpcResourceId, String subnetTable, String eniTable) {
        Map<String, List<String>> hierarchy = new LinkedHashMap<>();
        
        // Validate SQL identifiers to prevent SQL injection
        String safeSubnetTable = AMSecurityUtil.matchTableNamePattern(subnetTable);
        String safeEniTable = AMSecurityUtil.matchTableNamePattern(eniTable);
        
        if (safeSubnetTable == null || safeEniTable == null) {
            AMLog.debug("CloudDAO::getVpcHierarchy()::SQL identifier validation failed");
            return hierarchy;
        }
        
        // Track subnet IDs to ensure uniqueness (prevents collisions when names are identical)
        Map<String, String> subnetIdToKeyMap = new HashMap<>();
        // Subnet/ENI ID pairs already listed, so a repeated row does not list an ENI again
        Set<String> seenEniIds = new HashSet<>();
        
        // Rows come back one per subnet/ENI pair, sorted by name. Among subnets sharing a name,
        // the first one read keeps the plain name and later ones get "name (id)".
        final String query = MessageFormat.format(
            "SELECT subnet.\"SubnetID\" AS subnetid, subnet.\"SubnetName\" AS subnetname, "
            + "eni.\"ENIID\" AS eniid, eni.\"ENIName\" AS eniname "
            + "FROM AM_PARENTCHILDMAPPER p "
            + "LEFT JOIN {0} subnet ON subnet.resourceid = p.childid "
            + "AND subnet.collectiontime = (SELECT MAX(s2.collectiontime) FROM {1} s2 WHERE s2.resourceid = subnet.resourceid) "
            + "LEFT JOIN {2} eni ON eni.\"ENISubnetID\" = subnet.\"SubnetID\" "
            + "AND eni.collectiontime = (SELECT MAX(e2.collectiontime) FROM {3} e2 WHERE e2.resourceid = eni.resourceid) "
            + "WHERE p.parentid = ? "
            + "ORDER BY subnetname, eniname",
            safeSubnetTable, safeSubnetTable, safeEniTable, safeEniTable
        );

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            if (ps == null) {
                AMLog.debug("CloudDAO::getVpcHierarchy()::Failed to get PreparedStatement");
                return hierarchy;
            }
            ps.setLong(1, vpcResourceId);
            rs = AMConnectionPool.executeQuery(ps);
            
            // A subnet repeats on every row of its ENIs, so its key is derived once per ID below
            // and reused.
            while (rs != null && rs.next()) {
                try {
                    // Key by SubnetID (unique identifier) to prevent collisions
                    String subnetId = rs.getString("subnetid");
                    if (StringUtils.isBlank(subnetId)) {
                        // Skip rows without valid subnet ID (LEFT JOIN may return null)
                        continue;
                    }
                    
                    final String subnetName = rs.getString("subnetname");
                    // Display by friendly name; use ID if name is blank, append ID if name already exists
                    final String subnetKey = subnetIdToKeyMap.computeIfAbsent(subnetId, id -> {
                        if (StringUtils.isBlank(subnetName)) {
                            return id; // no name, use ID
                        } else if (hierarchy.containsKey(subnetName) && !subnetName.equals(id)) {
                            // name collision with different ID - append ID (but avoid redundancy if they match)
                            return subnetName + " (" + id + ")";
                        } else {
                            return subnetName;
                        }
                    });
                    // A subnet with no ENIs still appears, with an empty list.
                    final List<String> eniList = hierarchy.computeIfAbsent(subnetKey, k -> new ArrayList<>());
                    
                    // Handle ENI key: use ID if name is blank/equal, append ID if duplicate
                    final String eniId = rs.getString("eniid");
                    // Continue adding ENIs only if eniId exists and was not already listed for this subnet
                    if (StringUtils.isNotBlank(eniId) && seenEniIds.add(subnetId + "|" + eniId)) {
                        String eniKey;
                        final String eniName = rs.getString("eniname");
                        // The ID comparison ignores case, so a name equal to its ID is shown once,
                        // as the ID.
                        if (StringUtils.isBlank(eniName) || eniName.equalsIgnoreCase(eniId)) {
                            eniKey = eniId; // no name or name equals ID, use ID only
                        } else if (eniList.contains(eniName)) {
                            // name collision within this subnet - append ID
                            eniKey = eniName + " (" + eniId + ")";
                        } else {
                            eniKey = eniName;
                        }
                        
                        // The same key can arrive on more than one row; it is listed once.
                        if (!eniList.contains(eniKey)) { // prevent duplicate entries
                            eniList.add(eniKey);
                        }
                    }
                } catch (Exception rowEx) {
                    AMLog.debug("CloudDAO::getVpcHierarchy()::resourceId=" + vpcResourceId + "::Error processing row: " + rowEx.getMessage());
                }
            }
        } catch (Exception e) {
            AMLog.debug("CloudDAO::getVpcHierarchy()::resourceId=" + vpcResourceId + "::Error: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return hierarchy;
    }

    /**
     * Loads supported cloud services from supported-cloud-services.json
     * and resolves their display names.
     *
     * @param cloudType resource type
     * @param user      user passed on for display name resolution
     * @return Object or null if unsupported
     */
    public static Object getCloudServices(String cloudType, String user) {
        // Returns null for a blank type, an unreadable config, or an unknown type. Callers cannot
        // tell these apart.
        if (StringUtils.isBlank(cloudType)) {
            return null;
        }
        Map<String, Object> allServices = loadCloudServicesConfig();
        if (allServices == null) {
            return null;
        }
        final Object services = allServices.get(cloudType);
        if (services == null) {
            AMLog.debug("CloudDAO::getCloudServices()::No services found for: " + cloudType);
            return null;
        }
        return CloudAPIUtility.resolveDisplayNames(services, user);
    }

    private static Map<String, Object> loadCloudServicesConfig() {
        try {
            // The file is read again on every call; nothing is cached.
            final File configFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.CLOUD_CONFIGURATIONS_FOLDER, "supported-cloud-services.json");
            try (FileReader reader = new FileReader(configFile)) {
                // Gson maps nested JSON objects to its own map type and numbers to Double under
                // Object values.
                return (Map) new Gson().fromJson(reader,
                        new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
            }
        } catch (Exception e) {
            AMLog.debug("CloudDAO::loadCloudServicesConfig()::Failed: " + e.getMessage());
            return null;
        }
    }
    
}

/*
 * Records an error code for a resource against a group of attribute ids, and creates the group on
 * first use. insertIntoErrorResponseTable resolves the group through ErrorMessageDbUtil. If none
 * exists, it allocates a new id and maps each attribute to it; otherwise it checks the stored
 * attributes against the given list. It then inserts or updates the error response row. The method
 * is synchronized, so within one JVM the group lookup and the group creation run one call at a
 * time.
 */
package com.adventnet.appmanager.errorframework;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.util.ArrayList;
import java.util.List;

public class ErrorMessageApi {

	private static ErrorMessageDbUtil errorMessageDbUtil = new ErrorMessageDbUtil();

	public static synchronized void insertIntoErrorResponseTable(long resourceId, long errorCode, String resourceType, List<Long> attributeIds, long dcTime, String mode) throws ErrorApiException {
		// For server resource types, TELNET is stored as SSH, so both modes share one group.
		if (Constants.serverTypes.contains(resourceType) && ((mode.equalsIgnoreCase("SSH")) || (mode.equalsIgnoreCase("TELNET")))) {
			mode = "SSH";
		}
		Long groupId = errorMessageDbUtil.getGroupId(attributeIds, resourceType, mode);
		if (groupId == ErrorMessageDbUtil.NO_DATA_AVAILABLE) {
			// The new group gets one mapper row per attribute id, all in one batch.
			groupId = getIncrementedGroupId();
			List<AttributeGroupMapperObject> attributeGroupMapperObjects = new ArrayList<>();
			for (Long attributeId : attributeIds) {
				AttributeGroupMapperObject attributeGroupMapperObject = new AttributeGroupMapperObject(groupId, attributeId, resourceType, mode);
				attributeGroupMapperObjects.add(attributeGroupMapperObject);
			}
			errorMessageDbUtil.insertIntoAttributeGroupMapperTable(attributeGroupMapperObjects);
		} else {
			errorMessageDbUtil.checkAttributeIdInDbSameAsListPassed(groupId, attributeIds, resourceType, mode);
		}
		
		AMLog.info("Resource id :: "+resourceId+" attributeIds :: "+attributeIds+" Group Id :: "+groupId+" dcTime :: "+dcTime+" error code :: "+errorCode);
		errorMessageDbUtil.insertOrUpdateInAmAttributeErrorResponseTable(errorCode, resourceId, groupId , dcTime);

	}

	/**
	 * Takes the next GROUPID from the mapper table and replaces a result of 1 with the distributed
	 * start resource id. On an admin server it recomputes the id counting only rows with ID <
	 * 10000000, and a result of 1 there becomes 10000.
	 */
	private static long getIncrementedGroupId() {
		long groupIdForAttribute = DBQueryUtil.getIncrementedID("GROUPID", "AM_ATTRIBUTE_GROUP_MAPPER");
		if(groupIdForAttribute == 1) {
			groupIdForAttribute = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
		}
		if(EnterpriseUtil.isAdminServer()) {
			groupIdForAttribute = DBQueryUtil.getIncrementedID("GROUPID", "AM_ATTRIBUTE_GROUP_MAPPER", "ID < 10000000");
			if(groupIdForAttribute == 1) {
				groupIdForAttribute = 10000;
			}
		}
		return groupIdForAttribute;
	}

	public Long getGroupId(List<Long> attributeIds, String resourceType, String mode) throws ErrorApiException {
		return errorMessageDbUtil.getGroupId(attributeIds, resourceType, mode);
	}
        
        /**
         * 
         * @param resourceId resourceID
         * @param groupId attribute group id
         * @return mapped error message code
         */
        public int getErrorMessageCode(long resourceId, long groupId) {
            return errorMessageDbUtil.getErrorMessageCode(resourceId, groupId);
        }
}

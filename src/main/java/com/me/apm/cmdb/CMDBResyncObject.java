package com.me.apm.cmdb;

import java.util.ArrayList;
import java.util.List;

/**
 * What a CMDB resync sends again: the CIs of the given resources (null: of every resource
 * that has a CI), and whether their fields are updated too.
 */
public class CMDBResyncObject {

    private final List<String> resourceIds;
    private boolean updateFieldsForAllCIs = false;

    public CMDBResyncObject(List<String> resourceIds) {
        this.resourceIds = resourceIds != null ? new ArrayList<String>(resourceIds) : null;
    }

    /** null: every resource with a CI */
    public List<String> getResourceIds() {
        return resourceIds;
    }

    public boolean isUpdateFieldsForAllCIs() {
        return updateFieldsForAllCIs;
    }

    public void setUpdateFieldsForAllCIs(boolean updateFieldsForAllCIs) {
        this.updateFieldsForAllCIs = updateFieldsForAllCIs;
    }
}

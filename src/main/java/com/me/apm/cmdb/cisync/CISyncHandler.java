package com.me.apm.cmdb.cisync;

import com.me.apm.cmdb.CMDBResyncObject;

/**
 * A CMDB resync after the help desk was down: "smart CI sync" sends the CIs of the resources
 * changed meanwhile, "smart fields" also updates their fields.
 */
public class CISyncHandler extends CMDBResyncObject {

    public enum Mode {
        SMART_CI_SYNC, SMART_FIELDS
    }

    private Mode mode = Mode.SMART_CI_SYNC;

    public CISyncHandler() {
        super(null);
    }

    public void setSmartCISyncMode() {
        mode = Mode.SMART_CI_SYNC;
        setUpdateFieldsForAllCIs(false);
    }

    public void setSmartFieldsMode() {
        mode = Mode.SMART_FIELDS;
        setUpdateFieldsForAllCIs(true);
    }

    public Mode getMode() {
        return mode;
    }
}

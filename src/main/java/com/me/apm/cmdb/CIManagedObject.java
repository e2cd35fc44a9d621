package com.me.apm.cmdb;

/**
 * A monitor as a configuration item (CI): its name, display name, resource id and type, and the
 * CI type it maps to (the display name of its monitor type).
 */
public class CIManagedObject {

    private final String resName;
    private final String displayName;
    private final int resourceId;
    private final String resType;
    private String resTypeDisplayName;
    private String resGrp;
    private String resSubGrp;

    public CIManagedObject(String resName, String displayName, int resourceId, String resType) {
        this.resName = resName;
        this.displayName = displayName;
        this.resourceId = resourceId;
        this.resType = resType;
    }

    /** the CI's name: the monitor's resource name (unique), else its display name */
    public String getCIResName() {
        return resName != null && resName.length() > 0 ? resName : displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getResType() {
        return resType;
    }

    public void setResTypeDisplayName(String resTypeDisplayName) {
        this.resTypeDisplayName = resTypeDisplayName;
    }

    /** the CI type: the display name of the monitor type, else the monitor type */
    public String getCItype() {
        return resTypeDisplayName != null && resTypeDisplayName.length() > 0 ? resTypeDisplayName : resType;
    }

    public String getResGrp() {
        return resGrp;
    }

    public void setResGrp(String resGrp) {
        this.resGrp = resGrp;
    }

    public String getResSubGrp() {
        return resSubGrp;
    }

    public void setResSubGrp(String resSubGrp) {
        this.resSubGrp = resSubGrp;
    }

    /** the product family of the monitor (its monitor sub group), or null */
    public String getProductName() {
        return resSubGrp != null && resSubGrp.length() > 0 ? resSubGrp : null;
    }
}

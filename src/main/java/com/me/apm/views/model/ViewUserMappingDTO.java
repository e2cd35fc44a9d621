package com.me.apm.views.model;

/**
 * A view shared with a user or a user group (AM_VIEWS_USER_MAPPING).
 */
public class ViewUserMappingDTO {

    public static final String TARGET_USER = "USER"; //No I18N
    public static final String TARGET_GROUP = "GROUP"; //No I18N

    private Long viewId;
    private String targetType;
    private Long targetId;

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    /** A user or a group, with its id. */
    public boolean isValidTargetType() {
        return targetId != null && (TARGET_USER.equals(targetType) || TARGET_GROUP.equals(targetType));
    }
}

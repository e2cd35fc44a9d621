/*
 * Pairs one view with its sharing rows so both travel together; it only holds references and does
 * no loading or checking itself.
 */
package com.me.apm.views.model;

import java.util.List;

/**
 * A view with the users and groups it is shared with.
 */
public class ViewConfigDTO {

    private ViewMetaDTO viewMeta;
    private List<ViewUserMappingDTO> userMappings;

    public ViewMetaDTO getViewMeta() {
        return viewMeta;
    }

    public void setViewMeta(ViewMetaDTO viewMeta) {
        this.viewMeta = viewMeta;
    }

    public List<ViewUserMappingDTO> getUserMappings() {
        return userMappings;
    }

    public void setUserMappings(List<ViewUserMappingDTO> userMappings) {
        this.userMappings = userMappings;
    }
}

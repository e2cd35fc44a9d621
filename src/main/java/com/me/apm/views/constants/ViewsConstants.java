package com.me.apm.views.constants;

import com.me.apm.views.model.ViewMetaDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The view types and the system's default view of each: "All", with no filter, owned by no one.
 */
public class ViewsConstants {

    public static final String[] VIEW_TYPES = {"monitors", "alarms"}; //No I18N

    /** The default view of each given type (blank types are skipped). */
    public static List<ViewMetaDTO> getDefaultViewsByTypes(String[] viewTypes) {
        List<ViewMetaDTO> views = new ArrayList<ViewMetaDTO>();
        if (viewTypes == null) {
            return views;
        }
        for (String viewType : viewTypes) {
            if (viewType != null && !viewType.trim().isEmpty()) {
                ViewMetaDTO view = new ViewMetaDTO();
                view.setViewId(-(long) (views.size() + 1));
                view.setName("All"); //No I18N
                view.setViewType(viewType.trim());
                view.setIsDefault(true);
                views.add(view);
            }
        }
        return views;
    }

    public static List<ViewMetaDTO> getAllDefaultViews() {
        return getDefaultViewsByTypes(VIEW_TYPES);
    }
}

/*
 * Holds a lazily created shared table from widget type id to a function that wraps a WidgetDTO in
 * its Widget class; METRIC_VIZ and APPLOG_QUERY_WIDGET are the registered types.
 */
package com.me.apm.dashboard.server.service;

import com.me.apm.dashboard.server.constants.WidgetTypes;
import com.me.apm.dashboard.server.model.ApplogWidgetDTO;
import com.me.apm.dashboard.server.model.MetricVizWidgetDTO;
import com.me.apm.dashboard.server.model.WidgetDTO;
import com.me.apm.dashboard.server.widgets.ApplogWidget;
import com.me.apm.dashboard.server.widgets.MetricVizWidget;
import com.me.apm.dashboard.server.widgets.Widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class WidgetRegistry {

    private static WidgetRegistry instance;

    private final Map<Integer, Function<WidgetDTO, Widget>> registry = new HashMap<>();

    private WidgetRegistry() {
        // Each function casts the DTO to the matching subclass, so a DTO whose type id disagrees
        // with its class fails with ClassCastException.
        registry.put(WidgetTypes.METRIC_VIZ.getType(), ctx -> new MetricVizWidget((MetricVizWidgetDTO) ctx));

        registry.put(WidgetTypes.APPLOG_QUERY_WIDGET.getType(), ctx -> new ApplogWidget((ApplogWidgetDTO) ctx));
    }

    public static WidgetRegistry getInstance() {
        if (instance == null) {
            instance = new WidgetRegistry();
        }
        return instance;
    }

    public Function<WidgetDTO, Widget> get(int typeId) {
        return registry.get(typeId);
    }

    public List<Integer> getRegisteredTypeIds() {
        // Returns a read-only copy of the keys in HashMap order, unaffected by later changes to
        // the table.
        return Collections.unmodifiableList(new ArrayList<>(registry.keySet()));
    }

}

/*
 * Builds a Widget for a WidgetDTO by looking up the constructor function registered for the DTO's
 * widget type id in the shared WidgetRegistry and applying it to the DTO.
 */
package com.me.apm.dashboard.server.service;

import com.me.apm.dashboard.server.exception.WidgetErrorCode;
import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.WidgetDTO;
import com.me.apm.dashboard.server.widgets.Widget;

import java.util.function.Function;

public class WidgetFactory {

    private static final WidgetRegistry registry = WidgetRegistry.getInstance();

    public static Widget getWidget(WidgetDTO context) {

        int typeId = context.getWidgetType().getType();
        Function<WidgetDTO, Widget> fn = registry.get(typeId);

        // Unregistered type ids fail with WIDGET_TYPE_UNSUPPORTED carrying the id, rather than
        // returning null.
        if (fn == null) {
            throw new WidgetException(WidgetErrorCode.WIDGET_TYPE_UNSUPPORTED.setInfo("className", "WidgetFactory").setInfo("typeId", String.valueOf(typeId)).setInfo("reason", "No Widget implementation registered for typeId: " + typeId ));
        }

        return fn.apply(context);
    }
}

/*
 * Maps the numeric widgetType id in JSON to the WidgetRequestDTO subclass Jackson should build,
 * and maps a subclass back to its id. Both maps are filled once at class load. typeFromId parses
 * the id, resolves it with WidgetTypes.fromTypeId, then looks up TYPE_MAP.
 */
package com.me.apm.dashboard.client.api.v3.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;
import com.me.apm.dashboard.server.constants.WidgetTypes;

import java.util.HashMap;
import java.util.Map;

public class WidgetTypeIdResolver extends TypeIdResolverBase {

    /**
     * Only METRIC_VIZ and APPLOG_QUERY_WIDGET are registered, so any other widget type is rejected
     * on deserialization until it has an entry here.
     */
    private static final Map<WidgetTypes, Class<? extends WidgetRequestDTO>> TYPE_MAP = new HashMap<>();

    private static final Map<Class<? extends WidgetRequestDTO>, WidgetTypes> REVERSE_MAP;

    static {
        TYPE_MAP.put(WidgetTypes.METRIC_VIZ, MetricVizWidgetRequestDTO.class);
        TYPE_MAP.put(WidgetTypes.APPLOG_QUERY_WIDGET, ApplogWidgetRequestDTO.class);

        // Built by inverting TYPE_MAP, so both maps stay in step as long as entries go into
        // TYPE_MAP before this loop.
        REVERSE_MAP = new HashMap<>();
        for (Map.Entry<WidgetTypes, Class<? extends WidgetRequestDTO>> entry : TYPE_MAP.entrySet()) {
            REVERSE_MAP.put(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public String idFromValue(Object value) {
        return idFromValueAndType(value, value.getClass());
    }

    @Override
    public String idFromValueAndType(Object value, Class<?> suggestedType) {
        if (value instanceof WidgetRequestDTO) {
            WidgetTypes type = ((WidgetRequestDTO) value).getWidgetType();
            // Writes getType() as decimal text; a DTO whose widgetType is unset yields "0".
            return type != null ? String.valueOf(type.getType()) : "0";
        }

        // A value that is not a WidgetRequestDTO falls back to the suggested class, and an
        // unregistered class throws.
        WidgetTypes type = REVERSE_MAP.get(suggestedType);
        if (type != null) {
            return String.valueOf(type.getType());
        }

        throw new IllegalArgumentException("Unknown WidgetRequestDTO subclass: " + suggestedType.getName());
    }

    @Override
    public JavaType typeFromId(DatabindContext context, String id) {
        int typeId;
        try {
            // A non-numeric id fails here; a numeric id with no WidgetTypes match or no registered
            // subclass fails in the next two checks.
            typeId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("widgetType must be an integer, got: " + id);
        }

        WidgetTypes widgetType = WidgetTypes.fromTypeId(typeId);
        if (widgetType == null) {
            throw new IllegalArgumentException("Unknown widgetType: " + typeId);
        }

        Class<? extends WidgetRequestDTO> clazz = TYPE_MAP.get(widgetType);
        if (clazz == null) {
            throw new IllegalArgumentException(
                "Unsupported widgetType: " + typeId + " (no WidgetRequestDTO subclass registered for " + widgetType + ")");
        }

        return context.constructType(clazz);
    }

    @Override
    public JsonTypeInfo.Id getMechanism() {
        return JsonTypeInfo.Id.CUSTOM;
    }

}

/*
 * Stand-in for the third-party integration library (com.adventnet.me.opmanager.service.tpiservice):
 * one field of the service's incident (request) records, as the service describes it (for the
 * ServiceNow dictionary: "element", "column_label", "internal_type" ...).
 */
package com.adventnet.me.opmanager.service.tpiservice.model.customfields;

import org.json.JSONObject;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModel;

public class TPIRequestCustomFields implements TPIModel {
    private final JSONObject field;

    public TPIRequestCustomFields(JSONObject field) {
        this.field = new JSONObject(field.toString());
    }

    public JSONObject toJSONObject() {
        return new JSONObject(field.toString());
    }
}

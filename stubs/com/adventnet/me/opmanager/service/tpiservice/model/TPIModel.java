/*
 * Stand-in for the third-party integration library (com.adventnet.me.opmanager.service.tpiservice):
 * a record read from a third-party service.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import org.json.JSONObject;

public interface TPIModel {
    JSONObject toJSONObject();
}

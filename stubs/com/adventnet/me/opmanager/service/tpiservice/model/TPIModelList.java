/*
 * Stand-in for the third-party integration library (com.adventnet.me.opmanager.service.tpiservice):
 * a list of records read from a third-party service, each also given as JSON.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import java.util.ArrayList;

import org.json.JSONArray;

public class TPIModelList<T extends TPIModel> extends ArrayList<T> {

    public TPIModelList() {
        super();
    }

    /**
     * The records as a JSON array of their JSON objects.
     */
    public JSONArray toJSONArray() {
        JSONArray arr = new JSONArray();
        for (T item : this) {
            arr.put(item.toJSONObject());
        }
        return arr;
    }
}

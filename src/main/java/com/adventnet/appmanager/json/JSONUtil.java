/*
 * Parses any JSON value with org.json and converts it recursively. Objects become Hashtables and
 * arrays become ArrayLists; a JSON null becomes Java null at the top level and "" when nested.
 */
package com.adventnet.appmanager.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns JSON text into Hashtable (objects), ArrayList (arrays) and plain values, and back.
 */
public class JSONUtil {

	/**
	 * @return the JSON text of the list (maps become objects, collections arrays)
	 */
	public static String getString(Collection<?> list) {
		return new JSONArray(list).toString();
	}

	public static Object getObject(String json) throws Exception {
		if (json == null) {
			return null;
		}
		// Null text gives null; otherwise the first JSON value of the trimmed text is converted.
		return convert(new JSONTokener(json.trim()).nextValue());
	}

	private static Object convert(Object value) {
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			Hashtable<String, Object> table = new Hashtable<String, Object>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object v = convert(obj.get(key));
				// Hashtable rejects null values, so a nested JSON null is stored as "". For
				// example {"a":null,"b":[null,1]} gives {a="", b=["",1]}.
				table.put(key, v == null ? "" : v);
			}
			return table;
		}
		if (value instanceof JSONArray) {
			JSONArray arr = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < arr.length(); i++) {
				Object v = convert(arr.get(i));
				list.add(v == null ? "" : v);
			}
			return list;
		}
		// Reached as null only for a top-level JSON null, since the callers above replace nested
		// nulls.
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}

package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attribute keys of the report book configurations and the attribute ids they stand for. A key
 * is an attribute id, or a name that the configuration maps to several ids (e.g. "cpu" for the
 * CPU attributes of each server type); ReportBookConfigParser registers those.
 */
public class AttributeFetcherCache {

    private static final Map<String, List<Long>> KEY_TO_IDS = new ConcurrentHashMap<>();
    private static final Map<Long, String> ID_TO_KEY = new ConcurrentHashMap<>();

    public static void register(String key, List<Long> attributeIds) {
        KEY_TO_IDS.put(key, Collections.unmodifiableList(new ArrayList<>(attributeIds)));
        for (Long id : attributeIds) {
            ID_TO_KEY.put(id, key);
        }
    }

    /**
     * The ids of a key: those registered, else the key itself when it is a number, else none.
     */
    public static List<Long> getAttributeIdsForKey(String key) {
        List<Long> ids = KEY_TO_IDS.get(key);
        if (ids != null) {
            return ids;
        }
        try {
            return Collections.singletonList(Long.parseLong(key.trim()));
        } catch (NumberFormatException e) {
            return Collections.emptyList();
        }
    }

    /**
     * The key an attribute id is reported under.
     */
    public static String getKey(long attributeId) {
        String key = ID_TO_KEY.get(attributeId);
        return key != null ? key : String.valueOf(attributeId);
    }
}

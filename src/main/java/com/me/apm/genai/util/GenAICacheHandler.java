package com.me.apm.genai.util;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.genai.dao.GenAIDao;

import java.util.HashSet;
import java.util.Set;

/**
 * In-memory copies of the GenAI state that every call needs: whether any vendor is integrated,
 * the default model (product id, vendor key, model name) and the keys of the custom prompts.
 * Each is read from the database on first use and refreshed after the writes that change it.
 */
public final class GenAICacheHandler {

    private static Boolean genAIIntegrated;
    private static boolean defaultModelLoaded;
    private static Long defaultModelProductId;
    private static String defaultModelVendorKey;
    private static String defaultModelName;
    private static Set<String> customPrompts;

    private GenAICacheHandler() {
    }

    public static synchronized boolean isGenAIIntegrated() {
        if (genAIIntegrated == null) {
            refreshIsGenAIIntegrated();
        }
        return Boolean.TRUE.equals(genAIIntegrated);
    }

    public static synchronized void setGenAIIntegrated(boolean integrated) {
        genAIIntegrated = integrated;
    }

    public static synchronized void refreshIsGenAIIntegrated() {
        try {
            genAIIntegrated = GenAIDao.isAnyGenAIIntegrationExists();
        } catch (Exception e) {
            AMLog.logGenAI("GenAICacheHandler :: refreshIsGenAIIntegrated() :: " + e.getMessage());
        }
    }

    public static synchronized void setDefaultModelInfo(long productId, String vendorKey, String modelName) {
        defaultModelProductId = productId;
        defaultModelVendorKey = vendorKey;
        defaultModelName = modelName;
        defaultModelLoaded = true;
    }

    public static synchronized void refreshDefaultModelInfo() {
        try {
            String[] details = GenAIDao.getDefaultModelDetails();
            if (details == null) {
                defaultModelProductId = null;
                defaultModelVendorKey = null;
                defaultModelName = null;
            } else {
                defaultModelProductId = Long.valueOf(details[0]);
                defaultModelVendorKey = details[1];
                defaultModelName = details[2];
            }
            defaultModelLoaded = true;
        } catch (Exception e) {
            AMLog.logGenAI("GenAICacheHandler :: refreshDefaultModelInfo() :: " + e.getMessage());
        }
    }

    public static synchronized Long getDefaultModelProductId() {
        if (!defaultModelLoaded) {
            refreshDefaultModelInfo();
        }
        return defaultModelProductId;
    }

    public static synchronized String getDefaultModelVendorKey() {
        if (!defaultModelLoaded) {
            refreshDefaultModelInfo();
        }
        return defaultModelVendorKey;
    }

    public static synchronized String getDefaultModelName() {
        if (!defaultModelLoaded) {
            refreshDefaultModelInfo();
        }
        return defaultModelName;
    }

    /** Reads the custom prompt keys again; false when they could not be read. */
    public static synchronized boolean reloadPromptConfig() {
        try {
            customPrompts = GenAIDao.getAllCustomPromptConfig();
            return true;
        } catch (Exception e) {
            AMLog.logGenAI("GenAICacheHandler :: reloadPromptConfig() :: " + e.getMessage());
            return false;
        }
    }

    /** Keys "productId#model#module#promptType" of the custom prompts. */
    public static synchronized Set<String> getCustomPrompts() {
        if (customPrompts == null && !reloadPromptConfig()) {
            return new HashSet<>();
        }
        return customPrompts;
    }
}

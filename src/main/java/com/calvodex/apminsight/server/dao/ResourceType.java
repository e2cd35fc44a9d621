package com.calvodex.apminsight.server.dao;

import com.calvodex.apminsight.server.attributes.Attribute;

/**
 * Kinds of APM Insight resources. The name is the monitor type stored for the resource. Only
 * applications and instances are monitors with availability and health of their own.
 */
public enum ResourceType {

    APPLICATION("APM-Insight-Application") {
        @Override
        public boolean hasBaseAttributes() {
            return true;
        }
    },
    INSTANCE("APM-Insight-Instance") {
        @Override
        public boolean hasBaseAttributes() {
            return true;
        }
    },
    SERVERLESS("APM-Insight-Serverless"),
    TRANSACTION("APM-Insight-Transaction"),
    BG_TRANSACTION("APM-Insight-BGTransaction"),
    DBOPERATION("APM-Insight-DBOperation"),
    COMPONENT("APM-Insight-Component"),
    EXCEPTION("APM-Insight-Exception"),
    HTTP("APM-Insight-HTTP"),
    APPPARAM("APM-Insight-AppParam"),
    APPPARAMVIEW("APM-Insight-AppParamView"),
    /**
     * Traces have no monitored attributes.
     */
    TRACE("APM-Insight-TransactionTrace") {
        @Override
        public Attribute[] getAttributes() {
            return new Attribute[]{};
        }
    };

    private final String name;

    ResourceType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasBaseAttributes() {
        return false;
    }

    /**
     * The attributes with thresholds, besides availability and health. A new array each call.
     */
    public Attribute[] getAttributes() {
        return new Attribute[]{Attribute.RESPONSE_TIME, Attribute.APDEX};
    }
}

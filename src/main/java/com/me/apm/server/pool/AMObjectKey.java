package com.me.apm.server.pool;

/**
 * Key of pooled objects: a name (e.g. "&lt;resourceid&gt;/&lt;script&gt;") and the factory that makes
 * them. Keys are equal when their names are.
 */
public class AMObjectKey {

    private final String key;
    private final AMObjectFactory factory;

    public AMObjectKey(String key, AMObjectFactory factory) {
        this.key = key;
        this.factory = factory;
    }

    public String getKey() {
        return key;
    }

    public AMObjectFactory getFactory() {
        return factory;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AMObjectKey && (key == null ? ((AMObjectKey) obj).key == null : key.equals(((AMObjectKey) obj).key));
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}

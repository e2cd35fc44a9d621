package com.me.apm.server.pool;

/**
 * Makes and disposes of the objects (connections, sessions ...) a data collector keeps in the
 * object pool.
 */
public interface AMObjectFactory {

    /** A new object for the key. */
    Object makeObject(AMObjectKey key) throws Exception;

    /** Releases what the object holds. */
    void destroyObject(AMObjectKey key, Object obj) throws Exception;

    /** Whether a pooled object can still be used. */
    boolean validateObject(AMObjectKey key, Object obj);
}

package com.me.apm.server.pool;

/**
 * Gives the server's object pool (one pool for all keys).
 */
public class AMObjectPoolFactoryImpl {

    private static final AMObjectPoolFactoryImpl FACTORY = new AMObjectPoolFactoryImpl();

    private final AMObjectPool pool = new AMObjectPool();

    private AMObjectPoolFactoryImpl() {
    }

    public static AMObjectPoolFactoryImpl getFactory() {
        return FACTORY;
    }

    public AMObjectPool createObjectPool() {
        return pool;
    }
}

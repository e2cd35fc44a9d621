/*
 * Keeps idle objects for each key in a concurrent map of deques, and each deque is locked on its
 * own monitor. Borrowing polls from the front and checks each object with the key's factory.
 * Invalid objects are destroyed until one passes or the deque is empty, and then a new object is
 * made. Returning appends to the back. closeAllObject detaches the key's deque and destroys what
 * it holds.
 */
package com.me.apm.server.pool;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keyed pool of reusable objects; the key's factory makes, checks and disposes of them.
 */
public class AMObjectPool {

    /**
     * Keys compare by name only, so keys with the same name but different factories share one
     * deque.
     */
    private final Map<AMObjectKey, Deque<Object>> idle = new ConcurrentHashMap<AMObjectKey, Deque<Object>>();

    AMObjectPool() {
    }

    /**
     * An idle object of the key that is still valid, or a new one.
     */
    public Object borrowObject(AMObjectKey key) throws Exception {
        Deque<Object> objects = idle.get(key);
        if (objects != null) {
            while (true) {
                Object obj;
                synchronized (objects) {
                    // Only the poll holds the lock; validation and destroy run outside it, so a
                    // slow factory does not block other threads using the key.
                    obj = objects.pollFirst();
                }
                if (obj == null) {
                    break;
                }
                if (key.getFactory().validateObject(key, obj)) {
                    return obj;
                }
                destroy(key, obj);
            }
        }
        return key.getFactory().makeObject(key);
    }

    public void returnObject(AMObjectKey key, Object obj) {
        if (obj == null) {
            return;
        }
        while (true) {
            Deque<Object> objects = idle.computeIfAbsent(key, k -> new ArrayDeque<Object>());
            synchronized (objects) {
                // Checks under the lock that the deque is still mapped; if closeAllObject removed
                // it in the meantime, the loop fetches or creates a new deque, so the object does
                // not go into a detached one.
                if (idle.get(key) == objects) {
                    objects.addLast(obj);
                    return;
                }
            }
        }
    }

    /**
     * Disposes of every idle object of the key.
     */
    public void closeAllObject(AMObjectKey key) {
        Deque<Object> objects = idle.remove(key);
        if (objects == null) {
            return;
        }
        synchronized (objects) {
            for (Object obj : objects) {
                destroy(key, obj);
            }
            objects.clear();
        }
    }

    private static void destroy(AMObjectKey key, Object obj) {
        try {
            AMObjectFactory factory = key.getFactory();
            // A key without a factory is skipped; failures are logged, so the loop in
            // closeAllObject goes on to the next object.
            if (factory != null) {
                factory.destroyObject(key, obj);
            }
        } catch (Exception e) {
            AMLog.debug("AMObjectPool :: destroy :: " + key + " : " + e.getMessage());
        }
    }
}

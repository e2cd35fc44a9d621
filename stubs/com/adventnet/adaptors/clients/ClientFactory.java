/*
 * Stand-in for the vendor's JMX adaptor client library (com.adventnet.adaptors.clients): the
 * registry of Client implementations by client type.
 */
package com.adventnet.adaptors.clients;

import java.util.HashMap;
import java.util.Map;

public class ClientFactory {
    private static final Map<String, String> clientClasses = new HashMap<String, String>();

    private ClientFactory() {
    }

    /**
     * Registers the Client class (by name) used for a client type.
     */
    public static synchronized void addClient(String clientType, String className) {
        clientClasses.put(clientType, className);
    }

    /**
     * A new, unconnected client of the type.
     *
     * @throws ClientRuntimeException when the type is not registered or its class cannot be
     *         instantiated
     */
    public static Client createClient(String clientType) {
        String className;
        synchronized (ClientFactory.class) {
            className = clientClasses.get(clientType);
        }
        if (className == null) {
            throw new ClientRuntimeException("No client registered for type " + clientType, null);
        }
        try {
            Object o = Class.forName(className).getDeclaredConstructor().newInstance();
            return (Client) o;
        } catch (Throwable t) {
            throw new ClientRuntimeException("Cannot create client " + className + " for type " + clientType, t);
        }
    }
}

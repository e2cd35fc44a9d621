/*
 * Stand-in for the third-party integration library (com.adventnet.me.opmanager.service.tpiservice):
 * where the library writes its debug messages; the product hands its own logger over
 * (TPIConstants.setDebugLogger).
 */
package com.adventnet.me.opmanager.service.tpiservice.logging;

public interface DebugLogger {

    void debug(String message);

    void info(String message);

    void error(String message, Throwable cause);
}

/*
 * Stand-in for the licence library (com.adventnet.tools.prevalent): the licensee's details.
 * There is no licence, so there is no expiry date (null).
 */
package com.adventnet.tools.prevalent;

import java.util.Date;

public class Vendee {
    private static Vendee instance = null;

    private Vendee() {
    }

    public static synchronized Vendee getInstance() {
        if (instance == null) {
            instance = new Vendee();
        }
        return instance;
    }

    public Date getEvaluationExpiryDate() {
        return null;
    }
}

/*
 * Stand-in for the third-party integration library (com.adventnet.me.opmanager.service.tpiservice):
 * what a service client is built from: the settings and the logger for errors.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import java.util.logging.Logger;

public class TPIServiceFactoryModel {
    private TPISettings tpiSettings = null;
    private Logger tpilogerr = null;

    public TPIServiceFactoryModel() {
    }

    public void setTpiSettings(TPISettings settings) {
        tpiSettings = settings;
    }

    public TPISettings getTpiSettings() {
        return tpiSettings;
    }

    public void setTpilogerr(Logger logger) {
        tpilogerr = logger;
    }

    public Logger getTpilogerr() {
        return tpilogerr;
    }
}

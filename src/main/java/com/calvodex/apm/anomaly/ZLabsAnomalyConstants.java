package com.calvodex.apm.anomaly;

import java.io.File;

/**
 * Paths of the machine-learning (anomaly) engine's configuration and model store, relative to
 * the server's working folder.
 */
public class ZLabsAnomalyConstants {

    // the engine's own configuration file; StartServer points its "model.storage.path" at ML_DATA_FOLDER
    public static final String ML_CONFIGURATION_PATH = "conf" + File.separator + "anomaly" + File.separator + "configuration.properties"; // No I18N

    // folder the engine keeps its trained models in
    public static final String ML_DATA_FOLDER = "anomaly" + File.separator + "models"; // No I18N

    private ZLabsAnomalyConstants() {
    }
}

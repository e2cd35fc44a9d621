package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;

/**
 * The trust store the product checks server certificates against (its own trust store, not the
 * JVM's cacerts): its path and password. By default Constants.APM_TRUSTSTORE_PATH with the
 * password of AMSecurityUtil.getAPMTrustStorePassword; set anew when the stores are regenerated.
 */
public class APMCertificateManager {

    private static APMCertificateManager instance = null;

    private volatile String trustStorePath = null;
    private volatile String trustStorePass = null;

    private APMCertificateManager() {
    }

    public static synchronized APMCertificateManager getInstance() {
        if (instance == null) {
            instance = new APMCertificateManager();
        }
        return instance;
    }

    public String getTrustStorePath() {
        return trustStorePath != null ? trustStorePath : Constants.APM_TRUSTSTORE_PATH;
    }

    public void setTrustStorePath(String trustStorePath) {
        this.trustStorePath = trustStorePath;
    }

    public String getTrustStorePass() {
        return trustStorePass != null ? trustStorePass : AMSecurityUtil.getAPMTrustStorePassword();
    }

    public void setTrustStorePass(String trustStorePass) {
        this.trustStorePass = trustStorePass;
    }
}

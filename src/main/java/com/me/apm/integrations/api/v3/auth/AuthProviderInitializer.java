package com.me.apm.integrations.api.v3.auth;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;

/** Registers the sign-in handler of each integration that signs in through its provider. */
public final class AuthProviderInitializer {

    private AuthProviderInitializer() {
    }

    public static synchronized void initialize() {
        AuthProviderRegistry.register(new DeviceCodeAuthHandler(SDPMSPCloudIntegConfig.PRODUCT_NAME));
        AMLog.logAddOnIntegration("AuthProviderInitializer: sign-in handlers registered");
    }
}

/*
 * Adapts the ITSM cloud help desk integration whose state lives in SDPMSPCloudIntegConfig: loading
 * reads its stored properties, validation checks the URL, and saving or deleting writes through to
 * that store. The signed-in flag reflects whether an OAuth provider id is stored. Its product key
 * is also the provider name under which AuthProviderInitializer registers the device-code sign-in
 * handler.
 */
package com.me.apm.integrations.api.v3.adapter.impl.itsm;

import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.me.apm.integrations.api.v3.adapter.AbstractIntegrationAdapter;
import com.me.apm.integrations.api.v3.adapter.ValidationResult;
import com.me.apm.integrations.api.v3.descriptor.model.IntegrationCategory;
import com.me.apm.integrations.api.v3.dto.IntegrationConfigDTO;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The help desk MSP cloud (ITSM): its URL, kept by SDPMSPCloudIntegConfig, and whether it is
 * signed in (the sign-in of IntegrationAuthController for the provider of the same key).
 */
public class SDPMSPCloudAdapter extends AbstractIntegrationAdapter {

    @Override
    public IntegrationCategory getCategory() {
        return IntegrationCategory.ITSM;
    }

    @Override
    public String getProductKey() {
        return SDPMSPCloudIntegConfig.PRODUCT_NAME;
    }

    @Override
    public boolean isConfigured() {
        return SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured();
    }

    @Override
    protected IntegrationConfigDTO doLoadConfig() {
        Properties stored = SDPMSPCloudIntegConfig.getInstance().getMspCloudConfig();
        // No stored URL means nothing is configured, so null is returned instead of an empty form.
        if (stored.getProperty("url") == null) {
            return null;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("url", stored.getProperty("url"));
        values.put("signedIn", stored.getProperty("oauthProviderId") != null);
        IntegrationConfigDTO config = new IntegrationConfigDTO();
        config.setConfig(values);
        return config;
    }

    @Override
    protected ValidationResult doValidate(IntegrationConfigDTO config) {
        URI url = URI.create(getRequiredString(config, "url"));
        // Fails when the scheme is neither http nor https, or when no host was parsed; e.g. an ftp
        // address or "https:/path" both fail.
        if (!"https".equalsIgnoreCase(url.getScheme()) && !"http".equalsIgnoreCase(url.getScheme()) || url.getHost() == null) {
            return ValidationResult.failureWithMessage("url: not an http(s) address");
        }
        return ValidationResult.success();
    }

    @Override
    protected IntegrationConfigDTO doSave(IntegrationConfigDTO config) throws Exception {
        SDPMSPCloudIntegConfig.getInstance().saveMspCloudConfig(getRequiredString(config, "url"));
        // Answers with the configuration read back by loadConfig after saving, not the submitted
        // DTO, so signedIn reflects what is stored.
        return loadConfig();
    }

    @Override
    protected void doDelete() throws Exception {
        SDPMSPCloudIntegConfig.getInstance().deleteMspCloudConfig();
    }
}

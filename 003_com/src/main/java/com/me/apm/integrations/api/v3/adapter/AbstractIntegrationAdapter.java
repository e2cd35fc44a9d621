package com.me.apm.integrations.api.v3.adapter;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.integrations.api.v3.dto.ConnectionTestResultDTO;
import com.me.apm.integrations.api.v3.dto.IntegrationConfigDTO;
import com.me.apm.integrations.api.v3.response.IntegrationConfigErrorCodes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * Abstract base class for integration adapters.
 * Provides common functionality and enforces the Template Method pattern
 * to ensure configuration storage happens in a controlled manner.
 *
 * Subclasses must implement the protected doXxx() methods for
 * product-specific logic, while this class handles the orchestration
 * of the overall operation flow.
 */
public abstract class AbstractIntegrationAdapter implements IntegrationAdapter {
    /**
     * Holds the options of the deleteConfig call in progress. It is set only to non-null maps and
     * is reset to an empty map after each call, so getDeleteOptions never returns null.
     */
    private Map<String, Object> deleteOptions = Collections.emptyMap();

    // ==================== Template Methods (Final) ====================

    /**
     * Template method for saving configuration.
     * Orchestrates: pre-validation hook → validate → pre-save hook → save → post-save hook.
     * Do not override -- implement the protected hook methods instead.
     *
     * @param config the configuration to save, must not be null
     * @return the saved configuration (may contain generated fields)
     * @throws APMAPIException if validation fails or save errors occur
     */
    @Override
    public final IntegrationConfigDTO saveConfig(IntegrationConfigDTO config) throws APMAPIException {
        // Used only in log lines, e.g. the category enum name, then "/", then the product key.
        String adapterInfo = getCategory().name() + "/" + getProductKey();
        AMLog.logAddOnIntegration("Saving configuration for: " + adapterInfo);

        // The try block also covers the hooks. An APMAPIException from any step passes through
        // unchanged. Any other exception, including a RuntimeException from a hook, becomes a 500
        // SAVE_FAILED, and its message goes only to the log.
        try {
            // 1. Pre-validation hook (for normalization, etc.)
            beforeValidate(config);

            // 2. Validate
            ValidationResult validationResult = validate(config);
            // validate() never throws, because a doValidate() exception arrives here as a failure
            // result. The client therefore gets a 400, not a 500.
            if (!validationResult.isValid()) {
                AMLog.logAddOnIntegration("Validation failed for: " + adapterInfo + " - "
                        + validationResult.getErrors().size() + " errors");
                // Thrown inside the try block, but it is an APMAPIException, so the first catch
                // rethrows it and the 400 status is kept.
                throw createValidationException(validationResult);
            }

            // 3. Pre-save hook
            beforeSave(config);

            // 4. Do save (product-specific)
            IntegrationConfigDTO savedConfig = doSave(config);

            // 5. Post-save hook
            afterSave(savedConfig);

            AMLog.logAddOnIntegration("Successfully saved configuration for: " + adapterInfo);
            // afterSave received the object returned by doSave, which need not be the input
            // config.
            return savedConfig;

        } catch (APMAPIException e) {
            // Rethrown as is so that the status and error code set by a subclass reach the client.
            throw e;
        } catch (Exception e) {
            AMLog.logAddOnIntegration("Error saving configuration for: " + adapterInfo + " - " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    IntegrationConfigErrorCodes.SAVE_FAILED);
        }
    }

    /**
     * Template method for validation.
     * Exceptions thrown by doValidate() are caught and returned as a failure result
     * carrying the exception message.
     *
     * @param config the configuration to validate, must not be null
     * @return validation result indicating whether the configuration is valid; never null
     */
    @Override
    public final ValidationResult validate(IntegrationConfigDTO config) {
        try {
            // Only Exception is caught; an Error from doValidate still propagates.
            return doValidate(config);
        } catch (Exception e) {
            AMLog.logAddOnIntegration("Validation error for " + getProductKey() + ": " + e.getMessage());
            return ValidationResult.failureWithMessage("Validation error: " + e.getMessage());
        }
    }

    /**
     * Template method for loading configuration.
     * If doLoadConfig() returns null, an empty configuration is auto-created via createEmptyConfig().
     *
     * @return the loaded configuration, or an empty configuration if none exists; never null
     * @throws APMAPIException if loading fails
     */
    @Override
    public final IntegrationConfigDTO loadConfig() throws APMAPIException {
        try {
            IntegrationConfigDTO config = doLoadConfig();
            // Null from doLoadConfig means nothing is stored. The caller gets a config with isNew
            // set instead of null.
            if (config == null) {
                config = createEmptyConfig();
            }
            // Both values are overwritten on every load, including stored configs, so callers
            // always see this adapter's identity. The category is the directory path here, while
            // logs and metadata use the enum name.
            config.setCategory(getCategory().getDirectoryPath());
            config.setProductKey(getProductKey());
            return config;
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception e) {
            AMLog.logAddOnIntegration("Error loading configuration for " + getProductKey() + ": " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    IntegrationConfigErrorCodes.LOAD_FAILED);
        }
    }

    /**
     * Template method for deleting configuration.
     * This is the final dispatcher -- actual deletion logic lives in {@link #doDelete()}.
     *
     * @throws APMAPIException if deletion fails
     */
    @Override
    public final void deleteConfig() throws APMAPIException {
        // Passes an empty map so that doDelete sees the same non-null options in both overloads.
        deleteConfig(Collections.emptyMap());
    }

    @Override
    public final void deleteConfig(Map<String, Object> options) throws APMAPIException {
        String adapterInfo = getCategory().name() + "/" + getProductKey();
        AMLog.logAddOnIntegration("Deleting configuration for: " + adapterInfo);
        // A null options map is treated as empty.
        this.deleteOptions = options != null ? options : Collections.emptyMap();
        try {
            doDelete();
            AMLog.logAddOnIntegration("Successfully deleted configuration for: " + adapterInfo);
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception e) {
            AMLog.logAddOnIntegration("Error deleting configuration for " + adapterInfo + ": " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                    IntegrationConfigErrorCodes.DELETE_FAILED);
        } finally {
            // Cleared in finally, even when doDelete fails, so options from one call never show up
            // in a later getDeleteOptions call.
            this.deleteOptions = Collections.emptyMap();
        }
    }

    /**
     * Returns the delete options passed to {@link #deleteConfig(Map)}.
     * Only available during {@link #doDelete()} execution; cleared after deletion completes.
     *
     * @return delete options map, never null during doDelete() execution
     */
    protected Map<String, Object> getDeleteOptions() {
        return deleteOptions;
    }

    /**
     * Template method for testing connection.
     * Exceptions thrown by doTestConnection() are caught and returned as a failure result,
     * except APMAPIException, which is rethrown.
     *
     * @param config the configuration to test, must not be null
     * @return connection test result; never null
     * @throws APMAPIException if doTestConnection() throws one
     */
    @Override
    public final ConnectionTestResultDTO testConnection(IntegrationConfigDTO config) throws APMAPIException {
        AMLog.logAddOnIntegration("Testing connection for: " + getProductKey());
        try {
            // Unlike validate(), an APMAPIException propagates here. Other exceptions become a
            // failure result with CONNECTION_TEST_FAILED.
            return doTestConnection(config);
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception e) {
            AMLog.logAddOnIntegration("Connection test error for " + getProductKey() + ": " + e.getMessage());
            return ConnectionTestResultDTO.failure(
                    "Connection test failed: " + e.getMessage(),
                    IntegrationConfigErrorCodes.CONNECTION_TEST_FAILED.name()
            );
        }
    }

    /**
     * Returns adapter metadata including product key, category, configuration status, and adapter class.
     * Subclasses can override to add additional metadata.
     *
     * @return mutable map of adapter metadata
     */
    @Override
    public Map<String, Object> getMetadata() {
        // A new map on each call, so an overriding subclass can add entries to the result of
        // super.getMetadata().
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("productKey", getProductKey());
        metadata.put("category", getCategory().name());
        // Calls into the subclass each time metadata is requested.
        metadata.put("configured", isConfigured());
        metadata.put("adapterClass", getClass().getSimpleName());
        return metadata;
    }

    // ==================== Protected Abstract Methods ====================

    /**
     * Product-specific logic for loading configuration from storage.
     * May return null if no configuration exists -- the template method handles null
     * by creating an empty configuration.
     *
     * @return the loaded configuration, or null if none exists
     * @throws Exception if loading fails
     */
    protected abstract IntegrationConfigDTO doLoadConfig() throws Exception;

    /**
     * Product-specific validation logic.
     * Called by {@link #validate(IntegrationConfigDTO)} within the template method.
     * Unlike the public validate(), this method may throw exceptions, which will be
     * caught and converted to a failure ValidationResult.
     *
     * @param config the configuration to validate
     * @return validation result indicating whether the configuration is valid
     * @throws Exception if validation cannot complete
     */
    protected abstract ValidationResult doValidate(IntegrationConfigDTO config) throws Exception;

    /**
     * Product-specific save logic.
     * Called after validation passes and {@link #beforeSave(IntegrationConfigDTO)} has run.
     * {@link #afterSave(IntegrationConfigDTO)} will run after this method returns.
     *
     * @param config the configuration to save, already validated
     * @return the saved configuration, potentially with generated fields populated
     * @throws Exception if save fails
     */
    protected abstract IntegrationConfigDTO doSave(IntegrationConfigDTO config) throws Exception;

    /**
     * Product-specific delete logic.
     * Called by {@link #deleteConfig(Map)} within the template method.
     *
     * @throws Exception if deletion fails
     */
    protected abstract void doDelete() throws Exception;

    // ==================== Protected Hooks (Optional) ====================

    /**
     * Hook method called before validation.
     * Override to add pre-validation logic such as normalization.
     *
     * @param config the configuration about to be validated; may be modified in-place
     */
    protected void beforeValidate(IntegrationConfigDTO config) {
        // Default: no-op
    }

    /**
     * Hook method called before saving (after validation passes).
     * Override to add pre-save logic such as computing derived fields.
     *
     * @param config the configuration about to be saved; may be modified in-place
     */
    protected void beforeSave(IntegrationConfigDTO config) {
        // Default: no-op
    }

    /**
     * Hook method called after saving completes successfully.
     * Override to add post-save logic such as audit logging.
     *
     * @param config the saved configuration (may have been updated by doSave())
     */
    protected void afterSave(IntegrationConfigDTO config) {
        // Default: no-op
    }

    /**
     * Product-specific connection test logic.
     * Override to implement actual connectivity checks.
     * Exceptions thrown here are handled by {@link #testConnection(IntegrationConfigDTO)}.
     * Default implementation returns a failure result indicating the test is not implemented.
     *
     * @param config the configuration to test
     * @return connection test result indicating success or failure
     * @throws Exception if the test encounters an unrecoverable error
     */
    protected ConnectionTestResultDTO doTestConnection(IntegrationConfigDTO config) throws Exception {
        // Reports a failure result rather than throwing, so adapters without a test still answer
        // the endpoint normally.
        return ConnectionTestResultDTO.failure(
                "Connection test not implemented for " + getProductKey(),
                IntegrationConfigErrorCodes.CONNECTION_TEST_FAILED.name()
        );
    }

    // ==================== Utility Methods ====================

    /**
     * Creates an empty configuration DTO with defaults set.
     * The returned config has an empty config map, category and productKey populated,
     * and isNew flag set to true.
     *
     * @return a fresh configuration DTO ready for population
     */
    protected IntegrationConfigDTO createEmptyConfig() {
        IntegrationConfigDTO config = new IntegrationConfigDTO();
        config.setCategory(getCategory().getDirectoryPath());
        config.setProductKey(getProductKey());
        // Gives a fresh config an empty, mutable map, so the get* helpers below can read it
        // directly.
        config.setConfig(new HashMap<>());
        // isNew marks an unsaved config. The controller reports such a config as not configured.
        config.setNew(true);
        return config;
    }

    /**
     * Creates an {@link APMAPIException} for validation failures.
     * Returns a generic VALIDATION_FAILED error code.
     *
     * @param result the failed validation result
     * @return the exception to throw
     */
    protected APMAPIException createValidationException(ValidationResult result) {
        // The individual errors in the result are not carried into the exception; saveConfig logs
        // only their count.
        return new APMAPIException(Response.Status.BAD_REQUEST,
                IntegrationConfigErrorCodes.VALIDATION_FAILED);
    }

    /**
     * Extracts a required string field from the configuration map.
     *
     * @param config the configuration DTO containing the config map
     * @param key the field key to extract
     * @return the non-empty trimmed string value
     * @throws IllegalArgumentException if the field is missing or empty
     */
    protected String getRequiredString(IntegrationConfigDTO config, String key) {
        Object value = config.getConfig().get(key);
        // Any value type is accepted through toString(). A whitespace-only value counts as
        // missing, e.g. "  " throws, while Integer 8080 gives "8080".
        if (value == null || value.toString().trim().isEmpty()) {
            throw new IllegalArgumentException("Missing required field: " + key);
        }
        // Returned trimmed, e.g. " host " gives "host".
        return value.toString().trim();
    }

    /**
     * Extracts an optional string field from the configuration map.
     * Returns the default value if the field is missing or empty.
     *
     * @param config the configuration DTO containing the config map
     * @param key the field key to extract
     * @param defaultValue the value to return if the field is missing or empty
     * @return the trimmed string value, or defaultValue
     */
    protected String getOptionalString(IntegrationConfigDTO config, String key, String defaultValue) {
        Object value = config.getConfig().get(key);
        if (value == null || value.toString().trim().isEmpty()) {
            // A whitespace-only value also yields the default.
            return defaultValue;
        }
        return value.toString().trim();
    }

    /**
     * Extracts an optional boolean field from the configuration map.
     * Returns the default value if the field is missing. Handles Boolean and
     * String representations.
     *
     * @param config the configuration DTO containing the config map
     * @param key the field key to extract
     * @param defaultValue the value to return if the field is missing
     * @return the boolean value, or defaultValue
     */
    protected boolean getOptionalBoolean(IntegrationConfigDTO config, String key, boolean defaultValue) {
        Object value = config.getConfig().get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only "true", in any case, gives true. Any other string, such as "yes" or "1", gives
        // false, not the default.
        return Boolean.parseBoolean(value.toString());
    }

    /**
     * Extracts an optional long field from the configuration map.
     * Returns the default value if the field is missing or cannot be parsed.
     *
     * @param config the configuration DTO containing the config map
     * @param key the field key to extract
     * @param defaultValue the value to return if the field is missing or unparseable
     * @return the long value, or defaultValue
     */
    protected long getOptionalLong(IntegrationConfigDTO config, String key, long defaultValue) {
        Object value = config.getConfig().get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            // Numbers are converted with longValue(), so fractions are truncated, e.g. 2.9 gives
            // 2.
            return ((Number) value).longValue();
        }
        try {
            // Long.parseLong does not trim, so " 42" and "4.2" both give the default, while "42"
            // gives 42.
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

/*
 * Fills the shared adapter registry once per process, or again after a reset. initialize() runs
 * each category's registration through registerCategorySafe and each adapter through
 * registerAdapterSafe, so a failing category or adapter is logged and skipped while the rest still
 * register. Once every category has been tried, the flag is set and auth provider setup runs.
 * reset() clears the registry and the flag, so the next initialize() registers everything again.
 * Both methods are synchronized on the class, and the volatile flag lets isInitialized() read it
 * without the lock.
 */
package com.me.apm.integrations.api.v3.adapter;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.integrations.api.v3.adapter.impl.itsm.SDPMSPCloudAdapter;
import com.me.apm.integrations.api.v3.auth.AuthProviderInitializer;

import java.util.function.Supplier;

/**
 * Initializes and registers all integration adapters by category.
 */
public final class AdapterInitializer {

    /**
     * Volatile so the unsynchronized isInitialized() sees the write made inside the synchronized
     * methods.
     */
    private static volatile boolean initialized = false;

    private AdapterInitializer() {
        // Utility class - prevent instantiation
    }

    /**
     * Registers all available integration adapters with the global registry.
     * Safe to call multiple times - subsequent calls after the first are no-ops.
     *
     * Adapters are registered by category. Each category has its own method
     * to keep the registration logic organized and maintainable.
     */
    public static synchronized void initialize() {
        if (initialized) {
            AMLog.logAddOnIntegration("AdapterInitializer already initialized, skipping");
            return;
        }

        AMLog.logAddOnIntegration("Initializing integration adapters...");
        long startTime = System.currentTimeMillis();

        AdapterRegistry registry = AdapterRegistry.getInstance();

        registerCategorySafe("ITSM", () -> registerITSMAdapters(registry));
        registerCategorySafe("Monitoring", () -> registerMonitoringAdapters(registry));
        registerCategorySafe("Collaboration", () -> registerCollaborationAdapters(registry));
        registerCategorySafe("Cloud", () -> registerCloudAdapters(registry));
        registerCategorySafe("Security", () -> registerSecurityAdapters(registry));

        // Set even when a category or adapter failed, because those errors were only logged; a
        // later initialize() does not retry them unless reset() runs first.
        initialized = true;
        AuthProviderInitializer.initialize();

        // The measured time covers both adapter registration and
        // AuthProviderInitializer.initialize().
        long duration = System.currentTimeMillis() - startTime;
        AMLog.logAddOnIntegration("AdapterInitializer completed: " + registry.getAdapterCount() + " adapters registered in " + duration + "ms");
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void reset() {
        AdapterRegistry.getInstance().clear();
        initialized = false;
        AMLog.logAddOnIntegration("AdapterInitializer reset");
    }

    /**
     * Catches Throwable, so Errors such as a class that fails to load also stop only this one
     * category.
     */
    private static void registerCategorySafe(String categoryName, Runnable registrator) {
        try {
            registrator.run();
        } catch (Throwable t) {
            AMLog.logAddOnIntegration("Failed to register " + categoryName + " adapters: " + t.getClass().getName() + " - " + t.getMessage());
        }
    }

    private static void registerITSMAdapters(AdapterRegistry registry) {
        AMLog.logAddOnIntegration("Registering ITSM adapters...");
        // The supplier delays construction until inside registerAdapterSafe's try, so a
        // constructor that throws is caught there.
        registerAdapterSafe(registry, "SDPMSPCloudAdapter", () -> new SDPMSPCloudAdapter());
    }

    /**
     * Registers no adapters yet; it only logs.
     */
    private static void registerMonitoringAdapters(AdapterRegistry registry) {
        AMLog.logAddOnIntegration("Registering Monitoring adapters...");
    }

    private static void registerCollaborationAdapters(AdapterRegistry registry) {
        AMLog.logAddOnIntegration("Registering Collaboration adapters...");
    }

    private static void registerCloudAdapters(AdapterRegistry registry) {
        AMLog.logAddOnIntegration("Registering Cloud adapters...");
    }

    private static void registerSecurityAdapters(AdapterRegistry registry) {
        AMLog.logAddOnIntegration("Registering Security adapters...");
    }

    private static void registerAdapterSafe(AdapterRegistry registry, String adapterName, Supplier<IntegrationAdapter> supplier) {
        try {
            registry.register(supplier.get());
        } catch (Throwable t) {
            AMLog.logAddOnIntegration("Failed to register adapter '" + adapterName + "': " + t.getClass().getName() + " - " + t.getMessage());
        }
    }
}

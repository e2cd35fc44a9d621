/*
 * Keeps one process-wide holder that picks an ApplogFactoryInterface implementation and a service
 * name from the startup properties file, then creates that implementation by reflection. Building
 * the holder runs loadFactoryImplementation: loadFactoryClassName reads the file, sets serviceName
 * and returns a class name, and createFactoryInstance turns that name into an object. Load
 * failures are logged, not thrown, so callers should check isFactoryAvailable before using
 * getFactory. reloadFactory repeats the whole sequence, which re-reads the file and may replace
 * both the service name and the implementation.
 */
package com.talrazo.applog.wrapper.factory;

import com.talrazo.plus.client.util.RequestServiceFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLogFactoryService {
    /**
     * Declared before INSTANCE so it is already set when the constructor logs during static
     * initialization; if it were moved below INSTANCE, the constructor would see it as null.
     */
    private static final Logger LOGGER = Logger.getLogger(AppLogFactoryService.class.getName());
    /**
     * Built eagerly, so the properties file is first read when this class is initialized.
     */
    private static final AppLogFactoryService INSTANCE = new AppLogFactoryService();
    /**
     * Volatile so that a reference replaced by reloadFactory is seen by unsynchronized readers; it
     * stays null until a load succeeds.
     */
    private volatile ApplogFactoryInterface factoryImplementation;
    private static final String FACTORY_IMPLEMENTATION_CLASS_KEY = "service.factory.applog.classname";
    private static final String SERVICE_NAME_KEY = "service.name";
    
    public static String getDefaultServiceName() {
        return DEFAULT_SERVICE_NAME;
    }
    
    /**
     * Matching is exact and case-sensitive: "SITE24X7" gives true, "site24x7" gives false, and a
     * null or empty name gives true.
     */
    public boolean isSite247Service() {
        if (serviceName == null || serviceName.isEmpty()) {
            return true; // Default to Site24x7 if no service name is set
        }
        return serviceName.equals(DEFAULT_SERVICE_NAME);
    }
    
    public String getServiceName() {
        return serviceName;
    }
    
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
    
    /**
     * Volatile so that a value written by a reload or by setServiceName is seen by readers in
     * other threads. It stays null if reading the file throws before this field is assigned.
     */
    private volatile String serviceName; // Service name from startup properties
    
    private AppLogFactoryService() {
        loadFactoryImplementation();
    }
    
    public static AppLogFactoryService getInstance() {
        return INSTANCE;
    }
    
    /**
     * A failed reload keeps the previous implementation, because the field is assigned only after
     * creation succeeds.
     */
    private void loadFactoryImplementation() {
        String factoryClassName = loadFactoryClassName();
        
        try {
            this.factoryImplementation = createFactoryInstance(factoryClassName);
            LOGGER.log(Level.INFO, "Factory implementation loaded successfully: ");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Failed to load factory implementation: " + factoryClassName, e);
        }
    }
    
    private static final String DEFAULT_SERVICE_NAME = "SITE24X7";
    private static final String DEFAULT_FACTORY_CLASS = "com.talrazo.applog.wrapper.factory.AppLogFactory";

    /**
     * Any exception while opening or reading the file falls back to DEFAULT_FACTORY_CLASS. Setting
     * serviceName here is a side effect that callers of the load depend on.
     */
    private String loadFactoryClassName() {
        try {
            Properties props = new Properties();
            InputStream input = new FileInputStream(RequestServiceFactory.getStartupProprtiesPath());
            if (input != null) {
                try {
                    props.load(input);
                } finally {
                    input.close();
                }
                // The default applies only when the key is absent; a present but empty value is
                // returned as is and then fails in Class.forName.
                String factoryClassName = props.getProperty(FACTORY_IMPLEMENTATION_CLASS_KEY, DEFAULT_FACTORY_CLASS);
                
                // Load service name from properties
                serviceName = props.getProperty(SERVICE_NAME_KEY, DEFAULT_SERVICE_NAME);
                // The default is non-null, so the else branch runs only when the key is present
                // with an empty value.
                if (serviceName != null && !serviceName.isEmpty()) {
                    LOGGER.log(Level.INFO, "Service name loaded from properties: ");
                } else {
                    LOGGER.log(Level.WARNING, "No service name found in properties, using default: SITE24x7");
                }
                
                input.close();
                LOGGER.log(Level.INFO, "Factory configuration loaded: ");
                return factoryClassName;
            } else {
                LOGGER.log(Level.SEVERE, "No factory configuration file found, using default: ");
                return DEFAULT_FACTORY_CLASS;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to load factory configuration, using default: " + DEFAULT_FACTORY_CLASS, e);
        }
        return DEFAULT_FACTORY_CLASS;
    }
    
    /**
     * Lets ClassNotFoundException and reflection failures propagate to loadFactoryImplementation,
     * which logs them.
     */
    private ApplogFactoryInterface createFactoryInstance(String factoryClassName) throws Exception {
        Class<?> factoryClass = Class.forName(factoryClassName);
        
        // Try to get singleton instance via getInstance() method first
        Object factoryInstance;
        try {
            // getMethod finds only a public no-argument getInstance, and inherited ones count too.
            Method getInstanceMethod = factoryClass.getMethod("getInstance");
            if (Modifier.isStatic(getInstanceMethod.getModifiers())) {
                // A null receiver is allowed because the method is static.
                factoryInstance = getInstanceMethod.invoke(null);
            } else {
                // A non-static getInstance is ignored, and the class needs an accessible
                // no-argument constructor instead.
                factoryInstance = factoryClass.newInstance();
            }
        } catch (NoSuchMethodException e) {
            // If no getInstance() method, try default constructor
            factoryInstance = factoryClass.newInstance();
        }
        
        // instanceof is also false for a null returned by getInstance, so a null result is
        // rejected here.
        if (!(factoryInstance instanceof ApplogFactoryInterface)) {
            throw new IllegalArgumentException("Class does not implement AppLogFactoryInterface: " + factoryClassName);
        }
        
        return (ApplogFactoryInterface) factoryInstance;
    }
    
    public ApplogFactoryInterface getFactory() {
        return factoryImplementation;
    }
    
    public boolean isFactoryAvailable() {
        return factoryImplementation != null;
    }
    
    public String getFactoryClassName() {
        if (factoryImplementation != null) {
            // Gives the runtime class of the created object, which can differ from the configured
            // name when getInstance returns a subclass.
            return factoryImplementation.getClass().getName();
        }
        return null;
    }
    
    /**
     * Synchronized so that two reloads cannot overlap, while getFactory still reads without a
     * lock.
     */
    public synchronized void reloadFactory() {
        LOGGER.log(Level.INFO, "Reloading factory implementation...");
        loadFactoryImplementation();
    }
}

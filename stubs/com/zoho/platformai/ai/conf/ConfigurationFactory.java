// Stand-in for the PlatformAI client library's configuration factory: loads and keeps each vendor's configuration from the folder that AIClientConnector.initialize set, and makes the configuration of a call (with the connector's proxy).
package com.zoho.platformai.ai.conf;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationFactory {

    private static final Map<String, Configuration> ROOT_CONFIGURATIONS = new ConcurrentHashMap<>();
    private static volatile String rootPath = ".";
    private static volatile Map<String, String> proxyConfig;

    private ConfigurationFactory() {
    }

    /**
     * Set by AIClientConnector.initialize: the folder holding conf/PlatformAI, and the proxy. The
     * vendors' configurations are read again from there.
     */
    public static void setRoot(String path, Map<String, String> proxy) {
        rootPath = path;
        proxyConfig = proxy;
        ROOT_CONFIGURATIONS.clear();
    }

    public static void clearRootConfigurations() {
        ROOT_CONFIGURATIONS.clear();
    }

    /**
     * The configuration of a vendor key or of a properties file path ("google_ai" reads
     * googleai.properties). A missing file gives an empty configuration.
     */
    public static Configuration getInstance(String parent, String vendor, String name) throws IOException {
        Configuration conf = ROOT_CONFIGURATIONS.get(vendor);
        if (conf == null) {
            String file = vendor.endsWith(".properties") ? vendor
                    : "conf" + File.separator + "PlatformAI" + File.separator + vendor.replace("_", "") + ".properties";
            File f = new File(file).isAbsolute() ? new File(file) : new File(rootPath, file);
            Properties props = new Properties();
            if (f.isFile()) {
                try (Reader reader = new FileReader(f)) {
                    props.load(reader);
                }
            }
            conf = new Configuration(vendor, props);
            ROOT_CONFIGURATIONS.put(vendor, conf);
        }
        return conf;
    }

    public static CallConfiguration getCallConfigurationInstance(String vendor, Configuration configuration) {
        CallConfiguration call = new CallConfiguration(configuration);
        Map<String, String> proxy = proxyConfig;
        if (proxy != null && proxy.get("http.proxy.domain") != null && proxy.get("http.proxy.port") != null) {
            call.setProxy(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(proxy.get("http.proxy.domain"), Integer.parseInt(proxy.get("http.proxy.port").trim()))));
        }
        return call;
    }
}

/*
 * Builds an endpoint host name for a service prefix and region by filling a template.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AmazonHosts {

    public static final String DEFAULT_HOST_FORMAT = "{servicePrefix}.{region}.{dnsSuffix}";

    public static final String HOST_WITHOUT_REGION = "{servicePrefix}.{dnsSuffix}";

    public static final String DEFAULT_GLOBAL_DNS_SUFFIX = "amazonaws.com";

    public static final String DEFAULT_CHINA_DNS_SUFFIX = "amazonaws.com.cn";

    private static final List<String> GLOBAL_SERVICES = Arrays.asList("sts", "cloudfront");


    private AmazonHosts() {
    }

    public static String getHost(String servicePrefix, String region) {
        String hostFormat = DEFAULT_HOST_FORMAT;
        // isGlobal is false for a blank region and for cn- or gov regions, and only when it is
        // true do sts and cloudfront drop the region. For example, sts with us-east-1 gives
        // sts.amazonaws.com, while sts with cn-north-1 gives sts.cn-north-1.amazonaws.com.cn.
        boolean isGlobal = StringUtils.isNotBlank(region) && !region.startsWith("cn-") && !region.contains("gov");
        if (isGlobal && GLOBAL_SERVICES.stream().anyMatch(servicePrefix::equalsIgnoreCase)) {
            hostFormat = HOST_WITHOUT_REGION;
        }
        // A null region passes the blank check above but throws here in replace.
        String endpoint = hostFormat.replace("{servicePrefix}", servicePrefix).replace("{region}", region);
        // For example, elasticfilesystem with eu-west-1 gives
        // elasticfilesystem.eu-west-1.amazonaws.com, and any cn- region takes the China suffix
        // instead.
        return region.startsWith("cn-") ? endpoint.replace("{dnsSuffix}", DEFAULT_CHINA_DNS_SUFFIX) : endpoint.replace("{dnsSuffix}", DEFAULT_GLOBAL_DNS_SUFFIX);
    }
}

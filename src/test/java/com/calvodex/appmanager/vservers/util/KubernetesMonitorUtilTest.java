package com.calvodex.appmanager.vservers.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;
import org.junit.jupiter.api.Test;

/**
 * The unit conversion of the Kubernetes and OpenShift monitors under a JVM whose default locale
 * writes a comma as the decimal separator.
 */
class KubernetesMonitorUtilTest {

    @Test
    void aSizeIsConvertedUnderACommaLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1.5, KubernetesMonitorUtil.memoryConvertion(1, 1536));
        } finally {
            Locale.setDefault(before);
        }
    }
}

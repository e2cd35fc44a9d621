package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The APM Insight metrics selected in the settings, kept in Constants.APMINSIGHT_FILE_PATH.
 */
public class APMInsightCommonUtil {

	/** The stored selection; null when nothing was stored yet. */
	public static Properties readAPMInsightMetricsFromFile() {
		File file = new File(Constants.APMINSIGHT_FILE_PATH);
		if (!file.exists()) {
			return null;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
			return props;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

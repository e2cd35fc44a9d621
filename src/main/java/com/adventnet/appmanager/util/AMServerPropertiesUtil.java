package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads &lt;home&gt;/conf/AMServer.properties.
 */
public class AMServerPropertiesUtil {

	/** The properties of the file; empty when it cannot be read. */
	public static Properties getAMServerProps() {
		Properties props = new Properties();
		File file = new File(Constants.AMSERVER_PROPS_PATH);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return props;
	}
}

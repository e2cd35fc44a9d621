/*
 * Implements I18NHandler by passing message lookups to FormatUtil and taking the locale from the
 * "locale" system property, falling back to the JVM default.
 */
package com.calvodex.apminsight.apm;

import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.apminsight.framework.i18n.I18NHandler;

import java.util.Locale;

public class ApmI18NHandler implements I18NHandler {

	@Override
	public String getString(String i18nKey) {
		return FormatUtil.getString(i18nKey);
	}

	@Override
	public String getString(String i18nKey, Object[] replaceableParams) {
		return FormatUtil.getString(i18nKey, replaceableParams);
	}

	/**
	 * "en_US" gives language "en" and country "US". "fr" gives country "". Parts after the second
	 * underscore-separated part are ignored.
	 */
	@Override
	public Locale getLocale() {
		if (System.getProperty("locale") != null) {
			String[] system_locale = System.getProperty("locale").trim().split("_");
			String language = system_locale[0];
			String country = system_locale.length > 1 ? system_locale[1] : "";
			return new Locale(language, country);
		}
		return Locale.getDefault();
	}
}

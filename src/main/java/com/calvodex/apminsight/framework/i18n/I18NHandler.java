package com.calvodex.apminsight.framework.i18n;

import java.util.Locale;

/**
 * The texts and the locale that the APM Insight module shows its messages in, given by the
 * product that hosts it.
 */
public interface I18NHandler {

    String getString(String i18nKey);

    String getString(String i18nKey, Object[] replaceableParams);

    Locale getLocale();
}

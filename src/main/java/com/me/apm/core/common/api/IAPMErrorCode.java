package com.me.apm.core.common.api;

import java.util.Map;

/**
 * An error of the application: its code, the i18n key of its message and any details kept with it.
 */
public interface IAPMErrorCode {

    String getI18nErrorMessage();

    String getErrorCode();

    Map<String, Object> getAdditionalInfo();
}

/*
 * Static front for one shared ApmI18NHandler. Message lookups go straight to the handler. Dates
 * and numbers are formatted through single shared formatters that are built once, with the
 * handler's locale, when the class loads. Every use of a formatter is done under a lock on that
 * formatter, because SimpleDateFormat and NumberFormat are not thread-safe.
 */
package com.calvodex.apminsight.apm;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.i18n.I18NHandler;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.logging.Level;

public class I18NHandlerApi {

	private static I18NHandler i18nHandler = new ApmI18NHandler();
	private static final String DATEFORMAT = "EEE, d MMM yyyy HH:mm:ss";
	/**
	 * Static fields are initialised in textual order, so i18nHandler has to stay above these
	 * formatters or getLocale would be called on null. The locale is fixed at class load, and
	 * later changes to the property are not seen.
	 */
	private static final Format DATE_FORMATTER =  new SimpleDateFormat(DATEFORMAT, i18nHandler.getLocale());
	private static final NumberFormat NUMBER_FORMAT =  NumberFormat.getInstance(i18nHandler.getLocale());
	
	public static I18NHandler getInstance() {
		return i18nHandler;
	}
	
	
	public static String getString(String i18nKey) {
		return i18nHandler.getString(i18nKey);
	}
	
	public static String getString(String i18nKey, Object[] replaceableParams) {
		return i18nHandler.getString(i18nKey, replaceableParams);
	}
	
	public static String getDateAndTimeString(long time){
		synchronized (DATE_FORMATTER) {
			return DATE_FORMATTER.format(time);
		}
	}
	
	/**
	 * String input is first parsed with the same locale formatter, so "1,234.5" under a US locale
	 * becomes 1234.5 and prints back as "1,234.5". Parse or format failures are logged and give
	 * "".
	 */
	public static String formatNumber(Object val){
		try {
			synchronized (NUMBER_FORMAT) {
				return NUMBER_FORMAT.format(checkAndParse(val));
			}
		}catch(Exception e) {
			APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to format the given value", e);
			return "";
		}
	}
	
	/**
	 * An empty suffix falls back to the plain overload. Otherwise the number is formatted into the
	 * buffer, then a space and the suffix are appended, so (1500, "ms") under a US locale gives
	 * "1,500 ms". If formatting fails, the result is just " ms".
	 */
	public static String formatNumber(Object val, String toAppend){
		if(StringUtils.isEmptyString(new String[] {toAppend})) {
			return formatNumber(val);
		}
		StringBuffer returnString = new StringBuffer();
		try {
			synchronized (NUMBER_FORMAT) {
				NUMBER_FORMAT.format(checkAndParse(val), returnString,new FieldPosition(0)).toString();
			}
		}catch(Exception e) {
			APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to format the given value", e);
		}
		returnString.append(" ");
		returnString.append(toAppend);
		
		return returnString.toString();
	}
	
	/**
	 * Uses the shared NUMBER_FORMAT, so it is called only inside the blocks synchronized on it.
	 * Values that are not strings pass through unchanged for format to handle.
	 */
	private static Object checkAndParse(Object value) throws ParseException {		
			if(value instanceof String) {
				return NUMBER_FORMAT.parse((String)value);
			}
            return value;
	}
	
}

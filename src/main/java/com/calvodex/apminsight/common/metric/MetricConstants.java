package com.calvodex.apminsight.common.metric;

import java.util.regex.Pattern;

/**
 * Names shared by the code that handles the metrics an agent reports.
 */
public interface MetricConstants {

    /**
     * Application names made only of letters, digits, space and . - : @ _ | \ / ( ) + are taken
     * as they are; others are cleaned by removing the remaining characters.
     */
    Pattern APP_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9.\\-:@_|\\\\/()+ ]+");
}

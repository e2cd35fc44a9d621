package com.calvodex.apminsight.framework.common;

/**
 * A unit of work run by a transaction handler; callBackData is passed through unchanged.
 */
public interface Task {

    Object execute(Object callBackData) throws Exception;
}

package com.calvodex.apminsight.common.service;

/**
 * Constants of the service that agents talk to. The classes of this server that implement it use
 * none of them by name, so it holds none.
 */
public interface AgentServiceConstants {
}

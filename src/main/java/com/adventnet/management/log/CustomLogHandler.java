package com.adventnet.management.log;

/**
 * A logging framework that takes over the log users and the standard streams.
 */
public interface CustomLogHandler
{
    void init();

    void createCustomLogUser();

    void setOutErr();

    Object getCustomLogger(String name);
}

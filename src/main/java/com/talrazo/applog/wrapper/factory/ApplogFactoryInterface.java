package com.talrazo.applog.wrapper.factory;

/**
 * The AppLog factory that AppLogFactoryService loads by the class name of the startup
 * properties ("service.factory.applog.classname").
 */
public interface ApplogFactoryInterface {
}

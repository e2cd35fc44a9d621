/*
 * Contract for a parser that loads a monitor configuration file, signalling failure with
 * ConfMonitorParseException, and then exposes its type description, discovery arguments,
 * attributes, UI settings and events.
 */
package com.adventnet.appmanager.server.framework.confparser;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public interface ConfMonitorParserAPI
{
  void loadConfiguration(File fileName) throws ConfMonitorParseException;

  Properties getTypeDescription();

  ArrayList<?> getDiscoveryArguments();

  ArrayList<?> getBaseAttributes();

  Map<?,?> getScalarAttributes();

  ArrayList<?> getTableAttributes();
 
  Map<?,?> getUISettings();

  Map<?,?> getEventAttributes();
}

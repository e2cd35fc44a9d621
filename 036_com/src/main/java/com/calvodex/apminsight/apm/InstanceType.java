/*
 * Lists the kinds of monitored instance, each with a display name, the response-time component
 * names taken from a comma-separated string, and an agent version number.
 */
package com.calvodex.apminsight.apm;

import com.calvodex.apminsight.common.util.StringUtils;

public enum InstanceType {

  APP("Application", "APP,Database", -1.0F),
  DOTNET(".Net", "CLR,Database", 1.0F),
  JAVA("Java", "JVM,Database", 1.0F),
  RUBY("Ruby", "ROR,Database", 1.0F),;

  String displayName;
  String[] responseTimeComponents;
  float currentAgentVersion;

  private InstanceType(String displayName, String responseTimeComponents, float agentVersion) {
    this.displayName = displayName;
    // The comma-separated string is converted once, when the constant is created.
    this.responseTimeComponents = StringUtils.getAsArrayFromCSV(responseTimeComponents);
    this.currentAgentVersion = agentVersion;
  }

  public String getDisplayName() {
    return displayName;
  }

  /**
   * Returns the stored array itself, so a caller that changes it changes the shared enum constant
   * for everyone.
   */
  public String[] getResponseTimeComponents() {
    return responseTimeComponents;
  }

  public float getCurrentAgentVersion() {
    return currentAgentVersion;
  }
}

/*
 * Lists the monitored attributes, each with a lookup name, a numeric type code, a display name and
 * a unit string.
 */
package com.calvodex.apminsight.apm;

public enum Attribute {

  AVAILABILITY("Availability", 1, "Availability", ""),
  /**
   * The type code is 1 << 1, which is 2.
   */
  HEALTH(
      "Health",
      (1 << 1),
      "Health",
      ""),
  RESPONSE_TIME("ResponseTime", 0, "ResponseTime", "ms"),
  THROUGHPUT("Throughput", 0, "Throughput", "rpm"),
  APDEX("Apdex",
      7,
      "Apdex",
      "T");

  private final String name;
  private final int type;
  private final String displayName;
  private final String units;

  private Attribute(String name, int type, String displayName, String units) {
    this.name = name;
    this.type = type;
    this.displayName = displayName;
    this.units = units;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getUnits() {
    return units;
  }

  /**
   * Builds a new array on every call, so a caller can change it without affecting other callers.
   */
  public static Attribute[] getBaseAttributes() {
    return new Attribute[] {AVAILABILITY, HEALTH};
  }
}

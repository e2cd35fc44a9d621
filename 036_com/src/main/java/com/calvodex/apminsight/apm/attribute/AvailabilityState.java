/*
 * Names the three availability outcomes, each with a numeric value fed to the threshold applier, a
 * lowercase text form returned by toString, and a severity code that ResourceAvailabilityContext
 * matches against an event's SEVERITY.
 */
package com.calvodex.apminsight.apm.attribute;

public enum AvailabilityState {

	AVAILABLE(1, "available", 5), NOTAVAILABLE(0, "notavailable", 1), NOTUPDATED(-1, "notupdated", -1);

	private Integer numericalForm;
	private String stringForm;
	private Integer severityNotation;

	private AvailabilityState(Integer numericalForm, String stringForm, Integer severityNotation) {
		this.numericalForm = numericalForm;
		this.stringForm = stringForm;
		this.severityNotation = severityNotation;
	}

	public Integer getNumericalForm() {
		return this.numericalForm;
	}

	public Integer getSeverityNotation() {
		return this.severityNotation;
	}

	@Override
	public String toString() {
		return this.stringForm;
	}
}

/*
 * Names the health outcomes; ResourceHealthContext maps an event's SEVERITY to a state by
 * comparing it with numericalForm, and toString gives the lowercase text.
 */
package com.calvodex.apminsight.apm.attribute;

public enum HealthState {
	CLEAR(5, "clear"), WARNING(4, "warning"), CRITICAL(1, "critical"), NOTUPDATED(-1, "notupdated");

	private Integer numericalForm;
	private String stringForm;

	private HealthState(Integer numericalForm, String stringForm) {
		this.numericalForm = numericalForm;
		this.stringForm = stringForm;
	}

	public Integer getNumericalForm() {
		return this.numericalForm;
	}

	@Override
	public String toString() {
		return this.stringForm;
	}
}

/*
 * Holds critical and warning threshold settings, each an operator string with a nullable Double
 * value. hasThresholdConfigDTO reports whether any threshold is configured by looking at the
 * operators alone.
 */
package com.me.apm.dashboard.server.model;

public class ThresholdConfigDTO {
    private String criticalOperator;
    /**
     * Boxed, so null can mean no value. warningValue follows the same rule.
     */
    private Double criticalValue;
    private String warningOperator;
    private Double warningValue;

    public boolean hasThresholdConfigDTO()
    {
    
        // The values are never checked. criticalOperator ">" with a null criticalValue gives true,
        // and both operators null or empty gives false.
        return (criticalOperator != null && !criticalOperator.isEmpty()) || (warningOperator != null && !warningOperator.isEmpty());
    
    }

    public ThresholdConfigDTO(){}

    public String getCriticalOperator() {
        return criticalOperator;
    }

    public void setCriticalOperator(String criticalOperator) {
        this.criticalOperator = criticalOperator;
    }

    public Double getCriticalValue() {
        return criticalValue;
    }

    public void setCriticalValue(Double criticalValue) {
        this.criticalValue = criticalValue;
    }

    public String getWarningOperator() {
        return warningOperator;
    }

    public void setWarningOperator(String warningOperator) {
        this.warningOperator = warningOperator;
    }

    public Double getWarningValue() {
        return warningValue;
    }

    public void setWarningValue(Double warningValue) {
        this.warningValue = warningValue;
    }
}

package com.me.apm.integrations.lama;
/**
 * The minimum, maximum, average and median of a metric in a push to LAMA.
 */
public class Value {
    private Number min;
    private Number max;
    private Number avg;
    private Number med;

    public Number getMin() {
        return min;
    }

    public void setMin(Number min) {
        this.min = min;
    }

    public Number getMax() {
        return max;
    }

    public void setMax(Number max) {
        this.max = max;
    }

    public Number getAvg() {
        return avg;
    }

    public void setAvg(Number avg) {
        this.avg = avg;
    }

    public Number getMed() {
        return med;
    }

    public void setMed(Number med) {
        this.med = med;
    }
}

package com.me.apm.integrations.lama;
import java.util.List;

/**
 * The body of a push to LAMA: the member, the exchange, the push's sequence number, its time
 * (milliseconds since 1980-01-01) and the metrics of each application.
 */
public class LamaIntegrationPojo {
    private String memberId;
    private int exchangeId;
    private long sequenceId;
    private long timestamp;
    private List<MetricsPayload> payload;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public int getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(int exchangeId) {
        this.exchangeId = exchangeId;
    }

    public long getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(long sequenceId) {
        this.sequenceId = sequenceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<MetricsPayload> getPayload() {
        return payload;
    }

    public void setPayload(List<MetricsPayload> payload) {
        this.payload = payload;
    }
}

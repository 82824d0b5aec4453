/*
 * Holds one recorded counter sample: a double value with its timestamp. It links to its counter
 * and to the metrics session it came from, each both by numeric id and by object reference.
 */
package Quavora.NCache.DataModel;

import java.util.Date;

public class CounterData {
    private int id;
    /**
     * A short, to match Counter.id, which it points at alongside the counterMetadata reference.
     */
    private short counterId;
    private double data;
    /**
     * java.util.Date is mutable. The getter and setter pass the same reference through, so
     * changing the returned Date changes this record.
     */
    private Date timestamp;

    private Counter counterMetadata;

    private int metricId;

    private MetricsDBSession metric;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public short getCounterId() {
        return counterId;
    }

    public void setCounterId(short counterId) {
        this.counterId = counterId;
    }

    public double getData() {
        return data;
    }

    public void setData(double data) {
        this.data = data;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Counter getCounterMetadata() {
        return counterMetadata;
    }

    public void setCounterMetadata(Counter counterMetadata) {
        this.counterMetadata = counterMetadata;
    }

    public int getMetricId() {
        return metricId;
    }

    public void setMetricId(int metricId) {
        this.metricId = metricId;
    }

    public MetricsDBSession getMetric() {
        return metric;
    }

    public void setMetric(MetricsDBSession metric) {
        this.metric = metric;
    }
}

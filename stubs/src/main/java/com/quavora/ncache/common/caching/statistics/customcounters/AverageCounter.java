// Stand-in for the host's counters library: the average of the values added.
package com.quavora.ncache.common.caching.statistics.customcounters;

public class AverageCounter extends PerformanceCounterBase {
    private double sum;
    private long count;

    public AverageCounter(String name, String instance) {
        super(name, instance);
    }

    @Override
    public synchronized void incrementBy(double value) {
        sum += value;
        count++;
    }

    @Override
    public synchronized double getValue() {
        return count == 0 ? 0 : sum / count;
    }
}

// Stand-in for the host's counters library: the values added per second since the counter was made.
package com.quavora.ncache.common.caching.statistics.customcounters;

public class RateOfCounter extends PerformanceCounterBase {
    private final long start = System.nanoTime();
    private double total;

    public RateOfCounter(String name, String instance) {
        super(name, instance);
    }

    @Override
    public synchronized void incrementBy(double value) {
        total += value;
    }

    @Override
    public synchronized double getValue() {
        double seconds = (System.nanoTime() - start) / 1e9;
        return seconds <= 0 ? 0 : total / seconds;
    }
}

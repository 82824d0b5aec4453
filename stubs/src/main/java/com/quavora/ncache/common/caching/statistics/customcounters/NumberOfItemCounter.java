// Stand-in for the host's counters library: the running total of the values added.
package com.quavora.ncache.common.caching.statistics.customcounters;

public class NumberOfItemCounter extends PerformanceCounterBase {
    private double total;

    public NumberOfItemCounter(String name, String instance) {
        super(name, instance);
    }

    @Override
    public synchronized void incrementBy(double value) {
        total += value;
    }

    @Override
    public synchronized double getValue() {
        return total;
    }
}

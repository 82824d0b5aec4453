// Stand-in for the host's counters library: a named counter that values are added to.
package com.quavora.ncache.common.caching.statistics.customcounters;

public abstract class PerformanceCounterBase {
    private final String name;
    private final String instance;

    protected PerformanceCounterBase(String name, String instance) {
        this.name = name;
        this.instance = instance;
    }

    public abstract void incrementBy(double value);

    public abstract double getValue();
}

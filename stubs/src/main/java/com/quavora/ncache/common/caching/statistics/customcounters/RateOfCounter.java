// Stand-in for the host's counters library: the values added per second since the counter was made.
package com.quavora.ncache.common.caching.statistics.customcounters;

public class RateOfCounter extends NumberOfItemCounter {
    private final long start = System.nanoTime();

    public RateOfCounter(String name, String instance) {
        super(name, instance);
    }

    @Override
    public double getValue() {
        double seconds = (System.nanoTime() - start) / 1e9;
        return seconds <= 0 ? 0 : super.getValue() / seconds;
    }
}

// Stand-in for the host's monitoring library: the values of one sampled interval, keyed by counter id.
package com.quavora.ncache.common.monitoring;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IntervalCounterDataCollection {
    private Date timestamp;
    private Map<Short, Double> values = new HashMap<>();

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Map<Short, Double> getValues() {
        return values;
    }

    public void setValues(Map<Short, Double> values) {
        this.values = values;
    }
}

// Stand-in for the host's monitoring library: a batch of counter values, one entry per sampled interval.
package com.quavora.ncache.common.monitoring;

import java.util.ArrayList;
import java.util.List;

public class CounterDataCollection {
    private List<IntervalCounterDataCollection> values = new ArrayList<>();
    private Publisher category;
    private boolean fromReplica;
    private String instanceName;

    public List<IntervalCounterDataCollection> getValues() {
        return values;
    }

    public void setValues(List<IntervalCounterDataCollection> values) {
        this.values = values;
    }

    public Publisher getCategory() {
        return category;
    }

    public void setCategory(Publisher category) {
        this.category = category;
    }

    public boolean getFromReplica() {
        return fromReplica;
    }

    public void setFromReplica(boolean fromReplica) {
        this.fromReplica = fromReplica;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }
}

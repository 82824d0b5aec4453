// Stand-in for the host's monitoring library: the counters one instance of a category publishes.
package com.quavora.ncache.common.monitoring;

import java.util.ArrayList;
import java.util.List;

public class CounterMetadataCollection {
    private List<CounterMetadata> counters = new ArrayList<>();
    private Publisher category;
    private boolean fromReplica;
    private String instanceName;

    public List<CounterMetadata> getCounters() {
        return counters;
    }

    public void setCounters(List<CounterMetadata> counters) {
        this.counters = counters;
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

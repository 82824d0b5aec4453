// Stand-in for the host's monitoring library: the short ids by which counter values are keyed.
package com.quavora.ncache.common.caching.statistics.monitoring;

import com.quavora.ncache.common.monitoring.CounterMetadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CounterIDMap {
    private final Map<String, Short> ids = new HashMap<>();
    private final Map<Short, String> names = new HashMap<>();

    /**
     * Gives each name not yet mapped the next id, in list order.
     */
    public synchronized void assignAndAddCounters(List<CounterMetadata> counters) {
        for (CounterMetadata counter : counters) {
            if (!ids.containsKey(counter.getName())) {
                short id = (short) ids.size();
                ids.put(counter.getName(), id);
                names.put(id, counter.getName());
            }
        }
    }

    /**
     * Null for an id that is not mapped.
     */
    public synchronized String getCounterName(short id) {
        return names.get(id);
    }

    /**
     * -1 for a name that is not mapped.
     */
    public synchronized short getCounterID(String name) {
        return ids.getOrDefault(name, (short) -1);
    }

    public synchronized void Clear() {
        ids.clear();
        names.clear();
    }
}

/*
 * Holds the CountersMBean of each cache instance within one counter category, keyed by instance
 * name, and serializes every map access on one private lock. Each call is atomic on its own, but
 * the check-then-add sequences in JMXAgent span several calls and so are not atomic as a whole.
 * dispose releases nothing.
 */
package Quavora.NCache.MetricsAgents.JMX.Metrics;

import com.quavora.ncache.runtime.Disposable;

import java.util.HashMap;
import java.util.Map;

public class CounterStore implements Disposable {

    public void dispose() {

    }
    public CounterStore() {
        _metricsLock = new Object();
        _metrics = new HashMap<>();
    }

    public boolean ContainsInstance(String instanceId) {
        synchronized (_metricsLock) {
            return _metrics.containsKey(instanceId);
        }
    }

    public CountersMBean GetJMXMBeanInstance(String instanceId) {
        synchronized (_metricsLock) {
            return _metrics.get(instanceId);
        }
    }

    public void RemoveJMXMBeanInstance(String instanceId) {
        synchronized (_metricsLock) {
            _metrics.remove(instanceId);
        }
    }

    public boolean IsEmpty() {
        synchronized (_metricsLock) {
            return _metrics.size() < 1;
        }
    }

    public void AddJMXMBeanInstance(String instanceId, CountersMBean countersMBean) {
        synchronized (_metricsLock) {
            _metrics.put(instanceId, countersMBean);
        }
    }

    private Map<String, CountersMBean> _metrics;
    private Object _metricsLock;
}

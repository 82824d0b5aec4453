/*
 * Lifecycle contract for a metrics sink: it is initialized with a logger, started, then receives
 * per-instance counter setup, published values and disposals, and is finally disposed to release
 * its resources.
 */
package Quavora.NCache.MetricsAgents;

import Quavora.NCache.Common.Logger.ILogger;
import Quavora.NCache.DataModel.CounterData;

import com.quavora.ncache.common.monitoring.CounterMetadata;

import java.util.List;

public interface MetricsAgent {
    void initialize(ILogger ncacheLog);
    void start();
    void initializeCounterInstance(String instanceId, String instanceName, CounterMetadata counterMeta);
    void publishCounterData(String instanceId, CounterData data, List<String> parameters);
    void disposeCounterInstance(String instanceId, List<String> parameters);
    void dispose();
}

/*
 * Metrics session for a cache instance, keyed by config id plus "_Replica" when the metadata comes
 * from a replica. publishMetric routes each counter by the part of its instance name after the
 * first colon. CPU, memory and network usage go out with cluster IP and installation type labels.
 * All other counters go out with cache id, config id, client/server IP and replica flag. The first
 * cache-level counter also triggers one-time publication of two derived counters, total cache size
 * and configured server count, built from the cache metadata. dispose removes each tracked counter
 * instance with label sets that match how it was published.
 */
package Quavora.NCache.Sessions.MetricsSessions;

import Quavora.NCache.DataModel.CacheConfig;
import Quavora.NCache.DataModel.Counter;
import Quavora.NCache.DataModel.CounterData;
import Quavora.NCache.MetricServer.MetricPublisher;
import Quavora.NCache.Sessions.MetricsSession;

import com.quavora.ncache.common.monitoring.CounterType;
import com.quavora.ncache.common.monitoring.Publisher;

import java.util.ArrayList;
import java.util.List;

public final class CacheSession extends MetricsSession
{
    private CacheConfig cacheMetadata;
    /**
     * This flag is cleared after the first successful cache-level publish, so the size and
     * server-count counters are sent once per session.
     */
    private boolean needToPublishMetaCounters = true;

    public CacheSession(String sessionId, CacheConfig metadata, String version) {
		// The third argument is the config id, with "_Replica" appended for replicas. For example,
		// "cfg1" becomes "cfg1_Replica".
		super(sessionId, MetricPublisher.NCache, (metadata.getConfigId() + (metadata.isFromReplica() ? "_Replica" : "")));
		this.setVersion(version);
		if (metadata != null) {

			this.cacheMetadata = metadata;
		}
	}

	@Override
	public void publishMetric(String instanceName, CounterData counterData) {
		try {
			// For an instance name like "x:ncache_cpu_usage:y", this yields "ncache_cpu_usage". A
			// name without a colon yields "" and the counter is treated as a cache metric.
			String counterName = extractCounterName(instanceName);

			// publish system and cache metrics
			if (counterName.equals("ncache_cpu_usage") || counterName.equals("ncache_memory_usage") || counterName.equals("ncache_network_usage")) {
				publishSystemMetrics(instanceName, counterData);
			} else {
				publishCacheMetrics(instanceName, counterData);
			}

		} catch (Exception ex) {
			getLogger().Error("Metric Server", "Unable to persist Metadata for Session: " + this.getSessionId() + "\n" + ex.toString());
		}

	}

	public void publishSystemMetrics(String instanceName, CounterData counterData) {
		metricsAgentManager.publishCounterData(instanceName, counterData, this.getSystemMetricsParamsList());
	}

	public void publishCacheMetrics(String instanceName, CounterData counterData) {
		metricsAgentManager.publishCounterData(instanceName, counterData, this.getParamsList());

		// If either derived publish throws, the flag is not reset. The exception reaches
		// publishMetric's catch, and both counters are tried again on the next cache metric.
		if (needToPublishMetaCounters) {
			publishTotalCacheSizeCounter();
			publishConfiguredServersCounter();
			needToPublishMetaCounters = false;
		}
	}

	private void publishConfiguredServersCounter() {
		// The counter metadata is built locally. Its name and category form the instance key
		// through getCounterNameWithLiteral and getCounterInstanceName.
		Counter counter = createCounter("configured_servers_count", "Total number of configured servers", CounterType.NumberOfItemCounter, Publisher.NCache);

		CounterData counterData = new CounterData();
		counterData.setData(cacheMetadata.getConfiguredServersCount());
		counterData.setCounterMetadata(counter);

		String instanceName = getCounterInstanceName(getCounterNameWithLiteral(counter.getName(), counter.getCategory()));

		// This counter uses the four cache labels plus the configured servers as a fifth label.
		metricsAgentManager.publishCounterData(instanceName, counterData, this.getConfiguredServersParamsList());
	}

	private void publishTotalCacheSizeCounter() {
		Counter counter = createCounter("total_cache_size", "Total size of the cache", CounterType.NumberOfItemCounter, Publisher.NCache);

		CounterData counterData = new CounterData();
		counterData.setData(cacheMetadata.getCacheSize());
		counterData.setCounterMetadata(counter);

		String instanceName = getCounterInstanceName(getCounterNameWithLiteral(counter.getName(), counter.getCategory()));

		// Total cache size shares the regular four cache labels.
		metricsAgentManager.publishCounterData(instanceName, counterData, this.getParamsList());
	}

    @Override
    protected List<String> getParamsList()
    {
        List<String> list = new ArrayList<String>();
        // There are four labels, in order: cache id, config id, client/server IP, and the replica
        // flag as text.
        list.add(this.cacheMetadata.getCacheId());
        list.add(this.cacheMetadata.getConfigId());
        list.add(this.cacheMetadata.getClientServerIP());
        list.add(Boolean.toString(this.cacheMetadata.isFromReplica()));
        return list;
    }

	private List<String> getSystemMetricsParamsList() {
		List<String> list = new ArrayList<>();
		list.add(this.cacheMetadata.getClusterIP());
		list.add(this.cacheMetadata.getInstallationType());
		return list;
	}

	private List<String> getConfiguredServersParamsList() {
		// getParamsList builds a new list on each call, so appending here leaves the four-label
		// set used elsewhere untouched.
		List<String> list = this.getParamsList();
		list.add(this.cacheMetadata.getConfiguredServers());
		return list;
	}


	private Counter createCounter(String counterName, String description, CounterType type, Publisher publisher) {
		Counter counter = new Counter();
		counter.setName(counterName);
		counter.setType(type);
		counter.setDescription(description);
		counter.setCategory(publisher);

		return counter;
	}

	@Override
	public void dispose() {
		// counters is locked for the whole loop so the collection cannot change mid-iteration.
		synchronized (counters) {
			for (String counterInstance : counters) {
				// Instances are matched by substring. Configured-server and system counters are
				// first disposed with their own labels. Then every instance, these included, is
				// also disposed with the plain cache labels.
				if (counterInstance.contains("configured_servers_count")) {
					metricsAgentManager.disposeCounterInstance(counterInstance, this.getConfiguredServersParamsList());
				} else if (counterInstance.contains("ncache_cpu_usage") || counterInstance.contains("ncache_memory_usage") || counterInstance.contains("ncache_network_usage")) {
					metricsAgentManager.disposeCounterInstance(counterInstance, this.getSystemMetricsParamsList());

				}
				metricsAgentManager.disposeCounterInstance(counterInstance, this.getParamsList());
			}
		}
	}

	private String extractCounterName(String instanceName) {
		String result = "";
		try {
			// This takes the second colon-separated part. A missing part throws, the exception is
			// swallowed, and the empty result is returned.
			result = instanceName.split(":")[1];
		} catch (Exception e) {
		}
		return result;
	}

}

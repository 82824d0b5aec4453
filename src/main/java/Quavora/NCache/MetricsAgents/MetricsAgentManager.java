/*
 * Fans each counter call out to every registered agent in the order they were added, and closing
 * it disposes all agents and forgets them. It never calls initialize or start, which are left to
 * whoever creates the agents. No exception is caught, so a failing agent stops delivery to the
 * agents after it for that call.
 */
package Quavora.NCache.MetricsAgents;

import Quavora.NCache.DataModel.CounterData;

import com.quavora.ncache.common.monitoring.CounterMetadata;

import java.util.ArrayList;
import java.util.List;

public class MetricsAgentManager implements AutoCloseable {

    private List<MetricsAgent> metricsAgents;

    public MetricsAgentManager() {
        metricsAgents = new ArrayList<>();
    }

    public void addMetricsAgent(MetricsAgent metricsAgent) {
        // Null agents are dropped here, so the loops below need no null check.
        if (metricsAgent != null)
            metricsAgents.add(metricsAgent);
    }


    public void initializeCounterInstance(String instanceId, String instanceName, CounterMetadata counterMeta) {
        for (MetricsAgent metricsAgent : metricsAgents) {
            metricsAgent.initializeCounterInstance(instanceId, instanceName, counterMeta);
        }
    }

    public void publishCounterData(String instanceId, CounterData data, List<String> parameters) {
        for (MetricsAgent metricsAgent : metricsAgents) {
            metricsAgent.publishCounterData(instanceId, data, parameters);
        }
    }

    public void disposeCounterInstance(String instanceId, List<String> parameters) {
        for (MetricsAgent metricsAgent : metricsAgents) {
            metricsAgent.disposeCounterInstance(instanceId, parameters);
        }
    }

    @Override
    public void close() {
        for (MetricsAgent metricsAgent : metricsAgents) {
            metricsAgent.dispose();
        }
        // After clearing, later calls reach no agent, and a second close does nothing.
        metricsAgents.clear();
    }
}

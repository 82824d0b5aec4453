/*
 * Supplies fixed label-name lists for each metric category: cache, bridge, bridged cache, client
 * and system. Each getter clears its backing list and refills it with the defaults before
 * returning it. The same list object therefore comes back every time, and a list passed to a
 * setter is overwritten with the defaults on the next get.
 */
package Quavora.NCache.Sessions;

import java.util.ArrayList;
import java.util.List;

public class LabelsManager {
    private List<String> cacheMetricLabels = new ArrayList<String>();
    private List<String> bridgeMetricLabels = new ArrayList<String>();
    private List<String> bridgedCacheMetricLabels = new ArrayList<String>();
    private List<String> clientMetricLabels = new ArrayList<String>();
    private List<String> systemMetricsLabels = new ArrayList<String>();


    /**
     * A caller holding a list from an earlier call sees it reset here too.
     */
    public List<String> getCacheMetricLabels() {
        return defaultCacheCountersLabels();
    }

    public void setCacheMetricLabels(List<String> value) {
        this.cacheMetricLabels = value;
    }


    public List<String> getBridgeMetricLabels() {
        return defaultBridgeCountersLabels();
    }

    public void setBridgeMetricLabels(List<String> value) {
        this.bridgeMetricLabels = value;
    }


    public List<String> getBridgedCacheMetricLabels() {
        return defaultBridgedCacheCountersLabels();
    }

    public void setBridgedCacheMetricLabels(List<String> value) {
        this.bridgedCacheMetricLabels = value;
    }


    public List<String> getClientMetricLabels() {

        return defaultClientCountersLabels();
    }

    public void setClientMetricLabels(List<String> value) {
        this.clientMetricLabels = value;
    }


    public List<String> getSystemMetricsLabels() {
        return defaultSystemCountersLabels();
    }

    public void setSystemMetricsLabels(List<String> value)
    {
        this.systemMetricsLabels = value;
    }


    private List<String> defaultCacheCountersLabels() {
        // Clearing first keeps repeated calls from piling up duplicate labels.
        cacheMetricLabels.clear();
        cacheMetricLabels.add("cache_id");
        cacheMetricLabels.add("config_id");
        cacheMetricLabels.add("server");
        cacheMetricLabels.add("is_mirror");

        return cacheMetricLabels;
    }

    private List<String> defaultBridgeCountersLabels()
    {
        bridgeMetricLabels.clear();
        bridgeMetricLabels.add("bridge_id");
        bridgeMetricLabels.add("config_id");
        bridgeMetricLabels.add("server");
        bridgeMetricLabels.add("is_mirror");

        return bridgeMetricLabels;
    }

    /**
     * Bridged-cache labels combine the bridge and cache IDs and leave out is_mirror.
     */
    private List<String> defaultBridgedCacheCountersLabels() {
        bridgedCacheMetricLabels.clear();
        bridgedCacheMetricLabels.add("bridge_id");
        bridgedCacheMetricLabels.add("config_id");
        bridgedCacheMetricLabels.add("cache_id");
        bridgedCacheMetricLabels.add("server");

        return bridgedCacheMetricLabels;
    }

    /**
     * Client metrics are labelled by client address instead of by server.
     */
    private List<String> defaultClientCountersLabels() {
        clientMetricLabels.clear();
        clientMetricLabels.add("cache_id");
        clientMetricLabels.add("config_id");
        clientMetricLabels.add("client_ip");

        return clientMetricLabels;
    }

    private List<String> defaultSystemCountersLabels() {
        systemMetricsLabels.clear();
        systemMetricsLabels.add("server_ip");
        systemMetricsLabels.add("installation_type");

        return systemMetricsLabels;
    }

}

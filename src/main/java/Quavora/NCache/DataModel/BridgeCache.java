/*
 * Extends bridged-cache metadata with a numeric id and a list of metrics sessions. A static copy
 * factory builds it from incoming metadata.
 */
package Quavora.NCache.DataModel;

import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeCacheMetaData;

import java.util.List;

public class BridgeCache extends BridgeCacheMetaData {
    private int id;
    private List<MetricsDBSession> metrics;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<MetricsDBSession> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<MetricsDBSession> metrics) {
        this.metrics = metrics;
    }

    /**
     * Copies four fields into a new instance: bridge config id, bridge id, cache id and session
     * id. The id and metrics fields stay at 0 and null, and a null argument throws
     * NullPointerException.
     */
    public static BridgeCache fromBridgedCacheMetaData(BridgeCacheMetaData bridgeCache) {
        BridgeCache result = new BridgeCache();
        result.setBridgeConfigId(bridgeCache.getBridgeConfigId());
        result.setBridgeId(bridgeCache.getBridgeId());
        result.setCacheId(bridgeCache.getCacheId());
        result.setSessionId(bridgeCache.getSessionId());
        return result;
    }
}

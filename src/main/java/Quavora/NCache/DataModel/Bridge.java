/*
 * Extends the bridge metadata received by the metrics server with a numeric id and a list of
 * metrics sessions. The static factory copies an incoming metadata object into a new instance.
 */
package Quavora.NCache.DataModel;

import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeMetaData;

import java.util.List;

public class Bridge extends BridgeMetaData {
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
     * Builds a new Bridge by copying seven fields through the inherited setters, from config id to
     * server. The id and metrics fields stay at 0 and null. A null argument throws
     * NullPointerException.
     */
    public static Bridge fromBridgeMetaData(BridgeMetaData bridgeMeta) {
        Bridge result = new Bridge();
        result.setBridgeConfigId(bridgeMeta.getBridgeConfigId());
        result.setBridgeName(bridgeMeta.getBridgeName());
        result.setCacheId(bridgeMeta.getCacheId());
        result.setEnvironmentName(bridgeMeta.getEnvironmentName());
        result.setSessionId(bridgeMeta.getSessionId());
        result.setReplica(bridgeMeta.isReplica());
        result.setServer(bridgeMeta.getServer());
        return result;
    }
}

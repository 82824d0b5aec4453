// Stand-in for the host's monitoring library: the metadata the host publishes for a cache behind a bridge.
package Quavora.NCache.Common.Monitoring.MetricsServer;

public class BridgeCacheMetaData {
    private String bridgeConfigId;
    private String bridgeId;
    private String cacheId;
    private String sessionId;

    public String getBridgeConfigId() {
        return bridgeConfigId;
    }

    public void setBridgeConfigId(String bridgeConfigId) {
        this.bridgeConfigId = bridgeConfigId;
    }

    public String getBridgeId() {
        return bridgeId;
    }

    public void setBridgeId(String bridgeId) {
        this.bridgeId = bridgeId;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}

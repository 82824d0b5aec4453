// Stand-in for the host's monitoring library: the metadata the host publishes for a bridge.
package Quavora.NCache.Common.Monitoring.MetricsServer;

public class BridgeMetaData {
    private String bridgeConfigId;
    private String bridgeName;
    private String cacheId;
    private String environmentName;
    private String sessionId;
    private boolean replica;
    private String server;

    public String getBridgeConfigId() {
        return bridgeConfigId;
    }

    public void setBridgeConfigId(String bridgeConfigId) {
        this.bridgeConfigId = bridgeConfigId;
    }

    public String getBridgeName() {
        return bridgeName;
    }

    public void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isReplica() {
        return replica;
    }

    public void setReplica(boolean replica) {
        this.replica = replica;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }
}

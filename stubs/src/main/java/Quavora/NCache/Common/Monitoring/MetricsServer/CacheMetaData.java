// Stand-in for the host's monitoring library: the metadata the host publishes for a cache.
package Quavora.NCache.Common.Monitoring.MetricsServer;

public class CacheMetaData {
    private CacheIdentifier identifier;
    private String clusterIP;
    private String clientServerIP;
    private int clientServerPort;
    private String sessionID;
    private String topology;
    private String configuredServers;
    private long cacheSize;
    private int configuredServersCount;
    private boolean fromReplica;
    private String installationType;

    public CacheIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(CacheIdentifier identifier) {
        this.identifier = identifier;
    }

    public String getClusterIP() {
        return clusterIP;
    }

    public void setClusterIP(String clusterIP) {
        this.clusterIP = clusterIP;
    }

    public String getClientServerIP() {
        return clientServerIP;
    }

    public void setClientServerIP(String clientServerIP) {
        this.clientServerIP = clientServerIP;
    }

    public int getClientServerPort() {
        return clientServerPort;
    }

    public void setClientServerPort(int clientServerPort) {
        this.clientServerPort = clientServerPort;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getTopology() {
        return topology;
    }

    public void setTopology(String topology) {
        this.topology = topology;
    }

    public String getConfiguredServers() {
        return configuredServers;
    }

    public void setConfiguredServers(String configuredServers) {
        this.configuredServers = configuredServers;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public int getConfiguredServersCount() {
        return configuredServersCount;
    }

    public void setConfiguredServersCount(int configuredServersCount) {
        this.configuredServersCount = configuredServersCount;
    }

    public boolean isFromReplica() {
        return fromReplica;
    }

    public void setFromReplica(boolean fromReplica) {
        this.fromReplica = fromReplica;
    }

    public String getInstallationType() {
        return installationType;
    }

    public void setInstallationType(String installationType) {
        this.installationType = installationType;
    }
}

// Stand-in for the host's monitoring library: the ids that name a cache.
package Quavora.NCache.Common.Monitoring.MetricsServer;

public class CacheIdentifier {
    private String cacheId;
    private String configId;

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }
}

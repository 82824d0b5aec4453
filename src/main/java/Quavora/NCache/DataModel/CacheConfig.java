/*
 * Extends cache metadata with a numeric id, a config id string, a cache id string and a list of
 * metrics sessions. The factory flattens the incoming metadata's nested identifier into the two id
 * strings and copies the other fields across unchanged.
 */
package Quavora.NCache.DataModel;

import Quavora.NCache.Common.Monitoring.MetricsServer.CacheMetaData;

import java.util.List;

public class CacheConfig extends CacheMetaData {
    private int id;
    /**
     * Filled by fromCacheMetaData from the identifier of the incoming metadata, not from a flat
     * field.
     */
    private String configId;
    private String cacheId;

    private List<MetricsDBSession> metrics;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public List<MetricsDBSession> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<MetricsDBSession> metrics) {
        this.metrics = metrics;
    }

    /**
     * Copies the identifier's cache id and config id plus ten further fields into a new instance,
     * from cluster IP to installation type. The id and metrics fields stay at 0 and null. Both
     * metaData and its identifier are dereferenced, so a null for either throws
     * NullPointerException.
     */
    public static CacheConfig fromCacheMetaData(CacheMetaData metaData) {
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.setCacheId(metaData.getIdentifier().getCacheId());
        cacheConfig.setClusterIP(metaData.getClusterIP());
        cacheConfig.setClientServerIP(metaData.getClientServerIP());
        cacheConfig.setClientServerPort(metaData.getClientServerPort());
        cacheConfig.setConfigId(metaData.getIdentifier().getConfigId());
        cacheConfig.setSessionID(metaData.getSessionID());
        cacheConfig.setTopology(metaData.getTopology());
        cacheConfig.setConfiguredServers(metaData.getConfiguredServers());
        cacheConfig.setCacheSize(metaData.getCacheSize());
        cacheConfig.setConfiguredServersCount(metaData.getConfiguredServersCount());
        cacheConfig.setFromReplica(metaData.isFromReplica());
        cacheConfig.setInstallationType(metaData.getInstallationType());
        return cacheConfig;
    }
}

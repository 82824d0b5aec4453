// Stand-in for the host's monitoring library: the metadata the host publishes for a cache client.
package com.quavora.ncache.common.monitoring;

public class ClientMetaData {
    private String cacheName;
    private String cacheConfigId;
    private String bindIP;
    private String sessionId;

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public String getCacheConfigId() {
        return cacheConfigId;
    }

    public void setCacheConfigId(String cacheConfigId) {
        this.cacheConfigId = cacheConfigId;
    }

    public String getBindIP() {
        return bindIP;
    }

    public void setBindIP(String bindIP) {
        this.bindIP = bindIP;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}

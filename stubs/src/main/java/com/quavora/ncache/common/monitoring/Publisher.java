// Stand-in for the host's monitoring library: the kinds of counter sources.
package com.quavora.ncache.common.monitoring;

public enum Publisher {
    NCache,
    Bridge,
    SystemMetrics,
    NCacheClient,
    BridgedCache,
    NCachePersistence,
    NCacheLucene
}

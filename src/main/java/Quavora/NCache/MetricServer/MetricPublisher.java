/*
 * Names six kinds of source that can publish metrics.
 */
package Quavora.NCache.MetricServer;

public enum MetricPublisher {
    NCache,
    Client,
    Bridge,
    BridgedCache,
    NCachePersistence,
    NCacheLucene;
}

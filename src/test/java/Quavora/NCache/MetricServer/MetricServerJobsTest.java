/*
 * Drives one MetricServer, shared by every test here, the way the host does. Each source first
 * sends its own metadata with a version, then its counter metadata, then interval data, all under
 * one session id whose second colon-separated token names the publisher. The tests then poll the
 * platform MBean server until the value appears, because publishData returns before a persist pass
 * registers anything. The MBean type comes from the publisher, and the instance name comes from
 * the source. Each test uses its own cache, bridge or client names so that tests sharing the
 * server never read each other's MBeans.
 */
package Quavora.NCache.MetricServer;

import static Quavora.NCache.MetricServer.TestHost.MBEANS;
import static Quavora.NCache.MetricServer.TestHost.awaitValue;
import static Quavora.NCache.MetricServer.TestHost.cache;
import static Quavora.NCache.MetricServer.TestHost.counters;
import static Quavora.NCache.MetricServer.TestHost.data;
import static Quavora.NCache.MetricServer.TestHost.mbean;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeCacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheMetaData;

import com.quavora.ncache.common.monitoring.ClientMetaData;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.PublishCountersDataResult;
import com.quavora.ncache.common.monitoring.Publisher;

import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The host's calls, one source kind per test, against one MetricServer.
 */
class MetricServerJobsTest {
    private static MetricServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new MetricServer();
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /**
     * Keeps the order the server needs: cache metadata creates the session, counter metadata
     * declares the counters, and only then can data be accepted. The last test shows that data
     * sent without metadata is refused.
     */
    private static PublishCountersDataResult publishCache(String sessionId, CacheMetaData cache, CounterMetadataCollection meta, double... values) {
        server.publishMetadata(sessionId, "1.0", cache);
        server.publishMetadata(sessionId, meta);
        return server.publishData(sessionId, data(meta, values));
    }

    @Test
    void cacheCountersShowUnderTheCacheWithItsSizeAndServers() throws Exception {
        CacheMetaData cache = cache("jobs-cache", "cachecfg", false);
        cache.setCacheSize(2048);
        cache.setConfiguredServersCount(2);
        CounterMetadataCollection meta = counters(Publisher.NCache, "jobs-cache", false, "Count", "Fetches/sec");

        // 3.14159 is expected back as 3.14 because the MBean rounds values to two decimals. The
        // int 7 is passed as a double, so it reads back as 7.0.
        assertEquals(PublishCountersDataResult.DataPersistedSuccessfully, publishCache("cache:NCache", cache, meta, 3.14159, 7));

        ObjectName name = mbean("NCache", "jobs-cache");
        awaitValue(name, "Count", 3.14);
        assertEquals(7.0, MBEANS.getAttribute(name, "Fetches/sec"));
        // Cache size and configured server count come from the cache metadata, not from counter
        // data, yet they appear as Double attributes on the same MBean as the counters.
        assertEquals(2048.0, MBEANS.getAttribute(name, "total_cache_size"));
        assertEquals(2.0, MBEANS.getAttribute(name, "configured_servers_count"));
    }

    @Test
    void replicaShowsApartFromThePrimary() throws Exception {
        // The same session id and cache are published twice, first as the primary and then as a
        // replica.
        publishCache("replica:NCache", cache("jobs-mirrored", "mirrorcfg", false),
                counters(Publisher.NCache, "jobs-mirrored", false, "Count"), 1);
        publishCache("replica:NCache", cache("jobs-mirrored", "mirrorcfg", true),
                counters(Publisher.NCache, "jobs-mirrored", true, "Count"), 2);

        // The replica gets its own MBean, named with "_Replica" after the cache name. The
        // primary's value of 1.0 survives, so the replica's publish did not overwrite it.
        awaitValue(mbean("NCache", "jobs-mirrored_Replica"), "Count", 2.0);
        awaitValue(mbean("NCache", "jobs-mirrored"), "Count", 1.0);
    }

    @Test
    void systemMetricsShowUnderTheClusterIP() throws Exception {
        // CpuUsage and Count arrive in one counter collection for the cache, but they end up under
        // different MBeans.
        publishCache("system:NCache", cache("jobs-system", "systemcfg", false),
                counters(Publisher.NCache, "jobs-system", false, "CpuUsage", "Count"), 55, 1);

        awaitValue(mbean("NCache", "127.0.0.1"), "CpuUsage", 55.0);
        ObjectName cacheName = mbean("NCache", "jobs-system");
        awaitValue(cacheName, "Count", 1.0);
        // getAttribute throws for an attribute the MBean does not have, so this proves CpuUsage
        // was kept off the cache's MBean.
        assertThrows(Exception.class, () -> MBEANS.getAttribute(cacheName, "CpuUsage"));
    }

    @Test
    void clientCountersShowUnderTheClientsCache() throws Exception {
        ClientMetaData client = new ClientMetaData();
        client.setCacheName("jobs-client-cache");
        client.setCacheConfigId("clientcfg");
        client.setBindIP("127.0.0.5");
        server.publishMetadata("client:NCacheClient", "1.0", client);
        CounterMetadataCollection meta = counters(Publisher.NCacheClient, "127.0.0.5", false, "Requests/sec");
        server.publishMetadata("client:NCacheClient", meta);

        assertEquals(PublishCountersDataResult.DataPersistedSuccessfully, server.publishData("client:NCacheClient", data(meta, 40)));
        awaitValue(mbean("NCacheClient", "jobs-client-cache"), "Requests/sec", 40.0);
    }

    @Test
    void bridgeCountersShowUnderTheBridgeAndRepublishingStartsAFreshSession() throws Exception {
        BridgeMetaData bridge = new BridgeMetaData();
        bridge.setBridgeName("jobs-bridge");
        bridge.setBridgeConfigId("bridgecfg");
        bridge.setServer("127.0.0.1");
        server.publishMetadata("bridge:Bridge", "1.0", bridge);
        CounterMetadataCollection meta = counters(Publisher.Bridge, "jobs-bridge", false, "Queue Size");
        server.publishMetadata("bridge:Bridge", meta);
        server.publishData("bridge:Bridge", data(meta, 9));
        ObjectName name = mbean("NCacheBridge", "jobs-bridge");
        awaitValue(name, "Queue Size", 9.0);

        // Publishing bridge metadata again on the same session replaces the session, and the old
        // session's MBean is unregistered.
        server.publishMetadata("bridge:Bridge", "1.0", bridge);
        assertFalse(MBEANS.isRegistered(name));
    }

    @Test
    void bridgedCacheCountersShowUnderTheCacheInTheBridgeType() throws Exception {
        BridgeCacheMetaData bridged = new BridgeCacheMetaData();
        bridged.setBridgeId("jobs-bridge-2");
        bridged.setBridgeConfigId("bridgecfg2");
        bridged.setCacheId("jobs-bridged");
        server.publishMetadata("bridged:BridgedCache", "1.0", bridged);
        // For a bridged cache, the counters' instance name is the cache id, matching the cache id
        // set in the bridged metadata above.
        CounterMetadataCollection meta = counters(Publisher.BridgedCache, "jobs-bridged", false, "Queue Count");
        server.publishMetadata("bridged:BridgedCache", meta);
        server.publishData("bridged:BridgedCache", data(meta, 4));

        // Bridged caches share the NCacheBridge type with bridges and are told apart only by
        // instance name.
        awaitValue(mbean("NCacheBridge", "jobs-bridged"), "Queue Count", 4.0);
    }

    @Test
    void persistenceAndLuceneCountersShowUnderTheirOwnTypes() throws Exception {
        publishCache("store:NCachePersistence", cache("jobs-store", "storecfg", false),
                counters(Publisher.NCachePersistence, "jobs-store", false, "Writes/sec"), 5);
        // This uses the same "store" prefix and the same cache as the line above, but a different
        // publisher token, so it opens a second session rather than reusing the first.
        publishCache("store:NCacheLucene", cache("jobs-store", "storecfg", false),
                counters(Publisher.NCacheLucene, "jobs-store", false, "Index Size"), 6);

        awaitValue(mbean("NCachePersistence", "jobs-store"), "Writes/sec", 5.0);
        // One cache name can have MBeans under several types at once, one per publisher.
        awaitValue(mbean("NCacheLucene", "jobs-store"), "Index Size", 6.0);
    }

    @Test
    void dataWithoutMetadataIsRefusedAndNotPublished() throws Exception {
        CounterMetadataCollection meta = counters(Publisher.NCache, "jobs-unknown", false, "Count");

        // No metadata was ever sent for "unknown:NCache", so there is no session and the data is
        // refused as expired.
        assertEquals(PublishCountersDataResult.CountersSessionExpired, server.publishData("unknown:NCache", data(meta, 1)));
        // Polling cannot prove that something never appears, so the test sleeps past two persist
        // passes before checking absence.
        TestHost.waitPasses();
        assertFalse(MBEANS.isRegistered(mbean("NCache", "jobs-unknown")));
    }
}

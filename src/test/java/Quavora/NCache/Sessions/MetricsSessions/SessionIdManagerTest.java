/*
 * Checks how SessionIdManager turns the host's session id plus the attached metadata or data into
 * the id of the session that owns it. Counter metadata and counter data for the same source must
 * map to the same id. Cache, client, bridge and bridged-cache metadata must map to the same id as
 * their counters, or data would land in a session with no metadata.
 */
package Quavora.NCache.Sessions.MetricsSessions;

import static Quavora.NCache.MetricServer.TestHost.cache;
import static Quavora.NCache.MetricServer.TestHost.counters;
import static Quavora.NCache.MetricServer.TestHost.data;
import static org.junit.jupiter.api.Assertions.assertEquals;

import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeCacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeMetaData;

import com.quavora.ncache.common.monitoring.ClientMetaData;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.Publisher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SessionIdManagerTest {
    private final SessionIdManager ids = new SessionIdManager();

    @ParameterizedTest
    @CsvSource({
            "NCache,            false, s:NCache",
            "NCache,            true,  s:NCache:replica",
            "NCachePersistence, true,  s:NCache:replica",
            "NCacheLucene,      true,  s:NCache:replica",
            "NCacheClient,      true,  s:NCache:node-a",
            "Bridge,            false, s:NCache:node-a",
            "BridgedCache,      false, s:NCache:node-a",
            "SystemMetrics,     true,  s:NCache",
    })
    void counterMetadataAndDataMapToTheSameSession(Publisher category, boolean fromReplica, String expected) {
        // Counter names do not matter for the id; only category, instance name and replica flag
        // do. data(meta) with no values keeps exactly those three fields.
        CounterMetadataCollection meta = counters(category, "Node-A", fromReplica);
        assertEquals(expected, ids.getSessionId("s:NCache", meta));
        // The rows show the rule. An NCache primary keeps the base id. Replicas of NCache,
        // NCachePersistence and NCacheLucene all append ":replica" to "s:NCache" unchanged.
        // Client, bridge and bridged-cache ids append the lowercased instance name ("Node-A"
        // becomes "node-a") whatever the replica flag. SystemMetrics ignores the replica flag.
        assertEquals(expected, ids.getSessionId("s:NCache", data(meta)));
    }

    @Test
    void sourceMetadataMapsToTheSessionOfItsCounters() {
        // The client's bind IP, the bridge's name and the bridged cache's id take the place of the
        // counters' instance name, so all three are set to the same value to compare against
        // counters for "Node-A".
        ClientMetaData client = new ClientMetaData();
        client.setBindIP("Node-A");
        BridgeMetaData bridge = new BridgeMetaData();
        bridge.setBridgeName("Node-A");
        BridgeCacheMetaData bridged = new BridgeCacheMetaData();
        bridged.setCacheId("Node-A");

        assertEquals(ids.getSessionId("s", counters(Publisher.NCacheClient, "Node-A", false)), ids.getSessionId("s", client));
        assertEquals(ids.getSessionId("s", counters(Publisher.Bridge, "Node-A", false)), ids.getSessionId("s", bridge));
        assertEquals(ids.getSessionId("s", counters(Publisher.BridgedCache, "Node-A", false)), ids.getSessionId("s", bridged));
        // Cache metadata carries only a replica flag to go on, so it is checked against NCache
        // counters for both the replica and the primary case.
        assertEquals(ids.getSessionId("s", counters(Publisher.NCache, "c", true)), ids.getSessionId("s", cache("c", "cfg", true)));
        assertEquals(ids.getSessionId("s", counters(Publisher.NCache, "c", false)), ids.getSessionId("s", cache("c", "cfg", false)));
    }
}

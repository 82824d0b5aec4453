/*
 * Checks how a session turns a counter name plus its category into a metric name, and that pending
 * data can be read back from memory only for recent times.
 */
package Quavora.NCache.Sessions;

import static Quavora.NCache.MetricServer.TestHost.counters;
import static Quavora.NCache.MetricServer.TestHost.data;
import static Quavora.NCache.MetricServer.TestHost.logger;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import Quavora.NCache.MetricsAgents.MetricsAgentManager;
import Quavora.NCache.Sessions.MetricsSessions.BridgeSession;

import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.Publisher;

import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CounterSessionTest {
    /**
     * A per-instance field, so each test method and each table row gets a fresh session; its own
     * ids do not affect the naming rules checked here.
     */
    private final CounterSession session = new BridgeSession("names:Bridge", "namescfg", "names");

    @ParameterizedTest
    @CsvSource({
            "Reads/sec (avg),    NCache,            ncache_reads_per_sec_avg",
            "CpuUsage,           NCache,            ncache_cpu_usage",
            "total_cache_size,   NCache,            ncache_total_cache_size",
            "Bridge Queue Size,  NCache,            ncache_caching_bridge_queue_size",
            "Queue Size,         Bridge,            ncache_bridge_queue_size",
            "Bridge Queue Size,  Bridge,            ncache_bridge_queue_size",
            "Queue Count,        BridgedCache,      ncache_bridgedcache_queue_count",
            "Requests/sec,       NCacheClient,      ncache_client_requests_per_sec",
            "# Writes,           NCachePersistence, persistence_writes",
            "% Index Usage,      NCacheLucene,      lucene_percent_index_usage",
            "Cpu Usage,          SystemMetrics,     ncache_cpu_usage",
            "Read-Thru Hits,     NCache,            ncache_read_thru_hits",
    })
    void namesGetTheirCategoryPrefixAndPlainCharacters(String name, Publisher category, String expected) {
        // The rows show the rules. Names are lowercased, "/" becomes "_per_", spaces and "-"
        // become "_", parentheses and "#" are dropped and "%" becomes "percent". CamelCase is
        // split, so CpuUsage gives cpu_usage. The prefix depends on category: ncache_,
        // ncache_client_, ncache_bridgedcache_, persistence_ or lucene_, and SystemMetrics shares
        // ncache_. "Bridge Queue Size" becomes ncache_caching_bridge_queue_size under NCache, but
        // under Bridge it loses "Bridge" and matches "Queue Size".
        assertEquals(expected, session.getCounterNameWithLiteral(name, category));
    }

    @Test
    void pendingValuesComeFromMemoryOnlyWithinItsWindow() {
        BridgeSession memory = new BridgeSession("memory:Bridge", "memorycfg", "memory");
        // The agent manager has no agents, so nothing is published and the data is only kept in
        // memory.
        memory.initialize(logger(), new MetricsAgentManager());
        CounterMetadataCollection meta = counters(Publisher.Bridge, "memory", false, "Queue Size");
        memory.addCountersMetadata(meta);
        CounterDataCollection data = data(meta, 9);
        memory.addCountersData(memory.getSessionId(), data);
        Date time = data.getValues().get(0).getTimestamp();

        // Id 0 is the only counter. The result is keyed by the interval's own timestamp, so
        // reading at exactly that time finds 9.0.
        assertEquals(9.0, memory.getInMemoryData(List.of((short) 0), time, 10).get(time).get(0).getValue());
        // With the same third argument of 10, a start time 60 s back gives null rather than an
        // empty map.
        assertNull(memory.getInMemoryData(List.of((short) 0), Date.from(Instant.now().minusSeconds(60)), 10));
    }
}

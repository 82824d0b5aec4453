package Quavora.NCache.Sessions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Quavora.NCache.Sessions.MetricsSessions.BridgeSession;

import com.quavora.ncache.common.monitoring.Publisher;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CounterSessionTest {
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
        assertEquals(expected, session.getCounterNameWithLiteral(name, category));
    }
}

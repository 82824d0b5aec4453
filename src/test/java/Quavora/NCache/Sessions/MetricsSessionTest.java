/*
 * Checks behaviour common to MetricsSession subclasses, using BridgeSession and
 * BridgedCacheSession. It covers reading the publisher from the session id, expiry from the last
 * write and read times, and a full persist through a JMXAgent. The persist helper calls the
 * session steps in the order the server uses and calls persist itself, so no waiting is needed.
 */
package Quavora.NCache.Sessions;

import static Quavora.NCache.MetricServer.TestHost.MBEANS;
import static Quavora.NCache.MetricServer.TestHost.counters;
import static Quavora.NCache.MetricServer.TestHost.data;
import static Quavora.NCache.MetricServer.TestHost.logger;
import static Quavora.NCache.MetricServer.TestHost.mbean;
import static org.junit.jupiter.api.Assertions.assertEquals;

import Quavora.NCache.Common.Logger.JLogger;
import Quavora.NCache.MetricServer.MetricPublisher;
import Quavora.NCache.MetricsAgents.JMX.JMXAgent;
import Quavora.NCache.MetricsAgents.MetricsAgentManager;
import Quavora.NCache.Sessions.MetricsSessions.BridgeSession;
import Quavora.NCache.Sessions.MetricsSessions.BridgedCacheSession;

import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.Publisher;

import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MetricsSessionTest {

    /**
     * Only the second colon-separated token counts, and a third token such as ":ip" is ignored.
     * "NCacheClient" maps to Client. With a BridgeSession, an unknown or missing token gives
     * Bridge.
     */
    @ParameterizedTest
    @CsvSource({
            "id:NCache,            NCache",
            "id:NCacheClient:ip,   Client",
            "id:BridgedCache:c,    BridgedCache",
            "id:NCachePersistence, NCachePersistence",
            "id:NCacheLucene,      NCacheLucene",
            "id:Unknown,           Bridge",
            "id,                   Bridge",
    })
    void publisherComesFromTheSecondTokenOfTheSessionId(String sessionId, MetricPublisher expected) {
        assertEquals(expected, new BridgeSession(sessionId, "cfg", "b").getPublisher());
    }

    /**
     * Seconds since the last write and read; -1 for never.
     */
    @ParameterizedTest
    @CsvSource({
            "-1,  -1,  true",
            "30,  -1,  false",
            "31,  -1,  true",
            "-1,  100, false",
            "-1,  101, true",
    })
    void sessionExpiresWhenNeitherWriteNorReadIsRecent(long writeAgo, long readAgo, boolean expired) {
        MetricsSession session = new BridgeSession("id:Bridge", "cfg", "b");
        // The rows show a 30 s write window and a 100 s read window; a session stays alive if
        // either is recent and expires when both are missing or stale. Each boundary row is one
        // second from the limit, so the small gap between building these dates and calling
        // isExpired does not flip the result.
        session.setLastWriteTime(writeAgo < 0 ? null : Date.from(Instant.now().minusSeconds(writeAgo)));
        session.setLastReadTime(readAgo < 0 ? null : Date.from(Instant.now().minusSeconds(readAgo)));
        assertEquals(expired, session.isExpired());
    }

    @Test
    void sessionsBuiltFromIdsPublishUnderTheBridgeType() throws Exception {
        JLogger logger = logger();
        // The agent is initialized and added to the manager before any session initializes, so
        // each persist below reaches it.
        JMXAgent jmxAgent = new JMXAgent(true);
        jmxAgent.initialize(logger);
        MetricsAgentManager agents = new MetricsAgentManager();
        agents.addMetricsAgent(jmxAgent);

        persist(new BridgeSession("ids:Bridge", "idscfg", "ids-bridge"), logger, agents, Publisher.Bridge, "Queue Size", 9);
        // BridgedCacheSession takes the bridge id and then the cache id. Its MBean is named after
        // the cache id, and the BridgeSession's MBean after its third argument. The counters'
        // instance name "ids" plays no part in either name.
        persist(new BridgedCacheSession("ids:BridgedCache", "ids-bridge", "ids-cache"), logger, agents, Publisher.BridgedCache, "Queue Count", 4);

        // Read without polling because persist, when called directly, has already updated the
        // MBean.
        assertEquals(9.0, MBEANS.getAttribute(mbean("NCacheBridge", "ids-bridge"), "Queue Size"));
        assertEquals(4.0, MBEANS.getAttribute(mbean("NCacheBridge", "ids-cache"), "Queue Count"));
    }

    /**
     * Order matters: initialize gives the session its logger and agents, metadata must exist
     * before createCounters, and data must arrive before persist.
     */
    private static void persist(MetricsSession session, JLogger logger, MetricsAgentManager agents, Publisher category, String counter, double value) {
        session.initialize(logger, agents);
        CounterMetadataCollection meta = counters(category, "ids", false, counter);
        session.addCountersMetadata(meta);
        session.createCounters();
        session.addCountersData(session.getSessionId(), data(meta, value));
        session.persist();
    }
}

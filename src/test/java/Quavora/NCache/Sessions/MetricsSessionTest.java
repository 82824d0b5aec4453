package Quavora.NCache.Sessions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Quavora.NCache.MetricServer.MetricPublisher;
import Quavora.NCache.Sessions.MetricsSessions.BridgeSession;

import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MetricsSessionTest {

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
        session.setLastWriteTime(writeAgo < 0 ? null : Date.from(Instant.now().minusSeconds(writeAgo)));
        session.setLastReadTime(readAgo < 0 ? null : Date.from(Instant.now().minusSeconds(readAgo)));
        assertEquals(expired, session.isExpired());
    }
}

/*
 * Exercises SessionManager directly, without a MetricServer. Each test publishes cache metadata,
 * counter metadata and data for one session, in that order, then watches the platform MBean
 * server. One test covers expiry of a silent session and the other covers the jmx.enabled switch.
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

import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.PublishCountersDataResult;
import com.quavora.ncache.common.monitoring.Publisher;

import java.time.Instant;
import java.util.Date;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class SessionManagerTest {

    private static SessionManager newSessionManager() {
        return new SessionManager(TestHost.logger());
    }

    /**
     * Always publishes a single "Count" value of 3, and returns the data result so callers can
     * assert it was accepted.
     */
    private static PublishCountersDataResult publish(SessionManager manager, String sessionId, String cacheId) {
        manager.publishCacheMetadata(sessionId, "1.0", cache(cacheId, "smcfg", false));
        CounterMetadataCollection meta = counters(Publisher.NCache, cacheId, false, "Count");
        manager.publishCountersMetadata(sessionId, meta);
        return manager.publishCountersData(sessionId, data(meta, 3));
    }

    @Test
    void silentSessionIsExpiredAndItsMBeansRemoved() throws Exception {
        SessionManager manager = newSessionManager();
        publish(manager, "expiry:NCache", "sm-expiring");
        ObjectName name = mbean("NCache", "sm-expiring");
        awaitValue(name, "Count", 3.0);

        // Moving the last write back 31 s makes the session old enough to expire, one second past
        // the 30 s write window that MetricsSessionTest checks. The manager's own periodic check
        // must then remove the session and unregister its MBean, so the test waits on both.
        manager.getSession("expiry:NCache").setLastWriteTime(Date.from(Instant.now().minusSeconds(31)));

        TestHost.await(() -> manager.getSession("expiry:NCache") == null && !MBEANS.isRegistered(name));
        manager.close();
    }

    @Test
    void jmxDisabledAcceptsDataButPublishesNoMBean() throws Exception {
        // The property is cleared right after construction, so this test depends on the manager
        // reading jmx.enabled only while it is built. Clearing it keeps JMX on for later tests.
        System.setProperty("jmx.enabled", "false");
        SessionManager manager = newSessionManager();
        System.clearProperty("jmx.enabled");

        // With JMX off, the data is still accepted as persisted; only the MBean is missing after
        // two passes.
        assertEquals(PublishCountersDataResult.DataPersistedSuccessfully, publish(manager, "nojmx:NCache", "sm-hidden"));
        TestHost.waitPasses();
        assertFalse(MBEANS.isRegistered(mbean("NCache", "sm-hidden")));
        manager.close();
    }
}

/*
 * Keeps the server's live metrics sessions in a map keyed by resolved session id and feeds
 * published metadata and counter data into them. Each publish call first maps the caller's id
 * through SessionIdManager. Metadata calls then get or create a session of the matching kind,
 * while counter metadata and data go only to a session that already exists. Construction starts a
 * JMX agent and a daemon thread that, every publishing interval, persists each session and
 * disposes those that report themselves expired. Map access synchronizes on the map itself, and
 * close stops the thread and the agents.
 */
package Quavora.NCache.MetricServer;

import Quavora.NCache.Common.Logger.ILogger;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeCacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheMetaData;
import Quavora.NCache.Common.ServiceConfiguration;
import Quavora.NCache.DataModel.Bridge;
import Quavora.NCache.DataModel.BridgeCache;
import Quavora.NCache.DataModel.CacheConfig;
import Quavora.NCache.DataModel.Client;
import Quavora.NCache.MetricsAgents.JMX.JMXAgent;
import Quavora.NCache.MetricsAgents.MetricsAgentManager;
import Quavora.NCache.Sessions.MetricsSession;
import Quavora.NCache.Sessions.MetricsSessions.BridgeSession;
import Quavora.NCache.Sessions.MetricsSessions.BridgedCacheSession;
import Quavora.NCache.Sessions.MetricsSessions.CacheSession;
import Quavora.NCache.Sessions.MetricsSessions.ClientSession;
import Quavora.NCache.Sessions.MetricsSessions.SessionIdManager;

import Util.ExecutionServiceConfiguration;

import com.quavora.ncache.common.monitoring.ClientMetaData;
import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.PublishCountersDataResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SessionManager implements AutoCloseable {

    private final String currentDatabaseVersion = "1.0.0";
    private ILogger logger;
    private Thread metricsPublisher;
    /**
     * Condition of the background loop. close clears it and also interrupts the thread, so a
     * sleeping thread leaves the loop through InterruptedException without waiting out the
     * interval.
     */
    private boolean isPersistenceEnabled = true;
    private static boolean isLoaded;
    /**
     * Publishing interval in milliseconds, taken as seconds from configuration times 1000; 10
     * seconds gives 10000. The product is int arithmetic, so intervals above 2147483 seconds
     * overflow.
     */
    private final int persistenceInterval = ServiceConfiguration.getMetricsMonitorPublishingInterval().getSeconds() * 1000;
    /**
     * Guards only client session construction. Since getOrCreateClientSession calls in while
     * holding index, whenever both locks are held index is taken first.
     */
    private final Object clientSessionLock = new Object();
    private MetricsAgentManager metricsAgentManager;

    private final SessionIdManager sessionIdManager = new SessionIdManager();

    /**
     * Resolved session id to session, in a plain HashMap. Every read and write in this class
     * synchronizes on the map itself.
     */
    private final Map<String, MetricsSession> index = new HashMap<>();

    public SessionManager(ILogger logger) {
        isLoaded = false;
        this.logger = logger;
        this.metricsAgentManager = new MetricsAgentManager();

        // Starts the JMX agent and the background thread, so a manager is live as soon as the
        // constructor returns.
        this.initialize();


    }

    public void initialize() {
        isPersistenceEnabled = true;
        // The agent is created and registered every time. The configuration flag is handed to the
        // agent instead of deciding whether one is created.
        JMXAgent jmxAgent = new JMXAgent(ExecutionServiceConfiguration.getIsJMXEnabled());
        jmxAgent.initialize(this.logger);
        jmxAgent.start();
        metricsAgentManager.addMetricsAgent(jmxAgent);
        // The null check keeps a repeated initialize from starting a second thread. Each call
        // still registers another JMX agent.
        if (isPersistenceEnabled && metricsPublisher == null) {
            metricsPublisher = new Thread(this::doBackgroundTasks);
            // A daemon thread, so the JVM can exit even if close is never called.
            metricsPublisher.setDaemon(true);
            metricsPublisher.setName("MetricsPublisher");
            metricsPublisher.start();
        }
    }


    /**
     * Builds and initializes a ClientSession without putting it in index. Only
     * getOrCreateClientSession stores it, which makes the session visible to the background loop.
     */
    public ClientSession createClientSession(String sessionId, String version, Client clientMeta) {
        ClientSession metricsSession = null;
        synchronized (clientSessionLock) {
            metricsSession = new ClientSession(sessionId, clientMeta);
            metricsSession.setVersion(version);
            metricsSession.initialize(this.logger, metricsAgentManager);
        }
        return metricsSession;
    }


    /**
     * Returns whatever session is stored under the id, of any kind. Version and metadata are used
     * only when nothing is stored yet, and publishClientMetadata casts the result to
     * ClientSession.
     */
    public MetricsSession getOrCreateClientSession(String sessionId, String version, Client clientMeta) {

        synchronized (index) {
            if (!index.containsKey(sessionId)) {
                index.put(sessionId, createClientSession(sessionId, version, clientMeta));
            }
            return index.get(sessionId);
        }
    }

    /**
     * Unlike the other creators this always replaces: a session already under the id is disposed
     * and removed, then a new BridgeSession is initialized and stored. Every bridge metadata
     * publish therefore restarts that session. The version argument is not read here;
     * publishBridgeMetadata sets it afterwards.
     */
    public MetricsSession createBridgeSession(String sessionId, String version, Bridge bridgeMetadata) {
        synchronized (index) {
            MetricsSession existingSession = index.get(sessionId);
            if (existingSession != null) {
                existingSession.dispose();
                index.remove(sessionId);
            }
            BridgeSession metricsSession = new BridgeSession(sessionId, bridgeMetadata);
            metricsSession.initialize(logger, metricsAgentManager);
            index.put(sessionId, metricsSession);
            return index.get(sessionId);
        }
    }

    /**
     * Creates, versions and initializes a BridgedCacheSession only when the id is free. Otherwise
     * the stored session is returned unchanged.
     */
    public MetricsSession getOrCreateBridgedCacheSession(String sessionId, String version, BridgeCache bridgedCacheMetadata) {
        synchronized (index) {
            if (!index.containsKey(sessionId)) {
                BridgedCacheSession metricsSession = new BridgedCacheSession(sessionId, bridgedCacheMetadata);
                metricsSession.setVersion(version);
                metricsSession.initialize(logger, metricsAgentManager);
                index.put(sessionId, metricsSession);
            }

            return index.get(sessionId);
        }
    }

    /**
     * Takes metadata before version, unlike its siblings, and passes the version to the
     * CacheSession constructor.
     */
    public MetricsSession getOrCreateCacheSession(String sessionId, CacheConfig cacheMetadata, String version) {

        synchronized (index) {
            if (!index.containsKey(sessionId)) {
                CacheSession metricsSession = new CacheSession(sessionId, cacheMetadata, version);
                metricsSession.initialize(logger, metricsAgentManager);
                index.put(sessionId, metricsSession);
            }
            return index.get(sessionId);
        }
    }

    /**
     * An unknown id reports false.
     */
    public boolean isWriteActive(String sessionId) {
        synchronized (index) {
            if (index.containsKey(sessionId)) {
                return index.get(sessionId).isWriteActive();
            }
            return false;
        }
    }

    public boolean isReadActive(String sessionId) {
        synchronized (index) {
            if (index.containsKey(sessionId)) {
                return index.get(sessionId).isReadActive();
            }
            return false;
        }
    }

    /**
     * An unknown id reports true, the opposite default to the two activity checks, so a removed
     * session reads as expired.
     */
    public boolean isExpired(String sessionId) {
        synchronized (index) {
            if (index.containsKey(sessionId)) {
                return index.get(sessionId).isExpired();
            }
            return true;
        }
    }

    /**
     * Returns null for an unknown id.
     */
    public Date lastUpdateTime(String sessionId) {
        synchronized (index) {
            if (index.containsKey(sessionId)) {
                return index.get(sessionId).getLastWriteTime();
            }
            return null;
        }
    }

    /**
     * Disposes and removes each listed id still in index and skips ids already gone, so duplicates
     * are harmless. An exception from dispose is logged and ends the whole pass. The failing
     * session stays in index, and later ids in the list are left for the next call.
     */
    public void expireInactiveSessions(List<String> metricsSessions) {
        synchronized (index) {
            try {
                Iterator<String> iterator = metricsSessions.iterator();
                while (iterator.hasNext()) {
                    String sessionId = iterator.next();

                    MetricsSession session = index.get(sessionId);
                    if (session != null) {
                        session.dispose();
                        index.remove(sessionId);
                    }

                }
            } catch (Exception e) {
                logger.Error("MetricServer SM", "Unable to expire session\n" + e.toString());

            }
        }
    }

    private void removeClientSession() {

    }

    private void removeBridgeSession() {

    }

    private void removeCacheSession() {

    }

    /**
     * Counter data never creates a session. When the resolved id has none, the result is
     * CountersSessionExpired, so metadata has to be published first.
     */
    public PublishCountersDataResult publishCountersData(String sessionId, CounterDataCollection data) {
        String resolvedSessionId = sessionIdManager.getSessionId(sessionId, data);
        MetricsSession session = this.getSession(resolvedSessionId);
        if (session == null) {
            return PublishCountersDataResult.CountersSessionExpired;
        }
        return publishCountersData(session, data);
    }

    public void publishCacheMetadata(String sessionId, String version, CacheMetaData cacheMeta) {
        // The conversion runs on every call. When a session already exists,
        // getOrCreateCacheSession discards this metadata, and only the version below changes.
        CacheConfig metadata = CacheConfig.fromCacheMetaData(cacheMeta);
        String resolvedSessionId = sessionIdManager.getSessionId(sessionId, cacheMeta);
        CacheSession cacheSession = (CacheSession) this.getOrCreateCacheSession(resolvedSessionId, metadata, version);
        // A mismatched cast throws ClassCastException on the line above, so this check only rules
        // out null.
        if (cacheSession instanceof CacheSession) {
            cacheSession.setVersion(version);
        }
    }

    public void publishClientMetadata(String sessionId, String version, ClientMetaData clientMeta) {
        Client metadata = Client.fromClientMetaData(clientMeta);
        // The raw caller id is stored in the metadata before resolution, while the session itself
        // is keyed by the resolved id.
        metadata.setSessionId(sessionId);
        String resolvedSessionId = sessionIdManager.getSessionId(sessionId, clientMeta);
        ClientSession clientSession = (ClientSession) this.getOrCreateClientSession(resolvedSessionId, version, metadata);
        if (clientSession instanceof ClientSession) {
            clientSession.setVersion(version);
        }

    }

    public void publishBridgeMetadata(String sessionId, String version, BridgeMetaData bridgeMeta) {
        Bridge metadata = Bridge.fromBridgeMetaData(bridgeMeta);
        String resolvedSessionId = sessionIdManager.getSessionId(sessionId, bridgeMeta);
        // Goes through createBridgeSession, so an existing session under this id is disposed and
        // replaced, not reused.
        BridgeSession bridgeSession = (BridgeSession) this.createBridgeSession(resolvedSessionId, version, metadata);
        if (bridgeSession instanceof BridgeSession) {
            bridgeSession.setVersion(version);
        }

    }

    public void publishBridgedCacheMetadata(String sessionId, String version, BridgeCacheMetaData bridgedCacheMeta) {
        BridgeCache metadata = BridgeCache.fromBridgedCacheMetaData(bridgedCacheMeta);
        String resolvedSessionId = sessionIdManager.getSessionId(sessionId, bridgedCacheMeta);
        BridgedCacheSession bridgedCacheSession = (BridgedCacheSession) this.getOrCreateBridgedCacheSession(resolvedSessionId, version, metadata);
        if (bridgedCacheSession instanceof BridgedCacheSession) {
            bridgedCacheSession.setVersion(version);
        }

    }

    /**
     * Does nothing when no session exists under the resolved id. Otherwise the metadata is added
     * first, because createCounters builds the counters from what the session now holds.
     */
    public void publishCountersMetadata(String sessionId, CounterMetadataCollection counterMeta) {
        String resolvedSessionId = sessionIdManager.getSessionId(sessionId, counterMeta);
        MetricsSession metricSession = this.getSession(resolvedSessionId);
        if (metricSession != null) {
            metricSession.addCountersMetadata(counterMeta);
            metricSession.createCounters();
        }
    }

    /**
     * Data is refused with CountersMetaDataNotPersisted until the session reports its metadata
     * persisted. Accepted data is handed over with the session's own id, not the caller's.
     */
    private PublishCountersDataResult publishCountersData(MetricsSession session, CounterDataCollection counterData) {
        if (!session.isMetadataPersisted()) {
            return PublishCountersDataResult.CountersMetaDataNotPersisted;
        }
        session.addCountersData(session.getSessionId(), counterData);
        return PublishCountersDataResult.DataPersistedSuccessfully;
    }

    // Periodically persists every session and disposes the ones that have expired.
    public void doBackgroundTasks() {
        // The outer catch logs an exception that escapes the loop, after which the thread ends.
        try {
            // Reused across rounds and cleared after each expiry pass.
            List<String> sessionsToExpire = new ArrayList<>();

            while (isPersistenceEnabled) {
                try {
                    // Sleeps before the first pass, so nothing is persisted until one interval
                    // after start. An interrupt from close during the sleep ends the loop below.
                    Thread.sleep(persistenceInterval);

                    MetricsSession session = null;
                    List<String> sessionKeys = new ArrayList<String>();

                    synchronized (index) {
                        // continue still goes back through the loop condition and the next sleep,
                        // and it releases the lock on the way out of the block.
                        if (index.isEmpty()) {
                            continue;
                        }

                        // Keys are copied under the lock so that persist later runs without
                        // holding index, which leaves publish calls free meanwhile.
                        for (String item : index.keySet()) {
                            sessionKeys.add(item);
                        }
                    }

                    for (String sessionKey : sessionKeys) {
                        boolean sessionExists = false;

                        try {
                            // Each key is looked up again, since the session may have been removed
                            // or replaced, for example by createBridgeSession, after the keys were
                            // copied.
                            synchronized (index) {
                                sessionExists = index.containsKey(sessionKey);
                                if (sessionExists)
                                    session = index.get(sessionKey);
                            }
                            if (sessionExists) {
                                // persist and isExpired run outside the lock. An exception here is
                                // logged and skips only this session.
                                session.persist();
                                if (session.isExpired()) {
                                    sessionsToExpire.add(sessionKey);
                                }
                            }
                        } catch (Exception ex) {
                            logger.Error("SM MetricServer", "Unable to persist Session: " + sessionKey + "\n" + ex.toString());
                        }
                    }
                    // Expiry runs after every persist in the round, so an expired session is
                    // persisted once more before it is disposed.
                    this.expireInactiveSessions(sessionsToExpire);
                    sessionsToExpire.clear();
                } catch (InterruptedException interruptedException) {
                    // An interrupt ends the loop. Any other exception is logged and the loop goes
                    // on to the next sleep.
                    break;
                } catch (Exception ex) {
                    logger.Error("SM MetricServer Persistor", ex.toString());
                }
            }

        } catch (Exception ex) {
            logger.Error("SM MetricServer Persistor", "Persistor Stopped due to\n" + ex.toString());
        }
    }


    @Override
    public void close() {
        try {
            this.isPersistenceEnabled = false;
            if (metricsPublisher != null && metricsPublisher.isAlive()) {
                metricsPublisher.interrupt();
            }
            metricsAgentManager.close();
        } catch (Exception e) {

        }

    }

    public MetricsSession getSession(String sessionId) {
        synchronized (index) {
            // String.valueOf turns a null id into the four-character string "null" instead of
            // passing null to the map.
            return index.get(String.valueOf(sessionId));
        }
    }
}

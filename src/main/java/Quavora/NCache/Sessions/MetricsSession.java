/*
 * Adds lifetime tracking and a publisher kind to a counter session. The publisher comes from the
 * second colon-separated token of the session ID when that token names a known kind; otherwise the
 * constructor argument stands. Writes of metadata or samples refresh a last-write stamp, and
 * persist only flushes counters while that stamp is recent. A session counts as expired once
 * neither reads nor writes have happened within their windows. initialize must be called before
 * samples are added, since it creates the base class's sample index.
 */
package Quavora.NCache.Sessions;

import Quavora.NCache.Common.Logger.ILogger;
import Quavora.NCache.DataModel.MetricsDBSession;
import Quavora.NCache.DataModel.PublisherVersion;
import Quavora.NCache.MetricServer.MetricPublisher;
import Quavora.NCache.MetricsAgents.MetricsAgentManager;

import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;

public abstract class MetricsSession extends CounterSession {
    private MetricPublisher publisher;
    private String publisherId;
    private boolean isMetadataPersisted = true;
    protected MetricsDBSession metric;
    protected PublisherVersion publisherVersion = null;
    private String sessionId;
    private Date lastWriteTime;
    private Date lastReadTime;
    private String version;
    private ILogger logger;
    /**
     * Windows in seconds for isReadActive and isWriteActive.
     */
    private static final int READ_EXPIRATION_TIME = 100;
    private static final int WRITE_EXPIRATION_TIME = 30;


    @Override
    public MetricsDBSession getMetric() {
        return metric;
    }

    public String  getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public MetricPublisher getPublisher() {
        return publisher;
    }

    public void setPublisher(MetricPublisher publisher) {
        this.publisher = publisher;
    }

    public Date getLastWriteTime() {
        return lastWriteTime;
    }

    public void setLastWriteTime(Date lastWriteTime) {
        this.lastWriteTime = lastWriteTime;
    }

    public Date getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(Date lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public boolean isMetadataPersisted() {
        return isMetadataPersisted;
    }

    public void setMetadataPersisted(boolean metadataPersisted) {
        isMetadataPersisted = metadataPersisted;
    }

    /**
     * initialize passes this to the base class as its in-memory window, which the base class reads
     * in seconds.
     */
    protected int inMemoryInterval = 30;


    public MetricsSession(String sessionId, MetricPublisher publisher, String cacheConfigId)
    {
        super(cacheConfigId);
        this.sessionId = sessionId;
        this.publisher = publisher;
        // Called from the constructor, so a null session ID throws NullPointerException from
        // split.
        updatePublisher();
    }

    protected void updatePublisher(){
        // Example: "abc:Bridge" gives the token Bridge and MetricPublisher.Bridge. "abc" alone, or
        // an unknown token, keeps the constructor's publisher.
        String[] sessionToken =this.sessionId.split(":");
        if (sessionToken.length > 1)
        {
            String pubString = sessionToken[1];
            if (pubString.equals("NCache")) publisher = MetricPublisher.NCache;
            if (pubString.equals("Bridge")) publisher = MetricPublisher.Bridge;
            if (pubString.equals("NCacheClient")) publisher = MetricPublisher.Client;
            if (pubString.equals("BridgedCache")) publisher = MetricPublisher.BridgedCache;
            if (pubString.equals("NCachePersistence")) publisher = MetricPublisher.NCachePersistence;
            if (pubString.equals("NCacheLucene")) publisher = MetricPublisher.NCacheLucene;
        }

    }
    public void initialize(ILogger logger, MetricsAgentManager metricsAgentManager) {
        this.logger = logger;
        this.counterRefTime = 0;
        this.initializeCounters(inMemoryInterval,logger,metricsAgentManager);
    }

    protected void updateWriteTime()
    {
        this.lastWriteTime = Date.from(Instant.now());
    }

    protected void updateReadTime()
    {
        this.lastReadTime = Date.from(Instant.now());
    }

    public boolean isWriteActive() {
        if(lastWriteTime != null){
            // toSeconds truncates, so a write 30.9 seconds ago still counts as active. With no
            // write yet, the session is inactive.
            return Duration.between(lastWriteTime.toInstant(), Instant.now()).toSeconds() <= WRITE_EXPIRATION_TIME;
        }
        return false;
    }


    public boolean isReadActive()
    {
        if(lastReadTime != null)
        {
            return Duration.between(lastReadTime.toInstant(), Instant.now()).toSeconds() <= READ_EXPIRATION_TIME;
        }

        return false;
    }


    public boolean isExpired()
    {
        // A fresh session with no reads or writes is already expired.
        return !isReadActive() && !isWriteActive();
    }

    public void persistMetadata() {}

    public void persistMetricMetadata() {}

    public void persist()
    {
        // Once writes have stopped for more than 30 seconds, stored samples stay pending until a
        // new write arrives.
        if (isWriteActive())
            persistCounters();
    }

    public void persistSessionMetadata()
    {
        // isMetadataPersisted starts true, so persistMetadata runs only after
        // setMetadataPersisted(false).
        if (!isMetadataPersisted())
        {
            persistMetadata();
            isMetadataPersisted = true;
        }
    }

    public void loadMetricDbSession()
    {
    }

    public void addCountersMetadata(CounterMetadataCollection counterMeta) {
        // Refreshing the write stamp first lets the next persist call flush what is stored.
        updateWriteTime();
        this.storeCountersMetadata(counterMeta);
    }

    public void addCountersData(String sessionId, CounterDataCollection counterData) {
        updateWriteTime();
        this.storeCountersData(sessionId, counterData);
    }

}

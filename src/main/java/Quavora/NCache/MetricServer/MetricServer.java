/*
 * Implements the metric server interface as a thin front over one SessionManager, which does all
 * session tracking and persistence. The constructor runs initialize, which sets up the logger and
 * then creates the manager. Each metadata publish forwards to the matching manager method and logs
 * any exception instead of rethrowing it. Counter data is the one call that returns a result, and
 * it rethrows failures. close shuts the manager before the logger.
 */
package Quavora.NCache.MetricServer;

import Quavora.NCache.Common.Logger.ILogger;
import Quavora.NCache.Common.Logger.JLogger;
import Quavora.NCache.Common.Logger.LoggerNames;
import Quavora.NCache.Common.Monitoring.IMetricServer;
import Quavora.NCache.Common.Monitoring.MetricsServer.APILogDataCollection;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeCacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.ClusterHealthData;

import com.quavora.ncache.common.monitoring.ClientMetaData;
import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.PublishCountersDataResult;

public class MetricServer implements IMetricServer {

    private SessionManager sessionManager;
    /**
     * Created at field initialisation, so it exists before the constructor calls initialize.
     */
    private ILogger logger = new JLogger();

    public MetricServer() throws Exception
    {
        this.initialize();
    }

    @Override
    public void initialize() throws Exception {
        // The null check makes repeated calls a no-op, so one server keeps one manager and one
        // background thread.
        if (sessionManager == null) {
            logger.Initialize(LoggerNames.MetricServer);
            sessionManager = new SessionManager(logger);

        }
    }

    @Override
    public void close() throws Exception {
        // The manager is closed first so its shutdown runs while the logger is still open.
        sessionManager.close();
        logger.close();
    }

    @Override
    public void publishMetadata(String sessionId, String version, CacheMetaData cacheMeta) {
        try {
            sessionManager.publishCacheMetadata(sessionId, version, cacheMeta);
        } catch (Exception ex) {
            logger.Error("Metric Server", ex.toString());
        }
    }

    @Override
    public void publishMetadata(String sessionId, String version, BridgeMetaData bridgeMetaData) {
        try {
            sessionManager.publishBridgeMetadata(sessionId, version, bridgeMetaData);
        } catch (Exception ex) {
            logger.Error("Metric Server", ex.toString());

        }
    }

    @Override
    public void publishMetadata(String sessionId, String version, BridgeCacheMetaData bridgeMetaData) {
        try {
            sessionManager.publishBridgedCacheMetadata(sessionId, version, bridgeMetaData);
        } catch (Exception ex) {
            logger.Error("Metric Server", ex.toString());
        }
    }

    @Override
    public void publishMetadata(String sessionId, String version, ClientMetaData clientMeta) {
        try {
            sessionManager.publishClientMetadata(sessionId, version, clientMeta);

        } catch (Exception ex) {
            logger.Error("Metric Server", ex.toString());
        }
    }

    @Override
    public void publishMetadata(String sessionId, CounterMetadataCollection counterMeta) {
        try {
            sessionManager.publishCountersMetadata(sessionId, counterMeta);
        } catch (Exception ex) {
            logger.Error("Metric Server", ex.toString());
        }


    }

    @Override
    public void publishData(String sessionId, Object eventsMeta) {

    }

    @Override
    public PublishCountersDataResult publishData(String session, CounterDataCollection data) {
        try {
            return sessionManager.publishCountersData(session, data);
        } catch (Exception e) {
            logger.Error("Metric Server", e.toString());
            // Unlike metadata publishing, a failure here is logged and then rethrown as an
            // unchecked exception, so the caller gets an exception instead of a result.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void publishData(String session, APILogDataCollection data) {

    }

    @Override
    public void publishData(String session, ClusterHealthData data) {

    }

}

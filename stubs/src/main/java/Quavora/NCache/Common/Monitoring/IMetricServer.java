// Stand-in for the host's monitoring library: the interface through which the host drives the metric server.
package Quavora.NCache.Common.Monitoring;

import Quavora.NCache.Common.Monitoring.MetricsServer.APILogDataCollection;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeCacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.ClusterHealthData;

import com.quavora.ncache.common.monitoring.ClientMetaData;
import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.PublishCountersDataResult;

public interface IMetricServer {
    void initialize() throws Exception;

    void close() throws Exception;

    void publishMetadata(String sessionId, String version, CacheMetaData cacheMeta);

    void publishMetadata(String sessionId, String version, BridgeMetaData bridgeMetaData);

    void publishMetadata(String sessionId, String version, BridgeCacheMetaData bridgeMetaData);

    void publishMetadata(String sessionId, String version, ClientMetaData clientMeta);

    void publishMetadata(String sessionId, CounterMetadataCollection counterMeta);

    void publishData(String sessionId, Object eventsMeta);

    PublishCountersDataResult publishData(String session, CounterDataCollection data);

    void publishData(String session, APILogDataCollection data);

    void publishData(String session, ClusterHealthData data);
}

package Quavora.NCache.Sessions.MetricsSessions;

import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeCacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheMetaData;

import com.quavora.ncache.common.monitoring.ClientMetaData;
import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;

public class SessionIdManager
{
    private String replica;
    public SessionIdManager()
    {
        replica = "replica";
    }
    public String getSessionId(String sessionId,CounterMetadataCollection counterMeta)
    {
        String sessionIdCopy = sessionId;
		// Cache-type categories get a suffix only for replica data. Client and bridge categories
		// are keyed by lowercased instance name, and any other category keeps the id unchanged.
		switch (counterMeta.getCategory())
		{

			case NCachePersistence:

			case NCacheLucene:
			case NCache:
				if (counterMeta.getFromReplica())
				{
					sessionIdCopy = sessionId + ":" + this.replica;
				}
				break;
			case NCacheClient:
			case Bridge:
            case BridgedCache:
                // Lowercasing makes the key case-insensitive, so instances "Bridge1" and "bridge1"
                // share one session.
                sessionIdCopy = sessionId +":"+counterMeta.getInstanceName().toLowerCase();
                break;
            default:
                break;
        }
        return sessionIdCopy;
    }
    /**
     * Must stay in step with the metadata overload, so counter data and metadata from the same
     * source map to the same session.
     */
    public String getSessionId(String sessionId,CounterDataCollection counterData)
    {
        String sessionIdCopy = sessionId;
		switch (counterData.getCategory())
		{
			case NCachePersistence:
			case NCacheLucene:
			case NCache:
				if (counterData.getFromReplica())
				{
					sessionIdCopy = sessionId + ":" + this.replica;
				}
				break;
			case NCacheClient:
			case Bridge:
            case BridgedCache:
                sessionIdCopy = sessionId +":"+counterData.getInstanceName().toLowerCase();
                break;
            default:
                break;
        }
        return sessionIdCopy;
    }
    public String getSessionId(String sessionId,CacheMetaData cacheMeta)
    {
        String sessionIdCopy = sessionId;
        if(cacheMeta.isFromReplica())
        {
            sessionIdCopy = sessionId+":"+this.replica;
        }
        return sessionIdCopy;
    }
    public String getSessionId(String sessionId,BridgeCacheMetaData bridgeCache)
    {
        String sessionIdCopy = sessionId + ":" + bridgeCache.getCacheId().toLowerCase();
        return sessionIdCopy;
    }
    public String getSessionId(String sessionId,BridgeMetaData bridge)
    {
        String sessionIdCopy = sessionId+":"+bridge.getBridgeName().toLowerCase();
        return sessionIdCopy;
    }
    public String getSessionId(String sessionId,ClientMetaData client)
    {
        String sessionIdCopy = sessionId+":"+client.getBindIP().toLowerCase();
        return sessionIdCopy;
    }
    public String getSessionId(String sessionId,String nodeIP)
    {
        // The node IP is appended as given, without lowercasing.
        String sessionIdCopy = sessionId+":"+nodeIP;
        return sessionIdCopy;
    }

    /**
     * The bridge id comes first in the arguments. A null cache id keys the session by bridge id;
     * otherwise it is keyed by cache id.
     */
    public String getSessionId(String bridgeId,String sessionId,String cacheId)
    {
        if(cacheId==null)
        {
            return sessionId+":"+bridgeId.toLowerCase();
        }
        return sessionId+":"+cacheId.toLowerCase();
    }
}

/*
 * Derives the key under which a metrics session is stored by appending a colon and a qualifier to
 * a base session id. Cache-type categories (NCache, persistence, Lucene) get ":replica" only when
 * the data comes from a replica, and are otherwise unchanged. Client, bridge and bridged-cache
 * categories get the lowercased instance name. The metadata overloads for caches, bridges, bridged
 * caches and clients apply matching rules to the identifier each type carries.
 */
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
        String resolvedSessionId = sessionId;
		// For example, id "s1" with a replica NCache collection gives "s1:replica", and a Bridge
		// collection with instance name "BR" gives "s1:br". Categories not listed return the id
		// unchanged.
		switch (counterMeta.getCategory())
		{

			case NCachePersistence:

			case NCacheLucene:
			case NCache:
				if (counterMeta.getFromReplica())
				{
					resolvedSessionId = sessionId + ":" + this.replica;
				}
				break;
			case NCacheClient:
			case Bridge:
            case BridgedCache:
                resolvedSessionId = sessionId +":"+counterMeta.getInstanceName().toLowerCase();
                break;
            default:
                break;
        }
        return resolvedSessionId;
    }
    public String getSessionId(String sessionId,CounterDataCollection counterData)
    {
        String resolvedSessionId = sessionId;
		// These are the same rules as the metadata overload, read from the counter data
		// collection, so metadata and data for one instance resolve to the same key.
		switch (counterData.getCategory())
		{
			case NCachePersistence:
			case NCacheLucene:
			case NCache:
				if (counterData.getFromReplica())
				{
					resolvedSessionId = sessionId + ":" + this.replica;
				}
				break;
			case NCacheClient:
			case Bridge:
            case BridgedCache:
                resolvedSessionId = sessionId +":"+counterData.getInstanceName().toLowerCase();
                break;
            default:
                break;
        }
        return resolvedSessionId;
    }
    public String getSessionId(String sessionId,CacheMetaData cacheMeta)
    {
        String resolvedSessionId = sessionId;
        if(cacheMeta.isFromReplica())
        {
            resolvedSessionId = sessionId+":"+this.replica;
        }
        return resolvedSessionId;
    }
    public String getSessionId(String sessionId,BridgeCacheMetaData bridgeCache)
    {
        // The cache id is lowercased, so ids that differ only in case share one key.
        return sessionId + ":" + bridgeCache.getCacheId().toLowerCase();
    }
    public String getSessionId(String sessionId,BridgeMetaData bridge)
    {
        return sessionId+":"+bridge.getBridgeName().toLowerCase();
    }
    public String getSessionId(String sessionId,ClientMetaData client)
    {
        return sessionId+":"+client.getBindIP().toLowerCase();
    }
    public String getSessionId(String sessionId,String nodeIP)
    {
        // The node IP is appended as given, without lowercasing.
        return sessionId+":"+nodeIP;
    }

    public String getSessionId(String bridgeId,String sessionId,String cacheId)
    {
        // A null cacheId falls back to the bridge id, giving the bridge-level key. Otherwise the
        // cache-level key is returned; for example, ("B", "s1", "C") gives "s1:c". Note that
        // bridgeId comes first in the parameters.
        if(cacheId==null)
        {
            return sessionId+":"+bridgeId.toLowerCase();
        }
        return sessionId+":"+cacheId.toLowerCase();
    }
}

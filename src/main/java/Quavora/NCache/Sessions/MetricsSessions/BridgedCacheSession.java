/*
 * Metrics session for a cache reached through a bridge. It holds a BridgeCache record that is
 * stamped with the session id. Each counter is published to the metrics agent manager, labelled
 * with the bridge id, the bridge config id, the cache id and the cluster bind IP from service
 * configuration. A publishing failure is logged and not rethrown.
 */
package Quavora.NCache.Sessions.MetricsSessions;

import Quavora.NCache.Common.ServiceConfiguration;
import Quavora.NCache.DataModel.BridgeCache;
import Quavora.NCache.DataModel.CounterData;
import Quavora.NCache.MetricServer.MetricPublisher;
import Quavora.NCache.Sessions.MetricsSession;

import java.util.ArrayList;
import java.util.List;

public class BridgedCacheSession extends MetricsSession
{

    public BridgeCache getBridgedCacheMetadata()
    {
        return bridgeCache;
    }

    private BridgeCache bridgeCache;
    /**
     * bridgeCache stays null with this constructor, so getBridgedCacheMetadata returns null.
     */
    public BridgedCacheSession(String sessionId)
    {
        super(sessionId, MetricPublisher.BridgedCache, "");
    }
    public BridgedCacheSession(String sessionId, BridgeCache bridgeCache)
    {
        super(sessionId, MetricPublisher.BridgedCache, "");
        // A null bridgeCache is accepted and left unset, and it is not stamped with the session
        // id.
        if (bridgeCache != null)
        {
            this.bridgeCache = bridgeCache;
            this.bridgeCache.setSessionId(sessionId);

        }
    }
    public BridgedCacheSession(String sessionId,String bridgeId,String cacheId)
    {
        super(sessionId, MetricPublisher.BridgedCache, "");
        // The bridge config id is not set here, so the second label holds whatever a new
        // BridgeCache carries.
        this.bridgeCache = new BridgeCache();
        this.bridgeCache.setBridgeId(bridgeId);
        this.bridgeCache.setCacheId(cacheId);
        this.bridgeCache.setSessionId(sessionId);
    }
    @Override
	public void publishMetric(String instanceName, CounterData counterData)
	{
		try
		{
			metricsAgentManager.publishCounterData(instanceName, counterData, this.getParamsList());
		}
		catch(Exception ex)
		{
			getLogger().Error("MetricServer",ex.toString());
		}


	}

	@Override
	protected List<String> getParamsList()
	{
		List<String> list = new ArrayList<String>();
		list.add(this.bridgeCache.getBridgeId());
		list.add(this.bridgeCache.getBridgeConfigId());
		list.add(this.bridgeCache.getCacheId());
        // The fourth label is the node's configured cluster bind IP, taken from configuration and
        // not from bridgeCache.
        list.add(ServiceConfiguration.getBindToClusterIP().toString());

		return list;
	}
}

/*
 * Metrics session for a bridge. It is built either from a Bridge object or from a config id and a
 * name. Every counter it publishes goes to the metrics agent manager, labelled with the bridge
 * name, config id, server and replica flag. A failed publish is logged and not rethrown.
 */
package Quavora.NCache.Sessions.MetricsSessions;

import Quavora.NCache.DataModel.Bridge;
import Quavora.NCache.DataModel.CounterData;
import Quavora.NCache.MetricServer.MetricPublisher;
import Quavora.NCache.Sessions.MetricsSession;

import java.util.ArrayList;
import java.util.List;

public class BridgeSession extends MetricsSession
{
    private Bridge bridge;
    private String bridgeConfigId;
    private String bridgeName;
    public BridgeSession(String sessionId, Bridge bridge)
    {
        super(sessionId, MetricPublisher.Bridge, "");
        this.bridge = bridge;
        this.bridgeConfigId = bridge.getBridgeConfigId();
        this.bridgeName = bridge.getBridgeName();
        // The bridge object is stamped with this session's id, which links it back to the session.
        bridge.setSessionId(sessionId);
    }
    public BridgeSession(String sessionId,String bridgeConfigId,String bridgeName)
    {
		super(sessionId, MetricPublisher.Bridge, "");
		// A fresh Bridge is made here, so the server and replica labels come from that new object
		// and not from the given arguments.
		this.bridge = new Bridge();
		this.bridgeConfigId=bridgeConfigId;
		this.bridgeName=bridgeName;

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
		// Label order is name, config id, server, then the replica flag as "true" or "false". The
		// agent manager receives the labels in this order.
		List<String> list = new ArrayList<String>();
		list.add(this.bridgeName);
		list.add(this.bridgeConfigId);
		list.add(this.bridge.getServer());
		list.add(Boolean.toString(this.bridge.isReplica()));
		return list;
	}
}

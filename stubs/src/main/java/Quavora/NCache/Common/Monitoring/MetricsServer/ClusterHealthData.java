// Stand-in for the host's monitoring library: cluster health data, which the metric server does not read.
package Quavora.NCache.Common.Monitoring.MetricsServer;

public class ClusterHealthData {
}

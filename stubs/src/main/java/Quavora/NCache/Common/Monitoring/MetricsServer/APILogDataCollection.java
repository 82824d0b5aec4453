// Stand-in for the host's monitoring library: API log data, which the metric server does not read.
package Quavora.NCache.Common.Monitoring.MetricsServer;

public class APILogDataCollection {
}

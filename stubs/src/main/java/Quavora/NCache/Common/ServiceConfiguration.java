// Stand-in for the host's service settings: read from system properties, with defaults.
package Quavora.NCache.Common;

public class ServiceConfiguration {
    /**
     * metrics.publishing.interval, in seconds (default 5).
     */
    public static TimeSpan getMetricsMonitorPublishingInterval() {
        return new TimeSpan(Integer.getInteger("metrics.publishing.interval", 5));
    }

    /**
     * bind.cluster.ip (default 127.0.0.1).
     */
    public static String getBindToClusterIP() {
        return System.getProperty("bind.cluster.ip", "127.0.0.1");
    }
}

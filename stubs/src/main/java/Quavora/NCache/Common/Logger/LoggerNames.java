// Stand-in for the host's logging library: the names of its loggers.
package Quavora.NCache.Common.Logger;

public enum LoggerNames {
    MetricServer
}

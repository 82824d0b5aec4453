// Stand-in for the host's logging library: the logger the metric server writes to.
package Quavora.NCache.Common.Logger;

public interface ILogger {
    void Initialize(LoggerNames loggerName);

    void Error(String module, String message);

    void Info(String module, String message);

    void Info(String message);

    void close();
}

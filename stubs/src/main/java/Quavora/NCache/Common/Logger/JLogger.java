// Stand-in for the host's logging library: logs through java.util.logging under the logger's name.
package Quavora.NCache.Common.Logger;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JLogger implements ILogger {
    private Logger logger;

    @Override
    public void Initialize(LoggerNames loggerName) {
        logger = Logger.getLogger(loggerName.name());
    }

    @Override
    public void Error(String module, String message) {
        logger.log(Level.SEVERE, "{0}: {1}", new Object[]{module, message});
    }

    @Override
    public void Info(String module, String message) {
        logger.log(Level.INFO, "{0}: {1}", new Object[]{module, message});
    }

    @Override
    public void Info(String message) {
        logger.info(message);
    }

    @Override
    public void close() {
        for (Handler handler : logger.getHandlers()) {
            handler.flush();
        }
    }
}

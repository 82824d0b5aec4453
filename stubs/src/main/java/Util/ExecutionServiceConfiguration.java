// Stand-in for the host's execution-service settings: read from system properties, with defaults.
package Util;

public class ExecutionServiceConfiguration {
    /**
     * jmx.port (default 9010): the port of the JMX/RMI connector.
     */
    public static int getJmxPort() {
        return Integer.getInteger("jmx.port", 9010);
    }

    /**
     * jmx.enabled (default true): false publishes no MBean.
     */
    public static boolean getIsJMXEnabled() {
        return Boolean.parseBoolean(System.getProperty("jmx.enabled", "true"));
    }
}

/*
 * Starts a MetricServer whose JMX connector is reached over RMI, publishes one value and reads it
 * through that remote connection. It then closes the server and checks that data sent afterwards
 * changes nothing.
 */
package Quavora.NCache.MetricServer;

import static Quavora.NCache.MetricServer.TestHost.cache;
import static Quavora.NCache.MetricServer.TestHost.counters;
import static Quavora.NCache.MetricServer.TestHost.data;
import static Quavora.NCache.MetricServer.TestHost.mbean;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.Publisher;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

/**
 * Runs in a JVM of its own, so the connector it reaches is the one this MetricServer started.
 */
class MetricServerStartTest {

    @Test
    void servesPublishedValuesOverJmxUntilClosed() throws Exception {
        MetricServer server = new MetricServer();
        server.publishMetadata("start:NCache", "1.0", cache("start-cache", "startcfg", false));
        CounterMetadataCollection meta = counters(Publisher.NCache, "start-cache", false, "Count");
        server.publishMetadata("start:NCache", meta);
        server.publishData("start:NCache", data(meta, 12));

        // The port comes from the jmx.port system property; if that property is unset, the URL
        // contains "null" and connect fails.
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + System.getProperty("jmx.port") + "/jmxrmi");
        ObjectName name = mbean("NCache", "start-cache");
        try (JMXConnector connector = JMXConnectorFactory.connect(url)) {
            MBeanServerConnection connection = connector.getMBeanServerConnection();
            TestHost.await(() -> {
                try {
                    // Any exception, such as the MBean not being registered yet, counts as "not
                    // yet" and the wait goes on polling.
                    return connection.isRegistered(name) && connection.getAttribute(name, "Count").equals(12.0);
                } catch (Exception e) {
                    return false;
                }
            });
        }
        server.close();
        // Publishing after close must not reach the MBean.
        server.publishData("start:NCache", data(meta, 20));
        TestHost.waitPasses();
        // Reading 12.0 shows two things: the MBean stays registered after close, and the value 20
        // published after close was never applied.
        assertEquals(12.0, TestHost.MBEANS.getAttribute(name, "Count"));
    }
}

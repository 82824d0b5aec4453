/*
 * Exposes cache performance counters over JMX: each published counter value becomes an attribute
 * of a dynamic MBean on the platform MBean server, and a loopback-only RMI connector lets local
 * JMX clients read them. initialize must run before the other methods because it sets the logger,
 * the category map and the server reference. Counters are grouped by category and then by cache
 * instance name, and each pair gets one CountersMBean. publishCounterData creates and registers
 * that bean on the first value for the pair; disposeCounterInstance unregisters it and drops a
 * category once its store is empty. Errors are logged rather than thrown.
 */
package Quavora.NCache.MetricsAgents.JMX;

import Quavora.NCache.Common.Logger.ILogger;
import Quavora.NCache.DataModel.CounterData;
import Quavora.NCache.MetricsAgents.JMX.Metrics.CounterStore;
import Quavora.NCache.MetricsAgents.JMX.Metrics.CountersMBean;
import Quavora.NCache.MetricsAgents.MetricsAgent;

import Util.ExecutionServiceConfiguration;

import com.quavora.ncache.common.monitoring.CounterMetadata;
import com.quavora.ncache.common.monitoring.Publisher;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

public class JMXAgent implements MetricsAgent {

    @Override
    public void initialize(ILogger ncacheLog) {
        // The other methods all read the logger, map and MBean server set here, so this call has
        // to come first.
        _logger = ncacheLog;
        categoryCollection = new HashMap<>();
        platformMBeanServer = ManagementFactory.getPlatformMBeanServer();
    }

    /**
     * The flag only gates publishCounterData; start, disposeCounterInstance and dispose run
     * regardless of it.
     */
    public JMXAgent(boolean enableJmxPublishing) {
        this.enableJmxPublishing = enableJmxPublishing;
    }

    @Override
    public void start() {
        try {
            startJMXAgent();
            _logger.Info("Metric Server","JMX Started at port " + JMXListeningPort);
        } catch (RemoteException e) {
            _logger.Error("Metric Server",e.getMessage());
        } catch (IOException e) {
            _logger.Error("Metric Server",e.getMessage());
        }
    }

    /**
     * Nothing is prepared here, because publishCounterData creates each instance's MBean on its
     * first value.
     */
    @Override
    public void initializeCounterInstance(String instanceId, String instanceName, CounterMetadata counterMeta) {
    }

    @Override
    public void publishCounterData(String instanceId, CounterData data, List<String> parameters) {
        // With publishing disabled, no MBean is ever created, so disposeCounterInstance later
        // finds nothing to remove.
        if (!enableJmxPublishing)
            return;
        try {
            String counterName = data.getCounterMetadata().getName();
            String cacheName;
            String counterCategory;
            Publisher counterCategoryEnum = data.getCounterMetadata().getCategory();
            // Index 0 of parameters holds the cache name, and replicas get "_Replica" appended so
            // their counters land in a separate MBean. For example, with instanceId "demo_2:x" and
            // parameters[0] "demo", the result is "demo_Replica".
            cacheName = checkIfReplica(instanceId) ? parameters.get(0) + "_Replica" : parameters.get(0);
            counterCategory = counterCategoryEnum.toString();
            // Bridge and bridged cache counters share one category
            if (counterCategoryEnum == Publisher.BridgedCache || counterCategoryEnum == Publisher.Bridge) {
                // Bridged-cache counters take their instance name from index 2, while bridge
                // counters keep the name from index 0. Both are filed under the one combined
                // bridge category string.
                cacheName = (counterCategoryEnum == Publisher.BridgedCache) ? parameters.get(2) : cacheName;
                counterCategory = "NCache" + Publisher.Bridge;
            }
            // There are three cases. If both the category and the instance are known, only the
            // value is updated. If the category is known but the instance is new, a bean is
            // created, stored and registered. If the category is new, its store is created first
            // and then the same steps follow.
            if (categoryCollection.containsKey(counterCategory)) {
                if (categoryCollection.get(counterCategory).ContainsInstance(cacheName)) {
                    CountersMBean countersMBean = categoryCollection.get(counterCategory).GetJMXMBeanInstance(cacheName);
                    countersMBean.setAttributeValue(counterName, data);
                } else {
                    CountersMBean countersMBean = new CountersMBean();
                    countersMBean.setAttributeValue(counterName, data);
                    categoryCollection.get(counterCategory).AddJMXMBeanInstance(cacheName, countersMBean);
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    hashtable.put("type", counterCategory);
                    hashtable.put("instanceName", cacheName);
                    // The name is domainName with the keys type=category and
                    // instanceName=cacheName. disposeCounterInstance rebuilds this same name to
                    // unregister the bean, so the two key sets must stay in step.
                    ObjectName objectName = new ObjectName(domainName, hashtable);
                    platformMBeanServer.registerMBean(countersMBean, objectName);
                }

            } else {
                categoryCollection.put(counterCategory, new CounterStore());
                CountersMBean countersMBean = new CountersMBean();
                countersMBean.setAttributeValue(counterName, data);
                categoryCollection.get(counterCategory).AddJMXMBeanInstance(cacheName, countersMBean);
                Hashtable<String, String> hashtable = new Hashtable<>();
                hashtable.put("type", counterCategory);
                hashtable.put("instanceName", cacheName);
                ObjectName objectName = new ObjectName(domainName, hashtable);
                platformMBeanServer.registerMBean(countersMBean, objectName);
            }
        } catch (Exception e) {
            // Any failure here is logged and that counter value is dropped, for example a
            // parameters list shorter than the index used or a rejected ObjectName.
            _logger.Error("Metric Server",e.getMessage());
        }
    }

    @Override
    public void disposeCounterInstance(String instanceId, List<String> parameters) {
        try {
            // No CounterData arrives here, so the category is derived from the text of the
            // instance id instead of from counter metadata.
            String counterCategory = extractCategoryName(instanceId);
            String cacheName;
            if (counterCategory == Publisher.BridgedCache.toString()) {
                cacheName = parameters.get(2);
                counterCategory = "NCache" + Publisher.Bridge;
            } else
                cacheName = checkIfReplica(instanceId) ? parameters.get(0) + "_Replica" : parameters.get(0);
            // The null check covers a disposal that arrives before initialize, and ids that were
            // never published are ignored.
            if (categoryCollection != null && categoryCollection.containsKey(counterCategory) &&
                    categoryCollection.get(counterCategory).ContainsInstance(cacheName)) {
                Hashtable<String, String> hashtable = new Hashtable<>();
                hashtable.put("type", counterCategory);
                hashtable.put("instanceName", cacheName);
                ObjectName objectName = new ObjectName(domainName, hashtable);
                // The bean is unregistered before it leaves the store, so if unregisterMBean
                // throws, the store entry survives and the error is logged.
                platformMBeanServer.unregisterMBean(objectName);

                categoryCollection.get(counterCategory).RemoveJMXMBeanInstance(cacheName);
                // Dropping empty categories keeps the map from growing, and the next publish for
                // that category simply creates a new store.
                if (categoryCollection.get(counterCategory).IsEmpty()) {
                    categoryCollection.remove(counterCategory);
                }
            }
        } catch (Exception e) {
            _logger.Error("Metric Server",e.getMessage());
        }

    }

    @Override
    public void dispose() {
        try {
            // The null checks let dispose run after a start that failed or never happened.
            // Unexporting with force true closes the registry even while calls are in progress.
            if (jmxConnectorServer != null)
                jmxConnectorServer.stop();
            if (registry != null)
                UnicastRemoteObject.unexportObject(registry, true);
        } catch (IOException e) {
            _logger.Error("Metric Server",e.getMessage());
        }
    }

    private void startJMXAgent() throws IOException {
        // The registry and the connector listen on the loopback address only, so only this machine connects.
        RMIServerSocketFactory loopbackOnly = port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        registry = LocateRegistry.createRegistry(JMXListeningPort, null, loopbackOnly);
        MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
        JMXServiceURL jmxServiceURL = new JMXServiceURL("service:jmx:rmi://localhost:" + JMXListeningPort +
                "/jndi/rmi://localhost:" + JMXListeningPort + "/jmxrmi");
        jmxConnectorServer = JMXConnectorServerFactory.newJMXConnectorServer(jmxServiceURL,
                Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopbackOnly), mBeanServer);
        jmxConnectorServer.start();

    }

    // An instance is a replica when the part before ':' has a suffix after '_'
    private boolean checkIfReplica(String instanceId) {
        String result = "";
        try {
            // Trace: "cache_1:node" becomes "cache_1", splits into ["cache","1"] and yields "1",
            // so it counts as a replica. "cache:node" splits into ["cache"] and does not. Any
            // underscore before the ':' counts.
            result = instanceId.split(":")[0];
            String[] splitReplica = result.split("_");
            result = splitReplica.length > 1 ? splitReplica[1] : "";
        } catch (Exception ex) {
        }
        return result != "";
    }

    /**
     * The "ncache_bridgedcache" check must precede "ncache_bridge" because the latter is a prefix
     * of the former. An id that matches nothing, or that throws, falls back to the default
     * Publisher category.
     */
    private String extractCategoryName(String cacheName) {
        try {
            if (cacheName.contains("ncache_bridgedcache")) {
                return Publisher.BridgedCache.toString();
            } else if (cacheName.contains("ncache_bridge")) {
                return "NCache" + Publisher.Bridge;
            } else if (cacheName.contains("ncache_client")) {
                return Publisher.NCacheClient.toString();
            } else if (cacheName.contains("lucene")) {
                return Publisher.NCacheLucene.toString();
            } else if (cacheName.contains("persistence")) {
                return Publisher.NCachePersistence.toString();
            } else {
                return Publisher.NCache.toString();
            }
        } catch (Exception e) {
            return Publisher.NCache.toString();
        }
    }

    private ILogger _logger;
    /**
     * The port is read once, when the agent is constructed, so later configuration changes do not
     * move a running connector.
     */
    private final int JMXListeningPort = ExecutionServiceConfiguration.getJmxPort();
    private final String domainName = "com.quavora.ncache";
    /**
     * Keys are category strings and values hold one CountersMBean per cache instance. The map
     * stays null until initialize runs.
     */
    private Map<String, CounterStore> categoryCollection;
    private boolean enableJmxPublishing;
    private Registry registry;
    private JMXConnectorServer jmxConnectorServer;
    /**
     * This is the same platform server that startJMXAgent hands to the connector, so beans
     * registered here are visible to remote clients.
     */
    MBeanServer platformMBeanServer;
}

/*
 * Builds the objects the host sends to the metric server and reads what the server publishes on
 * the platform MBean server. Metadata built by cache and counters, and data built by data, share
 * category, instance name and replica flag, so they resolve to the same session. await polls every
 * 100 ms because values appear only after a persist pass. waitPasses sleeps instead, for checks
 * that something stayed absent.
 */
package Quavora.NCache.MetricServer;

import static org.junit.jupiter.api.Assertions.fail;

import Quavora.NCache.Common.Logger.JLogger;
import Quavora.NCache.Common.Logger.LoggerNames;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheIdentifier;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheMetaData;

import com.quavora.ncache.common.caching.statistics.monitoring.CounterIDMap;
import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadata;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.CounterType;
import com.quavora.ncache.common.monitoring.IntervalCounterDataCollection;
import com.quavora.ncache.common.monitoring.Publisher;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Builds what the host hands the metric server, and reads the MBeans it publishes.
 */
public final class TestHost {
    /**
     * Tests read published MBeans from this platform server, which is shared by everything in the
     * JVM; this is why each test keeps its own instance names.
     */
    public static final MBeanServer MBEANS = ManagementFactory.getPlatformMBeanServer();

    private TestHost() {
    }

    /**
     * The logger the metric server creates for itself.
     */
    public static JLogger logger() {
        JLogger logger = new JLogger();
        logger.Initialize(LoggerNames.MetricServer);
        return logger;
    }

    public static CacheMetaData cache(String cacheId, String configId, boolean fromReplica) {
        CacheIdentifier identifier = new CacheIdentifier();
        identifier.setCacheId(cacheId);
        identifier.setConfigId(configId);
        CacheMetaData cache = new CacheMetaData();
        cache.setIdentifier(identifier);
        cache.setClusterIP("127.0.0.1");
        cache.setClientServerIP("127.0.0.1");
        cache.setConfiguredServers("127.0.0.1");
        cache.setConfiguredServersCount(1);
        cache.setFromReplica(fromReplica);
        return cache;
    }

    /**
     * Every counter is a SampleCounter, and names keep the order given. Passing no names gives an
     * empty collection that still carries category, instance and replica flag, which is enough for
     * session-id lookups.
     */
    public static CounterMetadataCollection counters(Publisher category, String instanceName, boolean fromReplica, String... names) {
        CounterMetadataCollection meta = new CounterMetadataCollection();
        meta.setCategory(category);
        meta.setInstanceName(instanceName);
        meta.setFromReplica(fromReplica);
        for (String name : names) {
            CounterMetadata counter = new CounterMetadata();
            counter.setName(name);
            counter.setType(CounterType.SampleCounter);
            meta.getCounters().add(counter);
        }
        return meta;
    }

    /**
     * One interval of values for the first counters of meta, in order, keyed by the ids the host
     * assigns to them.
     */
    public static CounterDataCollection data(CounterMetadataCollection meta, double... values) {
        // A fresh CounterIDMap assigns ids over meta's counters, so data for the same meta always
        // gets the same ids.
        CounterIDMap ids = new CounterIDMap();
        ids.assignAndAddCounters(meta.getCounters());
        IntervalCounterDataCollection interval = new IntervalCounterDataCollection();
        interval.setTimestamp(new Date());
        // values[i] goes to the i-th counter. More values than counters throws
        // IndexOutOfBoundsException, fewer leaves the later counters without a value, and none
        // gives an empty interval.
        for (int i = 0; i < values.length; i++) {
            interval.getValues().put(ids.getCounterID(meta.getCounters().get(i).getName()), values[i]);
        }
        CounterDataCollection data = new CounterDataCollection();
        // Copying these three fields from meta lets the data map to the same session as its
        // counter metadata.
        data.setCategory(meta.getCategory());
        data.setInstanceName(meta.getInstanceName());
        data.setFromReplica(meta.getFromReplica());
        data.getValues().add(interval);
        return data;
    }

    /**
     * Builds the domain "com.quavora.ncache" with keys type and instanceName. A value containing a
     * comma, colon, equals sign, quote, asterisk or question mark makes the ObjectName constructor
     * throw, because values are not quoted here.
     */
    public static ObjectName mbean(String type, String instanceName) throws Exception {
        Hashtable<String, String> keys = new Hashtable<>();
        keys.put("type", type);
        keys.put("instanceName", instanceName);
        return new ObjectName("com.quavora.ncache", keys);
    }

    /**
     * Waits up to ten seconds, long enough for several persist passes.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 checks 100 ms apart. A condition that is already true returns at once, and the
        // last check happens about 9.9 s in, before fail.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("condition not met within 10 s");
    }

    public static void awaitValue(ObjectName name, String attribute, Object expected) throws InterruptedException {
        await(() -> {
            try {
                // equals compares boxed types, so an expected 3.0 matches a Double attribute but
                // an Integer 3 never would. A missing MBean or attribute throws, which is read as
                // "not yet".
                return expected.equals(MBEANS.getAttribute(name, attribute));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Sleeps past two persist passes of the tests' 1 s interval.
     */
    public static void waitPasses() throws InterruptedException {
        Thread.sleep(2500);
    }
}

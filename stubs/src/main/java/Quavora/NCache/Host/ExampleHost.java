// Stand-in for the host service: creates the real MetricServer and feeds it one cache's counters.
package Quavora.NCache.Host;

import Quavora.NCache.Common.Monitoring.IMetricServer;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheIdentifier;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheMetaData;
import Quavora.NCache.Common.ServiceConfiguration;
import Quavora.NCache.MetricServer.MetricServer;

import com.quavora.ncache.common.caching.statistics.monitoring.CounterIDMap;
import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadata;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.IntervalCounterDataCollection;
import com.quavora.ncache.common.monitoring.Publisher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Usage: ExampleHost cacheId counterName... ; then one line of numbers per sample on standard input.
 */
public class ExampleHost {

    public static void main(String[] args) throws Exception {
        String cacheId = args[0];
        String sessionId = ProcessHandle.current().pid() + ":NCache";
        String ip = ServiceConfiguration.getBindToClusterIP();
        IMetricServer server = new MetricServer();

        CacheIdentifier identifier = new CacheIdentifier();
        identifier.setCacheId(cacheId);
        identifier.setConfigId(UUID.randomUUID().toString());
        CacheMetaData cache = new CacheMetaData();
        cache.setIdentifier(identifier);
        cache.setClusterIP(ip);
        cache.setClientServerIP(ip);
        cache.setConfiguredServers(ip);
        cache.setConfiguredServersCount(1);
        server.publishMetadata(sessionId, "1.0.0", cache);

        CounterMetadataCollection counters = new CounterMetadataCollection();
        counters.setCategory(Publisher.NCache);
        counters.setInstanceName(cacheId);
        for (int i = 1; i < args.length; i++) {
            CounterMetadata counter = new CounterMetadata();
            counter.setName(args[i]);
            counters.getCounters().add(counter);
        }
        CounterIDMap ids = new CounterIDMap();
        ids.assignAndAddCounters(counters.getCounters());
        server.publishMetadata(sessionId, counters);

        Map<Short, Double> latest = new HashMap<>();
        Runnable send = () -> {
            synchronized (latest) {
                if (latest.isEmpty()) {
                    return;
                }
                IntervalCounterDataCollection interval = new IntervalCounterDataCollection();
                interval.setTimestamp(new Date());
                interval.getValues().putAll(latest);
                CounterDataCollection data = new CounterDataCollection();
                data.setCategory(Publisher.NCache);
                data.setInstanceName(cacheId);
                data.getValues().add(interval);
                System.out.println(server.publishData(sessionId, data));
            }
        };
        int seconds = ServiceConfiguration.getMetricsMonitorPublishingInterval().getSeconds();
        ScheduledExecutorService sampler = Executors.newSingleThreadScheduledExecutor();
        sampler.scheduleAtFixedRate(send, seconds, seconds, TimeUnit.SECONDS);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] numbers = line.trim().split("\\s+");
            try {
                if (numbers.length != args.length - 1) {
                    throw new IllegalArgumentException("expected " + (args.length - 1) + " numbers");
                }
                Map<Short, Double> values = new HashMap<>();
                for (int i = 0; i < numbers.length; i++) {
                    values.put(ids.getCounterID(args[i + 1]), Double.parseDouble(numbers[i]));
                }
                synchronized (latest) {
                    latest.clear();
                    latest.putAll(values);
                }
                send.run();
            } catch (IllegalArgumentException e) {
                System.err.println("Skipped '" + line + "': " + e.getMessage());
            }
        }
        sampler.shutdownNow();
        server.close();
        System.exit(0);
    }
}

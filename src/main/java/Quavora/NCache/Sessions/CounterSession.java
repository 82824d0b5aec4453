/*
 * Keeps per-session performance counter metadata and recent counter samples in memory, and
 * forwards them to a metrics agent under normalized names. Metadata arrives through
 * storeCountersMetadata or initializeCounterMetadata, which fill countersMetadata and assign IDs
 * in the shared CounterIDMap. Samples arrive through storeCountersData and sit in a sliding index,
 * flagged as pending. initializeCounters must run first, because it creates that index and
 * supplies the logger and agent manager. createCounters registers one agent instance per metadata
 * entry; after that, persistCounters publishes pending samples and clears their flags, and dispose
 * releases the registered instances.
 */
package Quavora.NCache.Sessions;

import Quavora.NCache.Common.DataStructures.Enumerator;
import Quavora.NCache.Common.DataStructures.SlidingIndex;
import Quavora.NCache.Common.Logger.ILogger;
import Quavora.NCache.DataModel.Counter;
import Quavora.NCache.DataModel.CounterData;
import Quavora.NCache.DataModel.MetricsDBSession;
import Quavora.NCache.DataModel.PublisherVersion;
import Quavora.NCache.MetricsAgents.MetricsAgentManager;

import com.quavora.ncache.common.caching.statistics.monitoring.CounterIDMap;
import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadata;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.CounterType;
import com.quavora.ncache.common.monitoring.IntervalCounterDataCollection;
import com.quavora.ncache.common.monitoring.MutableKeyValuePair;
import com.quavora.ncache.common.monitoring.Publisher;

import java.time.Instant;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import tangible.RefObject;

public abstract class CounterSession {

    private MetricsDBSession metric;
    protected long refTime = 0;
    private int inMemoryInterval;
    protected ILogger logger;
    protected MetricsAgentManager metricsAgentManager;
    /**
     * Set by createCounters once every instance is registered. Until then, persistCounters clears
     * pending flags without publishing anything.
     */
    protected boolean countersMetaPersisted;
    /**
     * Holds recent samples, each paired with a flag that is true while the sample still waits to
     * be persisted. It stays null until initializeCounters runs, so every method that locks on it
     * needs that call first.
     */
    protected SlidingIndex<MutableKeyValuePair<CounterData,Boolean>> countersIndex = null;
    /**
     * Maps an ID assigned by counterIDMapCommon to the ID carried by the matching Counter. Only
     * initializeCounterMetadata fills it.
     */
    protected Map<Short, Short> countersIDMap = new HashMap<Short, Short>();
    protected PublisherVersion publisherVersion = null;
    protected long counterRefTime;
    /**
     * Instance names registered with the agent by createCounters; dispose releases them again.
     */
    protected List<String> counters = new ArrayList<>();


    public MetricsDBSession getMetric() {
        return metric;
    }
    public CounterIDMap getCounterIDMapCommon() {
        return counterIDMapCommon;
    }
    public void setCounterIDMapCommon(CounterIDMap counterIDMapCommon) {
        this.counterIDMapCommon = counterIDMapCommon;
    }

    private CounterIDMap counterIDMapCommon = new CounterIDMap();
    public List<Counter> countersMetadata = new ArrayList<>();

    /**
     * sessionGuid prefixes every instance name, and a null or empty config ID gets a random UUID
     * instead. The field initializer for sessionGuid runs before this body, so the assignment here
     * wins.
     */
    public CounterSession(String cacheConfigId) {
        if(cacheConfigId != null && !cacheConfigId.isEmpty()) {
            sessionGuid = cacheConfigId;
        } else {
            sessionGuid = UUID.randomUUID().toString();
        }
    }


    public void initializeCounters(int inMemoryInterval,ILogger logger, MetricsAgentManager metricsAgentManager)
    {
        this.inMemoryInterval = inMemoryInterval;
        // The index gets the same interval value that isInMemoryDataRequired uses, in seconds, for
        // its cutoff.
        this.countersIndex = new SlidingIndex<MutableKeyValuePair<CounterData, Boolean>>(inMemoryInterval);
        this.logger = logger;
        this.metricsAgentManager = metricsAgentManager;
    }

    /**
     * Walks the current index data under its lock and handles each entry still flagged pending. A
     * sample is published only when its metadata was resolved and createCounters has already run.
     * Either way its flag is cleared, so each sample is handled at most once and also stops being
     * visible to getInMemoryData. Any exception is logged and ends the pass, leaving later entries
     * flagged for the next call.
     */
    public void persistCounters() {
        try {
            synchronized (countersIndex) {
                Enumerator<MutableKeyValuePair<CounterData, Boolean>> enumerator = countersIndex.GetCurrentData(new RefObject<>(0L), false);
                while (enumerator.hasNext()) {
                    MutableKeyValuePair<CounterData, Boolean> entry = enumerator.next();
                    if (entry.getValue()) {
                        CounterData counter = entry.getKey();
                        // SET Counter ID and write Metric to Counter Instance here:

                        if (counterIDMapCommon != null && counter.getCounterMetadata() != null) {
                            String name = counterIDMapCommon.getCounterName(counter.getCounterId());
                            // The name comes from the ID map, not from the attached metadata. Both
                            // must agree for the instance name to match the one createCounters
                            // registered from the Counter's name.
                            String counterName = getCounterNameWithLiteral(name, counter.getCounterMetadata().getCategory());

                            // write counter Instance here
                            if (countersMetaPersisted) {
                                String counterInstanceName = getCounterInstanceName(counterName);
                                publishMetric(counterInstanceName, counter);
                            }
                        }

                        entry.setValue(false); // Mark As Persisted
                    }
                }
            }
        } catch (Exception e) {
            logger.Error("MetricServer", e.toString());
        }
    }

    /**
     * Registers one agent instance per metadata entry and records its name for dispose. It takes
     * effect once: the flag set at the end makes later calls no-ops. An exception part way through
     * leaves the flag false, so the next call starts again from the first entry.
     */
    public void createCounters() {
        try {
            synchronized (countersMetadata) {
                if (!countersMetaPersisted) {
                    Iterator<Counter> iterator = countersMetadata.iterator();
                    while (iterator.hasNext()) {
                        Counter current = iterator.next();
                        String counterName = getCounterNameWithLiteral(current.getName(), current.getCategory());
                        String counterInstanceName = getCounterInstanceName(counterName);
                        metricsAgentManager.initializeCounterInstance(counterInstanceName, counterName, current);
                        counters.add(counterInstanceName);
                    }
                    countersMetaPersisted = true;
                }
            }
        }catch(Exception e){
            logger.Error("MetricServer",e.toString());
        }
    }

    /**
     * Does nothing in this class, so persistCounters publishes nothing unless a subclass overrides
     * it.
     */
    public void publishMetric(String instanceName, CounterData counterData) {}
    /**
     * Extra arguments handed to the agent with each instance that dispose releases.
     */
    protected abstract List<String> getParamsList();

    // Store Counters Metadata in memory
    public synchronized void storeCountersMetadata(CounterMetadataCollection counterMeta) {
        // The emptiness check runs before the lock, so only the first call that brings any
        // counters takes effect. A collection with no counters leaves the list empty, and the next
        // call tries again.
        if(countersMetadata.isEmpty()) {    //write metadata to memory only once
            try {
                synchronized (countersMetadata) {
                    // Populated CounterIDMap from metadata
                    getCounterIDMapCommon().assignAndAddCounters(counterMeta.getCounters());

                    // populating metadata of counters
                    if (counterMeta.getCategory() == Publisher.NCache) {
                        // adding configured servers count and cache size counters
                        populateCacheCounters(counterMeta);
                    }

                    // Each Counter takes its category from the collection as a whole, not from the
                    // individual metadata entry.
                    Iterator<CounterMetadata> iterator = counterMeta.getCounters().iterator();
                    while (iterator.hasNext()) {
                        CounterMetadata current = iterator.next();
                        Counter counter = new Counter();
                        counter.setCategory(counterMeta.getCategory());
                        counter.setDescription(current.getDescription());
                        counter.setName(current.getName());
                        counter.setType(current.getType());

                        countersMetadata.add(counter);
                    }
                }
            } catch (Exception e) {
                logger.Error("MetricServer",e.toString());
            }
        }
    }

    // Store Counters Data in the in-memory index, marked for persisting
    public void storeCountersData(String sessionId, CounterDataCollection counterData) {
        // One reusable batch per interval. Example: two intervals carrying three values each add
        // two batches of three entries, six pending entries in all, each stamped with its
        // interval's timestamp.
        List<CounterData> counterDatas = new ArrayList<>();
        for(int i=0; i< counterData.getValues().size(); i++) {
            IntervalCounterDataCollection intervalData = counterData.getValues().get(i);
            Date interval = intervalData.getTimestamp();
            Iterator<Map.Entry<Short,Double>> iteratorMap = intervalData.getValues().entrySet().iterator();
            while(iteratorMap.hasNext()) {
                Map.Entry<Short, Double> entry = iteratorMap.next();
                short id = entry.getKey();
                double value = entry.getValue();

                CounterData data = new CounterData();
                data.setData(value);
                data.setCounterId(id);
                data.setTimestamp(interval);
                populateCounterMeta(data);

                counterDatas.add(data);
            }

            // Every new sample enters flagged as pending, so both persistCounters and
            // getInMemoryData see it.
            addCountersDataToIndex(counterDatas, true);
            // Cleared after each interval, so a batch never repeats earlier samples.
            counterDatas.clear();
        }
    }

    /**
     * Linear search by name: the sample's ID is turned into a name through counterIDMapCommon and
     * matched against each Counter. With no match the metadata stays unset, and persistCounters
     * then clears the sample's flag without publishing it.
     */
    public void populateCounterMeta(CounterData counterData) {
        for (Counter item : countersMetadata) {
            if (item.getName().equals(getCounterIDMapCommon().getCounterName(counterData.getCounterId()))) {
                counterData.setCounterMetadata(item);
                break;
            }
        }
    }

    /**
     * Returns pending samples for the given IDs, grouped by timestamp, each as a counter name and
     * value pair. Returns null when start is older than the in-memory window or nothing matches.
     * Example: pending samples for IDs 1 and 2 at T1 and for ID 1 at T2 give {T1: [(name1, v),
     * (name2, v)], T2: [(name1, v)]}.
     */
    public Map<Date, List<Map.Entry<String,Double>>> getInMemoryData(Collection<Short> counterIds, Date start, int limit) {
        List<CounterData> inMemory = new ArrayList<CounterData>();
        if(isInMemoryDataRequired(start, counterIds, inMemory)){
            List<Counter> counters = getCountersMetadata();
            Function<CounterData, Date> groupByKeySelector = counterData -> counterData.getTimestamp();
            Function<CounterData, Map.Entry<String, Double>> toDictionaryCriteria = (counterData) -> {
                // Names are found by comparing each Counter's own ID with the sample's ID. If no
                // Counter matches, the entry's name is null.
                String counterName  = counters.stream().filter((meta) -> meta.getId() == counterData.getCounterId()).map((meta) -> meta.getName()).findFirst().orElse(null);
                return new AbstractMap.SimpleEntry<>(counterName ,counterData.getData()); };

            return inMemory.stream().collect(Collectors.groupingBy(groupByKeySelector, Collectors.mapping(toDictionaryCriteria, Collectors.toList())));
        }
        else{
            return null;
        }
    }
    /**
     * Fills metadata lazily through the version-based initializeCounterMetadata. That method is
     * empty in this class, so the list stays empty unless a subclass overrides it.
     */
    public List<Counter> getCountersMetadata(){
        if(countersMetadata == null || countersMetadata.isEmpty()){
            initializeCounterMetadata(this.publisherVersion.getVersion());
        }
        return countersMetadata;
    }

    protected void initializeCounterMetadata(String version){

    }

    /**
     * Replaces all metadata and both ID maps. The Counters are copied and given fresh IDs by name
     * in counterIDMapCommon; countersIDMap then links each assigned ID to the Counter's own ID.
     * When two Counters share a name, the first one's ID is kept.
     */
    protected void initializeCounterMetadata(Collection<Counter> countersMeta, Publisher publisher, String version){
        synchronized (countersMetadata){
            countersMetadata.clear();
            countersIDMap.clear();
            getCounterIDMapCommon().Clear();

            countersMetadata.addAll(countersMeta);
            List<CounterMetadata> metadata = countersMetadata.stream().map((s) ->{
                CounterMetadata counter = new CounterMetadata();
                    counter.setCategory(s.getCategory());
                    counter.setDescription(s.getDescription());
                    counter.setName(s.getName());
                    counter.setType(s.getType());

                    return counter;
            }).collect(Collectors.toList());

            getCounterIDMapCommon().assignAndAddCounters(metadata);

            Iterator<Counter> enumerator = countersMeta.iterator();
            while(enumerator.hasNext()){
                Counter current = enumerator.next();
                short key = getCounterIDMapCommon().getCounterID(current.getName());
                short value = current.getId();

                if (!countersIDMap.containsKey(key)) {
                    countersIDMap.put(key, value);
                }
            }
        }
    }

    /**
     * Every sample in the batch shares one persist flag. Passing false stores samples that neither
     * persistCounters nor getInMemoryData will pick up.
     */
    protected void addCountersDataToIndex(List<CounterData> counterDatas, boolean persist){
        synchronized (countersIndex){
            for(int i =0 ; i < counterDatas.size(); i++){
                MutableKeyValuePair<CounterData,Boolean> entry = new MutableKeyValuePair<>();
                entry.setKey(counterDatas.get(i));
                entry.setValue(persist);
                countersIndex.AddToIndex(entry);
            }
        }
    }

    /**
     * Fills result and reports whether it holds anything. The cutoff is now minus inMemoryInterval
     * seconds, and a start before it returns false without scanning. Example: with 30 and now
     * 12:00:30 the cutoff is 12:00:00, so start 12:00:10 scans while 11:59:50 does not. A null
     * start takes every pending sample with a requested ID; otherwise the timestamp must be at or
     * after start.
     */
    private boolean isInMemoryDataRequired(Date start, Collection<Short> counterIds, List<CounterData> result){
        synchronized (countersIndex) {
            Instant currentTime = Instant.now();
            Instant thresholdTime = currentTime.minusSeconds(inMemoryInterval);
            if (start == null || !start.toInstant().isBefore(thresholdTime)) {
                Iterator<MutableKeyValuePair<CounterData, Boolean>> counters = countersIndex.GetCurrentData();
                while (counters.hasNext()) {
                    MutableKeyValuePair<CounterData, Boolean> entry = counters.next();
                    if (entry.getValue()) {
                        CounterData data = entry.getKey();
                        if (start != null) {
                            if (data.getTimestamp().compareTo(start) >= 0) {
                                if (counterIds.contains(data.getCounterId())) {
                                    result.add(entry.getKey());
                                }
                            }
                        } else if(counterIds.contains(data.getCounterId()))
                        {
                            result.add(entry.getKey());
                        }
                    }
                }

                if(result!=null && result.size()>0){
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Appends two fixed NCache counters to the incoming collection's counter list.
     */
    private CounterMetadataCollection populateCacheCounters(CounterMetadataCollection counterMeta) {
        counterMeta.getCounters().add(createCounter("configured_servers_count", "Total number of configured servers", CounterType.NumberOfItemCounter, Publisher.NCache));
        counterMeta.getCounters().add(createCounter("total_cache_size", "Total size of the cache", CounterType.NumberOfItemCounter, Publisher.NCache));

        return counterMeta;
    }

    private CounterMetadata createCounter(String counterName, String description, CounterType type, Publisher publisher)
    {
        CounterMetadata counter = new CounterMetadata();
        counter.setName(counterName);
        counter.setDescription(description);
        counter.setType(type);
        counter.setCategory(publisher);

        return counter;
    }

    /**
     * Builds the name prefix. Most categories extend ncache_, while persistence and lucene replace
     * it. Bridge adds bridge_ only when the name does not already start with bridge (ignoring
     * case), and NCache adds caching_ only when it does. Any other category keeps plain ncache_,
     * and a null category throws NullPointerException from the switch.
     */
    private String getCounterLiteral(Publisher category, String name)
    {
        String literal = "ncache_";
        switch(category)
        {
            case Bridge:
                if (!name.toLowerCase().startsWith("bridge"))
                    literal += "bridge_";
                break;

            case BridgedCache:
                literal += "bridgedcache_";
                break;

            case NCacheClient:
                literal += "client_";
                break;

            case NCachePersistence:
                literal = "persistence_";
                break;

            case NCacheLucene:
                literal = "lucene_";
                break;

            case NCache:
                if (name.toLowerCase().startsWith("bridge"))
                    literal += "caching_";
                break;
        }

        return literal;
    }

    /**
     * A name without spaces is split before each capital letter, then prefixed, has its
     * punctuation turned into underscores and is lower-cased. Example: "RequestsPerSec" under
     * NCacheClient becomes "Requests Per Sec" and then ncache_client_requests_per_sec. "CPU"
     * becomes c_p_u, because every capital is split.
     */
    public String getCounterNameWithLiteral(String name, Publisher category) {
        if (!name.contains(" ")) {
            name = String.join("", name.chars()
                    .mapToObj(c -> Character.isUpperCase(c) ? " " + (char) c : String.valueOf((char) c))
                    .toArray(String[]::new)).trim();
        }

        //get respective literal on category basis:
        String literal = getCounterLiteral(category, name);

        //change name to respective counter name updated name:
        String counterName = literal + name.replace(" ", "_")
                .replace("#", "")
                .replace("/", "_per_")
                .replace("(", "")
                .replace(")", "")
                .replace("-", "_")
                .replace("%", "percent")
                .toLowerCase();

        // Collapses double underscores left by removals. Example: "# Items" under NCache becomes
        // ncache__items once # is dropped, then ncache_items. Replacement is a single pass, so a
        // run of three underscores still leaves two.
        counterName = counterName.replace("__", "_");

        return counterName;
    }

    protected String getCounterInstanceName(String counterName) {
        // Example: config ID abc and name ncache_items give abc:ncache_items, which keeps
        // instances apart per sessionGuid.
        return String.format("%s:%s", sessionGuid, counterName);
    }

    protected String sessionGuid = "";

    /**
     * Releases every instance recorded by createCounters, passing the subclass's parameter list
     * with each one. The list is not cleared, so a second call repeats the releases.
     */
    public void dispose()
    {
        synchronized (counters)
        {
            for(String counterInstance : counters) {
                metricsAgentManager.disposeCounterInstance(counterInstance, getParamsList());
            }
        }
    }
}

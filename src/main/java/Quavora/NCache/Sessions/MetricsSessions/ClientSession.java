/*
 * Metrics session for a cache client, labelled by cache name, cache config id and bind IP. Counter
 * metadata from the client is turned into local custom counters keyed by counter name.
 * accumulateCounters adds incoming values into those counters by counter id. convertToCounters,
 * reached through storeInMemory, snapshots their current values as timestamped CounterData for the
 * index. storeCountersData instead indexes raw per-interval values directly, one batch per
 * interval. The convertedCustomCounters map serves as the lock for each rebuild, accumulation and
 * snapshot.
 */
package Quavora.NCache.Sessions.MetricsSessions;

import Quavora.NCache.DataModel.Client;
import Quavora.NCache.DataModel.Counter;
import Quavora.NCache.DataModel.CounterData;
import Quavora.NCache.MetricServer.MetricPublisher;
import Quavora.NCache.Sessions.MetricsSession;

import com.quavora.ncache.common.caching.statistics.customcounters.AverageCounter;
import com.quavora.ncache.common.caching.statistics.customcounters.NumberOfItemCounter;
import com.quavora.ncache.common.caching.statistics.customcounters.PerformanceCounterBase;
import com.quavora.ncache.common.caching.statistics.customcounters.RateOfCounter;
import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.IntervalCounterDataCollection;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ClientSession extends MetricsSession
{
	private Client clientMetadata;
	/**
	 * Maps a counter name to its local accumulator. The map is rebuilt wholesale when new metadata
	 * arrives, which drops values accumulated so far.
	 */
	private Map<String, PerformanceCounterBase> convertedCustomCounters = new HashMap<>();
	private Map<String, Double> countersData = new HashMap<>();

	public ClientSession(String sessionId, Client clientMeta)
	{
		super(sessionId, MetricPublisher.Client ,"");
		this.clientMetadata = clientMeta;
	}

	public Client getClientMetadata()
	{
		return clientMetadata;
	}

	public void convertToCustomCounters(List<Counter> counters)
	{
		synchronized (convertedCustomCounters)
		{
			// Clearing first makes the map mirror only the latest metadata list. A name repeated
			// in the list keeps its last entry.
			convertedCustomCounters.clear();
			counters.forEach(entry -> {
				switch (entry.getType())
				{
				case AverageCounter:
					convertedCustomCounters.put(entry.getName(), new AverageCounter(entry.getName(), ""));
					break;
				case NumberOfItemCounter:
					convertedCustomCounters.put(entry.getName(), new NumberOfItemCounter(entry.getName(), ""));
					break;
				// SampleCounter falls through to RateOfCounter, so samples get a rate counter.
				// Types not listed are not added, so their values are never accumulated.
				case SampleCounter:

				case RateOfCounter:
					convertedCustomCounters.put(entry.getName(), new RateOfCounter(entry.getName(), ""));
					break;
				}
			});

		}
	}

	@Override
	public void addCountersMetadata(CounterMetadataCollection counterMeta)
	{
		// Update last write time
		this.updateWriteTime();

		//Store Counters metadata
		this.storeCountersMetadata(counterMeta);
		//Convert to handle counters conversions
		convertToCustomCounters(counterMeta.getCounters().stream().map(x -> {
			// Each metadata entry is copied into a Counter that carries the collection's category.
			// Its name and type then drive the conversion in convertToCustomCounters.
			Counter counter = new Counter();
			counter.setCategory(counterMeta.getCategory());
			counter.setDescription(x.getDescription());
			counter.setName(x.getName());
			counter.setType(x.getType());
			return counter;
		}).collect(Collectors.toList()));

	}

	public void storeInMemory()
	{
		convertToCounters();
	}

	public void accumulateCounters(CounterData counterData, short id)
	{
		try
		{
			PerformanceCounterBase customCounter;
			synchronized (convertedCustomCounters)
			{
				if (convertedCustomCounters != null)
				{
					// Look up the custom counter by its name
					customCounter = convertedCustomCounters.get(getCounterIDMapCommon().getCounterName(id));

					// An id whose name has no local counter, for example before metadata arrives,
					// is ignored.
					if (customCounter != null)
						customCounter.incrementBy(counterData.getData());

				}
			}
		}
		catch (Exception e)
		{
			// Any failure, such as an id the map cannot resolve, is logged with the offending data
			// and id, and the value is dropped.
			getLogger().Error("Accumulate Counters, Client Session", e.toString());
			getLogger().Info("counterData: " + counterData + " id: " + id);
		}
	}

	public void convertToCounters()
	{
		List<CounterData> counterDatas = new ArrayList<>();
		synchronized (convertedCustomCounters)
		{
			Iterator<Map.Entry<String, PerformanceCounterBase> > iterator = convertedCustomCounters.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, PerformanceCounterBase> entry = iterator.next();
				PerformanceCounterBase customCounter = entry.getValue();
				String counterName = entry.getKey();
				// The name is mapped back to its id so that snapshots use the same id scheme as
				// raw interval data.
				short id = getCounterIDMapCommon().getCounterID(counterName);
				CounterData counterData = new CounterData();
				counterData.setData(customCounter.getValue());
				counterData.setCounterId(id);
				// Each snapshot is stamped with the time it is read, not the time its values were
				// accumulated.
				counterData.setTimestamp(Date.from(Instant.now()));

				populateCounterMeta(counterData);

				counterDatas.add(counterData);
			}
		}

		// Indexing runs after the lock is released, so accumulation is blocked only while values
		// are read.
		this.addCountersDataToIndex(counterDatas, true);
	}

	@Override
	public void storeCountersData(String sessionId, CounterDataCollection counterData)
	{
		try
		{
			List<CounterData> counterDatas = new ArrayList<>();

			for (IntervalCounterDataCollection intervalData : counterData.getValues())
			{
				// Every value in this interval carries the interval's timestamp.
				Date interval = intervalData.getTimestamp();

				// Keys are counter ids. Each value becomes one CounterData whose metadata is
				// filled by populateCounterMeta.
				for (Iterator<Map.Entry<Short, Double>> iterator = intervalData.getValues().entrySet().iterator(); iterator.hasNext(); /* no loop update */)
				{
					Map.Entry<Short, Double> entry = iterator.next();
					short id = entry.getKey();
					double value = entry.getValue();

					CounterData data = new CounterData();
					data.setData(value);
					data.setCounterId(id);
					data.setTimestamp(interval);

					populateCounterMeta(data);

					counterDatas.add(data);
				}
				// Add data to index
				this.addCountersDataToIndex(counterDatas, true);

				// clear the list
				counterDatas.clear();
			}


		}
		catch (Exception e)
		{
			// A failure partway through abandons the remaining intervals, while intervals already
			// indexed stay indexed.
			getLogger().Error("Client Session", e.toString());
		}
	}

    @Override
	public void publishMetric(String instanceName, CounterData counterData)
	{
		try
		{
			metricsAgentManager.publishCounterData(instanceName, counterData, this.getParamsList());
		}
		catch(Exception ex)
		{
			getLogger().Error("MetricServer",ex.toString());
		}


	}

	@Override
	protected List<String> getParamsList()
	{
		List<String> list = new ArrayList<String>();
		// There are three labels: cache name, cache config id and bind IP.
		list.add(this.clientMetadata.getCacheName());
		list.add(this.clientMetadata.getCacheConfigId());
		list.add(this.clientMetadata.getBindIP());
		return list;
	}

}

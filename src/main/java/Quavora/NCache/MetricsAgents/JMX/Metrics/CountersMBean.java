/*
 * A dynamic MBean whose attributes are the counters pushed into it: each counter name maps to its
 * latest CounterData, and JMX reads return that data's value rounded to two decimals. Attribute
 * metadata is rebuilt from the map on every getMBeanInfo call, so counters added after
 * registration appear as new read-only attributes. Writes through setAttribute or setAttributes
 * expect CounterData objects rather than numbers, and invoke offers no operations.
 */
package Quavora.NCache.MetricsAgents.JMX.Metrics;

import Quavora.NCache.DataModel.CounterData;

import com.quavora.ncache.common.monitoring.CounterMetadata;
import com.quavora.ncache.common.monitoring.Publisher;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

public class CountersMBean implements DynamicMBean {

    public CountersMBean() {
    }

    /**
     * Every method except invoke touches this map only under this object's monitor.
     */
    Map<String, CounterData> counters = new HashMap<>();

    @Override
    public synchronized Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
        CounterData counterData = counters.get(attribute);
        return formatDouble(counterData.getData());
    }

    @Override
    public synchronized void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        // A value that is not a CounterData fails here with a ClassCastException.
        counters.put(attribute.getName(), (CounterData) attribute.getValue());
    }

    @Override
    public synchronized AttributeList getAttributes(String[] attributes) {
        List<Attribute> attributeList = new ArrayList<>();
        // Names with no counter are skipped, so the returned list can be shorter than the request.
        for (String counterName : attributes) {
            CounterData counter = counters.get(counterName);
            if (counter != null) {
                Attribute reqAttribute = new Attribute(counterName, formatDouble(counter.getData()));
                attributeList.add(reqAttribute);
            }
        }
        return new AttributeList(attributeList);
    }

    @Override
    public synchronized AttributeList setAttributes(AttributeList attributes) {
        for (Attribute attribute : attributes.asList()) {
            counters.put(attribute.getName(), (CounterData) attribute.getValue());
        }
        // The input list is returned unchanged as the set of attributes applied.
        return attributes;
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        return null;
    }

    @Override
    public synchronized MBeanInfo getMBeanInfo() {
        // The array is sized from the map and filled in the map's iteration order.
        MBeanAttributeInfo[] attributeInfos = new MBeanAttributeInfo[counters.size()];
        int index = 0;
        Publisher counterCategory = null;
        for (Map.Entry<String, CounterData> entry : counters.entrySet()) {
            CounterData counter = entry.getValue();
            String counterName = entry.getKey();
            CounterMetadata counterMetadata = counter.getCounterMetadata();
            // The MBean's class name and description come from the category of the last entry
            // iterated.
            counterCategory = counterMetadata.getCategory();
            // The three flags make each attribute readable, not writable, and not an is-style
            // getter.
            attributeInfos[index++] = new MBeanAttributeInfo(counterName, "java.lang.Double",
                    counterMetadata.getDescription(), true, false, false);
        }
        String description = "";
        // Any category not listed here keeps an empty description.
        switch (counterCategory) {
            case NCache:
                description = "Counters for cache";
                break;
            case Bridge:
                description = "Counters for bridge";
                break;
            case SystemMetrics:
                description = "Counters for SystemMetrics";
                break;
            case NCacheClient:
                description = "Counters for NCacheClient";
                break;
            case BridgedCache:
                description = "Counters for BridgedCache";
                break;
            case NCachePersistence:
                description = "Counters for NCachePersistence";
                break;
            case NCacheLucene:
                description = "Counters for NCacheLucene";
                break;
            default:
                break;
        }
        return new MBeanInfo(counterCategory.toString(), description, attributeInfos, null, null, null);
    }

    public synchronized void setAttributeValue(String counterName, CounterData counterData) {
        counters.put(counterName, counterData);
    }

    // Rounds to two decimals; -10 is shown as "--"
    private Object formatDouble(double input) {
        // Locale.ROOT forces '.' as the decimal separator so parseDouble can read the text back.
        // With DecimalFormat's default half-even rounding, 3.14159 gives "3.14" and 0.125 gives
        // "0.12".
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        String formattedValue = decimalFormat.format(input);
        return Double.parseDouble(formattedValue) == -10.0 ? "--" : Double.parseDouble(formattedValue);
    }


}

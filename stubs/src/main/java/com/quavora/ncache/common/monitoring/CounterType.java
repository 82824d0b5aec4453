// Stand-in for the host's monitoring library: how a counter's values are formed.
package com.quavora.ncache.common.monitoring;

public enum CounterType {
    AverageCounter,
    NumberOfItemCounter,
    SampleCounter,
    RateOfCounter
}

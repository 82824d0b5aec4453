// Stand-in for the host's monitoring library: a key and a value, both replaceable.
package com.quavora.ncache.common.monitoring;

public class MutableKeyValuePair<K, V> {
    private K key;
    private V value;

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}

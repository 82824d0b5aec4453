/*
 * Extends a counter's metadata with a short id, the id and object of its publisher version, and
 * the list of data points recorded for it. toString prints only the id and the inherited name.
 */
package Quavora.NCache.DataModel;

import com.quavora.ncache.common.monitoring.CounterMetadata;

import java.util.List;

public class Counter extends CounterMetadata {
    /**
     * A short, so ids range over -32768..32767. CounterData.counterId uses the same type to refer
     * to it.
     */
    private short id;
    private int publisherVersionId;

    private PublisherVersion publisherVersion;

    private List<CounterData> data;

    public short getId() {
        return id;
    }

    public void setId(short id) {
        this.id = id;
    }

    public int getPublisherVersionId() {
        return publisherVersionId;
    }

    public void setPublisherVersionId(int publisherVersionId) {
        this.publisherVersionId = publisherVersionId;
    }

    public PublisherVersion getPublisherVersion() {
        return publisherVersion;
    }

    public void setPublisherVersion(PublisherVersion publisherVersion) {
        this.publisherVersion = publisherVersion;
    }

    public List<CounterData> getData() {
        return data;
    }

    public void setData(List<CounterData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return String.format("Id: %d Name: %s", this.id, this.getName());
    }
}

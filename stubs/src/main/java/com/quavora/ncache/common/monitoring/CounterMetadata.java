// Stand-in for the host's monitoring library: the description of one counter.
package com.quavora.ncache.common.monitoring;

public class CounterMetadata {
    private String name;
    private String description;
    private CounterType type;
    private Publisher category;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CounterType getType() {
        return type;
    }

    public void setType(CounterType type) {
        this.type = type;
    }

    public Publisher getCategory() {
        return category;
    }

    public void setCategory(Publisher category) {
        this.category = category;
    }
}

package Quavora.NCache.DataModel;

/**
 * The version of the publisher whose counters a session holds.
 */
public class PublisherVersion {
    private String version;

    public String getVersion() {
        return version;
    }
}

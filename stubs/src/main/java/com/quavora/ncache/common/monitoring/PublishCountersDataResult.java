// Stand-in for the host's monitoring library: what became of a batch of counter values.
package com.quavora.ncache.common.monitoring;

public enum PublishCountersDataResult {
    DataPersistedSuccessfully,
    CountersMetaDataNotPersisted,
    CountersSessionExpired
}

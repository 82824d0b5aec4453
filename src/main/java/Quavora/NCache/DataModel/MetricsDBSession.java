package Quavora.NCache.DataModel;

/**
 * Metrics-store record of one metrics session; the server refers to it only as a type.
 */
public class MetricsDBSession {
}

/*
 * Builds a Client from a ClientMetaData by copying its cache name, cache config id, bind IP and
 * session id, and nothing else; a null argument throws NullPointerException at the first getter.
 */
package Quavora.NCache.DataModel;

import com.quavora.ncache.common.monitoring.ClientMetaData;

/**
 * Metrics-store form of client metadata.
 */
public class Client extends ClientMetaData {

    /**
     * Copies the four metadata fields.
     */
    public static Client fromClientMetaData(ClientMetaData clientMeta) {
        Client result = new Client();
        result.setCacheName(clientMeta.getCacheName());
        result.setCacheConfigId(clientMeta.getCacheConfigId());
        result.setBindIP(clientMeta.getBindIP());
        result.setSessionId(clientMeta.getSessionId());
        return result;
    }
}

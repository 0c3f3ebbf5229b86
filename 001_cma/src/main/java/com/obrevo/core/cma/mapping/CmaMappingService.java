package com.obrevo.core.cma.mapping;

import com.obrevo.core.cma.exception.CmaRuntimeException;

public interface CmaMappingService {

    /**
     * Get mapping properties according to keys, objectType and ApI version.
     * @param keys more  that one key for searching.
     * @param version the API version
     * @param objectType the object type
     * @return mapping properties.
     */
    public abstract String getMapping(String keys, String version, String objectType) throws CmaRuntimeException;

    /**
     * Get error mapping according to code specified.
     * @param key the error code
     * @return the error mapping
     */
    public abstract String getErrorMapping(String key) throws CmaRuntimeException;
}

package com.obrevo.core.cma.mapping;

import com.obrevo.core.cma.exception.CmaRuntimeException;

/**
 * Resolves string keys to a mapping file name or, for errors, to an exception class name.
 * CmaMappingServiceImpl throws CmaRuntimeException instead of returning null.
 */
public interface CmaMappingService {

    /**
     * Get mapping properties according to API version, service and method.
     * @param version the API version
     * @param service the service name
     * @param method the method name
     * @return mapping properties.
     */
    public abstract String getMapping(String version, String service, String method) throws CmaRuntimeException;

    /**
     * Get error mapping according to code specified.
     * @param key the error code
     * @return the error mapping
     */
    public abstract String getErrorMapping(String key) throws CmaRuntimeException;
}

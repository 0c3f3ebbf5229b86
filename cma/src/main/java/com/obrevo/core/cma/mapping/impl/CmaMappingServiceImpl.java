package com.obrevo.core.cma.mapping.impl;

import com.obrevo.core.cma.exception.CmaRuntimeException;
import com.obrevo.core.cma.mapping.CmaMappingService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Answers mappings from the index shipped with the library, the most specific key first.
 */
public class CmaMappingServiceImpl implements CmaMappingService {

    /**
     * Class path resource, read through this class's class loader.
     */
    private static final String INDEX = "com/obrevo/core/cma/mapping/mapping-index.properties";

    private final Properties index = new Properties();

    public CmaMappingServiceImpl() {
        // Read once, at construction. An IOException makes construction fail instead of failing
        // each later lookup.
        try (InputStream in = CmaMappingServiceImpl.class.getClassLoader().getResourceAsStream(INDEX)) {
            index.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("The mapping index " + INDEX + " cannot be read", e);
        }
    }

    /**
     * @param version the API version
     * @param service the service name
     * @param method the method name
     * @return the mapping file for version.service.method, else for the version
     */
    @Override
    public String getMapping(String version, String service, String method) throws CmaRuntimeException {
        // For example, version "1.0", service "node" and method "get" try the key "1.0.node.get"
        // first and then "1.0".
        return lookup(version + "." + service + "." + method, version);
    }

    /**
     * @param key the HTTP status code of a failed reply
     * @return the class name of the exception to throw
     */
    @Override
    public String getErrorMapping(String key) throws CmaRuntimeException {
        // For example, status 404 tries "error.404" first and then the catch-all key "error".
        return lookup("error." + key, "error");
    }

    private String lookup(String specificKey, String generalKey) throws CmaRuntimeException {
        // The general key's value is used only when the specific key is absent. If both are
        // absent, value is null.
        String value = index.getProperty(specificKey, index.getProperty(generalKey));
        if (value == null) {
            throw new CmaRuntimeException("No mapping for the key " + specificKey);
        }
        return value;
    }
}

package com.obrevo.core.cma.mapping;

/**
 * Implementations hold plain bean properties and build the target object only when asked.
 */
public interface CmaMappingHelper {
    /**
     * Does the actual mapping to the contained
     * object.
     * 
     * @return the contained object
     */
    Object getContainedObject();
}

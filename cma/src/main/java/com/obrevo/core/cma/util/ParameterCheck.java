package com.obrevo.core.cma.util;

import java.util.Collection;
import java.util.Map;

/**
 * Utility util to check method parameters e.g. for not null
 */
public final class ParameterCheck
{
    /**
     * Utility to check mandatory parameters - throws exception if not set.
     *
     * @param parameterName
     * @param parameter
     * @throws IllegalArgumentException   If parameter is not set.
     */
    public final static void mandatory(String parameterName, Object parameter)
        throws IllegalArgumentException
    {
        if (parameter == null)
        {
            // The message names the parameter, so callers pass the argument's name, not its value.
            throw new IllegalArgumentException(parameterName + " cannot be null");
        }
    }
    
    /**
     * Utility to check mandatory string parameters - throws exception if not set.
     *
     * @param parameterName
     * @param parameter
     * @throws IllegalArgumentException   If parameter is not set.
     */
    public final static void mandatoryString(String parameterName, String parameter)
        throws IllegalArgumentException
    {
        // Only null and empty strings fail; whitespace-only strings pass.
        if (parameter == null || parameter.length() <= 0)
        {
            throw new IllegalArgumentException(parameterName + " cannot be null or an empty string");
        }
    }
    
    /**
     * Utility to check mandatory collection parameters - throws exception if empty.
     *
     * @param parameterName
     * @param collection
     * @throws IllegalArgumentException   If collection is not set or empty.
     */
    public final static void mandatoryCollection(String parameterName, Collection collection)
        throws IllegalArgumentException
    {
        // Only size is checked, so a collection holding just null elements still passes.
        if (collection == null || collection.size() == 0)
        {
            throw new IllegalArgumentException(parameterName + " must contain at least one item");
        }
    }
    
    /**
     * Utility to check mandatory map parameters - throws exception if empty.
     *
     * @param parameterName
     * @param map
     * @throws IllegalArgumentException   If map is not set or empty.
     */
    public final static void mandatoryMap(String parameterName, Map map)
        throws IllegalArgumentException
    {
        // Same rule and message as mandatoryCollection: null and empty maps both fail.
        if (map == null || map.size() == 0)
        {
            throw new IllegalArgumentException(parameterName + " must contain at least one item");
        }
    }
}

package com.obrevo.core.cma.mapping;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.exolab.castor.mapping.MapItem;

/**
 * This is a model used to hold the results of the REST query, 
 * it also tracks the version of the API that is being used
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CmaResult {
    // version stays null unless the caller sets it. RestExecuterImpl never sets it on the String
    // or empty results it builds.
    private String version;
    // Untyped holder: it may hold a String, a Map, a Set, a Vector or a mapped object. The
    // getResultAs* accessors cast it and do not convert it.
    private Object result;
    
    public CmaResult() {}
    
    /**
     * Takes a version and a results object
     * to create the class
     * 
     * @param version the version of the API being used
     * @param result the result of the query
     */
    public CmaResult(String version, Object result) {
        this.version = version;
        this.result = result;
    }
    
    /**
     * Returns the version of the API
     * @return version string
     */
    public String getVersion() { return this.version; }
    /**
     * Returns the results of the query
     * @return the results of the query
     */
    public Object getResult() { return this.result; }
    
    /**
     * Sets the version for the API
     * @param version the version of the API
     */
    public void setVersion(String version) { this.version = version; }
    /**
     * Sets the result for the query
     * @param result the result of the query
     */
    public void setResult(Object result) { this.result = result; }
    
    /**
     * Sets the object being worked on
     * @param helper the CmaMappingHelper object that is being worked on
     */
    public void setContainedObject(CmaMappingHelper helper) {
        // Replaces whatever result held before, including a Map or Vector built by the add
        // methods.
        this.result = helper.getContainedObject();
    }
    
    /**
     * Adds an item to the result
     * @param item the item to be added to the result
     */
    public void addItemtoMap(MapItem item) {
        // Goes through getResultAsMap, so the first call creates a HashMap. A duplicate key
        // overwrites the earlier value.
        getResultAsMap().put(item.getKey(), item.getValue());
    }
    
    /**
     * Adds an object to the result
     * @param helper the object being worked on
     */
    public void addContainedObjectToVector(CmaMappingHelper helper) {
        // The first call creates the Vector. Objects keep the order in which they were added.
        getResultAsVector().add(helper.getContainedObject());
    }
    
    /**
     * Returns the result as a String
     * @return the result as a String
     */
    public String getResultAsString() {
        // Unlike the other accessors this creates no default, so a null result throws
        // NullPointerException.
        return result.toString();
    }
    
    /**
     * Returns the result as a Map
     * @return the result as a Map
     */
    public Map getResultAsMap() {
        // A collection is created only when result is null. After that, whichever accessor ran
        // first fixes the type: for example, getResultAsVector on a HashMap throws
        // ClassCastException.
        if (result == null)
            result = new HashMap();
        
        return (Map)result;
    }
    
    /**
     * Returns the result as a Set
     * @return the result as a Set
     */
    public Set getResultAsSet() {
        if (result == null) 
            result = new HashSet();
        
        return (Set)result;
    }
    
    /**
     * Returns the result as a Vector
     * @return the result as a Vector
     */
    public Vector getResultAsVector() {
        if (result == null)
            result = new Vector();
        
        return (Vector)result;
    }
}

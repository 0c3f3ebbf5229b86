package com.obrevo.core.cma.rest.api;

import java.io.Serializable;

/**
 * A request parameter. A String value is sent as it is; any other value is sent as the
 * Base64 of its Java serialization.
 */
public class NameValuePair implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Serializable value;

    /**
     * Immutable once built. A null value is not a String, so RestExecuterImpl passes it to its
     * converter.
     */
    public NameValuePair(String name, Serializable value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Serializable getValue() {
        return value;
    }
}

package com.obrevo.core.cma.mapping.handler;

import com.obrevo.crypto.Base64;

import java.io.Serializable;

import org.exolab.castor.mapping.GeneralizedFieldHandler;

/**
 * The GeneralizedFieldHandler class allows you to create your own custom type
 * conversions, instead of using the type conversions supplied by Castor and
 * Java. This is a field handler that will convert a value into a Serialized
 * object
 * 
 */
public class SerializableMappingHandler extends GeneralizedFieldHandler {
	@Override
	public Object convertUponGet(Object value) {
		if (value == null) {
			// Null is written as an empty string, which convertUponSet reads back as null.
			return "";
		} else if (value instanceof Serializable) {
			return Base64.encodeObject((Serializable) value);
		} else {
			// Only Serializable values can be Base64-encoded, so anything else fails the
			// conversion.
			throw new IllegalArgumentException("A Serializable object is required");
		}
	}

	@Override
	public Object convertUponSet(Object value) {
		// The stored value is cast to String, so a non-String value throws ClassCastException.
		if (value != null && ((String) value).length() != 0) {
			return Base64.decodeToObject((String) value);
		}

		return null;
	}

	@Override
	public Class getFieldType() {
		// Declared as Object so any Serializable field type can use this handler.
		return Object.class;
	}
}

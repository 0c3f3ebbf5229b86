package com.obrevo.core.cma.mapping;

import com.obrevo.core.cma.exception.CmaRuntimeException;

import java.io.InputStream;

/**
 * Implementations read XML from inputStream, and contextPathFragment picks the package whose
 * classes the XML is mapped onto.
 */
public interface CmaUnmarshaller {
    /**
     * Unmarshals the XML contained in inputStream
     * @param inputStream the input stream
     * @param contextPathFragment the package that the classes to unmarshal to is used
     * @return the XML converted to a contextPathVersion object
     */
    Object unmarshal(InputStream inputStream, String contextPathFragment) throws CmaRuntimeException;
}

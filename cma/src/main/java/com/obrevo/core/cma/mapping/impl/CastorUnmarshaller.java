/*
 * Loads a Castor mapping from the class path the first time each path is used and keeps the
 * resulting XMLContext. It then unmarshals the stream with CmaResult as the root class. Every
 * failure reaches the caller as a CmaRuntimeException.
 */
package com.obrevo.core.cma.mapping.impl;

import com.obrevo.core.cma.exception.CmaRuntimeException;
import com.obrevo.core.cma.mapping.CmaResult;
import com.obrevo.core.cma.mapping.CmaUnmarshaller;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLContext;
import org.xml.sax.InputSource;

/**
 * Reads a reply into a CmaResult through a Castor mapping file found on the class path.
 */
public class CastorUnmarshaller implements CmaUnmarshaller {

    /**
     * Keyed by mapping-file path, and concurrent so that several threads can share one instance.
     * If two threads miss at the same moment, both load the mapping and the later put wins.
     */
    private final Map<String, XMLContext> contexts = new ConcurrentHashMap<String, XMLContext>();

    /**
     * @param inputStream the reply
     * @param contextPathFragment the class path of the mapping file to read the reply through
     * @return the CmaResult
     */
    @Override
    public Object unmarshal(InputStream inputStream, String contextPathFragment) throws CmaRuntimeException {
        try {
            XMLContext context = contexts.get(contextPathFragment);
            if (context == null) {
                // The class loader resolves the path from the class-path root, so it is written
                // without a leading slash.
                URL url = CastorUnmarshaller.class.getClassLoader().getResource(contextPathFragment);
                if (url == null) {
                    throw new CmaRuntimeException("No mapping file " + contextPathFragment);
                }
                Mapping mapping = new Mapping();
                mapping.loadMapping(url);
                context = new XMLContext();
                context.addMapping(mapping);
                contexts.put(contextPathFragment, context);
            }
            Unmarshaller unmarshaller = context.createUnmarshaller();
            // Fixing the root class to CmaResult lets callers cast the result; validation is
            // switched off.
            unmarshaller.setClass(CmaResult.class);
            unmarshaller.setValidation(false);
            return unmarshaller.unmarshal(new InputSource(inputStream));
        } catch (CmaRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new CmaRuntimeException(e);
        }
    }
}

/*
 * Checks, without any server, how CmaMappingServiceImpl resolves mapping files and error classes.
 * A version, service and method pair gives a method-specific file for getWorkflowPaths but the
 * general cmaResult.xml for getWorkflowById. HTTP status codes map to exception class names, and
 * an unknown version raises CmaRuntimeException.
 */
package com.obrevo.core.cma.mapping.impl;

import static org.junit.Assert.assertEquals;

import com.obrevo.core.cma.exception.CmaRuntimeException;

import org.junit.Test;

public class CmaMappingServiceImplTest {

    private final CmaMappingServiceImpl mappingService = new CmaMappingServiceImpl();

    @Test
    public void mostSpecificKeyFirstThenVersion() throws CmaRuntimeException {
        assertEquals("com/obrevo/core/cma/mapping/workflowPaths.xml",
                mappingService.getMapping("3.3.1-E-0", "workflowService", "getWorkflowPaths"));
        assertEquals("com/obrevo/core/cma/mapping/cmaResult.xml",
                mappingService.getMapping("3.3.1-E-0", "workflowService", "getWorkflowById"));
        assertEquals("com.obrevo.core.cma.exception.InvalidTicketException", mappingService.getErrorMapping("401"));
        assertEquals("com.obrevo.core.cma.exception.CmaRuntimeException", mappingService.getErrorMapping("500"));
    }

    @Test(expected = CmaRuntimeException.class)
    public void unknownVersionGivesCmaRuntimeException() throws CmaRuntimeException {
        mappingService.getMapping("1.0", "workflowService", "startWorkflow");
    }
}

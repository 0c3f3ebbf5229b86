/*
 * Holds a workflow instance's id, active flag and definition behind bean getters and setters, and
 * getContainedObject assembles them into a WorkflowInstance.
 */
package com.obrevo.core.cma.mapping.handler;

import com.obrevo.core.cma.mapping.CmaMappingHelper;

import org.alfresco.service.cmr.workflow.WorkflowDefinition;
import org.alfresco.service.cmr.workflow.WorkflowInstance;

public class WorkflowInstanceMappingHelper implements CmaMappingHelper {
    private String id;
    private boolean active;
    private WorkflowDefinition definition;
    
    public String getId() { return this.id; }
    public boolean getActive() { return this.active; }
    public WorkflowDefinition getDefinition() { return this.definition; }
    
    public void setId(String id) { this.id = id; }
    public void setActive(boolean active) { this.active = active; }
    public void setDefinition(WorkflowDefinition definition) { this.definition = definition; }

    /**
     * Returns a new WorkflowInstance on every call with its public fields assigned; the definition
     * is shared by reference, not copied.
     */
    public Object getContainedObject() {
        WorkflowInstance result = new WorkflowInstance();
        result.id = this.id;
        result.active = this.active;
        result.definition = this.definition;
        return result;
    }
}

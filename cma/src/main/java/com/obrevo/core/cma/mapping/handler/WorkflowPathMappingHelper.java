/*
 * Holds a workflow path's fields as bean properties and builds a new Alfresco WorkflowPath from
 * them on each getContainedObject call, copying id, active and node as they are and converting the
 * nested instance helper through its own getContainedObject.
 */
package com.obrevo.core.cma.mapping.handler;

import com.obrevo.core.cma.mapping.CmaMappingHelper;

import org.alfresco.service.cmr.workflow.WorkflowInstance;
import org.alfresco.service.cmr.workflow.WorkflowNode;
import org.alfresco.service.cmr.workflow.WorkflowPath;

public class WorkflowPathMappingHelper implements CmaMappingHelper {
    private String id;
    private boolean active;
    /**
     * Kept as a mapping helper, not a WorkflowInstance, so it is only converted when the path is
     * built.
     */
    private WorkflowInstanceMappingHelper instance;
    private WorkflowNode node;
    
    public String getId() { return this.id; }
    public boolean getActive() { return this.active; }
    public WorkflowInstanceMappingHelper getInstance() { return this.instance; }
    public WorkflowNode getNode() { return this.node; }
    
    public void setId(String id) { this.id = id; }
    public void setActive(boolean active) { this.active = active; }
    public void setInstance(WorkflowInstanceMappingHelper instance) { this.instance = instance; }
    public void setNode(WorkflowNode node) { this.node = node; }

    public Object getContainedObject() {
        WorkflowPath result = new WorkflowPath();
        result.id = this.id;
        result.active = this.active;
        // The instance helper must be set before this call, or dereferencing it throws a
        // NullPointerException.
        result.instance = (WorkflowInstance)instance.getContainedObject();
        result.node = this.node;
        return result;
    }
}

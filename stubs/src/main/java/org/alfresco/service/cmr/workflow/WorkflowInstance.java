/*
 * Stand-in for the content repository's API type of this name: only what the library,
 * its example, its tests and the stand-in server call.
 */
package org.alfresco.service.cmr.workflow;

import java.io.Serializable;

import org.alfresco.service.cmr.repository.NodeRef;

public class WorkflowInstance implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public boolean active;
	public WorkflowDefinition definition;
	public NodeRef workflowPackage;
}

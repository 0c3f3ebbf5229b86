/*
 * Stand-in for the content repository's API type of this name: only what the library,
 * its example, its tests and the stand-in server call.
 */
package org.alfresco.service.cmr.workflow;

import java.io.Serializable;

public class WorkflowPath implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public boolean active;
	public WorkflowInstance instance;
	public WorkflowNode node;
}

/*
 * Stand-in for the content repository's API type of this name: only what the library,
 * its example, its tests and the stand-in server call.
 */
package org.alfresco.service.cmr.workflow;

public enum WorkflowTaskState { IN_PROGRESS, COMPLETED }

/*
 * Each method takes the caller's Ticket first and can throw InvalidTicketException or
 * CmaRuntimeException. Definitions, workflows, paths and tasks are referred to by String ids,
 * while packages, templates and stored definitions are NodeRefs. A workflow is started from a
 * definition id or a template node and moved on through its paths by signal or fireEvent. Its
 * tasks are read, queried, updated and ended by id.
 */
package com.obrevo.core.cma.api;

import com.obrevo.core.cma.exception.CmaRuntimeException;
import com.obrevo.core.cma.exception.InvalidTicketException;
import com.obrevo.core.cma.repo.Ticket;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.workflow.WorkflowDefinition;
import org.alfresco.service.cmr.workflow.WorkflowDeployment;
import org.alfresco.service.cmr.workflow.WorkflowInstance;
import org.alfresco.service.cmr.workflow.WorkflowPath;
import org.alfresco.service.cmr.workflow.WorkflowTask;
import org.alfresco.service.cmr.workflow.WorkflowTaskQuery;
import org.alfresco.service.cmr.workflow.WorkflowTaskState;
import org.alfresco.service.cmr.workflow.WorkflowTimer;
import org.alfresco.service.namespace.QName;

/**
 * Reads the repository's workflow definitions and runs its workflows, paths and tasks.
 */
public interface WorkflowService {

    /**
     * cancelWorkflow and deleteWorkflow take the same workflow id, and both return a
     * WorkflowInstance.
     */
    WorkflowInstance cancelWorkflow(Ticket ticket, String workflowId) throws InvalidTicketException, CmaRuntimeException;

    NodeRef createPackage(Ticket ticket, NodeRef container) throws InvalidTicketException, CmaRuntimeException;

    WorkflowInstance deleteWorkflow(Ticket ticket, String workflowId) throws InvalidTicketException, CmaRuntimeException;

    /**
     * There are two ways to deploy. This one reads a definition file from a stream for the named
     * engine and mimetype, while deployDefintion below takes a definition stored as a node.
     */
    WorkflowDeployment deployDefinition(Ticket ticket, String engineId, InputStream definitionFile, String mimetype) throws InvalidTicketException, CmaRuntimeException;

    WorkflowDeployment deployDefintion(Ticket ticket, NodeRef workflowDefinition) throws InvalidTicketException, CmaRuntimeException;

    /**
     * endTask and signal both take a transitionId; endTask addresses a task and signal addresses a
     * path.
     */
    WorkflowTask endTask(Ticket ticket, String taskId, String transitionId) throws InvalidTicketException, CmaRuntimeException;

    WorkflowPath fireEvent(Ticket ticket, String pathId, String event) throws InvalidTicketException, CmaRuntimeException;

    List<WorkflowDefinition> getDefinitions(Ticket ticket, boolean includePrevious) throws InvalidTicketException, CmaRuntimeException;

    List<WorkflowInstance> getActiveWorkflows(Ticket ticket, String workflowDefinitionId) throws InvalidTicketException, CmaRuntimeException;

    List<WorkflowDefinition> getAllDefinitionsByName(Ticket ticket, String workflowName) throws InvalidTicketException, CmaRuntimeException;

    /**
     * Tasks can be found by assignee and state, by pool, by path, by id, or through a
     * WorkflowTaskQuery.
     */
    List<WorkflowTask> getAssignedTasks(Ticket ticket, String authorityName, WorkflowTaskState state) throws InvalidTicketException, CmaRuntimeException;

    WorkflowDefinition getDefinitionById(Ticket ticket, String workflowDefinitionId) throws InvalidTicketException, CmaRuntimeException;

    WorkflowDefinition getDefinitionByName(Ticket ticket, String workflowName) throws InvalidTicketException, CmaRuntimeException;

    /**
     * Returns the image as raw bytes for a definition id.
     */
    byte[] getDefintionImage(Ticket ticket, String workflowDefinitionId) throws InvalidTicketException, CmaRuntimeException;

    List<WorkflowTask> getPooledTasks(Ticket ticket, String authorityName) throws InvalidTicketException, CmaRuntimeException;

    WorkflowTask getTaskById(Ticket ticket, String taskId) throws InvalidTicketException, CmaRuntimeException;

    List<WorkflowTask> getTaskForWorkflowPath(Ticket ticket, String pathId) throws InvalidTicketException, CmaRuntimeException;

    List<WorkflowTimer> getTimers(Ticket ticket, String workflowId) throws InvalidTicketException, CmaRuntimeException;

    WorkflowInstance getWorkflowById(Ticket ticket, String workflowId) throws InvalidTicketException, CmaRuntimeException;

    List<WorkflowPath> getWorkflowPaths(Ticket ticket, String workflowId) throws InvalidTicketException, CmaRuntimeException;

    List<WorkflowInstance> getWorkflowsForContent(Ticket ticket, NodeRef packageItem, boolean active) throws InvalidTicketException, CmaRuntimeException;

    /**
     * Takes the same NodeRef form of a definition that deployDefintion deploys.
     */
    boolean isDefinitionDeployed(Ticket ticket, NodeRef workflowdefintion) throws InvalidTicketException, CmaRuntimeException;

    List<WorkflowTask> queryTasks(Ticket ticket, WorkflowTaskQuery query) throws InvalidTicketException, CmaRuntimeException;

    WorkflowPath signal(Ticket ticket, String pathId, String transitionId) throws InvalidTicketException, CmaRuntimeException;

    /**
     * The params keys are QNames, unlike the String-keyed parameters of ActionService.
     */
    WorkflowPath startWorkflow(Ticket ticket, String workflowDefinitionId, Map<QName, Serializable> params) throws InvalidTicketException, CmaRuntimeException;

    WorkflowPath startWorkflowFromTemplate(Ticket ticket, NodeRef templateDefinition) throws InvalidTicketException, CmaRuntimeException;

    void undeployDefinition(Ticket ticket, String workflowDefinitionId) throws InvalidTicketException, CmaRuntimeException;

    /**
     * properties sets task values, and add and remove map each association QName to a list of
     * NodeRefs; all three maps are keyed by QName.
     */
    WorkflowTask updateTask(Ticket ticket, String taskId, Map<QName, Serializable> properties, Map<QName, List<NodeRef>> add, Map<QName, List<NodeRef>> remove) throws InvalidTicketException, CmaRuntimeException;
}

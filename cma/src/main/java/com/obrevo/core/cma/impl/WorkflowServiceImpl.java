/*
 * Forwards each workflow call to a remote repository as a REST request and converts the reply to
 * the Alfresco workflow type that the interface declares. Each supported method first checks its
 * required arguments. It then takes the four standard pairs from createGeneralParameters, adds its
 * own named arguments, and hands the list to execute. execute POSTs to the ticket's repository URI
 * joined with serviceUri, using a mapping file looked up for the method name, and returns the raw
 * result, which the caller casts. The three injected fields are read on every request, and the
 * unsupported methods throw without contacting the repository.
 */
package com.obrevo.core.cma.impl;

import com.obrevo.core.cma.api.WorkflowService;
import com.obrevo.core.cma.exception.CmaRuntimeException;
import com.obrevo.core.cma.exception.InvalidTicketException;
import com.obrevo.core.cma.mapping.CmaMappingService;
import com.obrevo.core.cma.mapping.CmaResult;
import com.obrevo.core.cma.repo.Ticket;
import com.obrevo.core.cma.rest.api.NameValuePair;
import com.obrevo.core.cma.rest.api.RestExecuter;
import com.obrevo.core.cma.util.ParameterCheck;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The implementation of the CMA WorkflowService.
 * 
 * @see com.obrevo.core.cma.api.WorkflowService
 */
public class WorkflowServiceImpl implements WorkflowService {
    
    private static Log logger = LogFactory.getLog(WorkflowServiceImpl.class);
    
    /**
     * Appended straight after the ticket's repository URI with no separator added, so any slash
     * between the two parts must come from one of the strings; if this was never set, the text
     * "null" ends up in the target URI.
     */
    private String serviceUri;
    /**
     * Asked for a mapping file on every request; if it was never set, execute fails with a
     * NullPointerException before its try block, so that exception reaches the caller unwrapped.
     */
    private CmaMappingService cmaMappingService;
    /**
     * Runs the POST for every supported method; a NullPointerException from an unset executer is
     * raised inside execute's try block and so arrives wrapped in CmaRuntimeException.
     */
    private RestExecuter restExecuter;
    
    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#cancelWorkflow(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    public WorkflowInstance cancelWorkflow(Ticket ticket, String workflowId) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // The ticket is checked first because createGeneralParameters calls ticket.getTicket(), so
        // a null ticket must be rejected before that call is reached.
        ParameterCheck.mandatoryString("workflowId", workflowId);
        // The same name serves as the "method" value sent to the repository and as the key for the
        // mapping lookup in execute, so it must match what the remote side and the mapping service
        // expect.
        String methodName = "cancelWorkflow";

        // The list starts with the four standard pairs, and every method-specific pair is appended
        // after them.
        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        // The methods here that cancel, create, delete, end, fire, signal, start or update send
        // this flag; the lookup methods leave it out.
        parameters.add(new NameValuePair("useTransaction", true));
        parameters.add(new NameValuePair("workflowId", workflowId));
        
        // The cast happens after execute has returned, outside its try block, so a result of
        // another type surfaces as a ClassCastException rather than a CmaRuntimeException.
        return (WorkflowInstance)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#createPackage(com.obrevo.core.cma.repo.Ticket, org.alfresco.service.cmr.repository.NodeRef)
     */
    public NodeRef createPackage(Ticket ticket, NodeRef container) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // Only the ticket is required here; a null container is not rejected and is passed on as
        // the value of the nodeRef pair.
        String methodName = "createPackage";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("useTransaction", true));
        // The container argument travels under the key nodeRef, which the mapping for
        // createPackage must use.
        parameters.add(new NameValuePair("nodeRef", container));
        
        return (NodeRef)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#deleteWorkflow(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    public WorkflowInstance deleteWorkflow(Ticket ticket, String workflowId) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // Same checks as cancelWorkflow; the two methods differ only in the method name sent and
        // the mapping looked up.
        ParameterCheck.mandatoryString("workflowId", workflowId);
        String methodName = "deleteWorkflow";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("useTransaction", true));
        parameters.add(new NameValuePair("workflowId", workflowId));
        
        // Returns the instance produced by the mapping for deleteWorkflow, cast the same way as in
        // cancelWorkflow.
        return (WorkflowInstance)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#deployDefinition(com.obrevo.core.cma.repo.Ticket, java.lang.String, java.io.InputStream, java.lang.String)
     */
    public WorkflowDeployment deployDefinition(Ticket ticket, String engineId, InputStream definitionFile, String mimetype) throws InvalidTicketException, CmaRuntimeException {
        // Thrown before any argument is inspected, and as an unchecked exception rather than one
        // of the declared types.
        throw new UnsupportedOperationException("The method deployDefinition is not supported");
    }
    
    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#deployDefintion(com.obrevo.core.cma.repo.Ticket, org.alfresco.service.cmr.repository.NodeRef)
     */
    public WorkflowDeployment deployDefintion(Ticket ticket, NodeRef workflowDefinition) throws InvalidTicketException, CmaRuntimeException {
        // The message names deployDefinitionWithNodeRefOfContentObject rather than this method's
        // own name.
        throw new UnsupportedOperationException("The method deployDefinitionWithNodeRefOfContentObject is not supported");
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#endTask(com.obrevo.core.cma.repo.Ticket, java.lang.String, java.lang.String)
     */
    public WorkflowTask endTask(Ticket ticket, String taskId, String transitionId) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // Only taskId is required; transitionId may be null and is sent as given.
        ParameterCheck.mandatoryString("taskId", taskId);
        String methodName = "endTask";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        // Task ids are sent under the key taskID with a capital ID, the same key used by
        // getTaskById and updateTask.
        parameters.add(new NameValuePair("taskID", taskId));
        // The transitionId argument travels under the key transactionId, the same key signal uses
        // for its transition argument.
        parameters.add(new NameValuePair("transactionId", transitionId));
        // Here the flag is appended after the method's own arguments rather than before them as in
        // cancelWorkflow, so the order of pairs in the list differs between methods.
        parameters.add(new NameValuePair("useTransaction", true));
        
        return (WorkflowTask)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#fireEvent(com.obrevo.core.cma.repo.Ticket, java.lang.String, java.lang.String)
     */
    public WorkflowPath fireEvent(Ticket ticket, String pathId, String event) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // Both pathId and event are required strings, checked after the ticket.
        ParameterCheck.mandatoryString("pathId", pathId);
        ParameterCheck.mandatoryString("event", event);
        String methodName = "fireEvent";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("pathId", pathId));
        parameters.add(new NameValuePair("event", event));
        // Marks this call as state-changing, in line with endTask and signal.
        parameters.add(new NameValuePair("useTransaction", true));
        
        // The reply is cast to a single WorkflowPath, the path as it stands after the event.
        return (WorkflowPath)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getDefinitions(com.obrevo.core.cma.repo.Ticket, boolean)
     */
    @SuppressWarnings("unchecked")
    public List<WorkflowDefinition> getDefinitions(Ticket ticket, boolean includePrevious) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // The primitive argument is handed to the same mandatory check that is used for objects.
        ParameterCheck.mandatory("includePrevious", includePrevious);
        String methodName = "getDefinitions";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        // Across this class NameValuePair is built with a String, a boolean, a NodeRef, a
        // WorkflowTaskState or a map cast to Serializable as its value.
        parameters.add(new NameValuePair("includePrevious", includePrevious));
        
        // The unchecked cast verifies only the List type at run time, because generics are erased,
        // so an element of the wrong type shows up only when the caller reads it.
        return (List<WorkflowDefinition>)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getActiveWorkflows(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    @SuppressWarnings("unchecked")
    public List<WorkflowInstance> getActiveWorkflows(Ticket ticket, String workflowDefinitionId) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // The definition id is required; with no further arguments the list is just the four
        // standard pairs plus this one.
        ParameterCheck.mandatoryString("workflowDefinitionId", workflowDefinitionId);
        String methodName = "getActiveWorkflows";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("workflowDefinitionId", workflowDefinitionId));
        
        // Unchecked list cast, so element types are not verified here.
        return (List<WorkflowInstance>)execute(ticket, methodName, parameters);
    
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getAllDefinitionsByName(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    @SuppressWarnings("unchecked")
    public List<WorkflowDefinition> getAllDefinitionsByName(Ticket ticket, String workflowName) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // Lookup by name, so no transaction flag is sent.
        ParameterCheck.mandatoryString("workflowName", workflowName);
        String methodName = "getAllDefinitionsByName";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("workflowName", workflowName));
        
        // The list is returned as the mapping produced it, with no filtering or copying here.
        return (List<WorkflowDefinition>)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getAssignedTasks(com.obrevo.core.cma.repo.Ticket, java.lang.String, org.alfresco.service.cmr.workflow.WorkflowTaskState)
     */
    @SuppressWarnings("unchecked")
    public List<WorkflowTask> getAssignedTasks(Ticket ticket, String authorityName, WorkflowTaskState state) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // Both the authority name and the task state are required, the state through the object
        // check.
        ParameterCheck.mandatoryString("authorityName", authorityName);
        ParameterCheck.mandatory("state", state);
        String methodName = "getAssignedTasks";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("authorityName", authorityName));
        // The WorkflowTaskState enum value is passed as is; how it is encoded is left to the
        // executer and the mapping.
        parameters.add(new NameValuePair("state", state));
        
        return (List<WorkflowTask>)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getDefinitionById(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    public WorkflowDefinition getDefinitionById(Ticket ticket, String workflowDefinitionId) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // Same id check as getActiveWorkflows, but the reply here is a single definition.
        ParameterCheck.mandatoryString("workflowDefinitionId", workflowDefinitionId);
        String methodName = "getDefinitionById";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("workflowDefinitionId", workflowDefinitionId));
        
        // Cast to one WorkflowDefinition; a list reply would fail this cast outside execute's
        // wrapping.
        return (WorkflowDefinition)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getDefinitionByName(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    public WorkflowDefinition getDefinitionByName(Ticket ticket, String workflowName) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // The name must be a non-empty string according to the mandatoryString check.
        ParameterCheck.mandatoryString("workflowName", workflowName);
        String methodName = "getDefinitionByName";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("workflowName", workflowName));
        
        // Single-definition counterpart of getAllDefinitionsByName, with the same parameter key.
        return (WorkflowDefinition)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getDefintionImage(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    public byte[] getDefintionImage(Ticket ticket, String workflowDefinitionId) throws InvalidTicketException, CmaRuntimeException {
        // Unsupported; no image bytes are ever fetched.
        throw new UnsupportedOperationException("The method getDefintionImage is not supported");
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getPooledTasks(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    @SuppressWarnings("unchecked")
    public List<WorkflowTask> getPooledTasks(Ticket ticket, String authorityName) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // Pooled tasks take only the authority name, unlike getAssignedTasks, which also needs a
        // state.
        ParameterCheck.mandatoryString("authorityName", authorityName);
        String methodName = "getPooledTasks";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("authorityName", authorityName));
        
        // Unchecked list cast of the executer's result.
        return (List<WorkflowTask>)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getTaskById(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    public WorkflowTask getTaskById(Ticket ticket, String taskId) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // Required id, sent under the taskID key shared with endTask and updateTask.
        ParameterCheck.mandatoryString("taskId", taskId);
        String methodName = "getTaskById";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        // taskID uses a capital ID, unlike workflowId and pathId elsewhere.
        parameters.add(new NameValuePair("taskID", taskId));
        
        // Cast to one WorkflowTask after execute returns.
        return (WorkflowTask)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getTaskForWorkflowPath(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    @SuppressWarnings("unchecked")
    public List<WorkflowTask> getTaskForWorkflowPath(Ticket ticket, String pathId) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // The path id is required, as in fireEvent and signal.
        ParameterCheck.mandatoryString("pathId", pathId);
        String methodName = "getTaskForWorkflowPath";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("pathId", pathId));
        
        // Returns the tasks for the path as an unchecked list.
        return (List<WorkflowTask>)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getTimers(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    public List<WorkflowTimer> getTimers(Ticket ticket, String workflowId) throws InvalidTicketException, CmaRuntimeException {
        // Unsupported, so timers are never requested.
        throw new UnsupportedOperationException("The method getTimers is not supported");
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getWorkflowById(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    public WorkflowInstance getWorkflowById(Ticket ticket, String workflowId) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // Same required workflowId check as cancelWorkflow, but no transaction flag is sent.
        ParameterCheck.mandatoryString("workflowId", workflowId);
        String methodName = "getWorkflowById";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("workflowId", workflowId));
        
        // Cast to one WorkflowInstance.
        return (WorkflowInstance)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getWorkflowPaths(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    @SuppressWarnings("unchecked")
    public List<WorkflowPath> getWorkflowPaths(Ticket ticket, String workflowId) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // The workflow id selects whose paths are listed.
        ParameterCheck.mandatoryString("workflowId", workflowId);
        String methodName = "getWorkflowPaths";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("workflowId", workflowId));
        
        // Unchecked list cast to WorkflowPath elements.
        return (List<WorkflowPath>)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#getWorkflowsForContent(com.obrevo.core.cma.repo.Ticket, org.alfresco.service.cmr.repository.NodeRef, boolean)
     */
    @SuppressWarnings("unchecked")
    public List<WorkflowInstance> getWorkflowsForContent(Ticket ticket, NodeRef packageItem, boolean active)  throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // packageItem is required; active is a primitive and is always sent, whether true or
        // false.
        ParameterCheck.mandatory("packageItem", packageItem);
        String methodName = "getWorkflowsForContent";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("packageItem", packageItem));
        // The boolean is passed straight through as the value of the active pair.
        parameters.add(new NameValuePair("active", active));
        
        // Unchecked list cast to WorkflowInstance elements.
        return (List<WorkflowInstance>)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#isDefinitionDeployed(com.obrevo.core.cma.repo.Ticket, org.alfresco.service.cmr.repository.NodeRef)
     */
    public boolean isDefinitionDeployed(Ticket ticket, NodeRef workflowdefintion) throws InvalidTicketException, CmaRuntimeException {
        // Unsupported, so callers get an unchecked exception instead of a boolean.
        throw new UnsupportedOperationException("The method isDefinitionDeployed is not supported");
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#queryTasks(com.obrevo.core.cma.repo.Ticket, org.alfresco.service.cmr.workflow.WorkflowTaskQuery)
     */
    public List<WorkflowTask> queryTasks(Ticket ticket, WorkflowTaskQuery query) throws InvalidTicketException, CmaRuntimeException {
        // Unsupported; a WorkflowTaskQuery is never sent.
        throw new UnsupportedOperationException("The method queryTasks is not supported");
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#signal(com.obrevo.core.cma.repo.Ticket, java.lang.String, java.lang.String)
     */
    public WorkflowPath signal(Ticket ticket, String pathId, String transitionId) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // Only pathId is required; a null transitionId is passed through.
        ParameterCheck.mandatoryString("pathId", pathId);
        String methodName = "signal";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("pathId", pathId));
        // As in endTask, the transition argument is sent under the key transactionId.
        parameters.add(new NameValuePair("transactionId", transitionId));
        parameters.add(new NameValuePair("useTransaction", true));
        
        // Returns the path as reported after the signal.
        return (WorkflowPath)execute(ticket, methodName, parameters);
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#startWorkflow(com.obrevo.core.cma.repo.Ticket, java.lang.String, java.util.Map)
     */
    public WorkflowPath startWorkflow(Ticket ticket, String workflowDefinitionId, Map<QName, Serializable> params) throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // params is not checked, so a null map is allowed and reaches the cast below.
        ParameterCheck.mandatoryString("workflowDefinitionId", workflowDefinitionId);
        String methodName = "startWorkflow";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("useTransaction", true));
        parameters.add(new NameValuePair("workflowDefinitionId", workflowDefinitionId));
        // Casting the Map to Serializable succeeds for null and for serializable maps such as
        // HashMap; a map whose class does not implement Serializable throws ClassCastException
        // here, before any request is made.
        parameters.add(new NameValuePair("params", (Serializable)params));
        
        // Cast to the WorkflowPath of the started workflow.
        return (WorkflowPath)execute(ticket, methodName, parameters);
   
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#startWorkflowFromTemplate(com.obrevo.core.cma.repo.Ticket, org.alfresco.service.cmr.repository.NodeRef)
     */
    public WorkflowPath startWorkflowFromTemplate(Ticket ticket, NodeRef templateDefinition) throws InvalidTicketException, CmaRuntimeException {
        // Unsupported; template-based starts are not forwarded.
        throw new UnsupportedOperationException("The method startWorkflowFromTemplate is not supported");
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#undeployDefinition(com.obrevo.core.cma.repo.Ticket, java.lang.String)
     */
    public void undeployDefinition(Ticket ticket, String workflowDefinitionId) throws InvalidTicketException, CmaRuntimeException {
        // Unsupported; nothing is sent to the repository.
        throw new UnsupportedOperationException("The method undeployDefinition is not supported");
    }

    /* (non-Javadoc)
     * @see com.obrevo.core.cma.api.WorkflowService#updateTask(com.obrevo.core.cma.repo.Ticket, java.lang.String, java.util.Map, java.util.Map, java.util.Map)
     */
    public WorkflowTask updateTask(Ticket ticket, String taskId, Map<QName, Serializable> properties, Map<QName, List<NodeRef>> add, Map<QName, List<NodeRef>> remove) 
                throws InvalidTicketException, CmaRuntimeException {
        // mandatory parameter checks
        ParameterCheck.mandatory("ticket", ticket);
        // Only the ticket and taskId are required; each of the three maps may be null.
        ParameterCheck.mandatoryString("taskId", taskId);
        String methodName = "updateTask";

        Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
        parameters.add(new NameValuePair("useTransaction", true));
        parameters.add(new NameValuePair("taskID", taskId));
        // Each map goes through the same Serializable cast as in startWorkflow, so a
        // non-serializable map class fails here before the request.
        parameters.add(new NameValuePair("properties", (Serializable)properties));
        // Associations to add are sent under the key add.
        parameters.add(new NameValuePair("add", (Serializable)add));
        // Associations to remove are sent under the key remove, after add in the list.
        parameters.add(new NameValuePair("remove", (Serializable)remove));
        
        // Cast to the task as it stands after the update.
        return (WorkflowTask)execute(ticket, methodName, parameters);
    }
    
    /**
     * Called by every supported method to get a new list per call, so pairs added by one request
     * never leak into another; the ticket must already be non-null.
     */
    private Vector<NameValuePair> createGeneralParameters(Ticket ticket, String methodName) {
        Vector<NameValuePair> parameters = new Vector<NameValuePair>();

        // add standard parameters
        parameters.add(new NameValuePair("cmaVersion", "3.3.1-E-0"));
        // The service name here and the version string above are the same literals that execute
        // uses for the mapping lookup, so a change to one must be made to both.
        parameters.add(new NameValuePair("service", "workflowService"));
        // Carries the same methodName that execute uses to pick the mapping file.
        parameters.add(new NameValuePair("method", methodName));
        // The ticket's string form is sent as alf_ticket with every request, for both read and
        // state-changing calls.
        parameters.add(new NameValuePair("alf_ticket", ticket.getTicket()));
        
        return parameters;
    }
    
    /**
     * Shared by every supported method: it resolves the target and mapping, runs the POST, and
     * returns the untyped result for the caller to cast.
     */
    private Object execute(Ticket ticket, String methodName, Vector<NameValuePair> parameters) throws InvalidTicketException, CmaRuntimeException  {
        // Built anew on each call from the ticket, so requests made with tickets from different
        // repositories go to different hosts.
        String targetUri = ticket.getRepositoryUri() + serviceUri;
        // Looked up before the try block, so any exception thrown by the mapping service
        // propagates unwrapped.
        String mappingFile  = cmaMappingService.getMapping("3.3.1-E-0", "workflowService", methodName);
        
        // Only the REST call and the reading of its result are covered by the wrapping below.
        try {
            // execute service
            CmaResult result = restExecuter.execute(RestExecuter.HttpMethod.POST, targetUri, mappingFile, parameters);
            
            // return result
            return result.getResult();
        }
        catch (InvalidTicketException e) {
            // Rethrown unchanged so that callers can still catch the declared type instead of a
            // wrapper.
            throw e;
        }
        catch (CmaRuntimeException e) {
            // Also rethrown as is, which avoids nesting one CmaRuntimeException inside another.
            throw e;
        }
        catch (Throwable t) {
            // Every other Throwable, including Errors and unchecked exceptions from the executer,
            // is wrapped so that only the declared types leave this method.
            throw new CmaRuntimeException(t);
        }
    }

    /**
     * Sets the service base URI used to create the full target URI for all requests that this service executes.
     * 
     * @param serviceUri                The base URI for this service.
     */
    public void setServiceUri(String serviceUri) {
        // Read on every request in execute, so a change here affects all later calls.
        this.serviceUri = serviceUri;
    }

    /**
     * Sets the CmaMappingService used to retrieve mapping files for each request that this service executes. 
     * 
     * @param cmaMappingService         The CmaMappingService that provides mapping files.
     */
    public void setCmaMappingService(CmaMappingService cmaMappingService) {
        // Needed by every supported method, because execute asks it for the mapping on each call.
        this.cmaMappingService = cmaMappingService;
    }

    /**
     * Sets the RestExecuter used to execute the REST request that this service executes. 
     * 
     * @param restExecuter              The RestExecuter used to execute the REST request that this service executes. 
     */
    public void setRestExecuter(RestExecuter restExecuter) {
        // Needed by every supported method; execute uses it for each POST.
        this.restExecuter = restExecuter;
    }


}

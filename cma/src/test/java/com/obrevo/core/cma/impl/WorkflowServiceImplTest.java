/*
 * Tests WorkflowServiceImpl through definition lookup and through starting, following, updating,
 * signalling, cancelling and deleting workflows. Each test gets a freshly wired service and a new
 * ticket from wire. Most tests start an instance of jbpm$3 with the start helper, which fills the
 * three bpm parameters, and then follow the returned path, instance and task through the other
 * lookups. The definitionIds and instanceIds helpers reduce results to lists of ids, so that order
 * and membership can be asserted directly.
 */
package com.obrevo.core.cma.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrevo.core.cma.StandInTest;
import com.obrevo.core.cma.repo.Ticket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.workflow.WorkflowDefinition;
import org.alfresco.service.cmr.workflow.WorkflowInstance;
import org.alfresco.service.cmr.workflow.WorkflowPath;
import org.alfresco.service.cmr.workflow.WorkflowTask;
import org.alfresco.service.cmr.workflow.WorkflowTaskState;
import org.alfresco.service.namespace.QName;
import org.junit.Before;
import org.junit.Test;

public class WorkflowServiceImplTest extends StandInTest {

    /**
     * Namespace of the workflow parameter and task property QNames below.
     */
    private static final String BPM = "http://www.alfresco.org/model/bpm/1.0";
    private static final QName ASSIGNEE = QName.createQName(BPM, "assignee");
    private static final QName GROUP_ASSIGNEE = QName.createQName(BPM, "groupAssignee");
    private static final QName PACKAGE = QName.createQName(BPM, "package");
    /**
     * Name shared by jbpm$2 and jbpm$3, as readsDefinitions asserts; lookup by this name alone
     * returns jbpm$3.
     */
    private static final String REVIEW = "jbpm$wf:review";

    private WorkflowServiceImpl workflowService;
    private Ticket ticket;

    /**
     * Runs before each test, so each test signs in anew and no executer swap leaks into the next
     * test.
     */
    @Before
    public void wire() throws Throwable {
        workflowService = new WorkflowServiceImpl();
        workflowService.setServiceUri(SERVICE_URI);
        workflowService.setCmaMappingService(mappingService);
        workflowService.setRestExecuter(executer);
        ticket = signIn();
    }

    @Test
    public void readsDefinitions() throws Exception {
        // With the flag false only jbpm$1 and jbpm$3 are listed; with it true, jbpm$2 (version 1
        // of REVIEW) appears as well. getDefinitionByName picks jbpm$3, and
        // getAllDefinitionsByName returns both in id order.
        assertEquals(Arrays.asList("jbpm$1", "jbpm$3"), definitionIds(workflowService.getDefinitions(ticket, false)));
        assertEquals(Arrays.asList("jbpm$1", "jbpm$2", "jbpm$3"), definitionIds(workflowService.getDefinitions(ticket, true)));
        assertEquals("1", workflowService.getDefinitionById(ticket, "jbpm$2").version);
        assertEquals("jbpm$3", workflowService.getDefinitionByName(ticket, REVIEW).id);
        assertEquals(Arrays.asList("jbpm$2", "jbpm$3"), definitionIds(workflowService.getAllDefinitionsByName(ticket, REVIEW)));
    }

    @Test
    public void startsWorkflowOnPackageAndFollowsIt() throws Exception {
        // The package made here is passed as bpm:package, so the instance can later be found from
        // the package.
        NodeRef workflowPackage = workflowService.createPackage(ticket, null);
        WorkflowPath path = start("follower", null, workflowPackage);
        assertTrue(path.active);
        assertTrue(path.instance.active);
        assertEquals("jbpm$3", path.instance.definition.id);
        // A freshly started path and its instance are active, and the path sits on the node named
        // start.
        assertEquals("start", path.node.name);
        String workflowId = path.instance.id;

        assertTrue(workflowService.getWorkflowById(ticket, workflowId).active);
        assertTrue(instanceIds(workflowService.getActiveWorkflows(ticket, "jbpm$3")).contains(workflowId));
        List<WorkflowPath> paths = workflowService.getWorkflowPaths(ticket, workflowId);
        assertEquals(1, paths.size());
        assertEquals(path.id, paths.get(0).id);
        // The boolean selects active instances. True finds the one running instance for the
        // package; false finds none because nothing started on it has ended.
        assertEquals(Arrays.asList(workflowId), instanceIds(workflowService.getWorkflowsForContent(ticket, workflowPackage, true)));
        assertTrue(workflowService.getWorkflowsForContent(ticket, workflowPackage, false).isEmpty());
    }

    @Test
    public void updatesAndEndsTasks() throws Exception {
        // Sets both a user and a group as assignees, so the single task must appear in the user's
        // assigned list and in the group's pool under the same id.
        WorkflowPath path = start("reviewer", "reviewers", null);
        List<WorkflowTask> assigned = workflowService.getAssignedTasks(ticket, "reviewer", WorkflowTaskState.IN_PROGRESS);
        assertEquals(1, assigned.size());
        String taskId = assigned.get(0).id;
        assertEquals(taskId, workflowService.getPooledTasks(ticket, "reviewers").get(0).id);
        assertEquals(taskId, workflowService.getTaskForWorkflowPath(ticket, path.id).get(0).id);
        assertEquals(path.id, workflowService.getTaskById(ticket, taskId).path.id);

        QName comment = QName.createQName(BPM, "comment");
        QName reviewed = QName.createQName(BPM, "reviewed");
        // Two packages serve as node values for the reviewed property. Both are added and one is
        // removed in the same call, and the expected result holds only kept, so the removal wins.
        NodeRef kept = workflowService.createPackage(ticket, null);
        NodeRef dropped = workflowService.createPackage(ticket, null);
        HashMap<QName, Serializable> properties = new HashMap<QName, Serializable>();
        properties.put(comment, "looks fine");
        HashMap<QName, List<NodeRef>> add = new HashMap<QName, List<NodeRef>>();
        add.put(reviewed, new ArrayList<NodeRef>(Arrays.asList(kept, dropped)));
        HashMap<QName, List<NodeRef>> remove = new HashMap<QName, List<NodeRef>>();
        remove.put(reviewed, new ArrayList<NodeRef>(Arrays.asList(dropped)));
        WorkflowTask updated = workflowService.updateTask(ticket, taskId, properties, add, remove);
        assertEquals("looks fine", updated.properties.get(comment));
        assertEquals(Arrays.asList(kept), updated.properties.get(reviewed));
        // Properties set at start, such as the assignee, remain alongside the updated ones.
        assertEquals("reviewer", updated.properties.get(ASSIGNEE));

        // Ending the only task with a null transition completes it and ends the instance. The task
        // then moves from the user's in-progress list to the completed list.
        assertEquals(WorkflowTaskState.COMPLETED, workflowService.endTask(ticket, taskId, null).state);
        assertFalse(workflowService.getWorkflowById(ticket, path.instance.id).active);
        assertTrue(workflowService.getAssignedTasks(ticket, "reviewer", WorkflowTaskState.IN_PROGRESS).isEmpty());
        assertEquals(1, workflowService.getAssignedTasks(ticket, "reviewer", WorkflowTaskState.COMPLETED).size());
    }

    @Test
    public void firesEventAndSignalsPath() throws Exception {
        WorkflowPath path = start("signaller", null, null);
        // Firing an event keeps the same path active. Signalling with a null transition then moves
        // it to the end node and closes the path, the instance and its task.
        WorkflowPath fired = workflowService.fireEvent(ticket, path.id, "escalate");
        assertEquals(path.id, fired.id);
        assertTrue(fired.active);
        WorkflowPath signalled = workflowService.signal(ticket, path.id, null);
        assertFalse(signalled.active);
        assertFalse(signalled.instance.active);
        assertEquals("end", signalled.node.name);
        assertEquals(WorkflowTaskState.COMPLETED, workflowService.getTaskForWorkflowPath(ticket, path.id).get(0).state);
    }

    @Test
    public void cancelsAndDeletesWorkflow() throws Exception {
        // Cancelling makes the instance inactive and removes it from the active list. Deleting
        // still returns it by id, and after that the lookup gives null.
        String workflowId = start("canceller", null, null).instance.id;
        assertFalse(workflowService.cancelWorkflow(ticket, workflowId).active);
        assertFalse(instanceIds(workflowService.getActiveWorkflows(ticket, "jbpm$3")).contains(workflowId));
        assertEquals(workflowId, workflowService.deleteWorkflow(ticket, workflowId).id);
        assertNull(workflowService.getWorkflowById(ticket, workflowId));
    }

    /**
     * Expects startWorkflow to reject an empty definition id with IllegalArgumentException. Before
     * the call, the executer is replaced with the one notSending returns.
     */
    @Test(expected = IllegalArgumentException.class)
    public void emptyWorkflowDefinitionIdSendsNothing() throws Exception {
        workflowService.setRestExecuter(notSending());
        workflowService.startWorkflow(ticket, "", Collections.<QName, Serializable>emptyMap());
    }

    /**
     * Starts jbpm$3 with the given assignee, group assignee and package. Null arguments are put
     * into the map as null values rather than left out.
     */
    private WorkflowPath start(String assignee, String groupAssignee, NodeRef workflowPackage) throws Exception {
        Map<QName, Serializable> params = new HashMap<QName, Serializable>();
        params.put(ASSIGNEE, assignee);
        params.put(GROUP_ASSIGNEE, groupAssignee);
        params.put(PACKAGE, workflowPackage);
        return workflowService.startWorkflow(ticket, "jbpm$3", params);
    }

    /**
     * Keeps the order of the input, so assertions compare the service's ordering too.
     */
    private static List<String> definitionIds(List<WorkflowDefinition> definitions) {
        List<String> ids = new ArrayList<String>();
        for (WorkflowDefinition definition : definitions) {
            ids.add(definition.id);
        }
        return ids;
    }

    /**
     * Keeps the order of the input; used mainly for contains checks.
     */
    private static List<String> instanceIds(List<WorkflowInstance> instances) {
        List<String> ids = new ArrayList<String>();
        for (WorkflowInstance instance : instances) {
            ids.add(instance.id);
        }
        return ids;
    }
}

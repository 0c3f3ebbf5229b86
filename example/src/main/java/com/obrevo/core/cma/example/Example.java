/*
 * Signs in over REST and then uses the classification, action and workflow services against a live
 * repository, printing what each step returns. One mapping service and one executer are built
 * first and shared by all three services, each given the same /service/cma base URI. The ticket is
 * cut from the login reply and passed to every later call, so sign-in must come first. The run
 * then creates two categories, saves a mail action on the child, starts a review workflow assigned
 * to the signed-in user and ends that user's open tasks.
 */
package com.obrevo.core.cma.example;

import com.obrevo.core.cma.impl.ActionServiceImpl;
import com.obrevo.core.cma.impl.ClassificationServiceImpl;
import com.obrevo.core.cma.impl.WorkflowServiceImpl;
import com.obrevo.core.cma.mapping.impl.CastorUnmarshaller;
import com.obrevo.core.cma.mapping.impl.CmaMappingServiceImpl;
import com.obrevo.core.cma.repo.Ticket;
import com.obrevo.core.cma.rest.api.NameValuePair;
import com.obrevo.core.cma.rest.api.RestExecuter.HttpMethod;
import com.obrevo.core.cma.rest.impl.RestExecuterImpl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.alfresco.service.cmr.action.Action;
import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.CategoryService;
import org.alfresco.service.cmr.workflow.WorkflowPath;
import org.alfresco.service.cmr.workflow.WorkflowTask;
import org.alfresco.service.cmr.workflow.WorkflowTaskState;
import org.alfresco.service.namespace.QName;

/**
 * Signs in to a repository and uses the three services. Arguments: repository URI, user,
 * password (defaults http://localhost:8080/alfresco, admin, admin).
 */
public class Example {

	public static void main(String[] args) throws Throwable {
		// Each missing argument falls back to its default, so zero to three arguments are accepted
		// and any beyond the third are ignored.
		String repositoryUri = args.length > 0 ? args[0] : "http://localhost:8080/alfresco";
		String user = args.length > 1 ? args[1] : "admin";
		String password = args.length > 2 ? args[2] : "admin";

		CmaMappingServiceImpl cmaMappingService = new CmaMappingServiceImpl();
		RestExecuterImpl restExecuter = new RestExecuterImpl();
		// Both are set before the login request below makes the executer's first call.
		restExecuter.setCmaMappingService(cmaMappingService);
		restExecuter.setCmaUnmarshaller(new CastorUnmarshaller());

		Vector<NameValuePair> login = new Vector<NameValuePair>();
		login.add(new NameValuePair("u", user));
		login.add(new NameValuePair("pw", password));
		// Signs in by GET with the user and password as the u and pw query parameters.
		String reply = restExecuter.execute(HttpMethod.GET, repositoryUri + "/service/api/login", login).getResultAsString();
		// Keeps only the text between the ticket tags; (?s) lets the match span line breaks. If
		// the reply holds no such tags, replaceAll finds no match and the whole reply is used as
		// the ticket.
		Ticket ticket = new Ticket(reply.replaceAll("(?s).*<ticket>(.*)</ticket>.*", "$1"), repositoryUri);
		System.out.println("Signed in as " + user + ": " + ticket.getTicket());

		ClassificationServiceImpl classificationService = new ClassificationServiceImpl();
		classificationService.setServiceUri("/service/cma");
		classificationService.setCmaMappingService(cmaMappingService);
		classificationService.setRestExecuter(restExecuter);
		ActionServiceImpl actionService = new ActionServiceImpl();
		actionService.setServiceUri("/service/cma");
		actionService.setCmaMappingService(cmaMappingService);
		actionService.setRestExecuter(restExecuter);
		WorkflowServiceImpl workflowService = new WorkflowServiceImpl();
		workflowService.setServiceUri("/service/cma");
		workflowService.setCmaMappingService(cmaMappingService);
		workflowService.setRestExecuter(restExecuter);

		StoreRef store = new StoreRef("workspace", "SpacesStore");
		// Aspect under which the root category is created.
		QName aspect = QName.createQName("http://www.alfresco.org/model/content/1.0", "generalclassifiable");
		NodeRef regions = classificationService.createRootCategory(ticket, store, aspect, "Regions");
		NodeRef europe = classificationService.createCategory(ticket, regions, "Europe");
		System.out.println("Created root category " + regions + " and beneath it " + europe);
		// Lists the root's immediate subcategories, which after the step above includes Europe.
		for (ChildAssociationRef child : classificationService.getChildren(ticket, regions,
				CategoryService.Mode.SUB_CATEGORIES, CategoryService.Depth.IMMEDIATE)) {
			System.out.println("  child category " + child.getQName().getLocalName() + ": " + child.getChildRef());
		}

		HashMap<String, Serializable> parameters = new HashMap<String, Serializable>();
		parameters.put("subject", "New in Europe");
		// createAction builds a mail action with one parameter, and saveAction stores it on
		// europe. getActions then reads back everything stored on that node.
		actionService.saveAction(ticket, europe, actionService.createAction(ticket, "mail", parameters));
		for (Action action : actionService.getActions(ticket, europe)) {
			System.out.println("Action saved on " + europe + ": " + action.getActionDefinitionName() + " "
					+ action.getParameterValues() + " (" + action.getId() + ")");
		}

		HashMap<QName, Serializable> workflowParameters = new HashMap<QName, Serializable>();
		// The assignee is the signed-in user, so the new task appears in that user's in-progress
		// list below.
		workflowParameters.put(QName.createQName("http://www.alfresco.org/model/bpm/1.0", "assignee"), user);
		// The id is looked up by name, so whatever definition getDefinitionByName returns for this
		// name is the one started.
		String definitionId = workflowService.getDefinitionByName(ticket, "jbpm$wf:review").id;
		WorkflowPath path = workflowService.startWorkflow(ticket, definitionId, workflowParameters);
		System.out.println("Started workflow " + path.instance.id + " (" + path.instance.definition.title + ", version "
				+ path.instance.definition.version + "), path " + path.id + " at " + path.node.name);
		// Ends every in-progress task of the user, which can include tasks from earlier runs or
		// other workflows, not only the one just started.
		for (WorkflowTask task : workflowService.getAssignedTasks(ticket, user, WorkflowTaskState.IN_PROGRESS)) {
			System.out.println("Task of " + user + ": " + task.id + " " + task.state);
			System.out.println("  ended: " + workflowService.endTask(ticket, task.id, null).state);
		}
		// Shows whether ending the tasks also ended the workflow just started.
		System.out.println("Workflow " + path.instance.id + " active: " + workflowService.getWorkflowById(ticket, path.instance.id).active);
	}
}

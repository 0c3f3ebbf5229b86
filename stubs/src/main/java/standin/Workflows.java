/*
 * Stand-in for the repository's workflow service: definitions from a data file, and the
 * instances, paths and tasks that startWorkflow makes, all in memory. Part of the stand-in server.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.workflow.WorkflowDefinition;
import org.alfresco.service.cmr.workflow.WorkflowInstance;
import org.alfresco.service.cmr.workflow.WorkflowNode;
import org.alfresco.service.cmr.workflow.WorkflowPath;
import org.alfresco.service.cmr.workflow.WorkflowTask;
import org.alfresco.service.cmr.workflow.WorkflowTaskState;
import org.alfresco.service.namespace.QName;

class Workflows implements RepositoryServer.Service {

	static final String BPM_MODEL = "http://www.alfresco.org/model/bpm/1.0";
	static final QName ASSIGNEE = QName.createQName(BPM_MODEL, "assignee");
	static final QName GROUP_ASSIGNEE = QName.createQName(BPM_MODEL, "groupAssignee");
	static final QName PACKAGE = QName.createQName(BPM_MODEL, "package");

	private final List<WorkflowDefinition> definitions = new ArrayList<WorkflowDefinition>();
	private final Map<String, WorkflowInstance> instances = new LinkedHashMap<String, WorkflowInstance>();
	private final Map<String, WorkflowPath> paths = new LinkedHashMap<String, WorkflowPath>();
	private final Map<String, WorkflowTask> tasks = new LinkedHashMap<String, WorkflowTask>();
	private int started;

	Workflows() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Workflows.class.getResourceAsStream("workflow-definitions.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.startsWith("#") && !line.trim().isEmpty()) {
					String[] columns = line.split("\\|");
					WorkflowDefinition definition = new WorkflowDefinition();
					definition.id = columns[0];
					definition.name = columns[1];
					definition.version = columns[2];
					definition.title = columns[3];
					definitions.add(definition);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Object call(String method, RepositoryServer.Fields fields) throws Exception {
		String workflowId = fields.text("workflowId");
		String authority = fields.text("authorityName");
		ArrayList<Object> found = new ArrayList<Object>();
		switch (method) {
		case "getDefinitions":
			for (WorkflowDefinition definition : definitions) {
				if (fields.flag("includePrevious", false) || latest(definition.name) == definition) {
					found.add(definition);
				}
			}
			return found;
		case "getDefinitionById":
			return definition(fields.text("workflowDefinitionId"));
		case "getDefinitionByName":
			return latest(fields.text("workflowName"));
		case "getAllDefinitionsByName":
			for (WorkflowDefinition definition : definitions) {
				if (definition.name.equals(fields.text("workflowName"))) {
					found.add(definition);
				}
			}
			return found;
		case "startWorkflow":
			return start(fields.text("workflowDefinitionId"), fields.<Map<QName, Serializable>>object("params"));
		case "createPackage":
			// With no container sent, a made-up reference with no node behind it is answered here,
			// where the repository creates a package node.
			NodeRef container = fields.object("nodeRef");
			return container != null ? container : new NodeRef(new StoreRef("workspace", "SpacesStore"), UUID.randomUUID().toString());
		case "getWorkflowById":
			return instances.get(workflowId);
		case "getActiveWorkflows":
			for (WorkflowInstance instance : instances.values()) {
				if (instance.active && instance.definition.id.equals(fields.text("workflowDefinitionId"))) {
					found.add(instance);
				}
			}
			return found;
		case "getWorkflowsForContent":
			NodeRef item = fields.object("packageItem");
			for (WorkflowInstance instance : instances.values()) {
				if (item.equals(instance.workflowPackage) && instance.active == fields.flag("active", true)) {
					found.add(instance);
				}
			}
			return found;
		case "getWorkflowPaths":
			for (WorkflowPath path : paths.values()) {
				if (path.instance.id.equals(workflowId)) {
					found.add(path);
				}
			}
			return found;
		case "getTaskById":
			return task(fields.text("taskID"));
		case "getTaskForWorkflowPath":
			for (WorkflowTask task : tasks.values()) {
				if (task.path.id.equals(fields.text("pathId"))) {
					found.add(task);
				}
			}
			return found;
		case "getAssignedTasks":
			WorkflowTaskState state = fields.object("state");
			for (WorkflowTask task : tasks.values()) {
				if (task.state == state && authority.equals(task.properties.get(ASSIGNEE))) {
					found.add(task);
				}
			}
			return found;
		case "getPooledTasks":
			for (WorkflowTask task : tasks.values()) {
				if (task.state == WorkflowTaskState.IN_PROGRESS && authority.equals(task.properties.get(GROUP_ASSIGNEE))) {
					found.add(task);
				}
			}
			return found;
		case "updateTask":
			return update(task(fields.text("taskID")), fields.<Map<QName, Serializable>>object("properties"),
					fields.<Map<QName, List<NodeRef>>>object("add"), fields.<Map<QName, List<NodeRef>>>object("remove"));
		// Ending a task here ends its whole path and instance, where the repository ends only that
		// task and follows its transition onward.
		case "endTask":
			WorkflowTask ended = task(fields.text("taskID"));
			end(ended.path);
			return ended;
		// Any transition asked for is ignored here: signal ends the path and its instance rather
		// than moving on to the next node as the repository does.
		case "signal":
			return end(path(fields.text("pathId")));
		// Firing an event changes nothing here and just answers the path.
		case "fireEvent":
			return path(fields.text("pathId"));
		case "cancelWorkflow":
			WorkflowInstance cancelled = instance(workflowId);
			for (WorkflowPath path : paths.values()) {
				if (path.instance == cancelled) {
					end(path);
				}
			}
			return cancelled;
		case "deleteWorkflow":
			WorkflowInstance deleted = instances.remove(instance(workflowId).id);
			deleted.active = false;
			paths.values().removeIf(path -> path.instance == deleted);
			tasks.values().removeIf(task -> task.path.instance == deleted);
			return deleted;
		default:
			throw new RepositoryServer.Failure(400, "No method " + method);
		}
	}

	private WorkflowDefinition definition(String id) {
		for (WorkflowDefinition definition : definitions) {
			if (definition.id.equals(id)) {
				return definition;
			}
		}
		return null;
	}

	private WorkflowDefinition latest(String name) {
		WorkflowDefinition latest = null;
		for (WorkflowDefinition definition : definitions) {
			if (definition.name.equals(name) && (latest == null
					|| Integer.parseInt(definition.version) > Integer.parseInt(latest.version))) {
				latest = definition;
			}
		}
		return latest;
	}

	/** A new active instance with one path and one task in progress, the parameters its properties. */
	private WorkflowPath start(String definitionId, Map<QName, Serializable> parameters) throws RepositoryServer.Failure {
		// Every definition starts the same way here, with one path at a node named start and one
		// task holding the parameters, whatever steps the definition has in the repository.
		WorkflowInstance instance = new WorkflowInstance();
		instance.id = "workflow$" + ++started;
		instance.active = true;
		instance.definition = definition(definitionId);
		if (instance.definition == null) {
			throw new RepositoryServer.Failure(404, "No workflow definition " + definitionId);
		}
		Map<QName, Serializable> properties = parameters == null ? new HashMap<QName, Serializable>() : new HashMap<QName, Serializable>(parameters);
		instance.workflowPackage = (NodeRef) properties.get(PACKAGE);
		WorkflowPath path = new WorkflowPath();
		path.id = instance.id + "-path";
		path.active = true;
		path.instance = instance;
		path.node = new WorkflowNode();
		path.node.name = "start";
		WorkflowTask task = new WorkflowTask();
		task.id = instance.id + "-task";
		task.state = WorkflowTaskState.IN_PROGRESS;
		task.path = path;
		task.properties = properties;
		instances.put(instance.id, instance);
		paths.put(path.id, path);
		tasks.put(task.id, task);
		return path;
	}

	/** Completes the path's tasks and ends the path and its instance. */
	private WorkflowPath end(WorkflowPath path) {
		for (WorkflowTask task : tasks.values()) {
			if (task.path == path) {
				task.state = WorkflowTaskState.COMPLETED;
			}
		}
		path.active = false;
		path.node.name = "end";
		path.instance.active = false;
		return path;
	}

	private WorkflowTask update(WorkflowTask task, Map<QName, Serializable> properties, Map<QName, List<NodeRef>> add,
			Map<QName, List<NodeRef>> remove) {
		if (properties != null) {
			task.properties.putAll(properties);
		}
		associate(task, add, true);
		associate(task, remove, false);
		return task;
	}

	/** Adds the nodes to, or removes them from, the task's association properties. */
	@SuppressWarnings("unchecked")
	private static void associate(WorkflowTask task, Map<QName, List<NodeRef>> change, boolean add) {
		if (change == null) {
			return;
		}
		for (Map.Entry<QName, List<NodeRef>> association : change.entrySet()) {
			Serializable current = task.properties.get(association.getKey());
			ArrayList<NodeRef> held = current instanceof List ? new ArrayList<NodeRef>((List<NodeRef>) current) : new ArrayList<NodeRef>();
			if (add) {
				held.addAll(association.getValue());
			} else {
				held.removeAll(association.getValue());
			}
			task.properties.put(association.getKey(), held);
		}
	}

	private WorkflowInstance instance(String id) throws RepositoryServer.Failure {
		WorkflowInstance instance = instances.get(id);
		if (instance == null) {
			throw new RepositoryServer.Failure(404, "No workflow " + id);
		}
		return instance;
	}

	private WorkflowPath path(String id) throws RepositoryServer.Failure {
		WorkflowPath path = paths.get(id);
		if (path == null) {
			throw new RepositoryServer.Failure(404, "No workflow path " + id);
		}
		return path;
	}

	private WorkflowTask task(String id) throws RepositoryServer.Failure {
		WorkflowTask task = tasks.get(id);
		if (task == null) {
			throw new RepositoryServer.Failure(404, "No task " + id);
		}
		return task;
	}
}

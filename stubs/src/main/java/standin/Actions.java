/*
 * Stand-in for the repository's action service: actions and conditions with ids, names and
 * parameters, saved per node; runs counted per node and action name. Part of the stand-in server.
 */
package standin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.alfresco.service.cmr.action.Action;
import org.alfresco.service.cmr.action.ActionCondition;
import org.alfresco.service.cmr.action.CompositeAction;
import org.alfresco.service.cmr.repository.NodeRef;

class Actions implements RepositoryServer.Service {

	/** The one condition that holds; any other does not. */
	static final String HOLDING_CONDITION = "no-condition";

	private final Map<NodeRef, Map<String, Action>> saved = new HashMap<NodeRef, Map<String, Action>>();
	private final Map<NodeRef, Map<String, Integer>> runs = new HashMap<NodeRef, Map<String, Integer>>();

	@Override
	public Object call(String method, RepositoryServer.Fields fields) throws Exception {
		NodeRef node = fields.object("nodeRef");
		switch (method) {
		case "createAction":
		case "createActionWithParams":
			return new ActionImpl(fields.text("name"), fields.<Map<String, Serializable>>object("params"));
		case "createActionCondition":
		case "createActionConditionWithParams":
			return new ActionConditionImpl(fields.text("name"), fields.<Map<String, Serializable>>object("params"));
		case "createCompositeAction":
			return new CompositeActionImpl();
		case "evaluateAction":
			return holds(fields.<Action>object("action"));
		case "evaluateActionCondition":
			return holds(fields.<ActionCondition>object("actionCondition"));
		// Running changes nothing on the node here: it only counts the action and, for a
		// composite, each of its parts by name, and it answers that count where the repository's
		// executeAction returns nothing.
		case "executeAction":
			Action action = fields.object("action");
			if (fields.flag("checkConditions", true) && !holds(action)) {
				return runCount(node, action);
			}
			run(node, action);
			// An asynchronous run is done at once here and answers null, where the repository
			// queues it to run later.
			return fields.flag("executeAsynchronously", false) ? null : runCount(node, action);
		case "saveAction":
			Action toSave = fields.object("action");
			savedOn(node).put(toSave.getId(), toSave);
			return null;
		case "getAction":
			return savedOn(node).get(fields.text("actionId"));
		case "getActions":
			return new ArrayList<Action>(savedOn(node).values());
		case "removeAction":
			savedOn(node).remove(fields.<Action>object("action").getId());
			return null;
		case "removeAllActions":
			saved.remove(node);
			return null;
		default:
			throw new RepositoryServer.Failure(400, "No method " + method);
		}
	}

	private Map<String, Action> savedOn(NodeRef node) {
		return saved.computeIfAbsent(node, n -> new LinkedHashMap<String, Action>());
	}

	/**
	 * Only a condition named no-condition holds here, whatever its parameters, where the
	 * repository runs the evaluator of each condition.
	 */
	private static boolean holds(ActionCondition condition) {
		return HOLDING_CONDITION.equals(condition.getActionConditionDefinitionName());
	}

	private static boolean holds(Action action) {
		for (ActionCondition condition : action.getActionConditions()) {
			if (!holds(condition)) {
				return false;
			}
		}
		return true;
	}

	private void run(NodeRef node, Action action) {
		runs.computeIfAbsent(node, n -> new HashMap<String, Integer>()).merge(action.getActionDefinitionName(), 1, Integer::sum);
		if (action instanceof CompositeAction) {
			for (Action part : ((CompositeAction) action).getActions()) {
				run(node, part);
			}
		}
	}

	private Integer runCount(NodeRef node, Action action) {
		return runs.getOrDefault(node, new HashMap<String, Integer>()).getOrDefault(action.getActionDefinitionName(), 0);
	}

	static class ActionConditionImpl implements ActionCondition, Serializable {
		private static final long serialVersionUID = 1L;
		private final String id = UUID.randomUUID().toString();
		private final String name;
		private final Map<String, Serializable> parameters;

		ActionConditionImpl(String name, Map<String, Serializable> parameters) {
			this.name = name;
			this.parameters = parameters == null ? new HashMap<String, Serializable>() : parameters;
		}

		public String getId() { return id; }
		public String getActionConditionDefinitionName() { return name; }
		public Map<String, Serializable> getParameterValues() { return parameters; }
	}

	static class ActionImpl implements Action, Serializable {
		private static final long serialVersionUID = 1L;
		private final String id = UUID.randomUUID().toString();
		private final String name;
		private final Map<String, Serializable> parameters;
		private final List<ActionCondition> conditions = new ArrayList<ActionCondition>();

		ActionImpl(String name, Map<String, Serializable> parameters) {
			this.name = name;
			this.parameters = parameters == null ? new HashMap<String, Serializable>() : parameters;
		}

		public String getId() { return id; }
		public String getActionDefinitionName() { return name; }
		public Map<String, Serializable> getParameterValues() { return parameters; }
		public void addActionCondition(ActionCondition condition) { conditions.add(condition); }
		public List<ActionCondition> getActionConditions() { return conditions; }
	}

	static class CompositeActionImpl extends ActionImpl implements CompositeAction {
		private static final long serialVersionUID = 1L;
		private final List<Action> actions = new ArrayList<Action>();

		CompositeActionImpl() {
			super("composite-action", null);
		}

		public void addAction(Action action) { actions.add(action); }
		public List<Action> getActions() { return actions; }
	}
}

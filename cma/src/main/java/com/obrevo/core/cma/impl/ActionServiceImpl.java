/*
 * Implements the action service on the client side by turning each call into an HTTP POST to a
 * remote repository service and returning the decoded result. Every public method checks its
 * arguments and starts a parameter vector with createGeneralparams. It then adds its own
 * name/value pairs and hands them to execute. execute builds the target URI from the ticket and
 * serviceUri, looks up a mapping file for the method, runs the request through restExecuter, and
 * the caller casts the result. The three setters must all run before any service method, because
 * execute reads every injected field.
 */
package com.obrevo.core.cma.impl;

import com.obrevo.core.cma.api.ActionService;
import com.obrevo.core.cma.exception.CmaRuntimeException;
import com.obrevo.core.cma.exception.InvalidTicketException;
import com.obrevo.core.cma.mapping.CmaMappingService;
import com.obrevo.core.cma.mapping.CmaResult;
import com.obrevo.core.cma.repo.Ticket;
import com.obrevo.core.cma.rest.api.NameValuePair;
import com.obrevo.core.cma.rest.api.RestExecuter;
import com.obrevo.core.cma.util.ParameterCheck;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.alfresco.service.cmr.action.Action;
import org.alfresco.service.cmr.action.ActionCondition;
import org.alfresco.service.cmr.action.CompositeAction;
import org.alfresco.service.cmr.repository.NodeRef;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of ActionService API
 */
@SuppressWarnings("unchecked")
public class ActionServiceImpl implements ActionService {
	/**
	 * Declared for class-level logging; no method of this class writes to it, so adding log calls
	 * needs no further setup.
	 */
	private static Log logger = LogFactory.getLog(ActionServiceImpl.class);

	/**
	 * Appended directly after the ticket's repository URI with no separator added, so a repository
	 * URI R and serviceUri S give the target RS; one of the two must supply any slash.
	 */
	private String serviceUri;
	/**
	 * Asked on every call for the mapping file keyed by version, service name and method name; the
	 * answer is passed to restExecuter along with the parameters.
	 */
	private CmaMappingService cmaMappingService;
	private RestExecuter restExecuter;

	/**
	 * Leaves all three fields null; the setters below must fill them before use.
	 */
	public ActionServiceImpl () {
	}

	/**
	 * @param ticket
	 * @param name
	 * @throws InvalidTicketException
	 * @throws CmaRuntimeException
	 */
	@Override
	public Action createAction(Ticket ticket, String name) throws InvalidTicketException, CmaRuntimeException {
		// The checks run before createGeneralparams, which calls ticket.getTicket() and so needs a
		// ticket.
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatoryString("name", name);
		// The same string is sent as the method parameter and used as the mapping key in execute,
		// so the remote method name and the mapping entry must agree.
		String methodName = "createAction";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("name", name));
		// Only creating and modifying calls send this flag; evaluateAction,
		// evaluateActionCondition, getAction and getActions leave it out.
		params.add(new NameValuePair("useTransaction", true));
		return (Action)execute(ticket, methodName, params);
	}

	/**
	 * @param ticket
	 * @param name
	 * @param parameters
	 * @throws InvalidTicketException
	 * @throws CmaRuntimeException
	 */
	@Override
	public Action createAction(Ticket ticket, String name,
			Map<String, Serializable> parameters)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatoryString("name", name);
		// A distinct method name, rather than the one used by the other overload, sends this
		// variant to its own mapping entry and remote handler.
		String methodName = "createActionWithParams";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("name", name));
		// The cast to Serializable succeeds only if the map instance is serializable; a null map
		// passes the cast unchanged, because casting null never fails.
		params.add(new NameValuePair("params", (Serializable)parameters));
		params.add(new NameValuePair("useTransaction", true));
		return (Action)execute(ticket, methodName, params);
	}

	/**
	 * @see ActionService#createActionCondition(Ticket, String)
	 */
	@Override
	public ActionCondition createActionCondition(Ticket ticket, String name)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatoryString("name", name);
		String methodName = "createActionCondition";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("name", name));
		params.add(new NameValuePair("useTransaction", true));
		return (ActionCondition)execute(ticket, methodName, params);
	}

	/**
	 * @param ticket
	 * @param name
	 * @param parameters
	 * 
	 * @throws InvalidTicketException
	 * @throws CmaRuntimeException
	 */
	@Override
	public ActionCondition createActionCondition(Ticket ticket, String name,
			Map<String, Serializable> parameters)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatoryString("name", name);
		// Mirrors the action overload above; the parameter map goes under the key params.
		String methodName = "createActionConditionWithParams";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("name", name));
		params.add(new NameValuePair("params", (Serializable)parameters));
		params.add(new NameValuePair("useTransaction", true));
		return (ActionCondition)execute(ticket, methodName, params);
	}

	/**
	 * @see ActionService#createCompositeAction(Ticket)
	 */
	@Override
	public CompositeAction createCompositeAction(Ticket ticket) throws InvalidTicketException, CmaRuntimeException {
		// Takes no name, so the ticket is the only argument checked.
		ParameterCheck.mandatory("ticket", ticket);
		String methodName = "createCompositeAction";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("useTransaction", true));
		return (CompositeAction)execute(ticket, methodName, params);
	}

	/**
	 * @see ActionService#evaluateAction(Ticket, Action, NodeRef)
	 */
	@Override
	public boolean evaluateAction(Ticket ticket, Action action,
			NodeRef actionedUponNodeRef)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("Action", action);
		ParameterCheck.mandatory("NodeRef", actionedUponNodeRef);
		String methodName = "evaluateAction";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		// A ClassCastException is thrown here if the Action implementation is not Serializable.
		params.add(new NameValuePair("action", (Serializable)action));
		params.add(new NameValuePair("nodeRef", actionedUponNodeRef));
		// Unboxing the Boolean throws a NullPointerException if the remote call yields a null
		// result.
		return (Boolean)execute(ticket, methodName, params);
	}

	/**
	 * @see ActionService#evaluateActionCondition(Ticket, ActionCondition, NodeRef)
	 */
	@Override
	public boolean evaluateActionCondition(Ticket ticket,
			ActionCondition condition, NodeRef actionedUponNodeRef)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("Condition", condition);
		ParameterCheck.mandatory("NodeRef", actionedUponNodeRef);
		String methodName = "evaluateActionCondition";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		// The condition travels under the key actionCondition, not action, so it is kept apart
		// from the action-based calls.
		params.add(new NameValuePair("actionCondition", (Serializable)condition));
		params.add(new NameValuePair("nodeRef", actionedUponNodeRef));
		return (Boolean)execute(ticket, methodName, params);
	}

	/**
	 * @see ActionService#executeAction(Ticket, Action, NodeRef)
	 */
	@Override
	public Serializable executeAction(Ticket ticket, Action action,
			NodeRef actionedUponNodeRef)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("Action", action);
		ParameterCheck.mandatory("NodeRef", actionedUponNodeRef);
		String methodName = "executeAction";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("action", (Serializable)action));
		params.add(new NameValuePair("nodeRef", actionedUponNodeRef));
		params.add(new NameValuePair("useTransaction", true));
		return (Serializable)execute(ticket, methodName, params);
	}

	/**
	 * @see ActionService#executeAction(Ticket, Action, NodeRef, boolean)
	 */
	@Override
	public Serializable executeAction(Ticket ticket, Action action,
			NodeRef actionedUponNodeRef, boolean checkConditions)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("Action", action);
		ParameterCheck.mandatory("NodeRef", actionedUponNodeRef);
		// All three executeAction overloads share this method name and so one mapping entry; they
		// differ only in which of checkConditions and executeAsynchronously are present.
		String methodName = "executeAction";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("action", (Serializable)action));
		params.add(new NameValuePair("nodeRef", actionedUponNodeRef));
		// The two-argument overload above omits this pair entirely instead of sending a default
		// value.
		params.add(new NameValuePair("checkConditions", checkConditions));
		params.add(new NameValuePair("useTransaction", true));
		return (Serializable)execute(ticket, methodName, params);
	}

	/**
	 * @see ActionService#executeAction(Ticket, Action, NodeRef, boolean, boolean)
	 */
	@Override
	public Serializable executeAction(Ticket ticket, Action action,
			NodeRef actionedUponNodeRef, boolean checkConditions,
			boolean executeAsynchronously)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("Action", action);
		ParameterCheck.mandatory("NodeRef", actionedUponNodeRef);
		String methodName = "executeAction";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("action", (Serializable)action));
		params.add(new NameValuePair("nodeRef", actionedUponNodeRef));
		params.add(new NameValuePair("checkConditions", checkConditions));
		// Sent only by this overload, after checkConditions and before useTransaction.
		params.add(new NameValuePair("executeAsynchronously", executeAsynchronously));
		params.add(new NameValuePair("useTransaction", true));
		return (Serializable)execute(ticket, methodName, params);
	}

	/**
	 * @see ActionService#getAction(Ticket, NodeRef, String)
	 */
	@Override
	public Action getAction (Ticket ticket, NodeRef nodeRef, String actionId)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		// The actionId is checked with mandatory rather than mandatoryString, unlike the name
		// checks in the create methods.
		ParameterCheck.mandatory("ActionId", actionId);
		ParameterCheck.mandatory("NodeRef", nodeRef);
		String methodName = "getAction";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("actionId", actionId));
		params.add(new NameValuePair("nodeRef", nodeRef));
		return (Action)execute(ticket, methodName, params);
	}

	/**
	 * @see ActionService#getActions(Ticket, NodeRef)
	 */
	@Override
	public List<Action> getActions(Ticket ticket, NodeRef nodeRef)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("NodeRef", nodeRef);
		String methodName = "getActions";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("nodeRef", nodeRef));
		// The cast is unchecked because of generic erasure, so an element of the wrong type fails
		// only when a caller reads it.
		return (List<Action>)execute(ticket, methodName, params);
	}

	/**
	 * @see ActionService#removeAction(Ticket, NodeRef, Action)
	 */
	@Override
	public void removeAction(Ticket ticket, NodeRef nodeRef, Action action)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("Action", action);
		ParameterCheck.mandatory("NodeRef", nodeRef);
		String methodName = "removeAction";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("action", (Serializable)action));
		params.add(new NameValuePair("nodeRef", nodeRef));
		params.add(new NameValuePair("useTransaction", true));

		// The remote result is discarded; only an exception tells the caller the removal failed.
		execute(ticket, methodName, params);
	}

	/**
	 * @see ActionService#removeAllActions(Ticket, NodeRef)
	 */
	@Override
	public void removeAllActions(Ticket ticket, NodeRef nodeRef)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("NodeRef", nodeRef);
		String methodName = "removeAllActions";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("nodeRef", nodeRef));
		params.add(new NameValuePair("useTransaction", true));
		execute(ticket, methodName, params);
	}

	/**
	 * @see ActionService#saveAction(Ticket, NodeRef, Action)
	 */
	public void saveAction(Ticket ticket, NodeRef nodeRef, Action action)
	throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("Action", action);
		ParameterCheck.mandatory("NodeRef", nodeRef);
		String methodName = "saveAction";
		Vector<NameValuePair> params = createGeneralparams(ticket, methodName);
		params.add(new NameValuePair("action", (Serializable)action));
		params.add(new NameValuePair("nodeRef", nodeRef));
		params.add(new NameValuePair("useTransaction", true));
		execute(ticket, methodName, params);
	}

	/**
	 * Builds the four pairs every request starts with, in a fixed order: version, service, method
	 * and ticket string. Each caller then appends its own pairs to the returned vector.
	 */
	private Vector<NameValuePair> createGeneralparams(Ticket ticket, String methodName) {
		// general param values
		Vector<NameValuePair> params = new Vector<NameValuePair>();
		// This version literal must stay equal to the one passed to getMapping in execute, or the
		// request and its mapping file would name different versions.
		params.add(new NameValuePair("cmaVersion", "3.3.1-E-0"));
		params.add(new NameValuePair("service", "actionService"));
		params.add(new NameValuePair("method", methodName));
		params.add(new NameValuePair("alf_ticket", ticket.getTicket()));
		return params;
	}

	private Object execute(Ticket ticket, String methodName, Vector<NameValuePair> params)
	throws InvalidTicketException, CmaRuntimeException {
		// If serviceUri was never set, string concatenation appends the text null rather than
		// failing.
		String targetUri = ticket.getRepositoryUri() + serviceUri;
		// The lookup runs outside the try block, so an exception from getMapping reaches the
		// caller as thrown, not wrapped in CmaRuntimeException.
		String mappingFile = cmaMappingService.getMapping(
				"3.3.1-E-0", "actionService" , methodName);
		try {
			// Every call uses POST, including the read-only ones such as getActions.
			CmaResult result = restExecuter.execute(RestExecuter.HttpMethod.POST, targetUri, mappingFile, params);
			// A null result passes through; the evaluate methods then fail when they unbox it.
			return result.getResult();
		} catch (InvalidTicketException e) {
			// InvalidTicketException and CmaRuntimeException are rethrown unchanged so callers can
			// tell them apart; without these clauses the Throwable clause would wrap them.
			throw e;
		} catch (CmaRuntimeException e) {
			throw e;
		} catch (Throwable t) {
			// Any other failure, including an Error, becomes a CmaRuntimeException with the
			// original as its cause.
			throw new CmaRuntimeException(t);
		}
	}

	// -- Spring Beans -- \\

	public void setServiceUri(String serviceUri) {
		// Injected setter with no validation; a null here surfaces later when execute concatenates
		// the URI.
		this.serviceUri = serviceUri;
	}

	public void setCmaMappingService(CmaMappingService cmaMappingService) {
		// execute calls this service on every request, so it must be set before the first call.
		this.cmaMappingService = cmaMappingService;
	}

	public void setRestExecuter(RestExecuter restExecuter) {
		// execute uses this executor for every request, so it must be set before the first call.
		this.restExecuter = restExecuter;
	}
}

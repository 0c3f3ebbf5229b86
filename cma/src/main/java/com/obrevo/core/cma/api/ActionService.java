/*
 * Each method takes the caller's Ticket first and can throw InvalidTicketException or
 * CmaRuntimeException. Actions and conditions are made by definition name, optionally with a map
 * of Serializable parameter values. They are then evaluated or executed against a NodeRef, or
 * saved on, listed from and removed from a node. In the tests a CompositeAction gathers several
 * actions under shared conditions.
 */
package com.obrevo.core.cma.api;

import com.obrevo.core.cma.exception.CmaRuntimeException;
import com.obrevo.core.cma.exception.InvalidTicketException;
import com.obrevo.core.cma.repo.Ticket;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.alfresco.service.cmr.action.Action;
import org.alfresco.service.cmr.action.ActionCondition;
import org.alfresco.service.cmr.action.CompositeAction;
import org.alfresco.service.cmr.repository.NodeRef;

/**
 * Runs the repository's actions and action conditions, and the actions saved on its nodes.
 */
public interface ActionService {

	/**
	 * Same as the three-argument createAction but with no parameters; ActionServiceImplTest
	 * expects the result's parameter values to be empty.
	 */
	Action createAction(Ticket ticket, String name) throws InvalidTicketException, CmaRuntimeException;

	Action createAction(Ticket ticket, String name, Map<String, Serializable> parameters) throws InvalidTicketException, CmaRuntimeException;

	ActionCondition createActionCondition(Ticket ticket, String name) throws InvalidTicketException, CmaRuntimeException;

	ActionCondition createActionCondition(Ticket ticket, String name, Map<String, Serializable> parameters) throws InvalidTicketException, CmaRuntimeException;

	CompositeAction createCompositeAction(Ticket ticket) throws InvalidTicketException, CmaRuntimeException;

	boolean evaluateAction(Ticket ticket, Action action, NodeRef actionedUponNodeRef) throws InvalidTicketException, CmaRuntimeException;

	boolean evaluateActionCondition(Ticket ticket, ActionCondition condition, NodeRef actionedUponNodeRef) throws InvalidTicketException, CmaRuntimeException;

	/**
	 * ActionServiceImplTest expects this form to check the action's conditions, and the
	 * checkConditions overload to skip them when given false.
	 */
	Serializable executeAction(Ticket ticket, Action action, NodeRef actionedUponNodeRef) throws InvalidTicketException, CmaRuntimeException;

	Serializable executeAction(Ticket ticket, Action action, NodeRef actionedUponNodeRef, boolean checkConditions) throws InvalidTicketException, CmaRuntimeException;

	/**
	 * With executeAsynchronously true, the tests expect a null result.
	 */
	Serializable executeAction(Ticket ticket, Action action, NodeRef actionedUponNodeRef, boolean checkConditions, boolean executeAsynchronously) throws InvalidTicketException, CmaRuntimeException;

	/**
	 * getAction finds a saved action by its id, as the tests read it back with first.getId(),
	 * while removeAction takes the Action itself.
	 */
	Action getAction(Ticket ticket, NodeRef nodeRef, String actionId) throws InvalidTicketException, CmaRuntimeException;

	List<Action> getActions(Ticket ticket, NodeRef nodeRef) throws InvalidTicketException, CmaRuntimeException;

	void removeAction(Ticket ticket, NodeRef nodeRef, Action action) throws InvalidTicketException, CmaRuntimeException;

	void removeAllActions(Ticket ticket, NodeRef nodeRef) throws InvalidTicketException, CmaRuntimeException;

	void saveAction(Ticket ticket, NodeRef nodeRef, Action action) throws InvalidTicketException, CmaRuntimeException;
}

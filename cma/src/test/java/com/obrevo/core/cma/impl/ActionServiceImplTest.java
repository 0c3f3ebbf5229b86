/*
 * Drives ActionServiceImpl against the repository server shared by the whole class. Each test
 * wires a fresh service to the shared executer and mapping service, signs in again, and works on a
 * node with a random id. The tests cover creating actions and conditions, saving and removing them
 * on a node, and evaluating conditions. They also cover executing with and without condition
 * checks, and rejecting an empty name before anything is sent.
 */
package com.obrevo.core.cma.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrevo.core.cma.StandInTest;
import com.obrevo.core.cma.repo.Ticket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.alfresco.service.cmr.action.Action;
import org.alfresco.service.cmr.action.ActionCondition;
import org.alfresco.service.cmr.action.CompositeAction;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.junit.Before;
import org.junit.Test;

public class ActionServiceImplTest extends StandInTest {

	private ActionServiceImpl actionService;
	private Ticket ticket;
	private NodeRef node;

	@Before
	public void wire() throws Throwable {
		actionService = new ActionServiceImpl();
		actionService.setServiceUri(SERVICE_URI);
		actionService.setCmaMappingService(mappingService);
		actionService.setRestExecuter(executer);
		ticket = signIn();
		// The random UUID keeps actions saved by one test off the nodes of every other test, since
		// the server lives for the whole class.
		node = new NodeRef(new StoreRef("workspace", "SpacesStore"), UUID.randomUUID().toString());
	}

	@Test
	public void createsActionsWithAndWithoutParameters() throws Exception {
		Action plain = actionService.createAction(ticket, "mail");
		HashMap<String, Serializable> parameters = new HashMap<String, Serializable>();
		parameters.put("to", "someone@example.org");
		Action withParameters = actionService.createAction(ticket, "mail", parameters);
		assertEquals("mail", plain.getActionDefinitionName());
		assertTrue(plain.getParameterValues().isEmpty());
		assertEquals("someone@example.org", withParameters.getParameterValues().get("to"));
		// Each created action gets its own id.
		assertNotEquals(plain.getId(), withParameters.getId());
	}

	@Test
	public void savesGetsListsAndRemovesActionsOnNode() throws Exception {
		Action first = actionService.createAction(ticket, "first");
		Action second = actionService.createAction(ticket, "second");
		actionService.saveAction(ticket, node, first);
		actionService.saveAction(ticket, node, second);
		assertEquals("first", actionService.getAction(ticket, node, first.getId()).getActionDefinitionName());
		// Actions are listed in the order they were saved.
		assertEquals(Arrays.asList("first", "second"), names(actionService.getActions(ticket, node)));
		actionService.removeAction(ticket, node, first);
		assertEquals(Arrays.asList("second"), names(actionService.getActions(ticket, node)));
		actionService.removeAllActions(ticket, node);
		assertTrue(actionService.getActions(ticket, node).isEmpty());
	}

	@Test
	public void evaluatesConditionsAndCompositeActionOnNode() throws Exception {
		ActionCondition holding = actionService.createActionCondition(ticket, "no-condition");
		ActionCondition failing = actionService.createActionCondition(ticket, "compare-property-value",
				new HashMap<String, Serializable>());
		assertTrue(actionService.evaluateActionCondition(ticket, holding, node));
		assertFalse(actionService.evaluateActionCondition(ticket, failing, node));
		CompositeAction composite = actionService.createCompositeAction(ticket);
		composite.addAction(actionService.createAction(ticket, "mail"));
		composite.addActionCondition(holding);
		assertTrue(actionService.evaluateAction(ticket, composite, node));
		composite.addActionCondition(failing);
		// One failing condition is enough to make the composite evaluate false.
		assertFalse(actionService.evaluateAction(ticket, composite, node));
	}

	@Test
	public void executesUnlessCheckedConditionsDoNotHold() throws Exception {
		Action action = actionService.createAction(ticket, "counter");
		action.addActionCondition(actionService.createActionCondition(ticket, "compare-property-value"));
		// The counter results trace a single count per node. It is 0 while the checked condition
		// blocks the first call, 1 after the unchecked run, null from the asynchronous run, and 3
		// from a fresh unconditioned counter, so the asynchronous run was counted as well.
		assertEquals(0, actionService.executeAction(ticket, action, node));
		assertEquals(1, actionService.executeAction(ticket, action, node, false));
		assertNull(actionService.executeAction(ticket, action, node, false, true));
		assertEquals(3, actionService.executeAction(ticket, actionService.createAction(ticket, "counter"), node, true));
	}

	@Test(expected = IllegalArgumentException.class)
	public void emptyActionNameSendsNothing() throws Exception {
		// With an executer that fails on any request, the IllegalArgumentException must come from
		// checks made before sending.
		actionService.setRestExecuter(notSending());
		actionService.createAction(ticket, "");
	}

	/**
	 * Keeps list order so the assertions can compare sequences.
	 */
	private static List<String> names(List<Action> actions) {
		List<String> names = new ArrayList<String>();
		for (Action action : actions) {
			names.add(action.getActionDefinitionName());
		}
		return names;
	}
}

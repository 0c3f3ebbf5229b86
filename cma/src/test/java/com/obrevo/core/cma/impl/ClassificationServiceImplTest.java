/*
 * Tests ClassificationServiceImpl against the repository the base class sets up. Each test builds
 * a small category tree under its own aspect and reads it back through the lookup methods. Before
 * each test, wire builds a new service from the base class's service URI, mapping service and
 * executer, and signs in; every call then passes that ticket. Lookups return ChildAssociationRef
 * collections, which the children helper reduces to child nodes so that both content and order can
 * be checked against plain lists.
 */
package com.obrevo.core.cma.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrevo.core.cma.StandInTest;
import com.obrevo.core.cma.repo.Ticket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.CategoryService.Depth;
import org.alfresco.service.cmr.search.CategoryService.Mode;
import org.alfresco.service.namespace.QName;
import org.junit.Before;
import org.junit.Test;

public class ClassificationServiceImplTest extends StandInTest {

	/**
	 * All trees in these tests are built in this store; the archive store queried at the end of
	 * the first test is expected to hold no classifications.
	 */
	private static final StoreRef STORE = new StoreRef("workspace", "SpacesStore");
	/**
	 * Namespace used to form the aspect QName each test classifies under.
	 */
	private static final String CONTENT_MODEL = "http://www.alfresco.org/model/content/1.0";

	private ClassificationServiceImpl classificationService;
	private Ticket ticket;

	/**
	 * Runs before each test, so no service, executer swap or ticket carries over from one test to
	 * the next.
	 */
	@Before
	public void wire() throws Throwable {
		classificationService = new ClassificationServiceImpl();
		classificationService.setServiceUri(SERVICE_URI);
		classificationService.setCmaMappingService(mappingService);
		classificationService.setRestExecuter(executer);
		ticket = signIn();
	}

	/**
	 * Builds Regions > Europe > France and checks that each lookup returns the part of the tree
	 * its mode and depth select.
	 */
	@Test
	public void buildsTreeAndReadsItBackThroughEachLookup() throws Exception {
		QName aspect = QName.createQName(CONTENT_MODEL, "regions");
		NodeRef root = classificationService.createRootCategory(ticket, STORE, aspect, "Regions");
		NodeRef europe = classificationService.createCategory(ticket, root, "Europe");
		NodeRef france = classificationService.createCategory(ticket, europe, "France");

		// Root lookup and IMMEDIATE depth both return only the root. ANY depth returns the whole
		// tree as root, Europe, France, so the assertion also fixes a top-down order.
		assertEquals(Arrays.asList(root), children(classificationService.getRootCategories(ticket, STORE, aspect)));
		assertEquals(Arrays.asList(root), children(classificationService.getCategories(ticket, STORE, aspect, Depth.IMMEDIATE)));
		assertEquals(Arrays.asList(root, europe, france),
				children(classificationService.getCategories(ticket, STORE, aspect, Depth.ANY)));
		// SUB_CATEGORIES at IMMEDIATE depth yields only Europe. Its association must name the root
		// as parent and carry the category name as the local name of its QName.
		Collection<ChildAssociationRef> belowRoot = classificationService.getChildren(ticket, root, Mode.SUB_CATEGORIES, Depth.IMMEDIATE);
		assertEquals(Arrays.asList(europe), children(belowRoot));
		ChildAssociationRef europeAssociation = belowRoot.iterator().next();
		assertEquals(root, europeAssociation.getParentRef());
		assertEquals("Europe", europeAssociation.getQName().getLocalName());
		// ALL at ANY depth lists both levels below the root but not the root itself. MEMBERS is
		// empty because nothing has been classified under the tree.
		assertEquals(Arrays.asList(europe, france), children(classificationService.getChildren(ticket, root, Mode.ALL, Depth.ANY)));
		assertTrue(classificationService.getChildren(ticket, root, Mode.MEMBERS, Depth.ANY).isEmpty());

		// The new aspect must appear among the classification aspects and, matched by association
		// QName, among this store's classifications.
		assertTrue(classificationService.getClassificationAspects(ticket).contains(aspect));
		List<QName> classified = new ArrayList<QName>();
		for (ChildAssociationRef classification : classificationService.getClassifications(ticket, STORE)) {
			classified.add(classification.getQName());
		}
		assertTrue(classified.contains(aspect));
		// Classifications are scoped to a store, so a store with no tree gives an empty collection
		// rather than an error.
		assertTrue(classificationService.getClassifications(ticket, new StoreRef("archive", "SpacesStore")).isEmpty());
	}

	@Test
	public void deletesCategoryWithItsSubtree() throws Exception {
		QName aspect = QName.createQName(CONTENT_MODEL, "subjects");
		NodeRef root = classificationService.createRootCategory(ticket, STORE, aspect, "Subjects");
		NodeRef science = classificationService.createCategory(ticket, root, "Science");
		classificationService.createCategory(ticket, science, "Physics");
		NodeRef art = classificationService.createCategory(ticket, root, "Art");

		classificationService.deleteCategory(ticket, science);

		assertEquals(Arrays.asList(root, art), children(classificationService.getCategories(ticket, STORE, aspect, Depth.ANY)));
	}

	@Test
	public void keepsNamesBeyondAscii() throws Exception {
		NodeRef root = classificationService.createRootCategory(ticket, STORE, QName.createQName(CONTENT_MODEL, "cities"), "Cities");
		classificationService.createCategory(ticket, root, "Zürich");

		ChildAssociationRef zurich = classificationService.getChildren(ticket, root, Mode.SUB_CATEGORIES, Depth.IMMEDIATE).iterator().next();
		assertEquals("Zürich", zurich.getQName().getLocalName());
	}

	/**
	 * Expects createCategory to reject a null parent with IllegalArgumentException. Before the
	 * call, the executer is replaced with the one notSending returns.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void nullParentSendsNothing() throws Exception {
		classificationService.setRestExecuter(notSending());
		classificationService.createCategory(ticket, null, "Orphan");
	}

	/**
	 * Keeps only the child node of each association, in iteration order; an empty collection gives
	 * an empty list.
	 */
	private static List<NodeRef> children(Collection<ChildAssociationRef> associations) {
		List<NodeRef> children = new ArrayList<NodeRef>();
		for (ChildAssociationRef association : associations) {
			children.add(association.getChildRef());
		}
		return children;
	}
}

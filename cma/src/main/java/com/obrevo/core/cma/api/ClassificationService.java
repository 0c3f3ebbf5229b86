/*
 * Each call takes the caller's Ticket first and can throw InvalidTicketException or
 * CmaRuntimeException. A classification is addressed by its store and aspect QName, and a category
 * by its NodeRef. Reads return ChildAssociationRef collections whose extent is set by a
 * CategoryService.Depth and, for getChildren, also by a CategoryService.Mode.
 */
package com.obrevo.core.cma.api;

import com.obrevo.core.cma.exception.CmaRuntimeException;
import com.obrevo.core.cma.exception.InvalidTicketException;
import com.obrevo.core.cma.repo.Ticket;

import java.util.Collection;

import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.CategoryService;
import org.alfresco.service.namespace.QName;

/**
 * Reads and changes the repository's categories and classifications.
 */
public interface ClassificationService {

	NodeRef createCategory(Ticket ticket, NodeRef parent, String name) throws InvalidTicketException, CmaRuntimeException;

	/**
	 * createClassification and createRootCategory take the same store, aspect and name arguments,
	 * and both return a NodeRef.
	 */
	NodeRef createClassification(Ticket ticket, StoreRef storeRef, QName aspectName, String name) throws InvalidTicketException, CmaRuntimeException;

	NodeRef createRootCategory(Ticket ticket, StoreRef storeRef, QName aspectName, String name) throws InvalidTicketException, CmaRuntimeException;

	void deleteCategory(Ticket ticket, NodeRef nodeRef) throws InvalidTicketException, CmaRuntimeException;

	void deleteClassification(Ticket ticket, StoreRef storeRef, QName aspectName) throws InvalidTicketException, CmaRuntimeException;

	Collection<ChildAssociationRef> getCategories(Ticket ticket, StoreRef storeRef, QName aspectQName, CategoryService.Depth depth) throws InvalidTicketException, CmaRuntimeException;

	Collection<ChildAssociationRef> getChildren(Ticket ticket, NodeRef categoryRef, CategoryService.Mode mode, CategoryService.Depth depth) throws InvalidTicketException, CmaRuntimeException;

	/**
	 * The aspect QNames listed here are of the kind that getCategories, getRootCategories and
	 * deleteClassification take as their aspect argument.
	 */
	Collection<QName> getClassificationAspects(Ticket ticket) throws InvalidTicketException, CmaRuntimeException;

	Collection<ChildAssociationRef> getClassifications(Ticket ticket, StoreRef storeRef) throws InvalidTicketException, CmaRuntimeException;

	Collection<ChildAssociationRef> getRootCategories(Ticket ticket, StoreRef storeRef, QName aspectName) throws InvalidTicketException, CmaRuntimeException;
}

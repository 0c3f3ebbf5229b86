package com.obrevo.core.cma.impl;

import com.obrevo.core.cma.api.ClassificationService;
import com.obrevo.core.cma.exception.CmaRuntimeException;
import com.obrevo.core.cma.exception.InvalidTicketException;
import com.obrevo.core.cma.mapping.CmaMappingService;
import com.obrevo.core.cma.mapping.CmaResult;
import com.obrevo.core.cma.repo.Ticket;
import com.obrevo.core.cma.rest.api.NameValuePair;
import com.obrevo.core.cma.rest.api.RestExecuter;
import com.obrevo.core.cma.util.ParameterCheck;

import java.util.Collection;
import java.util.Vector;

import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.CategoryService;
import org.alfresco.service.namespace.QName;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Casting untyped results from the REST layer to typed collections produces unchecked warnings,
 * which this suppresses class-wide; a server reply of the wrong element type only fails later,
 * when elements are read.
 */
@SuppressWarnings("unchecked")
public class ClassificationServiceImpl implements ClassificationService {
	private static Log logger = LogFactory.getLog(ClassificationServiceImpl.class);

	private String serviceUri;
	private CmaMappingService cmaMappingService;
	private RestExecuter restExecuter;

	/**
	 * Creates the category.
	 *
	 * @param ticket the ticket
	 * @param parent the parent
	 * @param name the name
	 * @return the category
	 * @throws InvalidTicketException the invalid ticket exception
	 */
	@Override
	public NodeRef createCategory(Ticket ticket, NodeRef parent, String name) throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("parent", parent);
		ParameterCheck.mandatoryString("name", name);

		String methodName = "createCategory";
		Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
		// The parent category is sent under the generic key "nodeRef", not "parent", because the
		// remote mapping is keyed that way.
		parameters.add(new NameValuePair("nodeRef", parent));
		parameters.add(new NameValuePair("name", name));
		parameters.add(new NameValuePair("useTransaction", true));

		return (NodeRef) execute(ticket, methodName, parameters);
	}

	/**
	 * @see org.alfresco.service.cmr.search.CategoryService#createClassification(org.alfresco.service.cmr.repository.StoreRef,
	 *      org.alfresco.service.namespace.QName, java.lang.String)
	 */
	@Override
	public NodeRef createClassification(Ticket ticket, StoreRef storeRef, QName aspectName, String name)
	throws InvalidTicketException, CmaRuntimeException {
		// Callers get an unchecked exception here even though the declared throws list suggests
		// the remote call style.
		throw new UnsupportedOperationException("The method createClassification is not supported");
	}

	/**
	 * Creates the root category.
	 *
	 * @param ticket the ticket
	 * @param storeRef the store ref
	 * @param aspectName the aspect name
	 * @param name the name
	 * @return the node ref
	 * @throws InvalidTicketException the invalid ticket exception
	 */
	@Override
	public NodeRef createRootCategory(Ticket ticket, StoreRef storeRef, QName aspectName, String name) throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("storeRef", storeRef);
		ParameterCheck.mandatory("aspectName", aspectName);
		ParameterCheck.mandatoryString("name", name);

		String methodName = "createRootCategory";
		Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
		parameters.add(new NameValuePair("storeRef", storeRef));
		// The aspect travels under the key "aspectTypeQname", not "aspectName"; the same key is
		// used by getCategories and getRootCategories.
		parameters.add(new NameValuePair("aspectTypeQname", aspectName));
		parameters.add(new NameValuePair("name", name));
		parameters.add(new NameValuePair("useTransaction", true));

		return (NodeRef) execute(ticket, methodName, parameters);
	}

	/**
	 * Delete category.
	 *
	 * @param ticket the ticket
	 * @param nodeRef the node ref
	 * @throws InvalidTicketException the invalid ticket exception
	 */
	@Override
	public void deleteCategory(Ticket ticket, NodeRef nodeRef) throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("nodeRef", nodeRef);

		String methodName = "deleteCategory";
		Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
		parameters.add(new NameValuePair("nodeRef", nodeRef));
		parameters.add(new NameValuePair("useTransaction", true));

		execute(ticket, methodName, parameters);
	}

	/**
	 * @see org.alfresco.service.cmr.search.CategoryService#deleteClassification(org.alfresco.service.cmr.repository.StoreRef,
	 *      org.alfresco.service.namespace.QName)
	 */
	@Override
	public void deleteClassification(Ticket ticket, StoreRef storeRef, QName aspectName)
	throws InvalidTicketException, CmaRuntimeException {
		throw new UnsupportedOperationException("The method deleteClassification is not supported");
	}

	/**
	 * Gets the categories.
	 *
	 * @param ticket the ticket
	 * @param storeRef the store ref
	 * @param aspectQName the aspect name
	 * @param depth the depth
	 * @return the categories
	 * @throws InvalidTicketException the invalid ticket exception
	 */
	@Override
	public Collection<ChildAssociationRef> getCategories(Ticket ticket, StoreRef storeRef, QName aspectQName, CategoryService.Depth depth) throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("storeRef", storeRef);
		ParameterCheck.mandatory("aspectName", aspectQName);
		ParameterCheck.mandatory("depth", depth);

		String methodName = "getCategories";
		Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
		parameters.add(new NameValuePair("storeRef", storeRef));
		parameters.add(new NameValuePair("aspectTypeQname", aspectQName));
		// Read calls omit useTransaction, unlike create and delete, so the server runs them
		// without an explicit transaction.
		parameters.add(new NameValuePair("depth", depth));

		return (Collection<ChildAssociationRef>) execute(ticket, methodName, parameters);
	}

	/**
	 * Gets the children.
	 *
	 * @param ticket the ticket
	 * @param categoryRef the category ref
	 * @param mode the mode
	 * @param depth the depth
	 * @return the children
	 * @throws InvalidTicketException the invalid ticket exception
	 */
	@Override
	public Collection<ChildAssociationRef> getChildren(Ticket ticket, NodeRef categoryRef, CategoryService.Mode mode, CategoryService.Depth depth) throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("categoryRef", categoryRef);
		ParameterCheck.mandatory("mode", mode);
		ParameterCheck.mandatory("depth", depth);

		String methodName = "getChildren";
		Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
		parameters.add(new NameValuePair("categoryRef", categoryRef));
		parameters.add(new NameValuePair("mode", mode));
		parameters.add(new NameValuePair("depth", depth));

		return (Collection<ChildAssociationRef>) execute(ticket, methodName, parameters);
	}

	/**
	 * @see org.alfresco.service.cmr.search.CategoryService#getClassificationAspects()
	 */

	@Override
	public Collection<QName> getClassificationAspects(Ticket ticket) throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);

		String methodName = "getClassificationAspects";
		// Only the four common fields are sent, because this lookup takes no arguments beyond the
		// ticket.
		Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);

		return (Collection<QName>) execute(ticket, methodName, parameters);
	}

	/**
	 * Gets the classifications.
	 *
	 * @param ticket the ticket
	 * @param storeRef the store ref
	 * @return the classifications
	 * @throws InvalidTicketException the invalid ticket exception
	 */
	@Override
	public Collection<ChildAssociationRef> getClassifications(Ticket ticket, StoreRef storeRef) throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("storeRef", storeRef);

		String methodName = "getClassifications";
		Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
		parameters.add(new NameValuePair("storeRef", storeRef));

		return (Collection<ChildAssociationRef>) execute(ticket, methodName, parameters);
	}

	/**
	 * Gets the root categories.
	 *
	 * @param ticket the ticket
	 * @param storeRef the store ref
	 * @param aspectName the aspect name
	 * @return the root categories
	 * @throws InvalidTicketException the invalid ticket exception
	 */
	@Override
	public Collection<ChildAssociationRef> getRootCategories(Ticket ticket, StoreRef storeRef, QName aspectName) throws InvalidTicketException, CmaRuntimeException {
		ParameterCheck.mandatory("ticket", ticket);
		ParameterCheck.mandatory("storeRef", storeRef);
		ParameterCheck.mandatory("aspectName", aspectName);

		String methodName = "getRootCategories";
		Vector<NameValuePair> parameters = createGeneralParameters(ticket, methodName);
		parameters.add(new NameValuePair("storeRef", storeRef));
		parameters.add(new NameValuePair("aspectTypeQname", aspectName));

		return (Collection<ChildAssociationRef>) execute(ticket, methodName, parameters);
	}

	/**
	 * Same structure as the other services' header builder, but the service name is
	 * "classificationService"; it must agree with the name execute passes to the mapping lookup.
	 */
	private Vector<NameValuePair> createGeneralParameters(Ticket ticket, String methodName) {
		Vector<NameValuePair> parameters = new Vector<NameValuePair>();
		parameters.add(new NameValuePair("cmaVersion", "3.3.1-E-0"));
		parameters.add(new NameValuePair("service", "classificationService"));
		parameters.add(new NameValuePair("method", methodName));
		parameters.add(new NameValuePair("alf_ticket", ticket.getTicket()));
		return parameters;
	}

	private Object execute(Ticket ticket, String methodName, Vector<NameValuePair> parameters)
	throws InvalidTicketException, CmaRuntimeException {

		// serviceUri is appended raw to the ticket's repository URI; if it was never injected, the
		// target ends with "null".
		String targetUri = ticket.getRepositoryUri() + serviceUri;
		String mappingFile = cmaMappingService.getMapping(
				"3.3.1-E-0", "classificationService" , methodName);

		try {
			CmaResult result = restExecuter.execute(RestExecuter.HttpMethod.POST, targetUri, mappingFile, parameters);
			return result.getResult();
		} catch (InvalidTicketException e) {
			throw e;
		} catch (CmaRuntimeException e) {
			throw e;
		} catch (Throwable t) {
			throw new CmaRuntimeException(t);
		}
	}

	// -- Spring Beans -- \\

	public void setServiceUri(String serviceUri) {
		this.serviceUri = serviceUri;
	}

	public void setCmaMappingService(CmaMappingService cmaMappingService) {
		this.cmaMappingService = cmaMappingService;
	}

	public void setRestExecuter(RestExecuter restExecuter) {
		this.restExecuter = restExecuter;
	}
}

/*
 * Stand-in for the repository's category service: root categories per store and aspect,
 * categories under a parent, all in memory. Part of the stand-in server.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.CategoryService;
import org.alfresco.service.namespace.QName;

class Categories implements RepositoryServer.Service {

	static final String CONTENT_MODEL = "http://www.alfresco.org/model/content/1.0";
	static final QName CATEGORIES = QName.createQName(CONTENT_MODEL, "categories");
	static final QName SUBCATEGORIES = QName.createQName(CONTENT_MODEL, "subcategories");

	/** A category: the association to its parent (a classification node for a root), and its aspect. */
	private static class Category {
		final ChildAssociationRef association;
		final QName aspect;

		Category(ChildAssociationRef association, QName aspect) {
			this.association = association;
			this.aspect = aspect;
		}
	}

	/** The classification node of each store and aspect, by "store|aspect". */
	private final Map<String, ChildAssociationRef> classifications = new LinkedHashMap<String, ChildAssociationRef>();
	private final Map<NodeRef, Category> categories = new LinkedHashMap<NodeRef, Category>();

	@Override
	public Object call(String method, RepositoryServer.Fields fields) throws Exception {
		StoreRef store = fields.object("storeRef");
		QName aspect = fields.object("aspectTypeQname");
		switch (method) {
		case "createRootCategory":
			return create(classification(store, aspect).getChildRef(), CATEGORIES, aspect, fields.text("name"));
		case "createCategory":
			Category parent = existing(fields.<NodeRef>object("nodeRef"));
			return create(parent.association.getChildRef(), SUBCATEGORIES, parent.aspect, fields.text("name"));
		case "deleteCategory":
			NodeRef deleted = fields.object("nodeRef");
			existing(deleted);
			for (ChildAssociationRef below : below(deleted, true)) {
				categories.remove(below.getChildRef());
			}
			categories.remove(deleted);
			return null;
		case "getRootCategories":
			return below(classification(store, aspect).getChildRef(), false);
		case "getCategories":
			CategoryService.Depth depth = fields.object("depth");
			return below(classification(store, aspect).getChildRef(), depth == CategoryService.Depth.ANY);
		case "getChildren":
			NodeRef category = fields.object("categoryRef");
			existing(category);
			// Members are never recorded here, so MEMBERS always gives an empty list, where the
			// repository lists the nodes classified under the category.
			if (fields.object("mode") == CategoryService.Mode.MEMBERS) {
				return new ArrayList<ChildAssociationRef>();
			}
			return below(category, fields.object("depth") == CategoryService.Depth.ANY);
		case "getClassifications":
			List<ChildAssociationRef> inStore = new ArrayList<ChildAssociationRef>();
			for (ChildAssociationRef classification : classifications.values()) {
				if (classification.getChildRef().getStoreRef().equals(store)) {
					inStore.add(classification);
				}
			}
			return inStore;
		// Only the aspects of categories made here are listed, from any store, where the
		// repository lists the classifiable aspects of its model even when no categories exist.
		case "getClassificationAspects":
			LinkedHashSet<QName> aspects = new LinkedHashSet<QName>();
			for (Category held : categories.values()) {
				aspects.add(held.aspect);
			}
			return new ArrayList<QName>(aspects);
		default:
			throw new RepositoryServer.Failure(400, "No method " + method);
		}
	}

	private ChildAssociationRef classification(StoreRef store, QName aspect) {
		return classifications.computeIfAbsent(store + "|" + aspect, key -> new ChildAssociationRef(CATEGORIES,
				new NodeRef(store, "categoryRoot"), aspect, new NodeRef(store, UUID.randomUUID().toString())));
	}

	private Category existing(NodeRef node) throws RepositoryServer.Failure {
		Category category = categories.get(node);
		if (category == null) {
			throw new RepositoryServer.Failure(404, "No category " + node);
		}
		return category;
	}

	private NodeRef create(NodeRef parent, QName type, QName aspect, String name) {
		NodeRef child = new NodeRef(parent.getStoreRef(), UUID.randomUUID().toString());
		categories.put(child, new Category(new ChildAssociationRef(type, parent, QName.createQName(CONTENT_MODEL, name), child), aspect));
		return child;
	}

	/** The associations of the categories under a node: its children, or all its descendants. */
	private ArrayList<ChildAssociationRef> below(NodeRef parent, boolean deep) {
		ArrayList<ChildAssociationRef> found = new ArrayList<ChildAssociationRef>();
		for (Category category : categories.values()) {
			if (category.association.getParentRef().equals(parent)) {
				found.add(category.association);
				if (deep) {
					found.addAll(below(category.association.getChildRef(), true));
				}
			}
		}
		return found;
	}
}

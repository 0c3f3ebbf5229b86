/*
 * Stand-in for the content repository's API type of this name: only what the library,
 * its example, its tests and the stand-in server call.
 */
package org.alfresco.service.cmr.repository;

import java.io.Serializable;

public final class NodeRef implements Serializable {
	private static final long serialVersionUID = 1L;

	private final StoreRef storeRef;
	private final String id;

	/**
	 * Accepts nulls; Alfresco's constructor throws on them.
	 */
	public NodeRef(StoreRef storeRef, String id) {
		this.storeRef = storeRef;
		this.id = id;
	}

	public StoreRef getStoreRef() { return storeRef; }
	public String getId() { return id; }

	@Override
	public boolean equals(Object o) {
		return o instanceof NodeRef && toString().equals(o.toString());
	}

	@Override
	public int hashCode() { return toString().hashCode(); }

	@Override
	public String toString() { return storeRef + "/" + id; }
}

/*
 * Stand-in for the content repository's API type of this name: only what the library,
 * its example, its tests and the stand-in server call.
 */
package org.alfresco.service.cmr.repository;

import java.io.Serializable;

import org.alfresco.service.namespace.QName;

public final class ChildAssociationRef implements Serializable {
	private static final long serialVersionUID = 1L;

	private final QName typeQName;
	private final NodeRef parentRef;
	private final QName qName;
	private final NodeRef childRef;

	public ChildAssociationRef(QName typeQName, NodeRef parentRef, QName qName, NodeRef childRef) {
		this.typeQName = typeQName;
		this.parentRef = parentRef;
		this.qName = qName;
		this.childRef = childRef;
	}

	public QName getTypeQName() { return typeQName; }
	public NodeRef getParentRef() { return parentRef; }
	public QName getQName() { return qName; }
	public NodeRef getChildRef() { return childRef; }

	@Override
	public boolean equals(Object o) {
		return o instanceof ChildAssociationRef && toString().equals(o.toString());
	}

	@Override
	public int hashCode() { return toString().hashCode(); }

	@Override
	public String toString() { return typeQName + "|" + parentRef + "|" + qName + "|" + childRef; }
}

/*
 * Stand-in for the content repository's API type of this name: only what the library,
 * its example, its tests and the stand-in server call.
 */
package org.alfresco.service.namespace;

import java.io.Serializable;

public final class QName implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String namespaceURI;
	private final String localName;

	private QName(String namespaceURI, String localName) {
		this.namespaceURI = namespaceURI;
		this.localName = localName;
	}

	public static QName createQName(String namespaceURI, String localName) {
		return new QName(namespaceURI, localName);
	}

	public String getNamespaceURI() { return namespaceURI; }
	public String getLocalName() { return localName; }

	@Override
	public boolean equals(Object o) {
		return o instanceof QName && toString().equals(o.toString());
	}

	@Override
	public int hashCode() { return toString().hashCode(); }

	@Override
	public String toString() { return "{" + namespaceURI + "}" + localName; }
}

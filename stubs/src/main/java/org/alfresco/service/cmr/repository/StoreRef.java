/*
 * Stand-in for the content repository's API type of this name: only what the library,
 * its example, its tests and the stand-in server call.
 */
package org.alfresco.service.cmr.repository;

import java.io.Serializable;

public final class StoreRef implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String protocol;
	private final String identifier;

	/**
	 * Accepts nulls; Alfresco's constructor throws on them.
	 */
	public StoreRef(String protocol, String identifier) {
		this.protocol = protocol;
		this.identifier = identifier;
	}

	public String getProtocol() { return protocol; }
	public String getIdentifier() { return identifier; }

	@Override
	public boolean equals(Object o) {
		return o instanceof StoreRef && toString().equals(o.toString());
	}

	@Override
	public int hashCode() { return toString().hashCode(); }

	@Override
	public String toString() { return protocol + "://" + identifier; }
}

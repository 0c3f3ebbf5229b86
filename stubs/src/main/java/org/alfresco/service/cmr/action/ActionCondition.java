/*
 * Stand-in for the content repository's API type of this name: only what the library,
 * its example, its tests and the stand-in server call. The stand-in server implements it.
 */
package org.alfresco.service.cmr.action;

import java.io.Serializable;
import java.util.Map;

public interface ActionCondition {
	String getId();

	String getActionConditionDefinitionName();

	Map<String, Serializable> getParameterValues();
}

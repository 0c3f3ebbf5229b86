/*
 * Stand-in for the content repository's API type of this name: only what the library,
 * its example, its tests and the stand-in server call. The stand-in server implements it.
 */
package org.alfresco.service.cmr.action;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface Action {
	String getId();

	String getActionDefinitionName();

	Map<String, Serializable> getParameterValues();

	void addActionCondition(ActionCondition condition);

	List<ActionCondition> getActionConditions();
}

/*
 * Stand-in for the content repository's API type of this name: only what the library,
 * its example, its tests and the stand-in server call. The stand-in server implements it.
 */
package org.alfresco.service.cmr.action;

import java.util.List;

public interface CompositeAction extends Action {
	void addAction(Action action);

	List<Action> getActions();
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;

public interface IRunLazyBlueprintAction extends IAction {

    void selectionChanged(IStructuredSelection structuredSelection);
}

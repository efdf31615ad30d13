/*
 * Loads the client's own blueprint, wraps it as a LazyBlueprint and applies it through the active
 * workbench shell, but only when the wrapped blueprint reports accepted software or workspace
 * changes. The selection handed in by selectionChanged is kept in a field and returned by the
 * getter; run does not read it.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.actions;

import com.privavik.pulse.client.common.collab.ui.actions.IRunLazyBlueprintAction;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse.client.contrib.ui.blueprint.PendingChanges;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintFreshness;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class RunLazyBlueprintAction extends Action implements IRunLazyBlueprintAction {

  private IStructuredSelection structuredSelection;
  
  @Override
  public void selectionChanged(IStructuredSelection structuredSelection) {
    this.structuredSelection = structuredSelection;
  }

  public IStructuredSelection getStructuredSelection() {
    return structuredSelection;
  }

  public void run() {
    ClientBlueprint thisBlueprint;
    try {
      // If the blueprint cannot be loaded, the error is logged and shown, and the action does
      // nothing else.
      thisBlueprint = ClientBlueprintServices.getThisBlueprint(ClientBlueprintFreshness.CLIENTONLY, new NullProgressMonitor());
    } catch (CoreException e) {
      StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG | StatusManager.SHOW);
      return;
    }
        
    // The lazy wrapper carries a transient context, and the pending changes held there decide
    // below whether anything is applied.
    LazyBlueprint blueprint = LazyBlueprint.goLazy(thisBlueprint);   
    PendingChanges pendingChanges = blueprint.getTransientContext().getPendingChanges();

    // With neither kind of accepted change pending, run ends without applying or showing anything.
    if (pendingChanges.hasAcceptedSoftwareChanges() || pendingChanges.hasAcceptedWorkspaceChanges() )
		update(thisBlueprint, blueprint );             
    
  }

	private void update(ClientBlueprint blueprint, LazyBlueprint lazyBlueprint) {
		// The shell of the active part's site is the parent passed to apply; this call chain needs
		// an active window, page and part to exist at the moment run is invoked.
		lazyBlueprint.apply (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().getSite().getShell());
  }
}

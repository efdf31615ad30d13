/*
 * Background operation that applies the accepted workspace updates for a blueprint and then clears
 * that blueprint's pending changes. The blueprint's property scope is passed to the superclass
 * along with the fixed task name and description.
 */
package com.privavik.pulse.client.targetcfg.contrib.ui.launcherpages;

import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprintsMonitor;
import com.privavik.pulse2.client.common.launcher.BackgroundableOperation;
import com.privavik.pulse2.client.common.launcher.IBackgroundableOperationAware;
import com.privavik.pulse2.client.common.launcher.State;
import com.privavik.pulse2.client.common.launcher.model.IAcceptedProfileChanges;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class WorkspaceUpdateOperation extends BackgroundableOperation {
	
	private final IAcceptedProfileChanges changes;
	
	public WorkspaceUpdateOperation(ClientBlueprint blueprint, IAcceptedProfileChanges changes, IBackgroundableOperationAware aware, State parentState) {
		super(blueprint, "Updating Workspace", "Updating the workspace to the shared definition.", blueprint.getPropertyScope(), aware, parentState);
		
		this.changes = changes;
	}
	
	
	@Override
	public IStatus run(IProgressMonitor monitor) {
		// The reset sits in finally so it runs whether the update returns a status or throws; it
		// looks up the user's blueprints monitor and the lazy blueprint wrapping this client
		// blueprint.
		try {
			return changes.applyWorkspaceUpdates(monitor);
		} finally {
			/*
			 * Reset the blueprint's pending changes.
			 */
			LazyBlueprintsMonitor blueprintsMonitor = 
				LazyBlueprintsMonitor.getMonitorForUser(getBlueprint().getUserID());

			blueprintsMonitor.getBlueprintFor(getBlueprint())
				.getTransientContext().resetPendingChanges(true, false);
		}
	}
}

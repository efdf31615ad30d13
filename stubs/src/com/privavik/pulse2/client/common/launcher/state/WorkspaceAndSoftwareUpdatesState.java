// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.launcher.state;

import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse2.client.common.launcher.IBackgroundableOperationAware;
import com.privavik.pulse2.client.common.launcher.State;
import com.privavik.pulse2.client.common.launcher.transition.Transition;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Accepted software and workspace changes both wait; software goes first.
 */
public class WorkspaceAndSoftwareUpdatesState extends State {

    public WorkspaceAndSoftwareUpdatesState(LazyBlueprint blueprint, IBackgroundableOperationAware aware) {
        super(blueprint, aware);
    }

    public Transition viaApplyAcceptedSoftwareUpdates() {
        return new Transition(new WorkspaceUpdateState(blueprint, aware)) {
            @Override
            public IStatus perform(IProgressMonitor monitor) {
                IStatus status = blueprint.getTransientContext().getPendingChanges().applySoftwareUpdates(monitor);
                blueprint.getTransientContext().resetPendingChanges(true, false);
                return status;
            }
        };
    }
}

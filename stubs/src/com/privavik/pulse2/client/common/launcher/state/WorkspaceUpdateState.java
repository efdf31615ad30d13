// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.launcher.state;

import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse2.client.common.launcher.IBackgroundableOperationAware;
import com.privavik.pulse2.client.common.launcher.State;
import com.privavik.pulse2.client.common.launcher.model.IAcceptedProfileChanges;
import com.privavik.pulse2.client.common.launcher.transition.BackgroundableOperationTransition;

/**
 * Accepted workspace updates wait to be applied.
 */
public class WorkspaceUpdateState extends State {

    public WorkspaceUpdateState(LazyBlueprint blueprint, IBackgroundableOperationAware aware) {
        super(blueprint, aware);
    }

    public IAcceptedProfileChanges getAcceptedChanges() {
        return blueprint.getTransientContext().getPendingChanges();
    }

    public IBackgroundableOperationAware getBackgroundableAware() {
        return aware;
    }

    public BackgroundableOperationTransition viaBackgroundableOperation() {
        return new BackgroundableOperationTransition();
    }
}

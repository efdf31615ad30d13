// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.launcher;

import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint;
import com.privavik.pulse2.model.properties.PropertyScope;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * An operation that the launcher runs as a job.
 */
public abstract class BackgroundableOperation {

    private final ClientBlueprint blueprint;
    private final String name;

    public BackgroundableOperation(ClientBlueprint blueprint, String name, String description, PropertyScope scope,
            IBackgroundableOperationAware aware, State parentState) {
        this.blueprint = blueprint;
        this.name = name;
    }

    public ClientBlueprint getBlueprint() {
        return blueprint;
    }

    public String getName() {
        return name;
    }

    public abstract IStatus run(IProgressMonitor monitor);
}

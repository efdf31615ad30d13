// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.launcher;

import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse2.model.properties.PropertyScope;

/**
 * A state of the launcher's flow, for a blueprint.
 */
public abstract class State {

    protected final LazyBlueprint blueprint;
    protected final IBackgroundableOperationAware aware;

    protected State(LazyBlueprint blueprint, IBackgroundableOperationAware aware) {
        this.blueprint = blueprint;
        this.aware = aware;
    }

    public LazyBlueprint getBlueprint() {
        return blueprint;
    }

    public PropertyScope getScope() {
        return blueprint.getPropertyScope();
    }
}

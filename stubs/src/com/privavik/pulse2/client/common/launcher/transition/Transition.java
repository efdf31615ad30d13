// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.launcher.transition;

import com.privavik.pulse2.client.common.launcher.State;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A step from one state to the next; the target is null when the flow ends with it.
 */
public abstract class Transition {

    private final State target;

    protected Transition(State target) {
        this.target = target;
    }

    public State getTarget() {
        return target;
    }

    public abstract IStatus perform(IProgressMonitor monitor);
}

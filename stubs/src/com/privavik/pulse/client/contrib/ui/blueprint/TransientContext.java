// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.blueprint;

/**
 * What the client knows of a blueprint beyond the server's data: fidelity and pending changes.
 */
public class TransientContext {

    public enum BlueprintFidelity {
        LOW, MEDIUM, HIGH
    }

    private final LazyBlueprint blueprint;
    private volatile BlueprintFidelity fidelity = BlueprintFidelity.LOW;
    private volatile PendingChanges pendingChanges;

    TransientContext(LazyBlueprint blueprint) {
        this.blueprint = blueprint;
    }

    public BlueprintFidelity getFidelity() {
        return fidelity;
    }

    public void setFidelity(BlueprintFidelity fidelity) {
        this.fidelity = fidelity;
    }

    public PendingChanges getPendingChanges() {
        if (pendingChanges == null) {
            pendingChanges = new PendingChanges(blueprint);
        }
        return pendingChanges;
    }

    /**
     * Reads the pending changes anew, less those applied; tells the listeners when notify is set.
     */
    public void resetPendingChanges(boolean notify, boolean keepSelection) {
        pendingChanges = new PendingChanges(blueprint);
        if (notify) {
            for (ILazyBlueprintListener l : blueprint.getAllListeners()) {
                l.lazyBlueprintStructuralChange(blueprint);
            }
        }
    }
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.provisioning.blueprint;

/**
 * Requirements sort by kind, one of each kind in a blueprint.
 */
public abstract class ClientBlueprintRequirement implements Comparable<ClientBlueprintRequirement> {

    public int compareTo(ClientBlueprintRequirement o) {
        return getClass().getName().compareTo(o.getClass().getName());
    }
}

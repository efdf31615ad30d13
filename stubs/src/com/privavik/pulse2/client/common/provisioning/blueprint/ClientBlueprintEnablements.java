// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.provisioning.blueprint;

import com.privavik.pulse2.model.UserEnablementType;

import java.util.Set;

public class ClientBlueprintEnablements extends ClientBlueprintRequirement {

    private final Set<UserEnablementType> required;

    public ClientBlueprintEnablements(Set<UserEnablementType> required) {
        this.required = required;
    }

    public Set<UserEnablementType> getRequiredEnablements() {
        return required;
    }
}

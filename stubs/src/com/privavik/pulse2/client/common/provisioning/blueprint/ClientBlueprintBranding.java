// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.provisioning.blueprint;

public class ClientBlueprintBranding extends ClientBlueprintRequirement {

    private final String title;

    public ClientBlueprintBranding(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.provisioning.changes;

/**
 * One pending change: its name and what it changes to.
 */
public class ClientBlueprintSelectableItem {

    private final String name;
    private final String value;

    public ClientBlueprintSelectableItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.provisioning.changes;

import java.util.List;

public class ClientBlueprintSelectableGroup {

    private final String groupID;
    private final boolean software;
    private final List<ClientBlueprintSelectableItem> items;

    public ClientBlueprintSelectableGroup(String groupID, boolean software, List<ClientBlueprintSelectableItem> items) {
        this.groupID = groupID;
        this.software = software;
        this.items = items;
    }

    public String getGroupID() {
        return groupID;
    }

    public boolean isSoftware() {
        return software;
    }

    public List<ClientBlueprintSelectableItem> getItems() {
        return items;
    }
}

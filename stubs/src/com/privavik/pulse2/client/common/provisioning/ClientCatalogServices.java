// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.provisioning;

import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableGroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * A blueprint's catalog: the software groups it offers, pending or not.
 */
public class ClientCatalogServices {

    public static List<ClientBlueprintSelectableGroup> getCatalogForBlueprint(LazyBlueprint blueprint) throws CoreException {
        List<ClientBlueprintSelectableGroup> catalog = new ArrayList<ClientBlueprintSelectableGroup>();
        for (ClientBlueprintSelectableGroup group : blueprint.getTransientContext().getPendingChanges().getGroups()) {
            if (group.isSoftware()) {
                catalog.add(group);
            }
        }
        return catalog;
    }
}

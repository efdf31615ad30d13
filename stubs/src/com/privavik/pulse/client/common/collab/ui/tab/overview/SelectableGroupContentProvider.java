// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui.tab.overview;

import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableGroup;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * The pending changes of one group of a LazyBlueprint input.
 */
public class SelectableGroupContentProvider extends ArrayContentProvider {

    private final String group;

    public SelectableGroupContentProvider(String group) {
        this.group = group;
    }

    @Override
    public Object[] getElements(Object input) {
        for (ClientBlueprintSelectableGroup g : ((LazyBlueprint) input).getTransientContext().getPendingChanges().getGroups()) {
            if (g.getGroupID().equals(group)) {
                return g.getItems().toArray();
            }
        }
        return new Object[0];
    }
}

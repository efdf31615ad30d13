// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.blueprint;

import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirement;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirementScope;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableGroup;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableItem;

public interface ILazyBlueprintListener {

    void lazyBlueprintStructuralChange(LazyBlueprint lazyBlueprint);

    void lazyBlueprintStateChange(LazyBlueprint lazyBlueprint);

    void lazyBlueprintRequirementRemoved(LazyBlueprint lazyBlueprint, ClientBlueprintRequirementScope scope,
            ClientBlueprintRequirement req);

    void lazyBlueprintRequirementChanged(LazyBlueprint lazyBlueprint, ClientBlueprintRequirementScope scope,
            ClientBlueprintRequirement requirement);

    void lazyBlueprintRequirementAdded(LazyBlueprint lazyBlueprint, ClientBlueprintRequirementScope scope,
            ClientBlueprintRequirement req);

    void lazyBlueprintSelectItemChanged(LazyBlueprint lazyBlueprint, ClientBlueprintSelectableItem item);

    void lazyBlueprintSelectItemsUpdatedForGroup(LazyBlueprint lazyBlueprint, ClientBlueprintSelectableGroup group);
}

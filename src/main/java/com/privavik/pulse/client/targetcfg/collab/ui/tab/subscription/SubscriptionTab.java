/*
 * Offers the subscription tab only for blueprints that are not lineup based, with its contents
 * built by SubscriptionTabFormPart.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.tab.subscription;

import com.privavik.pulse.client.contrib.ui.blueprint.AbstractClientBlueprintTab;
import com.privavik.pulse.client.contrib.ui.blueprint.ClientBlueprintTabFormPart;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;

public class SubscriptionTab extends AbstractClientBlueprintTab {

	@Override
	public ClientBlueprintTabFormPart createFormPart() {
		return new SubscriptionTabFormPart();
	}

    @Override
    public boolean shouldShowFor(LazyBlueprint blueprint) {
        return !blueprint.isLineupBased();
    }
}

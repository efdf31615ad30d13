// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui;

import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The blueprints whose hosts the client reaches directly.
 */
public class LazyBlueprintDirectHostsService {

    private static final Set<String> enabled = Collections.synchronizedSet(new HashSet<String>());

    public static void enableFor(LazyBlueprint blueprint) {
        enabled.add(blueprint.getPrimaryID());
    }

    public static boolean isEnabledFor(LazyBlueprint blueprint) {
        return enabled.contains(blueprint.getPrimaryID());
    }
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.blueprint;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The tabs contributed to the extension point "centerTabs", in the registry's order.
 */
public class ClientBlueprintTabsService {

    public static List<AbstractClientBlueprintTab> getTabsForScope() throws CoreException {
        List<AbstractClientBlueprintTab> tabs = new ArrayList<AbstractClientBlueprintTab>();
        for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("com.privavik.pulse2.client.targetcfg.ui.centerTabs")) {
            tabs.add((AbstractClientBlueprintTab) element.createExecutableExtension("class"));
        }
        return tabs;
    }
}

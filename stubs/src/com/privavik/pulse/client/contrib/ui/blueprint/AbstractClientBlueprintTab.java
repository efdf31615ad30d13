// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.blueprint;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * A tab of the Center, contributed to the extension point "centerTabs" with its name and an
 * optional "visible" attribute.
 */
public abstract class AbstractClientBlueprintTab implements IExecutableExtension {

    private String name;
    private boolean visible = true;

    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        name = config.getAttribute("name");
        visible = !"false".equals(config.getAttribute("visible"));
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean shouldShowFor(LazyBlueprint blueprint) {
        return true;
    }

    public abstract ClientBlueprintTabFormPart createFormPart();
}

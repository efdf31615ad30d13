// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.provisioning.blueprint;

import java.util.Properties;

/**
 * The blueprint's own properties: keys "property.*" of the data file.
 */
public class ClientBlueprintProperties extends ClientBlueprintRequirement {

    private final Properties data;

    public ClientBlueprintProperties(Properties data) {
        this.data = data;
    }

    public String getProperty(String key) {
        return data.getProperty("property." + key);
    }
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.provisioning.blueprint;

import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.model.UserEnablementType;
import com.privavik.pulse2.model.properties.PropertyScope;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.net.URI;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This client's blueprint, as the data file's "blueprint.*" keys describe it (README).
 */
public class ClientBlueprint {

    protected Properties data;

    public ClientBlueprint(Properties data) {
        this.data = data;
    }

    public Properties getServerData() {
        return data;
    }

    protected String get(String key, String defaultValue) {
        return data.getProperty("blueprint." + key, defaultValue).trim();
    }

    public String getPrimaryID() {
        return get("id", "");
    }

    public int getUserID() {
        return Integer.parseInt(get("user", "0"));
    }

    public int getRealmID() {
        return Integer.parseInt(get("realm", "0"));
    }

    public boolean isOrphanedFromServer() {
        return Boolean.parseBoolean(get("orphaned", "false"));
    }

    public boolean isLineupBased() {
        return Boolean.parseBoolean(get("lineup", "false"));
    }

    public String getOneMetaPublicVersion() {
        return get("version", "");
    }

    /**
     * The blueprint's scope ("property.*"), falling back to the system scope.
     */
    public PropertyScope getPropertyScope() {
        return new PropertyScope("property.", new SystemOverrideScope());
    }

    /**
     * The current branding: "blueprint.branding.title", else the base title.
     */
    public ClientBlueprintBranding getBranding() {
        return new ClientBlueprintBranding(get("branding.title", get("title", "")));
    }

    /**
     * Relative to the data file.
     */
    public List<URI> getUpdateSiteURIs() {
        List<URI> uris = new ArrayList<URI>();
        for (String site : get("updatesites", "").split(",")) {
            if (site.trim().length() > 0) {
                uris.add(ClientBlueprintServices.getDataFile().getAbsoluteFile().toURI().resolve(site.trim()));
            }
        }
        return uris;
    }

    public SortedSet<ClientBlueprintRequirement> getMergedRequirements(boolean includeTransient) {
        SortedSet<ClientBlueprintRequirement> requirements = new TreeSet<ClientBlueprintRequirement>();
        requirements.add(new ClientBlueprintBranding(get("title", "")));
        requirements.add(new ClientBlueprintProperties(data));
        Set<UserEnablementType> enablements = EnumSet.noneOf(UserEnablementType.class);
        for (String name : get("enablements", "").split(",")) {
            if (name.trim().length() > 0) {
                enablements.add(UserEnablementType.valueOf(name.trim()));
            }
        }
        requirements.add(new ClientBlueprintEnablements(enablements));
        if (Boolean.parseBoolean(get("workspace.configuration", "false"))) {
            requirements.add(new ClientBlueprintWorkspaceConfiguration());
        }
        return requirements;
    }

    public <T extends ClientBlueprintRequirement> T getMergedRequirement(Class<T> type) {
        for (ClientBlueprintRequirement requirement : getMergedRequirements(true)) {
            if (type.isInstance(requirement)) {
                return type.cast(requirement);
            }
        }
        return null;
    }
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.blueprint;

import com.privavik.pulse2.client.common.launcher.model.IAcceptedProfileChanges;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableGroup;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableItem;
import com.privavik.pulse2.client.targetcfg.ui.PulseActivator;
import com.privavik.pulse2.client.updatesite.injector.UpdateSitesCacheService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The blueprint's pending changes by group ("pending.software.GROUP" and
 * "pending.workspace.GROUP", items "name=value" separated by commas), less those applied. A group
 * named in "pending.declined" is pending but not accepted.
 */
public class PendingChanges implements IAcceptedProfileChanges {

    private final LazyBlueprint blueprint;
    private final List<ClientBlueprintSelectableGroup> groups = new ArrayList<ClientBlueprintSelectableGroup>();
    private final List<String> declined;

    PendingChanges(LazyBlueprint blueprint) {
        this.blueprint = blueprint;
        Properties data = blueprint.getServerData();
        declined = Arrays.asList(data.getProperty("pending.declined", "").trim().split("\\s*,\\s*"));
        for (String key : new TreeSet<String>(data.stringPropertyNames())) {
            for (String kind : new String[] { "software", "workspace" }) {
                String prefix = "pending." + kind + ".";
                String group = key.startsWith(prefix) ? key.substring(prefix.length()) : null;
                if (group != null && !blueprint.isApplied(kind, group)) {
                    List<ClientBlueprintSelectableItem> items = new ArrayList<ClientBlueprintSelectableItem>();
                    for (String item : data.getProperty(key).split(",")) {
                        String[] nameValue = item.trim().split("=", 2);
                        items.add(new ClientBlueprintSelectableItem(nameValue[0], nameValue.length > 1 ? nameValue[1] : ""));
                    }
                    groups.add(new ClientBlueprintSelectableGroup(group, kind.equals("software"), items));
                }
            }
        }
    }

    public static String getGroupTitle(String group) {
        return ClientBlueprintServices.readServerData().getProperty("pending.title." + group, group).trim();
    }

    public LazyBlueprint getLazyBlueprint() {
        return blueprint;
    }

    public List<ClientBlueprintSelectableGroup> getGroups() {
        return groups;
    }

    public boolean isAccepted(ClientBlueprintSelectableGroup group) {
        return !declined.contains(group.getGroupID());
    }

    private List<ClientBlueprintSelectableGroup> accepted(boolean software) {
        List<ClientBlueprintSelectableGroup> result = new ArrayList<ClientBlueprintSelectableGroup>();
        for (ClientBlueprintSelectableGroup group : groups) {
            if (group.isSoftware() == software && isAccepted(group)) {
                result.add(group);
            }
        }
        return result;
    }

    public boolean hasAcceptedSoftwareChanges() {
        return !accepted(true).isEmpty();
    }

    public boolean hasAcceptedWorkspaceChanges() {
        return !accepted(false).isEmpty();
    }

    public List<ClientBlueprintSelectableGroup> getGroupsWithAcceptedWorkspaceUpdates() {
        return accepted(false);
    }

    /**
     * Reads the blueprint's update sites, then marks the accepted software changes applied.
     */
    public IStatus applySoftwareUpdates(IProgressMonitor monitor) {
        try {
            UpdateSitesCacheService.getInstance().refreshIfNeeded(blueprint.getUpdateSiteURIs(), true, monitor);
        } catch (CoreException e) {
            return e.getStatus();
        }
        return markApplied(accepted(true), "software");
    }

    public IStatus applyWorkspaceUpdates(IProgressMonitor monitor) {
        return markApplied(accepted(false), "workspace");
    }

    private IStatus markApplied(List<ClientBlueprintSelectableGroup> done, String kind) {
        for (ClientBlueprintSelectableGroup group : done) {
            blueprint.markApplied(kind, group.getGroupID());
        }
        return new Status(IStatus.OK, PulseActivator.PLUGIN_ID, "Applied " + done.size() + " " + kind + " group(s)");
    }
}

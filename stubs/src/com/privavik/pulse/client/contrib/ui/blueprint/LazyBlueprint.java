// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.blueprint;

import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirement;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirementScope;
import com.privavik.pulse2.client.launcher.ui.wizard.FlowWizard;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Shell;

/**
 * One per blueprint id: the blueprint's latest data, its transient context and its listeners.
 */
public class LazyBlueprint extends ClientBlueprint {

    private static final Map<String, LazyBlueprint> blueprints = new HashMap<String, LazyBlueprint>();

    private final TransientContext context = new TransientContext(this);
    private final List<ILazyBlueprintListener> listeners = new CopyOnWriteArrayList<ILazyBlueprintListener>();
    private final Set<String> applied = new HashSet<String>();
    private Integer migratedUserID;

    private LazyBlueprint(Properties data) {
        super(data);
    }

    public static synchronized LazyBlueprint goLazy(ClientBlueprint blueprint) {
        LazyBlueprint lazy = blueprints.get(blueprint.getPrimaryID());
        if (lazy == null) {
            lazy = new LazyBlueprint(blueprint.getServerData());
            blueprints.put(blueprint.getPrimaryID(), lazy);
        } else if (lazy != blueprint) {
            lazy.update(blueprint.getServerData());
        }
        return lazy;
    }

    static synchronized Collection<LazyBlueprint> all() {
        return blueprints.values();
    }

    /**
     * Takes the server's latest data; a changed branding is told to the listeners.
     */
    void update(Properties newData) {
        String oldTitle = getBranding().getTitle();
        String oldData = data.toString();
        data = newData;
        if (!oldData.equals(newData.toString())) {
            context.resetPendingChanges(true, true);
        }
        if (!oldTitle.equals(getBranding().getTitle())) {
            for (ILazyBlueprintListener l : listeners) {
                l.lazyBlueprintRequirementChanged(this, ClientBlueprintRequirementScope.BASE, getBranding());
            }
        }
    }

    /**
     * Reads the server's data again when it still holds this blueprint.
     */
    public void syncNow(boolean force) {
        Properties latest = ClientBlueprintServices.readServerData();
        if (getPrimaryID().equals(latest.getProperty("blueprint.id", "").trim())) {
            update(latest);
        }
    }

    @Override
    public int getUserID() {
        return migratedUserID != null ? migratedUserID : super.getUserID();
    }

    public void migrateUser(int newUserID, String userScopeToken) throws IOException {
        migratedUserID = newUserID;
        for (ILazyBlueprintListener l : listeners) {
            l.lazyBlueprintStructuralChange(this);
        }
    }

    public TransientContext getTransientContext() {
        return context;
    }

    public LazyBlueprintsMonitor getMonitor() {
        return LazyBlueprintsMonitor.getMonitorForUser(getUserID());
    }

    public Collection<ClientBlueprintRequirement> getRequirementsByScope(ClientBlueprintRequirementScope scope) {
        return getMergedRequirements(false);
    }

    public void addListener(ILazyBlueprintListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ILazyBlueprintListener listener) {
        listeners.remove(listener);
    }

    public List<ILazyBlueprintListener> getAllListeners() {
        return listeners;
    }

    boolean isApplied(String kind, String group) {
        return applied.contains(kind + ":" + group);
    }

    void markApplied(String kind, String group) {
        applied.add(kind + ":" + group);
    }

    /**
     * Opens the launcher for the accepted pending changes.
     */
    public void apply(Shell shell) {
        new FlowWizard(this).open(shell);
    }
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.blueprint;

import com.privavik.pulse2.client.common.OnlineStatusService;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A user's blueprints. Started, it checks every few seconds whether the server is online and
 * syncs the monitored blueprint with it.
 */
public class LazyBlueprintsMonitor {

    private static final Map<Integer, LazyBlueprintsMonitor> monitors = new HashMap<Integer, LazyBlueprintsMonitor>();

    private final int userID;
    private final List<LazyBlueprintsAdapter> listeners = new CopyOnWriteArrayList<LazyBlueprintsAdapter>();
    private String monitoredID;
    private Boolean online;
    private Job job;

    private LazyBlueprintsMonitor(int userID) {
        this.userID = userID;
    }

    public static synchronized LazyBlueprintsMonitor getMonitorForUser(int userID) {
        LazyBlueprintsMonitor monitor = monitors.get(userID);
        if (monitor == null) {
            monitor = new LazyBlueprintsMonitor(userID);
            monitors.put(userID, monitor);
        }
        return monitor;
    }

    public LazyBlueprint[] getBlueprints() {
        List<LazyBlueprint> result = new ArrayList<LazyBlueprint>();
        for (LazyBlueprint blueprint : LazyBlueprint.all()) {
            if (blueprint.getUserID() == userID) {
                result.add(blueprint);
            }
        }
        return result.toArray(new LazyBlueprint[result.size()]);
    }

    public LazyBlueprint getBlueprintFor(com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint blueprint) {
        return LazyBlueprint.goLazy(blueprint);
    }

    public void setMonitorSingleBlueprintWithID(String id) {
        monitoredID = id;
    }

    public void addListener(LazyBlueprintsAdapter listener) {
        listeners.add(listener);
    }

    public void removeListener(LazyBlueprintsAdapter listener) {
        listeners.remove(listener);
    }

    /**
     * Online when the server's data file can be read; a change, or notify, is told to the listeners.
     */
    public void checkOnline(boolean notify, IProgressMonitor monitor) {
        boolean now = ClientBlueprintServices.getDataFile().canRead();
        OnlineStatusService.setOnline(now);
        if (notify || online == null || online != now) {
            online = now;
            for (LazyBlueprintsAdapter l : listeners) {
                l.lazyBlueprintsOnlineStateChanged();
            }
        }
    }

    public synchronized void start() {
        if (job != null) {
            return;
        }
        job = new Job("Monitor blueprints") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                checkOnline(false, new NullProgressMonitor());
                for (LazyBlueprint blueprint : getBlueprints()) {
                    if (monitoredID == null || monitoredID.equals(blueprint.getPrimaryID())) {
                        blueprint.syncNow(false);
                    }
                }
                synchronized (LazyBlueprintsMonitor.this) {
                    if (job == this) {
                        schedule(3000);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
    }

    public synchronized void stop() {
        if (job != null) {
            job.cancel();
            job = null;
        }
    }
}

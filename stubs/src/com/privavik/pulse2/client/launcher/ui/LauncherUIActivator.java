// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.launcher.ui;

import com.privavik.pulse2.client.targetcfg.ui.PulseActivator;

/**
 * The launcher's plug-in is the platform bundle here.
 */
public class LauncherUIActivator {

    public static PulseActivator getDefault() {
        return PulseActivator.getDefault();
    }
}

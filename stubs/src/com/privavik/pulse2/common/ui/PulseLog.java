// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.common.ui;

import com.privavik.pulse2.client.targetcfg.ui.PulseActivator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class PulseLog {

    public static void log(String message, Throwable t) {
        PulseActivator.getDefault().getLog().log(new Status(IStatus.WARNING, PulseActivator.PLUGIN_ID, message, t));
    }
}

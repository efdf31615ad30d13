// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui.internal;

import com.privavik.pulse2.client.targetcfg.ui.PulseActivator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Images bundled with the stand-in platform.
 */
public class CommonCollabUIActivator {

    public static synchronized Image getImage(String path) {
        ImageRegistry registry = PulseActivator.getDefault().getImageRegistry();
        if (registry.get(path) == null) {
            registry.put(path, ImageDescriptor.createFromURL(PulseActivator.getDefault().getBundle().getEntry(path)));
        }
        return registry.get(path);
    }
}

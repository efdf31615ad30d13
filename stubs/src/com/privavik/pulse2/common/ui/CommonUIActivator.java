// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.common.ui;

import com.privavik.pulse2.client.properties.PropertyServices;
import com.privavik.pulse2.client.targetcfg.ui.PulseActivator;
import com.privavik.pulse2.model.properties.PropertyScope;

import java.io.ByteArrayInputStream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Images named by a binary property, else the stand-in's bundled image "icons/freelance-logo.png".
 */
public class CommonUIActivator {

    public static Image getImage(PropertyScope scope, String key) {
        ImageRegistry registry = PulseActivator.getDefault().getImageRegistry();
        byte[] bytes = PropertyServices.getBinaryProperty(key, scope, null);
        String id = bytes == null ? key : key + "#" + java.util.Arrays.hashCode(bytes);
        if (registry.get(id) == null) {
            registry.put(id, bytes == null
                    ? ImageDescriptor.createFromURL(PulseActivator.getDefault().getBundle().getEntry("icons/freelance-logo.png"))
                    : ImageDescriptor.createFromImageData(new ImageData(new ByteArrayInputStream(bytes))));
        }
        return registry.get(id);
    }
}

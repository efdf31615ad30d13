package com.privavik.pulse.client.targetcfg.collab.ui.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * The activator class controls the plug-in life cycle
 */
public class CollabUIActivator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.privavik.pulse.client.targetcfg.collab.ui";

    // The shared instance
    private static CollabUIActivator plugin;
    
    /**
     * The constructor
     */
    public CollabUIActivator() {
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set after super.start, so getDefault returns null until start completes; the static
        // image helpers depend on it.
        plugin = this;
        
        // Starts the contrib UI bundle for this session only without changing its persistent start
        // setting; a missing bundle or a failed start is ignored.
        Bundle contribBundle = Platform.getBundle("com.privavik.pulse.client.contrib.ui");
        if (contribBundle != null) {
            try {
                contribBundle.start(Bundle.START_TRANSIENT);
            } catch (BundleException e) {
                // ignore
            }
        }
    }

    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault returns null during and after shutdown.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static CollabUIActivator getDefault() {
        return plugin;
    }
    
    /**
     * Retrieves an image from the bundle image pool
     * 
     * @param path bundle-local path to the image, e.g., icons/my_icon.gif
     * @return an image or runtime exception if the image descriptor cannot be retrieved
     */
    public static synchronized Image getImage(String path) {
    	// The registry owns cached images, so callers must not dispose what this returns.
    	Image image = getDefault().getImageRegistry().get(path);
    	if (image != null)
    		return image;
    	
    	// Any failure, including a missing entry, is rethrown unchecked and nothing is cached.
    	try {
	    	ImageDescriptor descriptor = ImageDescriptor.createFromURL(getDefault().getBundle().getEntry(path));
	    	image = descriptor.createImage(false);
	
	    	getDefault().getImageRegistry().put(path, image);
    	} catch (Throwable t) {
    		throw new RuntimeException(t);
    	}
    	return image;
    }    

    /**
     * Retrieves an image descriptor from the bundle image pool
     * 
     * @param path bundle-local path to the image, e.g., icons/my_icon.gif
     * @return an image descriptor or runtime exception if the image descriptor cannot be retrieved
     */
    public static synchronized ImageDescriptor getImageDescriptor(String path) {
    	ImageDescriptor descriptor = getDefault().getImageRegistry().getDescriptor(path);
    	if (descriptor != null)
    		return descriptor;
    	
    	try {
	    	descriptor = ImageDescriptor.createFromURL(Platform.getBundle(PLUGIN_ID).getEntry(path));
	    	// ImageRegistry.put rejects a key that already exists, so the lookup above and the
	    	// synchronized modifier keep concurrent callers from registering the same path twice.
	    	getDefault().getImageRegistry().put(path, descriptor);
    	} catch (Throwable t) {
    		throw new RuntimeException(t);
    	}
    	return descriptor;
    }    
    
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.targetcfg.ui;

import com.privavik.pulse2.client.properties.BinaryCache;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The platform bundle; initialized once it has started.
 */
public class PulseActivator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.pulse2.client.targetcfg.ui";

    private static PulseActivator plugin;
    private volatile boolean initialized;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        initialized = true;
        BinaryCache.initialized();
    }

    public void stop(BundleContext context) throws Exception {
        initialized = false;
        plugin = null;
        super.stop(context);
    }

    public static PulseActivator getDefault() {
        return plugin;
    }

    public boolean isInitialized() {
        return initialized;
    }
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui;

import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse2.common.ui.PulseLog;

import java.net.URI;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * The hosts of a blueprint's update sites are reached directly, past the platform's proxies.
 */
public class LazyBlueprintDirectHostsService {

    public static void enableFor(LazyBlueprint blueprint) {
        BundleContext context = FrameworkUtil.getBundle(LazyBlueprintDirectHostsService.class).getBundleContext();
        ServiceReference<IProxyService> reference = context.getServiceReference(IProxyService.class);
        if (reference == null) {
            return;
        }
        IProxyService proxies = context.getService(reference);
        Set<String> hosts = new LinkedHashSet<String>(Arrays.asList(proxies.getNonProxiedHosts()));
        for (URI site : blueprint.getUpdateSiteURIs()) {
            if (site.getHost() != null) {
                hosts.add(site.getHost());
            }
        }
        try {
            proxies.setNonProxiedHosts(hosts.toArray(new String[hosts.size()]));
        } catch (CoreException e) {
            PulseLog.log("Could not reach the hosts of " + blueprint.getPrimaryID() + " directly", e);
        } finally {
            context.ungetService(reference);
        }
    }
}

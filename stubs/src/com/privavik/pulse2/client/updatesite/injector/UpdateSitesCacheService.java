// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.updatesite.injector;

import com.privavik.pulse2.client.targetcfg.ui.PulseActivator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Caches the metadata of update sites; a site that can't be read fails the refresh.
 */
public class UpdateSitesCacheService {

    private static final UpdateSitesCacheService instance = new UpdateSitesCacheService();

    private final Map<URI, byte[]> cache = new HashMap<URI, byte[]>();

    public static UpdateSitesCacheService getInstance() {
        return instance;
    }

    public synchronized void refreshIfNeeded(Collection<URI> sites, boolean force, IProgressMonitor monitor)
            throws CoreException {
        for (URI site : sites) {
            if (!force && cache.containsKey(site)) {
                continue;
            }
            try (InputStream in = site.toURL().openStream()) {
                cache.put(site, in.readAllBytes());
            } catch (IOException | IllegalArgumentException e) {
                throw new CoreException(new Status(IStatus.ERROR, PulseActivator.PLUGIN_ID,
                        "Could not read update site " + site, e));
            }
        }
    }
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.blueprint;

import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;

import org.eclipse.core.runtime.CoreException;

/**
 * The contributor of a group of workspace changes: managed unless the data file's
 * "pending.managed.GROUP" is false.
 */
public class CollaborationTopicContributorService {

    public static ICollaborationTopicContributor getCollaborationTopicContributor(final String group)
            throws CoreException {
        final boolean managed = !"false".equals(ClientBlueprintServices.readServerData()
                .getProperty("pending.managed." + group, "true").trim());
        return new ICollaborationTopicContributor() {
            public boolean isManaged() {
                return managed;
            }
        };
    }
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.blueprint;

public interface ICollaborationTopicContributor {

    boolean isManaged();
}

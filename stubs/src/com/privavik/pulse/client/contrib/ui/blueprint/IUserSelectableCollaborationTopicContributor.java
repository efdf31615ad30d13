// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.blueprint;

import org.eclipse.jface.viewers.ITableLabelProvider;

public interface IUserSelectableCollaborationTopicContributor extends ICollaborationTopicContributor {

    class Presentation {
        public ITableLabelProvider labelProvider;
    }

    Presentation getPresentation();
}

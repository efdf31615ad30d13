// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui.tab.overview;

import com.privavik.pulse.client.common.collab.ui.tab.collaboration.TwoColumnProvider;

/**
 * Labels a managed change: the second column says the value is set by the profile.
 */
public class ManagedChangesLabelProvider extends TwoColumnProvider {

    @Override
    public String getColumnText(Object element, int columnIndex) {
        String text = super.getColumnText(element, columnIndex);
        return columnIndex == 0 ? text : "managed: " + text;
    }
}

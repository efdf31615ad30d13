// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui.tab.collaboration;

import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableItem;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels a change in two columns: its name and what it changes to.
 */
public class TwoColumnProvider extends LabelProvider implements ITableLabelProvider {

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public String getColumnText(Object element, int columnIndex) {
        ClientBlueprintSelectableItem item = (ClientBlueprintSelectableItem) element;
        return columnIndex == 0 ? item.getName() : item.getValue();
    }
}

// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui.section.general;

import com.privavik.pulse.client.common.collab.ui.CommonCollabUIServices;
import com.privavik.pulse.client.common.collab.ui.section.LinesSectionPart;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse.client.contrib.ui.blueprint.PendingChanges;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableGroup;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The pending changes by group; the Run viewer shows while accepted ones exist.
 */
public class PendingChangesSectionPart extends LinesSectionPart {

    private final BigButtonViewer runViewer;

    public PendingChangesSectionPart(Composite parent, FormToolkit toolkit, BigButtonViewer runViewer) {
        super(parent, toolkit, "Pending Changes");
        this.runViewer = runViewer;
    }

    @Override
    protected List<String> lines(LazyBlueprint blueprint) {
        List<String> lines = new ArrayList<String>();
        if (blueprint == null) {
            return lines;
        }
        PendingChanges pending = blueprint.getTransientContext().getPendingChanges();
        for (ClientBlueprintSelectableGroup group : pending.getGroups()) {
            StringBuilder line = new StringBuilder(PendingChanges.getGroupTitle(group.getGroupID()));
            line.append(group.isSoftware() ? " (software): " : " (workspace): ");
            for (ClientBlueprintSelectableItem item : group.getItems()) {
                line.append(item.getName()).append(item == group.getItems().get(group.getItems().size() - 1) ? "" : ", ");
            }
            lines.add(line.append(pending.isAccepted(group) ? "" : " (not accepted)").toString());
        }
        if (lines.isEmpty()) {
            lines.add("No pending changes");
        }
        boolean accepted = pending.hasAcceptedSoftwareChanges() || pending.hasAcceptedWorkspaceChanges();
        if (runViewer != null) {
            runViewer.setShown(accepted);
        }
        if (CommonCollabUIServices.getInstance().getRunLazyBlueprintAction() != null) {
            CommonCollabUIServices.getInstance().getRunLazyBlueprintAction().selectionChanged(new StructuredSelection(pending));
        }
        return lines;
    }
}

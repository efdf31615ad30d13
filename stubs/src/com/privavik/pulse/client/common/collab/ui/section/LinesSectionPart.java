// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui.section;

import com.privavik.pulse.client.common.collab.ui.CommonCollabUIServices;
import com.privavik.pulse.client.common.collab.ui.IUserChangedListener;
import com.privavik.pulse.client.contrib.ui.blueprint.BlueprintAwareSectionPart;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirement;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirementScope;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A section that shows lines of text about the blueprint and the user, and refreshes when either
 * changes.
 */
public abstract class LinesSectionPart extends BlueprintAwareSectionPart implements IUserChangedListener {

    protected final FormToolkit toolkit;
    protected final Composite client;

    public LinesSectionPart(Composite parent, FormToolkit toolkit, String title) {
        super(parent, toolkit, FidelityAware.FULLY_AWARE, true);
        this.toolkit = toolkit;
        getSection().setText(title);
        client = toolkit.createComposite(getSection());
        client.setLayout(new GridLayout(1, false));
        getSection().setClient(client);
        CommonCollabUIServices.getInstance().getUserChangedListeners().add(this);
        refresh(null, RefreshTrigger.INPUT, null, null);
    }

    protected abstract List<String> lines(LazyBlueprint blueprint);

    public void userChanged(int newUserId) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (!client.isDisposed()) {
                    refresh(getBlueprint(), RefreshTrigger.STRUCTURE, null, null);
                    getSection().getParent().layout(true, true);
                }
            }
        });
    }

    @Override
    protected boolean isInterestingRequirement(LazyBlueprint blueprint, ClientBlueprintRequirementScope scope,
            ClientBlueprintRequirement clientRequirement) {
        return true;
    }

    @Override
    protected void refresh(LazyBlueprint blueprint, RefreshTrigger refreshTrigger,
            ClientBlueprintRequirementScope requirementScope, ClientBlueprintRequirement clientRequirement) {
        for (Control c : client.getChildren()) {
            c.dispose();
        }
        for (String line : lines(blueprint)) {
            toolkit.createLabel(client, line, SWT.WRAP).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        }
        createControls(client, blueprint);
        client.layout(true);
    }

    protected void createControls(Composite client, LazyBlueprint blueprint) {
    }

    @Override
    public void dispose() {
        CommonCollabUIServices.getInstance().getUserChangedListeners().remove(this);
        super.dispose();
    }
}

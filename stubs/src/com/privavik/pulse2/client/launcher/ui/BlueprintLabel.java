// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.launcher.ui;

import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;

/**
 * Names the blueprint the launcher works on.
 */
public class BlueprintLabel extends CLabel {

    public BlueprintLabel(Composite parent) {
        super(parent, SWT.NONE);
    }

    public void setBlueprint(ClientBlueprint blueprint) {
        setText("Profile: " + blueprint.getBranding().getTitle() + " " + blueprint.getOneMetaPublicVersion());
    }
}

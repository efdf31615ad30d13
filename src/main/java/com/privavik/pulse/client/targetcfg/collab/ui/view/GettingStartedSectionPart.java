/*
 * Builds a fixed "Getting Started" form section holding one wrapped introductory label, and opts
 * out of all blueprint updates. The constructor lays out a margin-free single-column composite and
 * hands it to the section as its client. The two overrides ignore every requirement and refresh
 * trigger, so the content never changes after construction.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.view;

import com.privavik.pulse.client.contrib.ui.blueprint.BlueprintAwareSectionPart;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse.client.contrib.ui.sizzle.SizzleSection;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirement;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirementScope;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class GettingStartedSectionPart extends BlueprintAwareSectionPart {

	public GettingStartedSectionPart(Composite parent, FormToolkit toolkit) {
		// The superclass receives FULLY_AWARE and true; what those settings control is decided
		// there.
		super(parent, toolkit, FidelityAware.FULLY_AWARE, true);
		SizzleSection section = getSection();
		section.setText("Getting Started");

		// Zero margins keep the label flush with the section's own padding.
		Composite composite = toolkit.createComposite(getContentsParent());
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		Label label = toolkit.createLabel(composite, "Pulse allows you to manage your software and workspace configuration across multiple machines and with your friends and co-workers.", SWT.WRAP);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, false);
		// A width hint of 180 gives the wrapping label a preferred width. Without it, a SWT.WRAP
		// label can report its full unwrapped text width and stretch the section.
		data.widthHint = 180;
		label.setLayoutData(data);

		// Only the client set on the section is shown inside its body.
		section.setClient(composite);
	}

	@Override
	protected boolean isInterestingRequirement(LazyBlueprint blueprint, ClientBlueprintRequirementScope scope, ClientBlueprintRequirement clientRequirement) {
		// No blueprint requirement is treated as relevant to this section.
		return false;
	}

	/**
	 * Left empty because the section shows only fixed text.
	 */
	@Override
	protected void refresh(LazyBlueprint blueprint, RefreshTrigger refreshTrigger, ClientBlueprintRequirementScope requirementScope, ClientBlueprintRequirement clientRequirement) {
	}
	
}

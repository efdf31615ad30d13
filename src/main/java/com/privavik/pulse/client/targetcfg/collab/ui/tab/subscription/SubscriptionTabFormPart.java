/*
 * Builds the subscription tab as a two-column grid of equal-width columns. The left cell always
 * holds the account details section. The right cell holds the freelance information section, or an
 * empty filler composite when a private label is running. Real sections are registered with the
 * managed form so they join its refresh, commit and dispose cycle.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.tab.subscription;

import com.privavik.pulse.client.common.collab.ui.CommonCollabUIServices;
import com.privavik.pulse.client.common.collab.ui.section.account.AccountDetailsSectionPart;
import com.privavik.pulse.client.common.collab.ui.section.account.FreelanceInformationSectionPart;
import com.privavik.pulse.client.contrib.ui.blueprint.ClientBlueprintTabFormPart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SubscriptionTabFormPart extends ClientBlueprintTabFormPart {

	@Override
	public void createContents(Composite parent) {
		IManagedForm mform = getManagedForm();
		FormToolkit toolkit = mform.getToolkit();
		
		Composite composite = toolkit.createComposite(parent);
		// true makes both columns equal width, so each section takes half the tab.
		GridLayout layout = new GridLayout(2, true);
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 8;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		AccountDetailsSectionPart part = new AccountDetailsSectionPart(composite, toolkit);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		part.getSection().setLayoutData(gd);
		// Adding the part to the managed form is what lets the form drive its lifecycle; creating
		// it alone only builds the widgets.
		mform.addPart(part);

		if (CommonCollabUIServices.getInstance().runningPrivateLabel()) {
			// The filler takes the second grid cell, so the account section keeps its half-width
			// column instead of being laid out differently; it is a plain composite, so it is not
			// added to the form.
			Composite fillerPlace = toolkit.createComposite(composite);
			fillerPlace.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		} else {
			FreelanceInformationSectionPart subscriptionPart = new FreelanceInformationSectionPart(composite, toolkit);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			subscriptionPart.getSection().setLayoutData(gd);
			mform.addPart(subscriptionPart);
		}		
	}

}

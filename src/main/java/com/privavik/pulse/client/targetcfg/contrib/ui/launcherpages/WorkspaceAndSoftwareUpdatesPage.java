/*
 * Intermediate launcher wizard page shown when both software and workspace updates were accepted;
 * it explains that software updates are applied first and offers only a Next step. performNext
 * moves the launcher state through its apply-accepted-software-updates transition, while
 * createControl builds a bordered explanatory text, optionally preceded by the blueprint label.
 * The state returned by getState must be a WorkspaceAndSoftwareUpdatesState, since it is cast
 * without a check.
 */
package com.privavik.pulse.client.targetcfg.contrib.ui.launcherpages;

import com.privavik.pulse2.client.common.launcher.TransitionFailedException;
import com.privavik.pulse2.client.common.launcher.state.WorkspaceAndSoftwareUpdatesState;
import com.privavik.pulse2.client.launcher.ui.BlueprintLabel;
import com.privavik.pulse2.client.launcher.ui.LauncherUIActivator;
import com.privavik.pulse2.client.launcher.ui.wizard.FlowWizardPage;
import com.privavik.pulse2.client.properties.PropertyServices;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;

public class WorkspaceAndSoftwareUpdatesPage extends FlowWizardPage {

	private Composite container;

	/**
	 * Finish is never offered here; the only way on is Next, which is always enabled.
	 */
	@Override
	public boolean canFinish() {
		return false;
	}

	@Override
	public boolean canFlipToNextPage() {
		return true;
	}

	@Override
	protected void setControlsEnabled(boolean enabled) {
	}

	/**
	 * When the transition fails, its status message is shown on the page and logged and false is
	 * returned; true is returned only after the transition succeeded.
	 */
	@Override
	public boolean performNext() {
		WorkspaceAndSoftwareUpdatesState state = getWorkspaceAndSoftwareUpdatesState();
		try {
			performTransition(state.viaApplyAcceptedSoftwareUpdates());
		} catch (TransitionFailedException e) {
			setErrorMessage(e.getStatus().getMessage());
			LauncherUIActivator.getDefault().getLog().log(e.getStatus());
			return false;
		}
		return true;
	}

	protected WorkspaceAndSoftwareUpdatesState getWorkspaceAndSoftwareUpdatesState() {
		return (WorkspaceAndSoftwareUpdatesState) getState();
	}

	public void createControl(Composite parent) {
		setTitle("Update Software and Workspace");
		setDescription("Both software and workspace changes have been selected.");
		container = new Composite(parent, SWT.NONE);
		setControl(container);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		container.setLayout(layout);
		
		// The blueprint label appears unless the show-blueprint property, looked up in the state's
		// scope, is set to false; it defaults to true.
		if (PropertyServices.getProperty("com.privavik.pulse.launcher.show.blueprint", getState().getScope(), true)) {
			BlueprintLabel blueprintLabel = new BlueprintLabel(container);
			blueprintLabel.setBlueprint(getWorkspaceAndSoftwareUpdatesState().getBlueprint());
			GridData blueprintLabelLayout = new GridData(SWT.FILL, SWT.TOP, true, false);
			blueprintLabelLayout.horizontalIndent = 8;
			blueprintLabel.setLayoutData(blueprintLabelLayout);
		}
		
		FormText information = new FormText(container, SWT.BORDER);

		String message = "<form>"
				+ "<p><b>About to apply updates!</b></p>"
				+ "<p>You have chosen to apply both software "
				+ "and workspace updates. As some workspace updates may require software updates to be applied, ";
		message += "Pulse will first apply software updates and then apply those updates. The workspace updates will ";
		message += "be available to be applied after the software changes are ready.</p>" +
				"<p>Apply software updates now?</p>" +
				"</form>";
		// Tags are parsed so the form, p and b markup renders, and URLs in the text are not turned
		// into links.
		information.setText(message, true, false);
		information.setBackground(new Color(container.getDisplay(), 255, 255, 255));
		information.marginHeight = 5;
		information.marginWidth = 5;
		GridData formTextData = new GridData(SWT.FILL, SWT.FILL, true, true);
		formTextData.widthHint = 300;
		information.setLayoutData(formTextData);
	}

}

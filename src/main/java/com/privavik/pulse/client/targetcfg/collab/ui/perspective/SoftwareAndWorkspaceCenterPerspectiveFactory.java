package com.privavik.pulse.client.targetcfg.collab.ui.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class SoftwareAndWorkspaceCenterPerspectiveFactory implements IPerspectiveFactory {

	public static final String ID = "com.privavik.pulse.client.targetcfg.collab.ui.ccperspective";

	/**
	 * Hidden editor area with a fixed layout, holding one title-less standalone view at a 0.95
	 * ratio. The ID must match the one OpenSoftwareAndWorkspaceCenter looks up.
	 */
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);

		layout.setFixed(true);
		layout.addStandaloneView("com.privavik.pulse.client.targetcfg.collab.ui.view.controlcenter", false, IPageLayout.TOP, 0.95f, layout.getEditorArea()); //$NON-NLS-1$

	}

}

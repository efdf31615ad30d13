package com.privavik.pulse.client.targetcfg.collab.ui.perspective;

import com.privavik.pulse.client.targetcfg.collab.ui.view.SoftwareAndWorkspaceCenter;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class SoftwareAndWorkspaceCenterPerspectiveFactory implements IPerspectiveFactory {

	public static final String ID = "com.privavik.pulse.client.targetcfg.collab.ui.ccperspective";

	/**
	 * Hidden editor area with a fixed layout, holding one title-less standalone view at a 0.95
	 * ratio. ID must match the perspective id in plugin.xml.
	 */
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);

		layout.setFixed(true);
		layout.addStandaloneView(SoftwareAndWorkspaceCenter.ID, false, IPageLayout.TOP, 0.95f, layout.getEditorArea());

	}

}
